/*
 * Downloads one remote file over HTTP into a temporary file beside the destination, resumes from
 * whatever that temporary file already holds, and renames it into place once the received byte
 * count matches. download asks the server for the size with a HEAD request and checks it against
 * the caller's size and offline limit. downloadFile then opens the temporary file for appending,
 * and downloadPart sends a ranged GET, copies the body through downloadStream, checks the length
 * and renames the file. Learned size, progress and completion go to the empty protected hooks,
 * which a subclass can override. download always ends in cancelDownload, which drops the HTTP
 * client, so each instance serves one download call.
 */
package net.obmevia.aws.model;

import android.os.Build;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.utility.MyHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadModel {
	private static final String TAG = "Downloader";
	/**
	 * Byte count of each read in downloadStream; mFileIOBuffer is allocated once at this size.
	 */
	private static final int CHUNK_SIZE = 5120;

	/**
	 * Suffix added to the destination name to form the partial file; the constructor replaces this
	 * default.
	 */
	private String dlTmpExtentName = ".awsdltmp";

	/**
	 * Remote size from the latest HEAD request, used as the divisor when computing progress.
	 */
	private long mTotalExpectedSize;
	/**
	 * Bytes counted toward progress: it starts with the length already in the temporary file and
	 * grows by each chunk read.
	 */
	private int mDownloadedSize = 0;
	private String savePath;
	private DefaultHttpClient mHttpClient;

	/**
	 * The GET in flight, kept so downloadStream can abort it on interrupt; downloadPart sets it
	 * back to null when done.
	 */
	private HttpGet mHttpGet;
	/**
	 * True keeps an existing destination file and picks a numbered name; false deletes the
	 * existing file first.
	 */
	private boolean isAutoRename = true;
	/**
	 * Loop condition of downloadStream; once cancelDownload clears it, the copy loop ends at its
	 * next check.
	 */
	private boolean canDownload = true;
	private boolean isNotifyFileOpen = false;

	/**
	 * MyHttpClient is used when Res.isPrivateCloud reports true for the application context,
	 * otherwise DefaultHttpClient. Both int flags read 0 as false and any other value as true.
	 */
	public DownloadModel(String tempExtName, String path, int isAutoRename,
			int isNotifyFileOpen) {
		this.dlTmpExtentName = tempExtName;
		if (Res.isPrivateCloud(ASUSWebstorage.applicationContext)) {
			this.mHttpClient = new MyHttpClient();
		} else {
			this.mHttpClient = new DefaultHttpClient();
		}
		this.savePath = path;
		if (isAutoRename == 0) {
			this.isAutoRename = false;
		} else {
			this.isAutoRename = true;
		}

		if (isNotifyFileOpen == 0) {
			this.isNotifyFileOpen = false;
		} else {
			this.isNotifyFileOpen = true;
		}

	}

	/**
	 * Result codes of a download, each with a fixed int code from 0 to 5 returned by getInt.
	 */
	public enum DownloadStatus {
		Success(0), Fail(1), IncorrectSize(2), FileExist(3), SaveDirectoryError(
				4), OverLimit(5);

		private final int key_id;

		private DownloadStatus(int code) {
			this.key_id = code;
		}

		/**
		 * Maps a code back to its constant and treats unknown codes as failure, e.g. 3 gives
		 * FileExist and 9 gives Fail.
		 */
		public static DownloadStatus getType(int key_id) {
			DownloadStatus rtn;
			switch (key_id) {
			case 0:
				rtn = DownloadStatus.Success;
				break;
			case 1:
				rtn = DownloadStatus.Fail;
				break;
			case 2:
				rtn = DownloadStatus.IncorrectSize;
				break;
			case 3:
				rtn = DownloadStatus.FileExist;
				break;
			case 4:
				rtn = DownloadStatus.SaveDirectoryError;
				break;
			case 5:
				rtn = DownloadStatus.OverLimit;
				break;
			default:
				rtn = DownloadStatus.Fail;
				break;
			}
			return rtn;
		}

		public int getInt() {
			return key_id;
		}

		/**
		 * Gives the constant's name as text; a null argument throws NullPointerException at
		 * getInt.
		 */
		public static String getString(DownloadStatus key_id) {
			String rtn;
			switch (key_id.getInt()) {
			case 0:
				rtn = "Success";
				break;
			case 1:
				rtn = "Fail";
				break;
			case 2:
				rtn = "IncorrectSize";
				break;
			case 3:
				rtn = "FileExist";
				break;
			case 4:
				rtn = "SaveDirectoryError";
				break;
			case 5:
				rtn = "OverLimit";
				break;
			default:
				rtn = "Fail";
				break;
			}
			return rtn;
		}
	}

	/**
	 * Passes -1 as the file ID, which only reaches successSaveFile.
	 */
	public DownloadStatus download(String src, String dest, long size,
			boolean isOfflineDownload, long maxSize) {
		return download(-1, src, dest, size, isOfflineDownload, maxSize);
	}

	/**
	 * A size of -1 means the caller does not know it: any server size n >= 0 is accepted and sent
	 * to saveFileSize. Otherwise n must equal size, or the result is IncorrectSize. Offline
	 * downloads also need n < maxSize unless maxSize is -1, or nothing is fetched and the result
	 * stays Fail; e.g. size 1000, server 1000, maxSize 1000 gives Fail.
	 */
	public DownloadStatus download(long fileID, String src, String dest,
			long size, boolean isOfflineDownload, long maxSize) {
		DownloadStatus rtn = DownloadStatus.Fail;
		try {

			// Also stores n in mTotalExpectedSize; it is -1 for a blank src, a missing client or
			// no Content-Length header.
			long n = getSizes(src);
			if (n >= 0 && (n == size || size == -1)) {
				if (size == -1) {
					saveFileSize(n);
				}
				if (isOfflineDownload) {
					if (maxSize == -1 || n < maxSize)
						rtn = downloadFile(fileID, src, savePath, dest,
								dlTmpExtentName, n, isAutoRename);
				} else {
					rtn = downloadFile(fileID, src, savePath, dest,
							dlTmpExtentName, n, isAutoRename);
				}
			} else {
				rtn = DownloadStatus.IncorrectSize;
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (DownloaderException e) {
			// DownloaderException is mapped by its message text: a directory that could not be
			// created gives SaveDirectoryError and a byte-count mismatch gives IncorrectSize.
			// Other messages, and I/O or protocol errors, leave Fail.
			if (e.toString().indexOf("Could not create directory") > -1) {
				rtn = DownloadStatus.SaveDirectoryError;
			} else if (e.toString().indexOf(
					"Incorrect number of bytes received from server") > -1) {
				rtn = DownloadStatus.IncorrectSize;
			}
		} finally {
			// Runs on every path. A second call on the same instance finds no client, so getSize
			// returns -1 and the result is IncorrectSize.
			cancelDownload();
		}
		return rtn;
	}

	/**
	 * If the temporary file exists as a regular file, its length becomes the start offset and is
	 * added to mDownloadedSize so progress counts earlier bytes. Output then appends. E.g. a
	 * 3000-byte partial file of a 10000-byte download makes downloadPart request bytes 3000 to
	 * 9999 and expect 7000 bytes.
	 */
	private DownloadStatus downloadFile(long fileID, String srcPath,
			String savePath, String destFile, String dlTmpExtentName,
			long totalExpectedSize, boolean isAutoRename)
			throws FileNotFoundException, IOException,
			ClientProtocolException, DownloaderException {
		DownloadStatus rtn = DownloadStatus.Fail;
		InputStream is;
		FileOutputStream os;
		boolean append = false;
		File f = new File(savePath, destFile + dlTmpExtentName);
		long _bytesDownloadedSoFar = 0;
		String s = f.getParent();
		File p = new File(s);
		// openOutput checks the directory again and throws if it is still missing.
		if (!p.exists())
			p.mkdirs();
		if (f.exists()) {
			if (f.isFile()) {
				append = true;
				_bytesDownloadedSoFar = f.length();
				mDownloadedSize += _bytesDownloadedSoFar;
			}
		}
		is = null;
		os = null;
		if (_bytesDownloadedSoFar > 0) {
			is = openInput(savePath, destFile, dlTmpExtentName);
			try {
				is.skip(_bytesDownloadedSoFar);
			} finally {
				quietClose(is);
			}
		}
		os = openOutput(savePath, destFile, dlTmpExtentName, append);
		rtn = downloadPart(fileID, srcPath, os, _bytesDownloadedSoFar,
				totalExpectedSize, savePath, destFile, dlTmpExtentName,
				isAutoRename);
		quietClose(os);
		return rtn;
	}

	private InputStream getInputStream(String src, long startPosition,
			long endPosition) throws ClientProtocolException, IOException,
			DownloaderException {
		Log.i(TAG, "Get " + src);
		StringBuilder sb = new StringBuilder();
		sb.append("sid").append("=").append(ApiCookies.sid).append(";")
				.append("c").append("=").append(ApiCookies.c_ClientType)
				.append(";").append("v").append("=")
				.append(ApiCookies.v_ClientVersion).append(";")
				.append("EEE_MANU").append("=")
				.append(ApiCookies.EEE_MANU_Maunfactory).append(";")
				.append("EEE_PROD").append("=")
				.append(ApiCookies.EEE_PROD_ProductModal).append(";")
				.append("OS_VER").append("=").append(Build.VERSION.SDK)
				.append(";");
		String cookies = sb.toString();
		this.mHttpGet = new HttpGet(src);
		this.mHttpGet.setHeader("extension-pragma", cookies);
		this.mHttpGet.setHeader("Cookie", cookies);
		int expectedStatusCode = HttpStatus.SC_OK;
		// A start of 0 sends no Range and expects 200. Otherwise the range ends at endPosition -
		// 1, the last byte index, and 206 is expected; e.g. start 3000, end 10000 gives
		// "bytes=3000-9999".
		if (startPosition > 0) {
			String range = "bytes=" + startPosition + "-";
			if (endPosition >= 0) {
				range = range + (endPosition - 1);
			}
			Log.i(TAG, "requesting byte range " + range);
			this.mHttpGet.addHeader("Range", range);
			expectedStatusCode = HttpStatus.SC_PARTIAL_CONTENT;
		}
		InputStream is = null;
		if ((this.mHttpClient == null) || (this.mHttpGet == null)) {
			return is;
		}
		HttpResponse response = this.mHttpClient.execute(this.mHttpGet);
		if (response == null) {
			return is;
		}

		long _skip = 0;
		int statusCode = response.getStatusLine().getStatusCode();

		if (statusCode != expectedStatusCode) {
			// A server that ignores the range returns the whole body with 200, so startPosition
			// bytes are skipped and the stream still begins at the resume point. Any other status
			// throws IOException.
			if ((statusCode == HttpStatus.SC_OK)
					&& (expectedStatusCode == HttpStatus.SC_PARTIAL_CONTENT)) {
				Log.i(TAG, "Byte range request ignored");
				_skip = startPosition;
			} else {
				throw new IOException("Unexpected Http status code "
						+ statusCode + " expected " + expectedStatusCode);
			}
		}
		HttpEntity entity = response.getEntity();
		is = entity.getContent();
		if (_skip > 0) {
			is.skip(_skip);
		}
		return is;
	}

	/**
	 * A negative offset, or one past a known length, throws IllegalArgumentException before any
	 * request. Exceptions from getInputStream reach download, but any failure inside the try
	 * returns Fail, including the byte-count DownloaderException. With a negative expectedLength
	 * the body is still copied, but no rename happens and the result stays Fail; download always
	 * passes n >= 0.
	 */
	private DownloadStatus downloadPart(long fileID, String src,
			FileOutputStream os, long seekpoint, long expectedLength,
			String savePath, String destFile, String dlTmpExtentName,
			boolean isAutoRename) throws ClientProtocolException, IOException,
			DownloaderException {
		DownloadStatus rtn = DownloadStatus.Fail;
		boolean lengthIsKnown = false;
		if (expectedLength >= 0) {
			lengthIsKnown = true;
		}

		if (seekpoint < 0) {
			throw new IllegalArgumentException("Negative startOffset:"
					+ seekpoint);
		}
		if ((lengthIsKnown) && (seekpoint > expectedLength)) {
			throw new IllegalArgumentException("startOffset > expectedLength"
					+ seekpoint + " " + expectedLength);
		}
		InputStream is = getInputStream(src, seekpoint, expectedLength);
		try {
			long bytesRead = downloadStream(is, os);

			if (lengthIsKnown) {
				if (bytesRead < 0) {
					mHttpClient.getConnectionManager().shutdown();
					os.close();
					is.close();
					throw new DownloaderException("-2");
				} else {
					// Only the bytes of this request are compared, e.g. 10000 - 3000 = 7000.
					long expected = expectedLength - seekpoint;
					if (expected != bytesRead) {
						Log.e(TAG, "Bad file transfer from server: " + src
								+ " Expected " + expected + " Received "
								+ bytesRead);
						throw new DownloaderException(
								"Incorrect number of bytes received from server");
					}

					File checkFile = new File(savePath, destFile
							+ dlTmpExtentName);
					File saveFile = new File(savePath, destFile);

					String mainFileName;
					String extFileName = "";

					// The name is split at its last dot. A dot at index 0, or no dot, means no
					// extension, so ".bashrc" is kept whole.
					int randomNumDot = saveFile.getName().lastIndexOf(".");
					if (randomNumDot <= 0) {
						randomNumDot = saveFile.getName().length();
					}
					mainFileName = saveFile.getName().substring(0,
							randomNumDot);
					extFileName = saveFile.getName().substring(
							mainFileName.length());

					int fileNumber = 0;
					String spreatStr = "-";
					// Counts up until a free name is found, e.g. with report.pdf and report-1.pdf
					// present the file becomes report-2.pdf.
					if (isAutoRename) {
						while (saveFile.exists()) {
							fileNumber++;
							saveFile = new File(saveFile.getParent(),
									mainFileName + spreatStr + fileNumber
											+ extFileName);
						}
					} else {
						if (saveFile.exists()) {
							saveFile.delete();
						}
					}

					checkFile.renameTo(saveFile);
					if (isNotifyFileOpen)
						successSaveFile(fileID, saveFile);
					rtn = DownloadStatus.Success;
				}
			}
		} catch (Throwable e) {
			// any failure during the transfer reports the current status
			return rtn;
		} finally {
			// The request is cleared so later code no longer refers to a finished GET.
			if (is != null) {
				is.close();
			}
			this.mHttpGet = null;
		}
		return rtn;
	}

	///////////////// utility functions below //////////////

	private FileOutputStream openOutput(String savePath, String destFile,
			String dlTmpExtentName, boolean append)
			throws FileNotFoundException, DownloaderException {
		// Creates missing parent folders; the "Could not create directory" text is what download
		// maps to SaveDirectoryError. Append true continues the partial file, false truncates it.
		File saveFile = new File(savePath, destFile + dlTmpExtentName);
		File p = saveFile.getParentFile();
		if (!p.exists()) {
			p.mkdirs();
		}
		if (!p.exists()) {
			throw new DownloaderException("Could not create directory "
					+ p.toString());
		}
		FileOutputStream strm = new FileOutputStream(saveFile, append);
		return strm;
	}

	private FileInputStream openInput(String savePath, String destFile,
			String dlTmpExtentName) throws FileNotFoundException,
			DownloaderException {
		// Reopens the partial file for resume, with the same directory check as openOutput.
		File saveFile = new File(savePath, destFile + dlTmpExtentName);
		File p = saveFile.getParentFile();
		if (!p.exists()) {
			p.mkdirs();
		}
		if (!p.exists()) {
			throw new DownloaderException("Could not create directory "
					+ p.toString());
		}
		FileInputStream strm = new FileInputStream(saveFile);
		return strm;
	}

	/**
	 * Shared by every read of this instance, so one instance cannot run two copies at once.
	 */
	private byte[] mFileIOBuffer = new byte[CHUNK_SIZE];

	// 負責下載動作
	private long downloadStream(InputStream is, FileOutputStream os)
			throws DownloaderException, IOException {
		// Returns the bytes written by this call alone, which downloadPart compares with the
		// expected count. An interrupt aborts the GET and throws.
		long totalBytesRead = 0;

		while (canDownload) {

			if (Thread.interrupted()) {
				Log.i(TAG, "downloader thread interrupted.");
				this.mHttpGet.abort();
				throw new DownloaderException("Thread interrupted");
			}

			int bytesRead = is.read(this.mFileIOBuffer);
			if (bytesRead < 0) {
				break;
			}

			totalBytesRead += bytesRead;

			os.write(this.mFileIOBuffer, 0, bytesRead);

			this.mDownloadedSize += bytesRead;
			// Percent of mDownloadedSize over the total; max(1, ...) avoids division by zero. E.g.
			// 5120 of 10240 bytes gives 512000 / 10240 = 50.
			int progress = (int) Math.min(this.mTotalExpectedSize,
					(this.mDownloadedSize * 100L)
							/ Math.max(1L, this.mTotalExpectedSize));
			reportProgress(progress);
		}
		return totalBytesRead;
	}

	/**
	 * Public, so a caller can stop the loop in downloadStream through canDownload.
	 * Thread.interrupted() clears the calling thread's interrupt flag.
	 */
	public void cancelDownload() {
		this.canDownload = false;
		this.mHttpClient = null;
		this.mHttpGet = null;
		Thread.interrupted();
	}

	private long getSizes(String src) throws ClientProtocolException,
			IOException {
		this.mTotalExpectedSize = getSize(src);
		return this.mTotalExpectedSize;
	}

	// 以 HEAD 取得遠端檔案大小 (Content-Length)
	private long getSize(String src) throws ClientProtocolException, IOException {
		Log.i(TAG, "Head " + src);

		// -1 means unknown size.
		long expected = -1;
		if ((src == null) || (src.trim().length() <= 0)) {
			return expected;
		}

		HttpHead httpGet = new HttpHead(src);
		if ((this.mHttpClient == null) || (httpGet == null)) {
			return expected;
		}
		HttpResponse response = this.mHttpClient.execute(httpGet);
		// A status other than 200 throws IOException, which download turns into Fail.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("Unexpected Http status code "
					+ response.getStatusLine().getStatusCode());
		}
		Header[] clHeaders = response.getHeaders("Content-Length");
		if (clHeaders.length > 0) {
			Header h = clHeaders[0];
			expected = Long.parseLong(h.getValue());
		}
		return expected;
	}

	/**
	 * Tolerates null and ignores errors on close; the same holds for the OutputStream overload
	 * below.
	 */
	private static void quietClose(InputStream e) {
		if (e != null) {
			try {
				e.close();
			} catch (IOException ex) {
			}
		}
	}

	private static void quietClose(OutputStream e) {
		if (e != null) {
			try {
				e.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Inner class whose message text download matches to pick a result.
	 */
	@SuppressWarnings("serial")
	class DownloaderException extends Exception {

		public DownloaderException(String str) {
			super(str);
		}
	}

	/**
	 * Receives the server size only when the caller passed -1.
	 */
	protected void saveFileSize(long length) {
	}

	/**
	 * Receives the percentage computed in downloadStream after each chunk.
	 */
	protected void reportProgress(int downloadedSize) {
	}

	/**
	 * Receives the final file, possibly a numbered name, after the rename, only when
	 * isNotifyFileOpen is set.
	 */
	protected void successSaveFile(long fileID, File file) {
	}

}
