package com.zallenor.asuswebstorage.model;

import android.os.Build;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.model.http.HttpException;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.StorageUtility;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.exception.DownloadExhaustedException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.exception.NotInDownloadWhiteListException;
import net.obmevia.aws.api.exception.SharingException;

/**
 * Downloads a URL to a temporary file named fileName + dlTmpExtentName, resuming from any partial
 * file already there, then renames it to fileName. On Lollipop and later, when not offline, the
 * file is downloaded into internal cache and then copied to the user's chosen tree URI. Subclasses
 * get progress, size and completion callbacks. canDownload is never reset to true, so after
 * cancelDownload, which download always calls, an instance streams nothing more.
 */
public class DownloadModel {

	private int mDownloadedSize;
	private long mTotalExpectedSize = 0l;
	private boolean canDownload = true;
	static class DownloaderException extends Exception {
		public DownloaderException(String string) {
			super(string);
		}

	}

	/**
	 * The key IDs are stored values and are mapped back by getType, so the existing numbers must
	 * not change. getString gives "ShareExpired" for SharingExpired, which differs from the
	 * constant's name.
	 */
	public enum DownloadStatus {
		Success(0), Fail(1), IncorrectSize(2), FileExist(3), SaveDirectoryError(
				4), OverLimit(5), CopyFail(6), FileLimitError(7), NotEnoughSpace(
				8), NoNetwork(9), NotInDownloadWhiteList(10), NoPriority(11), SharingExpired(12), CountExhausted(13);
		private final int key_id;

		private DownloadStatus(int key_id) {
			this.key_id = key_id;
		}

		/**
		 * Unknown IDs fall back to Fail and do not throw.
		 */
		public static DownloadStatus getType(int key_id) {
			switch (key_id) {
			case 0:
				return Success;
			case 1:
				return Fail;
			case 2:
				return IncorrectSize;
			case 3:
				return FileExist;
			case 4:
				return SaveDirectoryError;
			case 5:
				return OverLimit;
			case 6:
				return CopyFail;
			case 7:
				return FileLimitError;
			case 8:
				return NotEnoughSpace;
			case 9:
				return NoNetwork;
			case 10:
				return NotInDownloadWhiteList;
			case 11:
				return NoPriority;
			case 12:
				return SharingExpired;
			case 13:
				return CountExhausted;
			default:
				return Fail;
			}
		}

		public int getInt() {
			return key_id;
		}

		public static String getString(DownloadStatus status) {
			switch (status.getInt()) {
			case 0:
				return "Success";
			case 1:
				return "Fail";
			case 2:
				return "IncorrectSize";
			case 3:
				return "FileExist";
			case 4:
				return "SaveDirectoryError";
			case 5:
				return "OverLimit";
			case 6:
				return "CopyFail";
			case 7:
				return "FileLimitError";
			case 8:
				return "NotEnoughSpace";
			case 9:
				return "NoNetwork";
			case 10:
				return "NotInDownloadWhiteList";
			case 11:
				return "NoPriority";
			case 12:
				return "ShareExpired";
			case 13:
				return "CountExhausted";
			default:
				return "Fail";
			}
		}
	}

	private static final int CHUNK_SIZE = 1024 * 5; // 5120 bytes, 5KB
	private HttpURLConnection mUrlConnection;

	private String savePath;
	private String dlTmpExtentName;
	private boolean isAutoRename;
	private boolean isNotifyFileOpen;

	public DownloadModel(String dlTmpExtentName, String savePath,
			int isAutoRename, int isNotifyFileOpen) {
		this.dlTmpExtentName = dlTmpExtentName;
		this.savePath = savePath;
		this.isAutoRename = isAutoRename != 0;
		this.isNotifyFileOpen = isNotifyFileOpen != 0;
	}

	public static final String TAG = "Downloader";

	// start downloading
	public DownloadStatus download(long id, String url, String fileName, long previousSize,boolean isUseOffline,long limitSize) {

		DownloadStatus ds = DownloadStatus.Fail;
		InputStream input = null;
		try {
			// open the connection and get the total length of the url
			input = getSizes(url);

			// if file sizes are not properly received then error is returned
			if (mTotalExpectedSize < 0 || mTotalExpectedSize != previousSize
					&& previousSize != -1) {
				ds = DownloadStatus.IncorrectSize;
			} else {
				if (previousSize == -1) {
					saveFileSize(mTotalExpectedSize);
				}

				if(isUseOffline) {
					// limitSize of -1 means no limit. A file exactly at the limit is rejected.
					if(limitSize != -1 && mTotalExpectedSize >= limitSize) {
						ds = DownloadStatus.FileLimitError;
					} else {
						// download the file
						ds = downloadFile(id, input, savePath, fileName, dlTmpExtentName,
								mTotalExpectedSize, isAutoRename,isUseOffline);
					}
				} else {
					// download the file
					ds = downloadFile(id, input, savePath, fileName, dlTmpExtentName,
							mTotalExpectedSize, isAutoRename,isUseOffline);
				}

			}

		} catch (IOException e) {
			AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
		} catch (DownloaderException e) {
			// The DownloaderException's message text decides the status. Other messages, such as
			// "-2", leave the status at Fail.
			if(e.toString().contains("Could not create directory")) {
				ds = DownloadStatus.SaveDirectoryError;
			} else if(e.toString().contains("Incorrect number of bytes received from server")) {
				ds = DownloadStatus.IncorrectSize;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NotInDownloadWhiteListException e) {
			ds = DownloadStatus.NotInDownloadWhiteList;
		} catch (NoPriorityException e) {
			ds = DownloadStatus.NoPriority;
		} catch (SharingException e) {
			ds = DownloadStatus.SharingExpired;
		} catch (DownloadExhaustedException e) {
			ds = DownloadStatus.CountExhausted;
		} finally {
			cancelDownload();
		}

		return ds;
	}

	// Starts downloading the url
	private DownloadStatus downloadFile(long id, InputStream input, String savePath, String fileName,
			String dlTmpExtentName, long totalExpectedSize, boolean isAutoRename,boolean isUseOffline)
			throws IOException, DownloaderException, HttpException,
			IllegalArgumentException {
		String temporaryDownloadPath = null;

		// Saving to a user tree URI goes through internal cache first. The cache path replaces
		// savePath, and the real destination is kept for the copy after the download succeeds.
		// A plain folder path (the app's own folder picker) is written directly.
		if(!isUseOffline && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && savePath.startsWith("content:")) {
			temporaryDownloadPath = savePath;

			savePath = StorageUtility.getInternalFilesFile(ASUSWebstorage.applicationContext, "folderBrowseCache").getAbsolutePath();
		}

		// Find the downloaded portion, if it exists.
		File downloadingFile = new File(savePath, fileName + dlTmpExtentName);

		File containingFolder = new File(downloadingFile.getParent());
		if (!containingFolder.exists()) { // Note that directory is not created
											// by default
			containingFolder.mkdirs();
		}

		long previousFileSize = 0l;
		boolean isContinue = false;
		if (downloadingFile.exists() && downloadingFile.isFile()) {
			previousFileSize = downloadingFile.length();
			// The partial file counts toward progress. The open stream from getSizes starts at
			// byte 0, so the part already on disk is passed over before appending.
			mDownloadedSize += previousFileSize;
			for (long left = previousFileSize, n; left > 0 && (n = input.skip(left)) > 0; left -= n);
			isContinue = true;

		}
		if (previousFileSize > 0) {
			FileInputStream previousDataStream = openInput(savePath,
					fileName, dlTmpExtentName);
			try {
				// This skip reads nothing back; the stream is only opened and closed.
				previousDataStream.skip(previousFileSize);
			} finally {
				quietClose(previousDataStream);
			}
		}
		// Prepare the file that will be written to
		FileOutputStream out = openOutput(savePath, fileName, dlTmpExtentName,
				isContinue);
		DownloadStatus downloadStatus = downloadPart(id, input, out,
				previousFileSize, totalExpectedSize, savePath, fileName,
				dlTmpExtentName, isAutoRename);

		// The copy to the tree URI happens only after a successful download and rename. A copy
		// failure is returned as Fail, and then the cache file is kept.
		if (downloadStatus == DownloadStatus.Success && temporaryDownloadPath != null) {
			downloadStatus = moveFileToPrescribedRoute(temporaryDownloadPath, fileName);
		}

		quietClose(out);
		return downloadStatus;
	}

	private DownloadStatus moveFileToPrescribedRoute(String savePath, String fileName) {

		DownloadStatus downloadStatus = DownloadStatus.Fail;
		downloadStatus = copyFileToPrescribedRoute(savePath, fileName);

		if (downloadStatus == DownloadStatus.Fail) {
			return downloadStatus;
		}

		// A failed delete of the cache file also returns Fail, even though the copy already
		// succeeded.
		downloadStatus = deleteFile(fileName);

		if (downloadStatus == DownloadStatus.Fail) {

		}

		return downloadStatus;

	}

	private DownloadStatus copyFileToPrescribedRoute(String savePath, String fileName) {
		return new CopyFileToRouteModel(ASUSWebstorage.applicationContext, savePath, fileName).CopyFile();
	}

	private DownloadStatus deleteFile(String fileName) {
		DownloadStatus downloadStatus = DownloadStatus.Fail;

		File temporaryFolderLocation = new File(StorageUtility.getInternalFilesFile(ASUSWebstorage.applicationContext, "folderBrowseCache"), fileName);

		if (temporaryFolderLocation.delete()) {
			downloadStatus = DownloadStatus.Success;
		}

		return downloadStatus;
	}

	// Initialize a connection with the URL, and return an inputstream from
	// which to read the Data.
	private InputStream getInputStream(String url, long start, long len)
			throws IOException, HttpException {
		mUrlConnection = (HttpURLConnection) new URL(url).openConnection();
		mUrlConnection.setRequestMethod("GET"); // Use a GET request.

		int expectedStatusCode = HttpURLConnection.HTTP_OK;

		// A start of 0 asks for the whole body and expects 200. Otherwise a range such as
		// "bytes=100-199" for start 100 and len 200 is sent, and 206 is expected.
		if (start > 0) {
			// If there is data to skip, add the "Content-Range" header and set the
			// expected HTTP response to 206 "partial Data" rather than 200
			String range = "bytes=" + start + "-";
			if (len >= 0) {
				range += (len - 1);
			}
			mUrlConnection.setRequestProperty("Content-Range", range);
			expectedStatusCode = HttpURLConnection.HTTP_PARTIAL;
		}

		// If the actual status code is 200 and not 206 as expected, the whole
		// content is returned, so the already downloaded bytes are skipped
		int actualStatusCode = mUrlConnection.getResponseCode();
		if (actualStatusCode != expectedStatusCode) {
			// A 200 reply to a range request is accepted and the stream is skipped forward
			// locally. Other mismatches throw, with 403 as HttpException.
			if (actualStatusCode != HttpURLConnection.HTTP_OK
					|| expectedStatusCode != HttpURLConnection.HTTP_PARTIAL) {
				if (actualStatusCode == 403)
					throw new HttpException(actualStatusCode);
				else
					throw new IOException("Unexpected Http status code "
							+ actualStatusCode + " expected "
							+ expectedStatusCode);
			}
		} else {
			start = 0; // The server returned exactly the requested range; nothing to skip.
		}

		InputStream result = null;
		try {
			result = mUrlConnection.getInputStream();

			if (start > 0) {
				result.skip(start); // The server did not support byte range.
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// Downloads the requested portion of the content, starting with
	// "current_position" until it gets all
	// the data, or fails to. It is the caller's responsibility to verify that
	// this is still the (only) desired portion
	// of the content.
	private DownloadStatus downloadPart(long id, InputStream in,
			FileOutputStream out, long current_position, long endPosition,
			String savePath, String fileName, String dlTmpExtentName,
			boolean isAutoRename) throws IOException, DownloaderException,
			HttpException, IllegalArgumentException {
		DownloadStatus isSuccess = DownloadStatus.Fail;
		// A negative endPosition, from a missing Content-Length, skips the size check and the
		// rename. The result is then Fail, with the temporary file left in place.
		boolean hasEndPosition = (endPosition >= 0); // check if there is a
														// known length of the
														// content
		if (current_position < 0) {
			throw new IllegalArgumentException("Negative startOffset:"
					+ current_position);
		}
		if (hasEndPosition) {
			if (current_position > endPosition) {
				throw new IllegalArgumentException(
						"startOffset > expectedLength" + current_position + " "
								+ endPosition);
			}
		}
		long downloadedDataSize = downloadStream(in, out);

		if (hasEndPosition) {
			if (downloadedDataSize < 0) {
				mUrlConnection.disconnect();
				out.close();
				in.close();
				throw new DownloaderException("-2");
			}
			// The bytes received in this call must equal the rest of the file. For example,
			// endPosition 1000 and current_position 400 expect 600.
			long expectedDataSize = endPosition - current_position;
			if (expectedDataSize != downloadedDataSize) {

				AccessLogUtility.showErrorMessage(false, TAG,
						"Bad file transfer from server: " + "Expected "
								+ expectedDataSize + " Received "
								+ downloadedDataSize, null);
				// a paused transfer stops reading: close it so the server's send ends too
				in.close();
				throw new DownloaderException(
						"Incorrect number of bytes received from server");

			}
			boolean isRenameSuccess = false;

			File downloadedFile = new File(savePath, fileName + dlTmpExtentName);
			File destinationFile = new File(savePath, fileName);
			// The extension starts at the last dot. A leading dot (index 0) or no dot makes the
			// whole name the title. For example, "a.txt" with one clash becomes "a-1.txt".
			int dotIndex = destinationFile.getName().lastIndexOf(".");
			String title = destinationFile.getName().substring(0,
					dotIndex <= 0 ? destinationFile.getName().length()
							: dotIndex);
			String extension = destinationFile.getName().substring(
					title.length());

			if (isAutoRename) {
				int renameCount = 0;

				// Counts up until a free name is found. renameTo's result is not checked, so the
				// success flag is set even if the rename fails.
				while (isRenameSuccess == false) {
					if (destinationFile.exists()) {
						renameCount++;

						destinationFile = new File(
								destinationFile.getParent(), title + "-"
										+ renameCount + extension);
					} else {
						downloadedFile.renameTo(destinationFile);
						isRenameSuccess = true;

					}
				}
			} else {
				if (destinationFile.exists()) {
					destinationFile.delete();
				}
				downloadedFile.renameTo(destinationFile);
			}

			if(isNotifyFileOpen) {
				successSaveFile(id, destinationFile);
			}

			isSuccess = DownloadStatus.Success;
		}
		if (in != null) {
			in.close();
		}
		return isSuccess;
	}

	// Opens the storage file for writing, prepare output
	private FileOutputStream openOutput(String savePath, String fileName,
			String dlTmpExtentName, boolean isContinue)
			throws FileNotFoundException, DownloaderException {
		File downloadingFile_tmp = new File(savePath,
				fileName + dlTmpExtentName);
		File containingFolder = downloadingFile_tmp.getParentFile();
		if (!containingFolder.exists()) {
			containingFolder.mkdirs();
		}
		if (!containingFolder.exists()) {
			throw new DownloaderException("Could not create directory "
					+ containingFolder.toString());
		}
		return new FileOutputStream(downloadingFile_tmp, isContinue);
	}

	// Opens the partially downloaded file for reading
	private FileInputStream openInput(String savePath, String fileName,
			String dlTmpExtentName) throws FileNotFoundException,
			DownloaderException {
		File downloadingFile_tmp = new File(savePath,
				fileName + dlTmpExtentName);
		File containingFolder = downloadingFile_tmp.getParentFile();
		if (!containingFolder.exists()) {
			containingFolder.mkdirs();
		}
		if (!containingFolder.exists()) {
			throw new DownloaderException("Could not create directory "
					+ containingFolder.toString());
		}
		return new FileInputStream(downloadingFile_tmp);
	}

	// Copies the data from the given input-stream to the given
	// output-stream until the end or until cancelled. returns total data size.
	private long downloadStream(InputStream in, FileOutputStream out)
			throws IOException {
		byte[] buffer = new byte[CHUNK_SIZE];
		long data_size = 0;
		int chunksize = 0;
		// Stops at end of stream or when canDownload is cleared. Cancelling returns a short count,
		// which the size check then rejects.
		while (canDownload) {
			chunksize = in.read(buffer);
			if (chunksize < 0) {
				break;
			}
			data_size += chunksize;
			out.write(buffer, 0, chunksize);

			mDownloadedSize += chunksize;
			// The maximum of 1 avoids dividing by zero. The cap is mTotalExpectedSize, not 100, so
			// a resumed download can report more than 100.
			long progress = (mDownloadedSize * 100L)
					/ Math.max(1L, mTotalExpectedSize);
			reportProgress((int) Math.min(mTotalExpectedSize, progress));
		}
		return data_size;
	}

	/**
	 * Thread.interrupted() clears the calling thread's interrupt flag and does not interrupt
	 * anything. The connection is dropped but not disconnected.
	 */
	public void cancelDownload() {
		canDownload = false;
		mUrlConnection = null;
		Thread.interrupted();
	}

	// Opens the connection, reads the total size and returns the content stream

	private InputStream getSizes(String url) throws IOException,
			NotInDownloadWhiteListException, NoPriorityException,
			SharingException, DownloadExhaustedException {
		long result = -1;
		InputStream input = null;
		if (url != null && url.trim().length() > 0) {
			mUrlConnection = (HttpURLConnection) new URL(url).openConnection();

			mUrlConnection.setRequestMethod("GET");
			// Session and device headers go with every size request. The device name is sent
			// Base64-encoded.
			mUrlConnection.setRequestProperty("X-Omni-Parameter", "sid="
					+ ApiCookies.sid);
			mUrlConnection.setRequestProperty("x-asc-sid",
					String.valueOf(ApiCookies.sid));
			mUrlConnection.setRequestProperty("x-asc-os-version",
					String.valueOf(android.os.Build.VERSION.RELEASE));
			mUrlConnection.setRequestProperty("x-asc-sid-version",
					ApiCookies.v_ClientVersion);
			mUrlConnection.setRequestProperty("x-asc-device-name", Base64.encodeToBase64String(android.os.Build.DEVICE));
			mUrlConnection.setRequestProperty("x-asc-device-maker", android.os.Build.MANUFACTURER);
			mUrlConnection.setRequestProperty("x-asc-device-model", android.os.Build.MODEL);
			int actualStatusCode = mUrlConnection.getResponseCode();
			if (actualStatusCode != HttpURLConnection.HTTP_OK) {
				// A 302 reply means the download is not on the whitelist, and status 245 means
				// there is no priority for it.
				if (actualStatusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					throw new NotInDownloadWhiteListException(
							"Unexpected Http status code " + actualStatusCode);
				}

				else if (actualStatusCode == 245) {
					throw new NoPriorityException("Unexpected Http status code "
							+ actualStatusCode);
				}
				else {
					throw new IOException("Unexpected Http status code "
							+ actualStatusCode);
				}
			}
			String ori_ulr = mUrlConnection.getURL() != null ? mUrlConnection.getURL().toString() : null;
			// The server reports some errors through the last segment of the redirected url
			if (ori_ulr != null && !ori_ulr.equals("")) {
				String code = ori_ulr.substring(ori_ulr.lastIndexOf("/")
						+ 1);
				if (code != null && !code.equals("")) {
					if (code.equals("1900")) {
						throw new NotInDownloadWhiteListException(
								"Unexpected Http status code " + actualStatusCode);
					} else if (code.equals("245")) {
						throw new NoPriorityException(
								"Unexpected Http status code " + actualStatusCode);
					} else if (code.equals("414")) {
						throw new SharingException(
								"Share period has expired " + actualStatusCode);
					} else if (code.equals("415")) {
						throw new DownloadExhaustedException(
								"Download count is exhausted " + actualStatusCode);
					}
				}
			}
			// The body stream is returned open and unread. It is the same stream that downloadFile
			// writes from.
			input = ori_ulr != null ? mUrlConnection.getInputStream() : null;
			try {
				if (mUrlConnection != null
						&& mUrlConnection.getHeaderField("Content-Length") != null) {
					result = Long.parseLong(mUrlConnection
							.getHeaderField("Content-Length"));
				}				
			} catch (NumberFormatException nfe) {
				AccessLogUtility.showErrorMessage(false, TAG, "format error",
						null);
			} catch (Exception ex) {
				AccessLogUtility.showErrorMessage(false, TAG, ex.getMessage(),
						null);
			}
		}
		// The size stays -1 when the URL is blank, the header is missing or it cannot be parsed.
		// download treats -1 as an incorrect size.
		this.mTotalExpectedSize = result;

		return input;
	}

	// Convenience function to close a stream and ignore any resulting
	// exception.
	private static void quietClose(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException ex) {
			// ignore.
		}
	}

	// Convenience function to close a stream and ignore any resulting
	// exception.
	private static void quietClose(OutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException ex) {
			// ignore.
		}
	}

	// handled in hierarchy
	protected void reportProgress(int percentCompleted) {

	}

	// handled in hierarchy
	protected void saveFileSize(long expectedSize) {

	}

	protected void successSaveFile(long id, File destinationFile) {

	}

}
