/*
 * Downloads a cloud file into a local cache folder on a background thread and then opens it. If a
 * cached copy still matches the server's size and modify time, it is opened without downloading
 * again. doInBackground picks the target path and checks the cache record, then calls
 * downloadFile, which may first empty the cache to stay under 500 MB. From there the work passes
 * through downloadPart and getInputStream, which builds the HttpGet with cookie headers, to
 * downloadStream, which copies 5120-byte chunks and publishes progress. The integer result decides
 * what onPostExecute does: on 1 it records the cache item and opens the file, and other codes show
 * errors. The first publishProgress builds the progress dialog and the value 101 dismisses it.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.AWSToast;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.brireria.webstorage.util.AWSFileType;
import com.brireria.webstorage.util.FileUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.model.http.HttpException;
import com.zallenor.asuswebstorage.sqlite.entity.CacheItem;
import com.zallenor.asuswebstorage.sqlite.helper.CacheQueueHelper;
import com.zallenor.asuswebstorage.view.common.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.utility.MyHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements OnClickListener so the progress dialog's cancel button, registered with this at
 * setButton, cancels the task through onClick.
 */
public class DownloadAndOpenTask extends AWSBaseBaseAsynTask implements android.content.DialogInterface.OnClickListener {
	Context ctx;
	ProgressDialog _mdialog;
	MimeTypeMap map ;
	File openFile;
	String fileExt;
	/**
	 * Kept so anonymous listeners can call cancel on the outer task.
	 */
	AsyncTask  task =  this;
	long fileId = 0;
	String fileName = "";
	long fileSize;
	long fileTime;
	/**
	 * A value of 0 means the current file; a positive value selects a stored version and adds
	 * "_v<n>" to the local name and "&ve=<n>" to the URL.
	 */
	private int version;
	ApiConfig apicfg;
	final String TAG = "DownloadAndOpenTask";
	private static final int CHUNK_SIZE = 5120;
	byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
	/**
	 * Last progress in hundredths of a percent, so publishProgress runs only when this value
	 * changes.
	 */
	private int mReportedProgress;
	File root;
	private HttpGet mHttpGet;
	/**
	 * Reset to 0 by each downloadFile call and used for the progress ratio.
	 */
	private long mDownloadedSize;
	private DefaultHttpClient mHttpClient;
	
	private CacheItem cacheItem = null;
	
	/**
	 * Incremented once for each folder getFileSize visits.
	 */
	long totalFolderCount = 0;
	
	/**
	 * Passed to getDirectDownloadUri to choose the ApiConfig whose token goes into the URL.
	 */
	private int area = 0;
	
	/**
	 * When true, a current-version download first refreshes fileSize from the server, and
	 * downloadPart accepts any byte count.
	 */
	private boolean isOffline;
	
	public DownloadAndOpenTask(Context ctx, int area, ApiConfig apicfg ,long fileId ,String fileName,long fileSize ,long fileTime,final int version) {
		map = MimeTypeMap.getSingleton(); 
		this.apicfg = apicfg;
		this.fileId = fileId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileTime = fileTime;
		this.area = area;
		this.version = version;
		this.ctx = ctx;
		// Version 2 or higher goes to "history"; 0 and 1 go to "cache".
		String dir = (version > 1 )?"history":"cache";
		root = new File(ExternalStorageHandler.getExternalApDataRoot(dir));
		task =this;
		isOffline = false;
	}
	/**
	 * Leaves version at 0, so files get the plain id.time.ext cache name under the open-cache
	 * root.
	 */
	public DownloadAndOpenTask(Context ctx,int area,ApiConfig apicfg,long fileId,String fileName,long fileSize ,long fileTime) {
		map = MimeTypeMap.getSingleton(); 
		this.apicfg = apicfg;
		this.fileId = fileId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileTime = fileTime;
		this.area = area;
		this.ctx = ctx;
		root = new File(ExternalStorageHandler.getOpenCacheRoot());
		task =this;
		isOffline = false;
	}
	@Override
	protected Integer doInBackground(Void... params) {
		// Result codes: 0 for disabled or failed, 1 when ready to open, -2 when there is no
		// folder, -10 when there is no internet, -20 for an unknown type, or an HTTP status from
		// downloadFile.
		int rtn=0;
		try{
			ApiConfig __apicfg = ASUSWebstorage.getApiCfg("0");
			// Returns 0 when config "0" is missing or download-and-open is not set to 1, and
			// onPostExecute then shows the fail dialog.
			if ((__apicfg == null) || (__apicfg != null && __apicfg.enableDownloadAndOpen != 1)){
				return rtn;
			}
			// Creates the dialog on the UI thread before any disk or network work.
			publishProgress(0);
			if (!root.exists()){
				try{
					// If mkdirs fails, the result -2 shows the no-SD-card toast.
					if(!root.mkdirs()){
						rtn = -2;
					}
				}catch(Exception e){
					rtn = -2;
				}
			}

			if(rtn != -2){
				// A .nomedia marker keeps media scanners out of the cache, and failing to create
				// it is ignored.
				File nomediaFile = new File(root.getAbsolutePath(),".nomedia");
				try{
					if(!nomediaFile.exists()){
						nomediaFile.createNewFile();
					}
				}catch(Exception e){
					//Do nothing
				}
				int dotPos = fileName.lastIndexOf(".");
				// Requiring dotPos > 0 means a name like ".profile" has no extension; "Report.PDF"
				// gives "pdf".
				if(dotPos > 0){
					fileExt = fileName.substring(dotPos+1).toLowerCase();
				}else{
					fileExt = "";
				}
				String mimetype;
				// These Excel extensions get one fixed MIME type instead of the map lookup.
				if(fileExt.equals("xls") || fileExt.equals("xlsx") || fileExt.equals("xlsm")){
					mimetype = "application/vnd.ms-excel";
				}else{
					mimetype = map.getMimeTypeFromExtension(fileExt);
				}
				AWSFileType fileType;
				if(null == mimetype || mimetype.length()==0  ){
					return -20;
				}else{
					fileType = FileUtil.getOfflineFileType(fileName);
					// Audio keeps its own name, so it is not keyed by id and time.
					if(fileType == AWSFileType.AUDIO){
						openFile = new File(root.getAbsolutePath(),fileName);
					}else{
						if(version > 0 && dotPos >= 0){
							// "a.txt" with version 2 becomes "a_v2.txt", and this new name is also
							// used for the dialog title, the cache record and opening.
							fileName = fileName.substring(0,dotPos) + "_v" + version + "." + fileExt;
							
						}
						
						// With id 42, time 1700 and extension pdf, the file is "42.1700.pdf";
						// versions use "42.a_v2.txt" instead.
						openFile = new File(root.getAbsolutePath(),fileId+"."+fileTime+"."+fileExt);
						if(version > 0){
							openFile = new File(root.getAbsolutePath(),fileId+"."+fileName);
						}
					}
				}
				// Canonical paths resolve "../" parts in the name; a file that would land outside
				// root gets no download and the result 0.
				if(!isInsideDir(root, openFile)){
					openFile = null;
					return rtn;
				}
				if(openFile.exists()){ // a cached version file is opened without downloading again
					
					// A version file already on disk is opened without checking its size or time.
					if(version > 0){
						rtn = 1;
					}else{
						// The current version is reused only if a cache record for fileId exists
						// and its size equals the local file length; otherwise the file is deleted
						// and downloaded again.
						cacheItem = CacheQueueHelper.getCacheItem(ctx, fileId);
						if(cacheItem != null && openFile.length() == cacheItem.size){
							// if local file modify time is same as modify time on server
							boolean checkSameTime = false;
							if(fileType == AWSFileType.AUDIO){
								if(cacheItem.lastmodifytime == fileTime){
									checkSameTime = true;
								}else{
									checkSameTime = false;
								}
							}else{		// other files also accept the time kept in the cache file name
								// Takes the part between "<fileId>." and the last dot:
								// "42.1700.pdf" gives "1700". Audio names have no such part, so
								// they take the other branch.
								String openFileTime = openFile.getName().substring(String.valueOf(fileId).length()+1, openFile.getName().lastIndexOf(".")).toLowerCase();
								if(cacheItem.lastmodifytime == fileTime ||
										openFileTime.equals(String.valueOf(fileTime)) ){
									checkSameTime = true;
								}else{
									checkSameTime = false;
								}
							}
							
							// The local length must also equal the fileSize passed in, and either
							// mismatch forces a download.
							if(openFile.length() != fileSize || !checkSameTime){
								openFile.delete();
								rtn = downloadFile();
								if(fileTime > 0 && rtn == 1){
									openFile.setLastModified(fileTime);		// keep the server modify time on the cached file
								}
							}else{
								rtn = 1;
							}
						}else{
							openFile.delete();
							rtn = downloadFile();
							if(fileTime > 0 && rtn == 1){
								openFile.setLastModified(fileTime);		// keep the server modify time on the cached file
							}
						}
						
					}
				}else{
					// With no cached file, a download starts only when the device is online;
					// otherwise -10.
					if (ASUSWebstorage.haveInternet()){
						
						if(isOffline && version < 1){   // offline request: refresh the file size from the server
							
							GetEntryInfoResponse response = null;
							// If the info call fails, fileSize keeps the caller's value.
							BaseHelper apihelper = new GetEntryInfoHelper(false,fileId);
							try {
								response = (GetEntryInfoResponse)apihelper.process(apicfg);
							} catch (APIException e) {
								e.printStackTrace();
							}
							if(response != null){
								fileSize = response.getFileSize();
							}
						}
						
						// fileSize serves as both the quota input and the expected length inside
						// downloadFile.
						rtn = downloadFile();
						if(fileTime > 0 && rtn == 1){
							openFile.setLastModified(fileTime);			// keep the server modify time on the cached file
						}
					}else{
						rtn = -10;
					}
				}
			}
		}catch(Exception e){

		}
		
		// An exception thrown above leaves rtn at its last value, for example 0, which
		// onPostExecute treats as failure.
		return rtn;
	}

	/**
	 * Returns 1 for a complete transfer, 0 for I/O or byte-count failures, or the status carried
	 * by HttpException (403). Private cloud uses MyHttpClient.
	 */
	private int downloadFile() { 
		if(Res.isPrivateCloud(ctx) ){
			mHttpClient = new MyHttpClient();
		} else{
			mHttpClient = new DefaultHttpClient();
		}
		int rtn = 0;
		mDownloadedSize = 0;
		FileOutputStream os = null; 
		try {
                // 500*1024*1024 is 524,288,000 bytes and fits in an int. With 480 MB cached and a
                // 30 MB file, the cache contents and all records are cleared first; if deleteDir
                // fails, nothing is downloaded and rtn stays 0.
                if (getFileSize(root) + fileSize > 500 * 1024 * 1024/*500M*/) {
                    if (deleteDir(root) == true) {
						CacheQueueHelper.deleteAllCacheItem(ctx);
						
                    	openFile.createNewFile();
						// Opening with append false truncates any leftover content.
						os = new FileOutputStream(openFile,false);
                        // An offset of 0 means no Range header is sent and status 200 is expected.
                        rtn = downloadPart(getDirectDownloadUri(area,apicfg.getWebRelay(),fileId), os, 0, fileSize);
                    }
                } else {
                	// Only this file's record is removed; onPostExecute inserts a fresh one on
                	// success.
                	CacheQueueHelper.deleteCacheItem(ctx, fileId);

                	openFile.createNewFile();
					os = new FileOutputStream(openFile,false);
                    rtn = downloadPart(getDirectDownloadUri(area,apicfg.getWebRelay(),fileId), os, 0,fileSize);
                } 
		} catch (HttpException hex) {
			rtn = hex.statusCode;
		}catch (IOException ioe) {
			ioe.printStackTrace();
		}catch (DownloaderException  re) {
			re.printStackTrace();
		}
		finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ioe1) {
					
				}
			}
		}
		return rtn;
	}
	
	/**
	 * The trailing separator stops "/a/cache2/x" from counting as inside "/a/cache".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * Recurses depth-first and deletes each file, skipping ".nomedia"; the first failed delete
	 * stops the walk and returns false.
	 */
	private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if(children[i].equals(".nomedia") ){
                	continue;
                }
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // directories themselves are kept, only their content is removed
            return true;
        }
        return dir.delete();
    }
	
    private int downloadPart(String src, FileOutputStream os, long startOffset, long expectedLength)  throws ClientProtocolException, IOException, DownloaderException, HttpException { 
        // A negative expectedLength means the length is unknown and the byte count is not checked.
        boolean lengthIsKnown = expectedLength >= 0;
        int rtn = 0;
        InputStream is = null;
        if (startOffset < 0) {
            throw new IllegalArgumentException("Negative startOffset:" + startOffset);
        }
        if (lengthIsKnown && (startOffset > expectedLength)) {
            throw new IllegalArgumentException("startOffset > expectedLength" + startOffset + " " + expectedLength);
        }
        is = getInputStream(src, startOffset, expectedLength);
        try {
        	long bytesRead = downloadStream(is, os);
            if (lengthIsKnown) {
                long expectedBytesRead = expectedLength - startOffset;
                // Accepted when counts match, when nothing was expected or read, or when offline.
                // With 1000 expected from offset 0 and 800 read, DownloaderException is thrown,
                // caught below, and 0 is returned.
                if(expectedLength == 0 || bytesRead == 0 || expectedBytesRead == bytesRead || isOffline){
                	rtn = 1;
                }else{
                	Log.e(TAG, "Bad file transfer from server: file " + fileId +
                            " Expected " + expectedBytesRead + " Received " + bytesRead);
                	throw new DownloaderException("Incorrect number of bytes received from server");
                }
            }
        } catch (Throwable e) {
            // any failure ends the transfer with the current result
            is.close();
            // Clears the request on both paths so a later interrupt check does not reuse a
            // finished request.
            mHttpGet = null;
            return rtn;
        }
        is.close();
        mHttpGet = null;
        return rtn;
    }

    /**
     * Reads from the InputStream and writes those bytes to the output file.
     * @param in: the InputStream to read from
     * @param out: the FileOutputStream to write to
     * @return number of bytes read and written.
     * @throws DownloaderException
     * @throws IOException
     */
    private long downloadStream(InputStream in, FileOutputStream os)  throws DownloaderException, IOException {
        long totalBytesRead = 0;
        while (true) {
            // Checked once per chunk; cancel(true) interrupts the worker thread, which aborts the
            // HTTP request here.
            if (Thread.interrupted()) {
                Log.i(TAG, "downloader thread interrupted.");
                mHttpGet.abort();
                throw new DownloaderException("Thread interrupted");
            }

            int bytesRead = in.read(mFileIOBuffer);
            if (bytesRead < 0) {
                break;
            }
            totalBytesRead += bytesRead;
            os.write(mFileIOBuffer,0,bytesRead);
            
            mDownloadedSize += bytesRead;

            // Math.max(1, fileSize) avoids dividing by zero. For 2,560 of 10,240 bytes this gives
            // 2500, or 25%.
            int progress = (int) Math.min(fileSize,( (mDownloadedSize * 10000) / Math.max(1,fileSize)));
            if (progress != mReportedProgress) {
                mReportedProgress = progress;

                // Hundredths are turned into a whole percent, so the dialog text moves in 1%
                // steps.
                int percent = mReportedProgress / 100;
                publishProgress(percent);
            }
        }
        return totalBytesRead;
    }

    private InputStream getInputStream(String url, long startOffset, long expectedLength) throws ClientProtocolException, IOException, HttpException {
        Log.i(TAG,"Get file " + fileId);
        StringBuilder cookie = new StringBuilder();
        cookie.append("sid=").append(ApiCookies.sid).append(";")
        .append("c=").append(ApiCookies.c_ClientType).append(";")
        .append("v=").append(ApiCookies.v_ClientVersion).append(";")
        .append("EEE_MANU=").append(ApiCookies.EEE_MANU_Maunfactory).append(";")
        .append("EEE_PROD=").append(ApiCookies.EEE_PROD_ProductModal).append(";")
        .append("OS_VER=").append(Build.VERSION.SDK).append(";");
     
        String cookieStr=cookie.toString();
        mHttpGet = new HttpGet(url);
        mHttpGet.setHeader("extension-pragma", cookieStr);
        mHttpGet.setHeader("Cookie", cookieStr);

        int expectedStatusCode = 200;

        // For offset 100 and length 1000 the header is "bytes=100-999", and 206 is expected.
        if (startOffset > 0) {
            String range = "bytes=" + startOffset + "-";
            if (expectedLength >= 0) {
                range += (expectedLength - 1);
            }
            Log.i(TAG, "requesting byte range " + range);
            mHttpGet.addHeader("Range", range);
            expectedStatusCode = 206;
        }
        HttpResponse response = mHttpClient.execute(mHttpGet);
        long bytesToSkip = 0;
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != expectedStatusCode) {
            // A server that ignores the range returns the full body with 200, so the first
            // startOffset bytes are skipped.
            if (statusCode == 200 &&
                    expectedStatusCode == 206) {
                Log.i(TAG, "Byte range request ignored");
                bytesToSkip = startOffset;
            } else {
            	// A 403 becomes HttpException, which gives the auth-failure path; any other status
            	// becomes IOException, which gives result 0.
            	if(statusCode == 403)
            		throw new HttpException(statusCode);
            	else 
            		throw new IOException("Unexpected Http status code " + statusCode + " expected " + expectedStatusCode);
            }
        }
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        if (bytesToSkip > 0) {
            is.skip(bytesToSkip);
        }
        return is;
    }
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog != null && _mdialog!=null){
			try{
				_mdialog.dismiss();	
			}catch (Exception e) {}
		}
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		try{
			super.onProgressUpdate(values);
			// 101 falls outside 0–100 and means dismiss; onPostExecute sends it.
			if(values[0] == 101){ 
				if(_mdialog!=null){
					_mdialog.dismiss();
				}
			}else{
				// The first update builds the dialog with the "opening" text and later ones switch
				// to "downloading"; both the back key and the button cancel the task.
				if(_mdialog==null){
					_mdialog = new ProgressDialog(ctx);
					_mdialog.setTitle(fileName);
					_mdialog.setMessage(ctx.getString(R.string.dialog_opening)+" "+values[0]+"%");
					_mdialog.setIndeterminate(true);
					_mdialog.setCancelable(true);
		        	_mdialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
		        		public void onCancel(DialogInterface dialog) {
		        			task.cancel(true);
		        		}
		        	});
		        	_mdialog.setButton(DialogInterface.BUTTON2, ctx.getString(R.string.app_cancel), this); 
					try {
						_mdialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					_mdialog.setMessage(ctx.getString(R.string.dialog_downloading)+" "+values[0]+"%");
				}
			}
    	}catch (Exception e) {}
	}

	@Override
	protected void onPostExecute(Integer result) {
		try{
			if(result == 1){
				ASUSWebstorage.nowActName = null;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The cache time is the server's fileTime when positive, otherwise the file's own
				// modify time.
				long cacheFileTime = openFile.lastModified();
				if(fileTime > 0){
					cacheFileTime = fileTime;
				}

				// The record is written before opening, using the possibly version-suffixed
				// fileName.
				CacheQueueHelper.insertCache(ctx, fileId, openFile.length(), cacheFileTime, fileName);
				ASUSWebstorage.openFile(ctx, openFile, fileName);
			}else if(result == -1){
				showNoSpaceDialog();
			}else if(result == -2){
				AWSToast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.str_err_nosd), Toast.LENGTH_LONG).show();
			}else if(result == -10){
				onConnectFail();
				AWSToast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_msg_file_open), Toast.LENGTH_LONG).show();
			}else if(result == -20){
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx); 
				builder.setTitle(R.string.cannot_open_file_format_title);
				builder.setMessage(R.string.cannot_open_file_format_message);
				builder.setPositiveButton(R.string.Btn_confirm, null);			
				builder.create().show();
			}else if(result == 403){
				onFailAuth();
			}else{
				showFailDialog();
			}
			// Sends 101 after any result so the progress dialog is dismissed.
			publishProgress(101);
		}catch (Exception e) {}
		
	}
	
	/**
	 * Empty hook called for a 403 result; a subclass can override it.
	 */
	protected void onFailAuth(){
		
	}
	
	/**
	 * Empty hook called with the -10 result before the toast.
	 */
	protected void onConnectFail(){
		
	}

	/**
	 * Removes the cache record and any partial file, so the next attempt downloads afresh.
	 */
	private void showFailDialog(){
		if(_mdialog != null && _mdialog!=null){
			try{
				_mdialog.dismiss();	
			}catch (Exception e) {}
		}
		CacheQueueHelper.deleteCacheItem(ctx, fileId);
		if(openFile != null && openFile.exists()){
			openFile.delete();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx); 
		builder.setTitle(R.string.fail_msg);
		builder.setPositiveButton(R.string.fail_msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				task.cancel(true);
			}
		});		
		builder.create().show();
	}

	/**
	 * Offers the settings screen, where the cache can be cleared.
	 */
	private void showNoSpaceDialog(){
		if(_mdialog != null && _mdialog!=null){
			try{
				_mdialog.dismiss();	
			}catch (Exception e) {}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx); 
		builder.setTitle(R.string.present_clear_cache);
		builder.setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent().setClass(ctx, SettingActivity.class);
				ctx.startActivity(intent);
			}
		});		
		builder.create().show();
	}

	/**
	 * Closes and ignores IOException; null is skipped.
	 */
	private static void quietClose(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
    }

    private static void quietClose(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * The constructor itself shows the fail dialog, so each throw both signals the failure and
     * reports it.
     */
    private class DownloaderException extends Exception {
        public DownloaderException(String reason) {
            super(reason);
            showFailDialog();
        }
    }
    
    /**
     * The area's config supplies the token, apiSvr the host and ApiCookies.sid the "dis" value; id
     * 42 with version 2 ends "&fi=42&pv=0&ve=2".
     */
    private String getDirectDownloadUri(int area,String apiSvr, long id) {
        ApiConfig apicfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
        
        String useWebRelay=apiSvr;
	
        return new StringBuilder()
            .append("https://")
            .append(useWebRelay)
            .append("/webrelay/directdownload/")
            .append(apicfg.getToken())
            .append("/?dis=")
            .append(ApiCookies.sid)
            .append("&fi=")
            .append(id)
            .append("&pv=0")
            .append(version > 0 ? "&ve="+version : "")
            .toString();
    }
    
    
    /*
     * get  folder size
     * */
    public long getFileSize(File folder) {
    	// Sums file lengths recursively through subfolders and counts each folder visited.
    	totalFolderCount ++;
        long foldersize = 0;
        File[] filelist = folder.listFiles();
        
        for (int i = 0; i < filelist.length; i++) {
            if (filelist[i].isDirectory()) {
                foldersize = foldersize + getFileSize(filelist[i]);
            } else {
                foldersize = foldersize + filelist[i].length();
            }
        }
        return foldersize;
    }
    
    public boolean isOffline() {
		return isOffline;
	}
	/**
	 * Must be called before execute to affect doInBackground and downloadPart.
	 */
	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}
	/**
	 * Handles the progress dialog's cancel button.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		task.cancel(true);
	}    
}
