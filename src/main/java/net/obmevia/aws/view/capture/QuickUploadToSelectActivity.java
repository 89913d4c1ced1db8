/*
 * Receives files shared into the app through a single or multiple send intent and lets the user
 * pick a cloud folder for them. Each shared URI becomes a local File: media store rows give a
 * filesystem path, gallery images are downloaded into a cache file, and other content streams are
 * copied into the share folder. Collected files wait in auxFile. The call order is permission
 * check, then initQuickUpload, getInputData and selectUploadFolder. When the folder picker
 * returns, onActivityResult saves the chosen folder as the recent one, queues every readable file
 * and starts the uploader.
 */
package net.obmevia.aws.view.capture;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AndroidContentFileUtils;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;

import org.apache.commons.io.FileUtils;

/**
 * Keeps state across lifecycle callbacks: auxFile is filled once while the incoming intent is
 * parsed and is read again only after the folder picker returns.
 */
public class QuickUploadToSelectActivity extends Activity {
	private Handler mProgressHandler;
	private ProgressDialog mProgressDialog;
	private static final String TAG = "QuickUploadToSelectActivity";
	/**
	 * Files to upload, in the order their URIs were shared. Copies made from content streams live
	 * in the share folder; everything else points at the original file.
	 */
	private ArrayList<File> auxFile = new ArrayList<File>();

	private Context ctx;
	private ApiConfig apicfg;
	private static final long ROOT_ID = 0;
	/**
	 * Holds -999 until initQuickUpload reads the account settings. selectUploadFolder treats any
	 * value of zero or less as no preset folder.
	 */
	private long uploadFolderId = -999;
	private String uploadFolderName;
	private Button saveBt;
	SharedPreferences mPrefs;
	/**
	 * Authorities of every installed content provider, gathered once in initQuickUpload and used
	 * only to decide whether a gallery URI gets rewritten.
	 */
	private ArrayList<String> providers = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// Supplies the user id, device id and sync folder id used when choosing a folder and
		// building upload items.
		apicfg = ASUSWebstorage.getApiCfg("0");

		// Runtime permissions exist only from API 23. Older systems grant the permission at
		// install time, so parsing starts at once.
		if (Build.VERSION.SDK_INT >= 23) {
		    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		        // The answer comes back later in onRequestPermissionsResult under
		        // PERMISSIONS_WRITE, so initQuickUpload is held back until then.
		        ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_WRITE);
		    } else {
		    	initQuickUpload();
		    }
		} else {
			initQuickUpload();
		}
	}

    /**
     * Request code that ties the permission request to its result callback.
     */
    public static final int PERMISSIONS_WRITE = 0x0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	switch (requestCode) {
		case PERMISSIONS_WRITE: {
			// An empty result array, which arrives when the request is interrupted, counts as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initQuickUpload();
			} else {
				// Denied
				ADialog.showMessage(this, getString(R.string.app_permissions_title), getString(R.string.app_permissions_message), getString(R.string.app_permissions_go), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						IntentUtil.getDetail(QuickUploadToSelectActivity.this);
						QuickUploadToSelectActivity.this.finish();
					}
				});
			} }
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs only after write access is known. It fills providers first because the gallery handling
	 * in getInputData reads that list. It then picks the starting folder and parses the intent.
	 */
	private void initQuickUpload() {
		final PackageManager pm = getPackageManager();
		// Without GET_PROVIDERS the providers field of each package stays unfilled, so the null
		// check below would skip every package and the list would stay empty.
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
		for (PackageInfo pack : packages) {
			if (pack.providers != null) {
				for (ProviderInfo provider : pack.providers) {
					Log.d(QuickUploadActivity.class.getName(), "provider: " + provider.authority);
					providers.add(provider.authority);
				}
			}
		}

		// When the config has to be fetched again, control goes to the splash screen and no shared
		// input is parsed.
		if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
			ASUSWebstorage.goSplash(ctx);
		} else {
			// Runs before the accSetting fields below are read.
			ASUSWebstorage.getAccSetting(apicfg.userid);
			uploadFolderId = ASUSWebstorage.accSetting.recentUploadFolder;
			// Example: recentUploadFolder is -1 when no folder has been chosen yet, so the quick
			// upload folder id and name are used. A value of 0 or more keeps the recent folder.
			if (uploadFolderId < 0) {
				uploadFolderId = ASUSWebstorage.accSetting.quickUploadFolder;
				uploadFolderName = ASUSWebstorage.accSetting.quickUploadFolderName;
			} else {
				uploadFolderName = ASUSWebstorage.accSetting.recentUploadFolderName;
			}

			getInputData(getIntent());
			// The picker opens only if at least one URI resolved to a file; okClick repeats the
			// same check.
			if (auxFile != null && auxFile.size() > 0) {
				selectUploadFolder(null);
			}
		}
	}

	/**
	 * Both branches resolve a URI the same way. A URI ends either with an open inputStream, which
	 * is copied into the share folder, or with oriFileName, which is turned into a File through a
	 * chain of path fallbacks. The multiple-send branch drops failing items quietly, while the
	 * single-send branch reports the failure and finishes.
	 */
	private void getInputData(Intent intent) {
		String action = intent.getAction();
		if (intent != null && Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			for (int i = 0; i < uriList.size(); i++) {
				Uri uri = (Uri) uriList.get(i);

				String oriFileName = null;
				InputStream inputStream = null;
				String inputStreamFileName = "";

				if (uri != null && uri.getScheme().equals("content")) {
					String[] proj = null;
					// Media store URIs only choose the projection here; the DATA column queried
					// below supplies the real filesystem path.
					if (uri.toString().startsWith("content://media/external/images/media/")) {
						proj = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
						;
					} else if (uri.toString().startsWith("content://media/external/video/media/")) {
						proj = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME };
						;
					} else if (uri.toString().startsWith("content://media/external/audio/media/")) {
						proj = new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME };
						;
					} else if (uri.toString().startsWith("content://media/external/file/")) {
						proj = new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME };
						;
					} else if (uri.toString().startsWith("content://com.android.gallery3d.provider")) {
						Uri selectedImage = uri;

						if (selectedImage == null) {
							selectedImage = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
						}

						String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };

						Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

						/* prefer the Google gallery provider when it is installed */
						if (providers.contains("com.google.android.gallery3d.provider") && selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
							// Only the authority part of the URI is swapped, and only when the
							// replacement provider is installed; the rest of the URI stays the
							// same.
							selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
						}

						if (selectedImage != null) {
							File bitmapFile = getBitmap(selectedImage.hashCode() + ".jpg", selectedImage);
							if (bitmapFile != null) {
								oriFileName = bitmapFile.getAbsolutePath();
							}
						}
					} else if (uri.toString().startsWith("content://downloads/all_downloads/")) {
						// Download provider URIs are turned straight into a path, with no stream
						// copy.
						oriFileName = AndroidContentFileUtils.getPath(this, uri);
						Log.i("201409", "ok");
					} else if (uri.toString().startsWith("content://com.android.providers.downloads.documents/document/")) {
						oriFileName = AndroidContentFileUtils.getPath(this, uri);
					} else if (uri.toString().startsWith("content://com.android.shell/bugreports/")) {
						Toast.makeText(this, R.string.access_file_permission_denied, Toast.LENGTH_LONG).show();
						finish();
					} else {
						inputStream = AndroidContentFileUtils.getInputSteam(this, uri);
						if (inputStream == null)
							oriFileName = AndroidContentFileUtils.getPath(this, uri);
						else {
							inputStreamFileName = AndroidContentFileUtils.getContentName(getContentResolver(), uri);
							if (inputStreamFileName == null) {
								oriFileName = AndroidContentFileUtils.getPath(this, uri);
								if (oriFileName != null) {
									File tempFile = new File(oriFileName);
									inputStreamFileName = tempFile.getName();
								} else {
									String uriStr = uri.toString();
									inputStreamFileName = uriStr.substring(uriStr.lastIndexOf("/") + 1, uriStr.length());
								}
							}
						}
					}

					if (proj != null) {
						Cursor cursor = managedQuery(uri, proj, // Which columns
																// to
																// return
								null, // WHERE clause; which rows to return (all
										// rows)
								null, // WHERE clause selection arguments (none)
								null); // Order-by clause

						// Only the first row is read. DISPLAY_NAME is only logged; the upload name
						// later comes from the file itself.
						if (cursor != null && cursor.moveToFirst()) {
							String fileName = cursor.getString(0);
							String displayName = cursor.getString(1);
							if (ASUSWebstorage.DEBUG) {
								Log.d("Data", fileName);
								Log.d("Display name", displayName);
							}
							oriFileName = "file:/" + fileName;
						}
					}
				} else if (uri != null && uri.getScheme().equals("file")) {
					oriFileName = uri.toString();
				} else {
					if (uri == null) {
						finish();
					}
					// An item whose scheme is neither content nor file ends the whole method, so
					// any later URIs in the list are not processed.
					return;
				}

				if (inputStream != null) {
					try {
						// Only the last name part is kept, so the copy always lands directly in
						// the share folder. A second item with the same name overwrites the first.
						// FileUtils creates missing parent folders and closes the stream. A failed
						// copy is only printed, and the item is skipped.
						File shareFileRoot = new File(ExternalStorageHandler.getSdRoot(), ExternalStorageHandler.getShareFileRoot());
						File tempShareFile = new File(shareFileRoot.getAbsolutePath(), new File(inputStreamFileName).getName());
						FileUtils.copyInputStreamToFile(inputStream, tempShareFile);
						auxFile.add(tempShareFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (oriFileName != null) {

					// The candidates are tried in this order: the decoded path; the decoded path
					// with spaces turned back into '+', because URLDecoder turns a literal '+'
					// into a space; the raw path; and the raw path with "file:/" stripped. The
					// first one that exists wins. If none exists, the last candidate is kept.
					File dataFile = new File(URLDecoder.decode(oriFileName).replace("file://", "/"));
					if (dataFile != null && !dataFile.exists()) {
						dataFile = new File(URLDecoder.decode(oriFileName).replace("file://", "/").replace(" ", "+"));
					}
					if (dataFile != null && !dataFile.exists()) {
						dataFile = new File(oriFileName.replace("file://", "/"));
					}
					if (dataFile != null && !dataFile.exists()) {
						dataFile = new File(oriFileName.replace("file:/", "/"));
					}

					dataFile.getAbsolutePath();
					// A file-scheme item inside the app's own data folder is dropped without
					// notice. Content-scheme items are always kept.
					if (!"file".equals(uri.getScheme()) || !isPrivateFile(dataFile)) {
						auxFile.add(dataFile);
					}
				}
			}
		} else if (intent != null && Intent.ACTION_SEND.equals(action)) {

			// Same resolution as above, but for a single EXTRA_STREAM URI. Here a failure is shown
			// to the user and the activity finishes.
			Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

			String oriFileName = null;
			InputStream inputStream = null;
			String inputStreamFileName = "";

			if (uri != null && uri.getScheme().equals("content")) {
				String[] proj = null;
				if (uri.toString().startsWith("content://media/external/images/media/")) {
					proj = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
					;
				} else if (uri.toString().startsWith("content://media/external/video/media/")) {
					proj = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME };
					;
				} else if (uri.toString().startsWith("content://media/external/audio/media/")) {
					proj = new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME };
					;
				} else if (uri.toString().startsWith("content://media/external/file/")) {
					proj = new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME };
					;
				} else if (uri.toString().startsWith("content://com.android.gallery3d.provider")) {
					// The intent's data URI is preferred, and EXTRA_STREAM is the fallback when
					// there is none.
					Uri selectedImage = intent.getData();

					if (selectedImage == null) {
						selectedImage = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
					}

					String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };

					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

					/* prefer the Google gallery provider when it is installed */
					if (providers.contains("com.google.android.gallery3d.provider") && selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
						selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
					}

					if (selectedImage != null) {
						File bitmapFile = getBitmap(selectedImage.hashCode() + ".jpg", selectedImage);
						if (bitmapFile != null) {
							oriFileName = bitmapFile.getAbsolutePath();
						}
					}
				} else {
					inputStream = AndroidContentFileUtils.getInputSteam(this, uri);
					if (inputStream == null)
						oriFileName = AndroidContentFileUtils.getPath(this, uri);
					else {
						inputStreamFileName = AndroidContentFileUtils.getContentName(getContentResolver(), uri);
						if (inputStreamFileName == null) {
							oriFileName = AndroidContentFileUtils.getPath(this, uri);
							if (oriFileName != null) {
								File tempFile = new File(oriFileName);
								inputStreamFileName = tempFile.getName();
							} else {
								String uriStr = uri.toString();
								inputStreamFileName = uriStr.substring(uriStr.lastIndexOf("/") + 1, uriStr.length());
							}
						}
					}

					// If neither a stream nor a path could be obtained, the user is told the file
					// can't be accessed and the activity finishes.
					if (inputStream == null && oriFileName == null) {
						Toast.makeText(this, getString(R.string.access_file_permission_denied), Toast.LENGTH_LONG).show();
						finish();
					}
				}

				if (proj != null) {
					Cursor cursor = managedQuery(uri, proj, // Which columns to
															// return
							null, // WHERE clause; which rows to return (all
									// rows)
							null, // WHERE clause selection arguments (none)
							null); // Order-by clause

					if (cursor != null && cursor.moveToFirst()) {
						String fileName = cursor.getString(0);
						String displayName = cursor.getString(1);
						if (ASUSWebstorage.DEBUG) {
							Log.d("Data", fileName);
							Log.d("Display name", displayName);
						}
						oriFileName = "file:/" + fileName;
					}
				}
			} else if (uri != null && uri.getScheme().equals("file")) {
				oriFileName = uri.toString();
			} else {
				if (uri == null) {
					finish();
				} else {
					// For an unsupported scheme, finishing waits until the user taps OK in this
					// dialog.
					new AlertDialog.Builder(this).setTitle(R.string.capture_confirm_ng_capture).setMessage(R.string.capture_confirm_canot_upload).setIcon(1)
							.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
				}
			}

			if (inputStream != null) {
				try {
					File shareFileRoot = new File(ExternalStorageHandler.getSdRoot(), ExternalStorageHandler.getShareFileRoot());
					File tempShareFile = new File(shareFileRoot.getAbsolutePath(), new File(inputStreamFileName).getName());
					FileUtils.copyInputStreamToFile(inputStream, tempShareFile);
					auxFile.add(tempShareFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (oriFileName != null) {

				try {
					// Unlike the multiple branch, the decoded value is first tried unchanged. This
					// covers plain absolute paths such as the one getBitmap returns.
					File dataFile = new File(URLDecoder.decode(oriFileName));
					if (dataFile != null && !dataFile.exists()) {
						dataFile = new File(URLDecoder.decode(oriFileName).replace("file://", "/"));
					}
					if (dataFile != null && !dataFile.exists()) {
						dataFile = new File(URLDecoder.decode(oriFileName).replace("file://", "/").replace(" ", "+"));
					}
					if (dataFile != null && !dataFile.exists()) {
						dataFile = new File(oriFileName.replace("file://", "/"));
					}
					if (dataFile != null && !dataFile.exists()) {
						dataFile = new File(oriFileName.replace("file:/", "/"));
					}

					dataFile.getAbsolutePath();
					// A file URI pointing inside the app's data folder is refused with a not-found
					// message instead of being queued.
					if ("file".equals(uri.getScheme()) && isPrivateFile(dataFile)) {
						Toast.makeText(this, getString(R.string.dialog_file_not_found_message), Toast.LENGTH_LONG).show();
						finish();
					} else {
						auxFile.add(dataFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Reached when nothing could be resolved, e.g. an unsupported scheme, so there is
				// nothing to upload.
				Toast.makeText(this, getString(R.string.dialog_file_not_found_message), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so "/sdcard/../data/data/pkg/x" is compared
	 * in its final form. Matching dataDir plus a separator keeps a sibling such as
	 * "/data/data/pkgX" from counting as inside "/data/data/pkg". An IOException counts as
	 * private, so that file is refused.
	 */
	private boolean isPrivateFile(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Uses a folder named after the app under the SD root when external storage is mounted,
	 * otherwise the cache folder, and creates it if needed. Gallery authorities are read through
	 * the ContentResolver, and anything else through java.net.URL. Bytes are copied in 1 KB
	 * chunks. Any exception makes it return null, which callers treat as "no file".
	 */
	private File getBitmap(String name, Uri url) {
		File fileDir = null;
		String shareFileRoot;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			shareFileRoot = File.separator + ctx.getString(R.string.app_name) + File.separator;
			fileDir = new File(ExternalStorageHandler.getSdRoot(), shareFileRoot);
		} else {
			fileDir = getCacheDir();
		}
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File picClipCache = new File(fileDir, name);
		try {
			InputStream in = null;
			if (url.toString().startsWith("content://com.google.android.gallery3d") || url.toString().startsWith("content://com.android.gallery3d")) {
				in = getContentResolver().openInputStream(url);
			} else {
				in = new URL(url.toString()).openStream();
			}
			int len;
			byte[] buffer = new byte[1024];
			OutputStream outStream = new FileOutputStream(picClipCache);
			while ((len = in.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			picClipCache = null;
		}
		return picClipCache;
	}

	/**
	 * The View argument is ignored; initQuickUpload passes null and okClick passes the clicked
	 * view. The picker answers under request code 0, which onActivityResult checks.
	 */
	public void selectUploadFolder(View v) {
		Intent intent = new Intent();
		intent.putExtra("windowtitle", getString(R.string.window_choose_upload_location));
		intent.putExtra("rulesave", getString(R.string.menu_upload_bttn));
		intent.setClass(QuickUploadToSelectActivity.this, SelectTargetFolderActivity.class);
		// Only a positive id counts as a preset. Zero or the -999 sentinel falls back to the sync
		// folder and its display name.
		if (uploadFolderId > 0) {
			intent.putExtra("currentTargetFolder", String.valueOf(uploadFolderId));
			intent.putExtra("currentTargetFolderDisplay", uploadFolderName);
		} else {
			intent.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
			intent.putExtra("currentTargetFolderDisplay", getString(R.string.navigate_root_my_syncfolder));
		}
		QuickUploadToSelectActivity.this.startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Cancelling the picker or returning no data finishes without queuing anything.
		if (RESULT_OK == resultCode && 0 == requestCode && null != intent) {
			switch (requestCode) {
			case 0: {
				Bundle bundle = intent.getExtras();
				if (null != bundle) {
					// get data from SelectTargetFolder
					String currentTargetFolder = bundle.getString("currentTargetFolder");
					String currentTargetFolderDisplay = bundle.getString("currentTargetFolderDisplay");

					// Saving the choice as the recent folder makes initQuickUpload preselect it on
					// the next share.
					if (ASUSWebstorage.getAccSetting(apicfg.userid) != null) {
						// Long.parseLong throws NumberFormatException if the picker returns a null
						// or non-numeric folder id.
						ASUSWebstorage.accSetting.recentUploadFolder = Long.parseLong(currentTargetFolder);
						ASUSWebstorage.accSetting.recentUploadFolderName = currentTargetFolderDisplay;
						AccSettingHelper.updateRecentUploadSetting(ctx, ASUSWebstorage.accSetting);
					}

					boolean bAddToQueue = true;
					for (int loopcount = 0; loopcount < auxFile.size(); loopcount++) {
						UploadItem uploadItem = new UploadItem();
						File ft = auxFile.get(loopcount);
						// Files that have vanished or can't be read are skipped, and only their
						// existence and readability are logged.
						if (ft.exists() && ft.canRead()) {
							uploadItem.path = ft.getAbsolutePath();
							uploadItem.uploadFileName = ft.getName();
							uploadItem.size = ft.length();
							uploadItem.uptype = 3;
							uploadItem.userid = apicfg.userid;
							uploadItem.homeid = apicfg.deviceId;
							uploadItem.uploadFolder = Long.parseLong(currentTargetFolder);
							uploadItem.delAfterUpload = 0;

							// The item is written to the upload queue first, and the upload task
							// is started after that.
							UploadQueueHelper.insertUploadItem(getApplicationContext(), uploadItem);
							try {
								Log.d("TAG", "start upload");
								AWSUploader.startUploadTask(ctx, true);
								bAddToQueue = true;
							} catch (Exception e) {
								// ignored
							} finally {
								bAddToQueue = bAddToQueue | true;
								finish();
							}
						} else {
							bAddToQueue = bAddToQueue | false;
							Log.e("QuickUploadToSelect", "" + ft.exists());
							Log.e("QuickUploadToSelect", "" + ft.canRead());
							finish();
						}
					}
					if (bAddToQueue) {
						AWSToast.makeText(ctx.getApplicationContext(), R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			default: {
				break;
			}
			}
		} else {
			finish();
		}
	}

	/**
	 * Button handler with the same guard as initQuickUpload: the picker opens only when files were
	 * collected.
	 */
	public void okClick(View v) {
		if (auxFile != null && auxFile.size() > 0) {
			if (ASUSWebstorage.DEBUG) {
				Log.d("QuickUploadToSelectActivity", "selectUploadFolder");
			}
			selectUploadFolder(v);
		}
	}
}
