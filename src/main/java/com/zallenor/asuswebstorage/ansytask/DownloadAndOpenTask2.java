/*
 * Downloads one cloud file into a local cache folder, reuses a cached copy when its size and
 * timestamp still match, and then hands the file to the app to open. doInBackground picks the
 * cache path from the file's id, name, timestamp and version and checks the cache. When a download
 * is needed it calls downloadFile, which clears the cache if it would pass 500 MB and then streams
 * the file through downloadPart, getInputStream and downloadStream. Each stage reports its outcome
 * in the shared status field, and onPostExecute maps that field to opening the file, a toast or a
 * dialog. The connection and byte counters are instance fields shared by these calls, so the
 * download methods expect to run one at a time on an instance.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.http.HttpException;
import com.zallenor.asuswebstorage.sqlite.entity.CacheItem;
import com.zallenor.asuswebstorage.sqlite.helper.CacheQueueHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.utility.StorageUtility;
import com.zallenor.asuswebstorage.view.common.SettingActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NotInDownloadWhiteListException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;

public class DownloadAndOpenTask2 extends BaseAsyncTask implements DialogInterface.OnClickListener
{
	public static final String TAG = "DownloadAndOpenTask2";

	/**
	 * Each read fills at most this many bytes (5 KiB) of mFileIOBuffer before the bytes are
	 * written out.
	 */
	private static final int CHUNK_SIZE = 5120;

	private File root;
	private long fileId;

	private String fileName;
	private long fileSize;
	private long fileTime;
	private int area;

	/**
	 * mDownloadedSize is reset by each downloadFile call. mReportedProgress holds the last
	 * progress in hundredths of a percent, so publishProgress fires only when that value changes.
	 */
	private long mDownloadedSize;
	private int mReportedProgress;
	private byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
	private HttpURLConnection mUrlConnection;

	private File openFile;
	private MimeTypeMap mMimeTypeMap = MimeTypeMap.getSingleton();
	private String fileExt;

	/**
	 * Filled from the cache database only when an unversioned file already exists on disk, then
	 * used to decide whether that copy can be reused.
	 */
	private CacheItem cacheItem = null;

	/**
	 * Set through setOffline. When true and version is below 1, the file size is refreshed from
	 * the server before downloading, and downloadPart skips its byte-count check.
	 */
	private boolean isOffline;

	// for cache size limit
	private long totalFolderCount = 0;
	/**
	 * 0 means the current file. The second constructor puts versions above 1 in a "history"
	 * subfolder, any version above 0 adds "_vN" to the cached name, and the download URL gets
	 * "&ve=N".
	 */
	private int version = 0;

	/**
	 * Recursively sums the lengths of all files under f and adds one to totalFolderCount for every
	 * directory visited, f included. downloadFile uses the sum to enforce the cache limit.
	 */
	public long getFileSize(File f)
	{

		long size = 0;

		totalFolderCount++;

		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++)
		{
			if (flist[i].isDirectory())
			{

				size = size + getFileSize(flist[i]);

			}
			else
			{

				size = size + flist[i].length();

			}
		}

		return size;

	}

	/**
	 * Caches straight into the base cache directory and leaves version at 0.
	 */
	public DownloadAndOpenTask2(Context context, int area, ApiConfig apicfg, long fileId, String fileName,
			long fileSize, long lastmodifytime)
	{
		this.context = context;
		this.apiConfig = apicfg;
		this.fileId = fileId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileTime = lastmodifytime;
		this.area = area;
		root = StorageUtility.getCacheFile(context);
		isOffline = false;
	}

	public DownloadAndOpenTask2(Context context, int area, ApiConfig apicfg, long fileId, String fileName,
			long fileSize, long lastmodifytime, int ver)
	{
		this.context = context;
		this.apiConfig = apicfg;
		this.fileId = fileId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileTime = lastmodifytime;
		this.area = area;
		this.version = ver;
		// For example, version 2 uses root/history, while versions 0 and 1 use root/cache.
		String directory = version > 1 ? "history" : "cache";
		root = new File(StorageUtility.getCacheFile(context), directory);
		isOffline = false;
	}

	@Override
	protected Void doInBackground(Void... params)
	{

		// Status 0 falls through to showFailDialog in onPostExecute, so every early return that
		// leaves it at 0 shows the generic failure dialog.
		status = 0;

		// ------------------
		ApiConfig cfg = ASUSWebstorage.getApiCfg(String.valueOf(0));

		// The feature is gated by the config stored under area "0". When that config is missing or
		// disabled, the task ends with status 0.
		if (cfg == null || cfg.enableDownloadAndOpen != 1)
			return null;
		// ------------------

		publishProgress(0);

		// If the folder can't be created, status -2 makes onPostExecute show a no-storage toast.
		if (!root.exists())
		{
			try
			{
				if (!root.mkdirs())
					status = -2;
			}
			catch (Exception ex)
			{
				status = -2;
			}
		}

		if (status == -2)
			return null;

		// Android media scanners skip folders holding a .nomedia file, and deleteDir keeps this
		// file when it clears the cache.
		File n = new File(root.getAbsolutePath(), ".nomedia");

		try
		{
			if (!n.exists())
				n.createNewFile();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Using idx > 0 means a name that only starts with a dot, such as ".profile", gets no
		// extension. For example, "Report.XLSX" gives "xlsx".
		int idx = fileName.lastIndexOf(".");
		fileExt = idx > 0 ? fileName.substring(idx + 1).toLowerCase() : "";
		String mimeType = null;
		if (fileExt.equals("xls") || fileExt.equals("xlsx") || fileExt.equals("xlsm"))
			mimeType = "application/vnd.ms-excel";
		else
			mimeType = mMimeTypeMap.getMimeTypeFromExtension(fileExt);

		// An extension with no known MIME type ends with status -20, which shows the "cannot open
		// this format" dialog.
		if (mimeType == null || mimeType.length() == 0)
		{
			status = -20;
			return null;
		}

		ItemFormatUtility.FileTypeModel fTypeModel = ItemFormatUtility.getOfflineFileType(fileName);

		// Audio files are cached under their own name, so the timestamp check below can compare
		// only the database time for them.
		if (fTypeModel == ItemFormatUtility.FileTypeModel.AUDIO)
		{ // 音樂
			openFile = new File(root.getAbsolutePath(), fileName);
		}
		else
		{
			// versioned files are stored as root/fileId.name_vN.ext
			if (version > 0 && idx >= 0)
			{
				// For example, "a.txt" at version 3 becomes "a_v3.txt", and that new name is also
				// stored and shown later.
				String verMarker = "_v" + version;
				fileName = fileName.substring(0, idx) + verMarker + "." + fileExt;
			}
			// For example, id 42, time 1234 and "pdf" give "42.1234.pdf". A versioned file instead
			// becomes "42.a_v3.txt".
			openFile = new File(root.getAbsolutePath(), fileId + "." + fileTime + "." + fileExt);
			if (version > 0)
				openFile = new File(root.getAbsolutePath(), fileId + "." + fileName);
		}

		// Canonical paths resolve "../" in the name. A path that leaves root ends with status 0
		// and no file.
		if (!isInsideRoot(openFile))
		{
			openFile = null;
			status = 0;
			return null;
		}

		if (openFile.exists())
		{
			// Versioned files are reused as soon as they exist, without size or time checks.
			if (version > 0)
			{
				status = 1;
			}
			else
			{
				long businessTime = fileTime;

				cacheItem = CacheQueueHelper.getCacheItem(context, fileId);
				// To be reused, the file must match the database size, the expected fileSize, and
				// the time, by the database value or by the name. Otherwise it is deleted and
				// downloaded again.
				if (cacheItem != null && openFile.length() == cacheItem.size)
				{
					boolean timeMath = false;
					if (fTypeModel == ItemFormatUtility.FileTypeModel.AUDIO)
					{
						if (cacheItem.lastmodifytime == businessTime)
							timeMath = true;
					}
					else
					{
						// cached name is fileId.timestamp.ext; compare the timestamp part
						String tempVal = openFile.getName().substring(String.valueOf(fileId).length() + 1,
								openFile.getName().lastIndexOf(".")).toLowerCase();

						if (cacheItem.lastmodifytime == businessTime || tempVal.equals(String.valueOf(businessTime)))
							timeMath = true;
					}

					if (openFile.length() == fileSize && timeMath)
					{
						status = 1;
					}
					else
					{
						openFile.delete();
						status = downloadFile();
						// Stamps the file with the server time so later opens see the same
						// modified time.
						if (fileTime > 0 && status == 1)
							openFile.setLastModified(fileTime);
					}
				}
				else
				{
					openFile.delete();
					status = downloadFile();
					if (fileTime > 0 && status == 1)
						openFile.setLastModified(fileTime);
				}
			}
		}
		else if (ASUSWebstorage.haveInternet())
		{

			// Offline copies refresh fileSize from the server, so the cache limit check and
			// progress use the current size. If the API call fails, the known size is kept.
			if (isOffline && version < 1)
			{
				BaseHelper getEntryHelper = new GetEntryInfoHelper(false, fileId);
				GetEntryInfoResponse entry_response = null;
				try
				{
					entry_response = (GetEntryInfoResponse) getEntryHelper.process(apiConfig);
				}
				catch (APIException e)
				{
					e.printStackTrace();
				}
				if (entry_response != null)
					fileSize = entry_response.getFileSize();
			}
			status = downloadFile();
			if (fileTime > 0 && status == 1)
				openFile.setLastModified(fileTime);
		}
		else
		{
			// The file is not cached and there is no network, so an error toast is shown.
			status = -10;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// On success the cache record stores the file length and fileTime, or the file's own
		// modified time when fileTime is 0 or less, and then the file is opened.
		if (status == 1)
		{
			ASUSWebstorage.nowActName = null;

			long lastmodifytime = openFile.lastModified();
			long businessTime = fileTime;
			if (businessTime > 0)
				lastmodifytime = businessTime;

			CacheQueueHelper.insertCache(context, fileId, openFile.length(), lastmodifytime, fileName);
			ASUSWebstorage.openFile(context, openFile, fileName);
		}
		else if (status == -1)
		{
			showNoSpaceDialog();
		}
		else if (status == -2)
		{ // cache folder could not be created
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.str_err_nosd), Toast.LENGTH_LONG)
					.show();
		}
		else if (status == -10)
		{
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_msg_file_open),
					Toast.LENGTH_LONG).show();
		}
		else if (status == -20)
		{
			AlertDialogComponent.showMessage(context,
					context.getString(R.string.cannot_open_file_format_title),
					context.getString(R.string.cannot_open_file_format_message),
					context.getString(R.string.Btn_confirm), null);
		}
		else if (status == 302)
		{
			// Hook for subclasses. The base implementation does nothing.
			onFailAuth();
		}
		else if(status == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt())
		{
			AlertDialogComponent.showMessage(context,
					null,
					context.getString(R.string.package_not_allow_download_message),
					context.getString(R.string.Btn_confirm), null);
		}
		else
		{
			showFailDialog();
		}
	}

	/**
	 * Returns 1 on success, the HTTP code from an HttpException, the whitelist status, or 0 after
	 * an I/O, byte-count or cache-clearing failure.
	 */
	private int downloadFile()
	{
		int resStatus = 0;
		FileOutputStream fos = null;
		mDownloadedSize = 0;

		try
		{
			// cache would exceed 500 MB: clear it first
			if (getFileSize(root) + fileSize > 500L * 1024 * 1024)
			{
				// For example, 480 MB cached plus a 30 MB file gives 510 MB, which is over
				// 524,288,000 bytes, so every cached file except .nomedia markers is removed along
				// with all cache records. If the removal fails, the task returns 0.
				boolean ret = this.deleteDir(root);
				if (!ret)
				{
					return resStatus;
				}

				CacheQueueHelper.deleteAllCacheItem(context);

				openFile.createNewFile();
				// Opened without append, so an existing file is truncated before the new bytes
				// arrive.
				fos = new FileOutputStream(openFile, false);
				try
				{
					resStatus = downloadPart(getDirectDownloadUri(area, apiConfig.getWebRelay(), fileId), fos, 0,
							fileSize);
				}
				catch (HttpException e)
				{
					resStatus = e.statusCode;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (DownloaderException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Only this file's record is dropped, because the file is about to be rewritten.
				// onPostExecute inserts the new record.
				CacheQueueHelper.deleteCacheItem(context, fileId);
				openFile.createNewFile();
				fos = new FileOutputStream(openFile, false);
				try
				{
					resStatus = this.downloadPart(getDirectDownloadUri(area, apiConfig.getWebRelay(), fileId), fos, 0,
							fileSize);
				}
				catch (HttpException e)
				{
					resStatus = e.statusCode;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (DownloaderException e)
				{
					e.printStackTrace();
				}
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the output stream on every path, including early returns and exceptions.
			quietClose(fos);
		}
		return resStatus;
	}

	private boolean isInsideRoot(File f)
	{
		try
		{
			String base = root.getCanonicalPath();
			String path = f.getCanonicalPath();
			// Adding the separator stops a sibling folder such as "cache2" from matching the base
			// "cache". Any IOException counts as outside.
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Deletes files recursively and keeps .nomedia files. It stops at the first failed delete. A
	 * directory returns true without being deleted itself, so root survives and the new file can
	 * be created in it.
	 */
	private boolean deleteDir(File dir)
	{
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				if (children[i].equals(".nomedia"))
					continue;
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
			return true;
		}
		return dir.delete();
	}

	private int downloadPart(String contentUrl, FileOutputStream out, long startOffset, long expectedLength)
			throws IOException, DownloaderException, HttpException
	{

		// A negative expectedLength means the length is unknown, and a finished download then
		// returns 0 instead of 1.
		boolean hasLength = (expectedLength >= 0);
		InputStream in = null;
		int responseStatus = 1;

		// Sanity check arguments
		if (startOffset < 0)
			throw new IllegalArgumentException("Negative startOffset:" + startOffset);
		if (hasLength && startOffset > expectedLength)
			throw new IllegalArgumentException("startOffset > expectedLength" + startOffset + " " + expectedLength);

		try
		{
			in = getInputStream(contentUrl, startOffset, expectedLength);
			long received = downloadStream(in, out);
			if (hasLength)
			{
				long expected = expectedLength - startOffset;
				// For example, expecting 1000 bytes and receiving 900 throws, and downloadFile
				// turns that into status 0. The check is skipped when either count is 0 or the
				// task is offline.
				if (expectedLength != 0 && received != 0 && expected != received && !isOffline)
				{
					AccessLogUtility.showErrorMessage(false, TAG,
							"Bad file transfer from server. Expected " + expected + " Received "
									+ received, null);
					throw new DownloaderException("Incorrect number of bytes received from server");
				}
			}
			else
			{
				responseStatus = 0;
			}
		}
		catch (NotInDownloadWhiteListException e)
		{
			// Turned into a status code so onPostExecute can show the "download not allowed"
			// message.
			responseStatus = DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt();
		}
		finally
		{
			// mUrlConnection was set by getInputStream, which runs before anything in this try can
			// throw.
			mUrlConnection.disconnect();
			if (in != null)
				in.close();
		}
		return responseStatus;
	}

	private long downloadStream(InputStream in, FileOutputStream out) throws IOException
	{
		long totalRead = 0;
		while (true)
		{
			int bytesRead = in.read(mFileIOBuffer);
			if (bytesRead < 0)
			{
				break;
			}

			totalRead += bytesRead;
			out.write(mFileIOBuffer, 0, bytesRead);

			mDownloadedSize += bytesRead;
			// Progress is in hundredths of a percent. For example, 500,000 of 2,000,000 bytes
			// gives 2500, which is published as 25. Math.max avoids dividing by zero when fileSize
			// is 0.
			int progress = (int) Math.min(fileSize, (mDownloadedSize * 10000) / Math.max(1, fileSize));
			if (progress != mReportedProgress)
			{
				mReportedProgress = progress; // primitive int op so should be
												// atomic
				publishProgress(progress / 100); // divide by 100 to get percent
			}
		}
		return totalRead;
	}

	private InputStream getInputStream(String contentUrl, long startOffset, long expectedLength)	throws IOException, HttpException,
			NotInDownloadWhiteListException
	{
		URL url = new URL(contentUrl);
		mUrlConnection = (HttpURLConnection) url.openConnection();
		mUrlConnection.setRequestMethod("GET");
		// Session, client version and device details go in headers. The device name is
		// Base64-encoded.
		mUrlConnection.setRequestProperty("X-Omni-Parameter", "sid=" + ApiCookies.sid);
		mUrlConnection.setRequestProperty("x-asc-sid", String.valueOf(ApiCookies.sid));
		mUrlConnection.setRequestProperty("x-asc-os-version", String.valueOf(android.os.Build.VERSION.RELEASE));
		mUrlConnection.setRequestProperty("x-asc-sid-version", ApiCookies.v_ClientVersion);
		mUrlConnection.setRequestProperty("x-asc-device-name", Base64.encodeToBase64String(android.os.Build.DEVICE));
		mUrlConnection.setRequestProperty("x-asc-device-maker", android.os.Build.MANUFACTURER);
		mUrlConnection.setRequestProperty("x-asc-device-model", android.os.Build.MODEL);

		int expectedStatus = 200;
		// Offsets above 0 ask for a byte range. The calls in this task always pass 0, so they
		// expect plain 200 responses.
		if (startOffset > 0)
		{
			String range = "bytes=" + startOffset + "-";
			if (expectedLength >= 0)
			{
				range += (expectedLength - 1);
			}
			mUrlConnection.setRequestProperty("Content-Range", range);
			expectedStatus = 206;
		}
		int statusCode = mUrlConnection.getResponseCode();
		if (statusCode == 200)
		{
			// a redirect ending in "/1900" means the package is not allowed to download
			if (mUrlConnection != null && mUrlConnection.getURL() != null
					&& mUrlConnection.getURL().toString() != null
					&& !mUrlConnection.getURL().toString().equals(""))
			{
				String directURL = mUrlConnection.getURL().toString();
				String apiStr = directURL.substring(directURL.lastIndexOf("/") + 1);
				if (apiStr != null && !apiStr.equals(""))
				{
					if (apiStr.equals("1900"))
					{
						throw new NotInDownloadWhiteListException("Unexpected Http status code " + statusCode);
					}
				}
			}
			InputStream result = mUrlConnection.getInputStream();

			if (startOffset > 0)
			{
				result.skip(startOffset);
			}
			return result;
		}
		else if (statusCode == 403)
		{
			// 403 becomes the task status through downloadFile and ends in the generic failure
			// dialog. 302 is reported as the whitelist case, and any other code becomes an
			// IOException and status 0.
			throw new HttpException(statusCode);
		}
		else if (statusCode == 302)
		{
			throw new NotInDownloadWhiteListException("Unexpected Http status code " + statusCode);
		}
		else
		{
			throw new IOException("Unexpected Http status code " + statusCode + " expected " + expectedStatus);
		}
	}

	/**
	 * Drops the cache record and any partial file so the next attempt starts fresh. Confirming the
	 * dialog cancels the task.
	 */
	private void showFailDialog()
	{
		closeDialog();
		CacheQueueHelper.deleteCacheItem(context, fileId);
		if (openFile != null && openFile.exists())
			openFile.delete();

		DialogInterface.OnClickListener listener = (dialog, which) -> cancel(true);
		AlertDialogComponent.showMessage(context, null, context.getString(R.string.fail_msg),
				context.getString(R.string.button_confirm), listener);
	}

	private void showNoSpaceDialog()
	{
		closeDialog();
		// Confirming opens the settings screen, where the user can clear space.
		AlertDialogComponent.showMessage(context,
				context.getString(R.string.present_clear_cache),
				null,
				context.getString(R.string.app_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, SettingActivity.class));
					}
				});
	}

	protected void onFailAuth()
	{
	}

	private static void quietClose(InputStream stream)
	{
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (IOException e)
		{

		}
	}

	private static void quietClose(OutputStream stream)
	{
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (IOException e)
		{

		}
	}

	/**
	 * Signals a byte count that differs from the expected size. downloadFile catches it and leaves
	 * status 0.
	 */
	private class DownloaderException extends Exception
	{
		public DownloaderException(String msg)
		{
			super(msg);
		}
	}

	/**
	 * Cancels the task when a dialog that uses this task as its listener is clicked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		cancel(true);
	}

	public boolean isOffline()
	{
		return isOffline;
	}

	public void setOffline(boolean isOffline)
	{
		this.isOffline = isOffline;
	}

	private String getDirectDownloadUri(int area, String domain, long fileId)
	{
		// The token comes from the config for the given area, while the host is the web relay
		// passed in from this task's apiConfig.
		ApiConfig cfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
		String devicename = android.os.Build.DEVICE;
		try
		{
			// The Base64 text is URL-encoded as well, because Base64 may contain '+', '/' and '='.
			devicename = Base64.encodeToBase64String(devicename, "UTF-8");
			devicename = URLEncoder.encode(devicename, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		String versionInfo = "&x-asc-device-name=" + devicename + "&x-asc-sid-version=" + ApiCookies.v_ClientVersion;

		domain = "https://" + domain + "/webrelay/directdownload/" + cfg.getToken() + "/?dis=" + ApiCookies.sid + "&fi="
				+ fileId + "&pv=0" + (version > 0 ? "&ve=" + version : "") + versionInfo;
		return domain;
	}
}
