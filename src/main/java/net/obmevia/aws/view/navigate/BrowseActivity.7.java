/*
 * An activity that browses a storage folder and acts on its entries. It shows delete confirmations
 * for single files, folders, saved searches and multi-selections, a context menu, share codes and
 * token renewal, and it starts capture or picker screens whose results are uploaded. Those screens
 * are started with request codes, and onActivityResult uses the same codes to turn each result
 * into an UploadItem. The target folder, the camera file path and the groupware flag are set
 * before each launch and read when the result comes back. Every delete or token path that succeeds
 * ends by calling refreshData so the listing is reloaded.
 */
package net.obmevia.aws.view.navigate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.Toast;
import com.brireria.webstorage.util.FilePickUtils;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.ansytask.AddCreateUploadTask;
import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.FolderRemoveTask;
import net.obmevia.aws.ansytask.GetShareCodeTask;
import net.obmevia.aws.ansytask.RequestTokenTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.view.capture.AudioActivity;
import net.obmevia.aws.view.capture.NoteActivity;
import net.obmevia.aws.view.navigate.action.RemoveAction;
import net.obmevia.aws.view.sharefrom.action.DirectGoCollMemberAction;
import net.obmevia.aws.vo.BrowseVo;

/**
 * Also serves as the context-menu listener for the menus it builds, so menu choices come back into
 * this activity.
 */
public class BrowseActivity extends AWSBaseSherlockActivity implements
		AWSBaseContextMenuListener, ISearch {

	/**
	 * Shows a rename prompt before upload for recorded video, audio and note results.
	 */
	protected InputFileNameDialog inputFileNameDialog;

	/**
	 * Target folder id for the next upload: 0 for the home root, otherwise the numeric browse
	 * folder id; onActivityResult reads it later.
	 */
	protected long uploadFolder = 0;

	public BrowseToObject bto;
	public BrowseVo bv;

	private Context ctx;

	/**
	 * Asks before deleting the folder at position; the message names the entry by its display
	 * text, while the task receives the item's id.
	 */
	protected void showFolderRemoveDialog(final Context ctx,
			final ApiConfig apicfg, final BrowseAdapter ba, final int position) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				ctx);
		builder.setTitle(Res.string.long_click_delete);
		builder.setMessage(String.format(
				ctx.getString(Res.string.dialog_delete_confirm),
				ba.list.get(position).display));
		builder.setNegativeButton(ctx.getResources().getText(
				Res.string.app_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
					}
				});
		builder.setPositiveButton(ctx.getResources().getText(
				Res.string.app_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {

						// On success the cached browse data is cleared before refreshData, so the
						// refresh runs after the cache has been removed rather than alongside it.
						new FolderRemoveTask(ctx, apicfg, ba.getItem(position).id,
								ba, position) {
							@Override
							protected void onRemoveSuccess() {
								super.onRemoveSuccess();
								bto.removeBtoCache();
								refreshData();
							}
						}.execute(null, (Void[]) null);
					}
				});
			builder.create().show();
	}

	/**
	 * Counts the selected entries in the adapter map for the confirmation title; null values and
	 * entries that are neither File nor Folder are skipped, so with three selected files and one
	 * other type the title shows 3.
	 */
	public void removeFiles(View v) {
		int removedFileCount = 0;
		for (Object key : ((BrowseAdapter) ba).hm.keySet()) {
			FsInfo fsInfo = ((BrowseAdapter) ba).hm.get(key);
			if(fsInfo != null && (fsInfo.entryType == FsInfo.EntryType.File || fsInfo.entryType == FsInfo.EntryType.Folder)) {
				removedFileCount++;
			}

		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle(String.format(
				getString(Res.string.popup_msg_confirm_muti_delete),
				String.valueOf(removedFileCount)));
		builder.setNegativeButton(getResources().getText(
				Res.string.app_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
					}
				});
		builder.setPositiveButton(getResources().getText(
				Res.string.app_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						// RemoveAction receives the adapter itself, which carries the selection,
						// and refreshData is hooked to onFinishRemove so the list reloads once
						// removal completes.
						RemoveAction removeAct = new RemoveAction(
								BrowseActivity.this,
								apicfg, (BrowseAdapter) ba) {
							@Override
							public void onFinishRemove() {
								super.onFinishRemove();
								refreshData();
							}
						};
						removeAct.action();
					}
				});
			builder.create().show();
	}

	/**
	 * Confirms deletion of a file or saved-search entry; the deletion itself runs in
	 * FileRemoveTask.
	 */
	protected void showRemoveDialog(final Context ctx, final ApiConfig apicfg,
			final BrowseAdapter ba, final int position) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				ctx);
		builder.setTitle(Res.string.long_click_delete);
		// A saved-search entry stores its definition in display, so a Search is built from it and
		// only its name appears in the message.
		if (ba.list.get(position).entryType != FsInfo.EntryType.SavedSearch) {
			builder.setMessage(String.format(
					ctx.getString(Res.string.dialog_delete_confirm),
					ba.list.get(position).display));
		} else {
			Search search = new Search(ba.list.get(position).display);
			builder.setMessage(String.format(
					ctx.getString(Res.string.dialog_delete_confirm),
					search.getName()));
		}
		builder.setNegativeButton(ctx.getResources().getText(
				Res.string.app_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
					}
				});
		builder.setPositiveButton(ctx.getResources().getText(
				Res.string.app_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						// The refresh hook is on onFinish, not a success callback, so the list is
						// reloaded however the task ends.
						new FileRemoveTask(ctx, apicfg, ba, position) {
							@Override
							protected void onFinish() {
								super.onFinish();
								refreshData();
							}
						}.execute(null, (Void[]) null);
					}
				});
			builder.create().show();
	}

	/**
	 * Builds the long-press menu for a cached file from two parallel resources: item labels and
	 * their icons.
	 */
	protected void showOverCacheFileContextMenu(final int position) {
		FsInfo fi = ba.list.get(position);
		if (ASUSWebstorage.DEBUG) {
			Log.d("BrowseActivity", "Now Position -->" + position);
		}
		String[] itemArray = getResources().getStringArray(
				Res.array.overcachefile_marked_long_click);
		TypedArray itemIconArray = getResources().obtainTypedArray(
				Res.array.overcachefile_marked_long_click_icon);

		// the version is parsed, but versioned files keep the same menu
		if (fi.version != null && fi.version.trim().length() > 0
				&& Integer.valueOf(fi.version).intValue() > 1) {
		}

		// 2: context menu for an over-cache file
		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
				this, apicfg, ba, position, 2);
		// Menu choices come back through this activity's AWSBaseContextMenuListener callbacks.
		creater.setContextMenuListener(this);
		android.app.AlertDialog dialog = creater.getAlertDialog(null, itemArray,
				itemIconArray);
		dialog.show();
	}

	private void openLocalFile(File file) {
		ASUSWebstorage.openFile(BrowseActivity.this, file, file.getName());
	}

	/**
	 * Opens the collaborator screen for an entry; nothing happens when fi is null or there is no
	 * connection.
	 */
	protected void entryDircetGoCollMember(FsInfo fi) {
		if (fi == null || !ASUSWebstorage.haveInternet()) {
			return;
		}
		// The entry is flagged as a folder only for EntryType.Folder, and as a backup only when
		// isbackup equals "1".
		DirectGoCollMemberAction action = new DirectGoCollMemberAction(
				BrowseActivity.this, apicfg,
				(fi.entryType == FsInfo.EntryType.Folder), fi.isbackup.equals("1"),
				fi.id, fi.fsize);
		action.goCollMemeberActivity();
	}

	/**
	 * Requests a share code for the browsed folder; when the task reports that it is already
	 * sharing, bv is set to not public.
	 */
	public void getSharedFunction(View v) {
		new GetShareCodeTask(this, apicfg, "1", bv.getBrowseFolderId()) {
			@Override
			protected void isSharing() {
				super.isSharing();
				bv.setPublic(false);
			}
		}.execute(null, (Void[]) null);
	}

	/**
	 * Opens an image picker and records the upload folder for the result; without a browse folder
	 * id it shows an error toast and returns.
	 */
	private void photoPicker() {
		if (bv == null || bv.getBrowseFolderId() == null) {
			Toast.makeText(ctx,
					getString(Res.string.dialog_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		ASUSWebstorage.clearBackgroundState=true;
		// On KitKat and later, the document picker allows several images and persistable read
		// grants, and its result returns as request 9; older systems use GET_CONTENT with request
		// 0, which is shared with the camera.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			Intent picIntentKitkat = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			picIntentKitkat.addCategory(Intent.CATEGORY_OPENABLE);
			picIntentKitkat.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			picIntentKitkat.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			picIntentKitkat.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			picIntentKitkat.setType("image/*");
			// 9: document picker result
			startActivityForResult(picIntentKitkat, 9);
		} else{
			Intent picIntent = new Intent(Intent.ACTION_GET_CONTENT);
			picIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			picIntent.setType("image/*");
			startActivityForResult(picIntent, 0);
		}
		// uploadFolder is set after the launch but before any result, because onActivityResult
		// runs later on the main thread; a folder id of 12345 yields 12345, and the home-root id
		// yields 0.
		uploadFolder = 0;
		// 解析 uploadFolder
		if (bv.getBrowseFolderId().equals(
				"system." + apicfg.packageDisplay + ".home.root")) {
			uploadFolder = 0;
		} else {
			uploadFolder = Long.valueOf(bv.getBrowseFolderId());
		}
		ASUSWebstorage.nowActName = null;
	}
	/**
	 * Produces fourteen-digit timestamps down to the second, used as camera file names.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Offers four capture choices and launches the matching screen with request code 0 to 3, which
	 * are the codes onActivityResult switches on; backup or read-only folders get no menu.
	 */
	private void showCreateNewItem() {
		// use Dialog to choose create item

		if (bto == null || bto.isBackup() || bto.isReadOnly()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder
				.setTitle(Res.string.dialog_create_new_title)
				.setItems(Res.array.capture_selector_disp,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Both fields are reset on every choice, so a stale camera path
								// cannot be used for a non-camera capture.
								uploadFolder = 0;
								PhotoPath = null;

								// 解析 uploadFolder
								if (bv.getBrowseFolderId().equals(
										"system." + apicfg.packageDisplay
												+ ".home.root")) {
									uploadFolder = 0;
								} else {
									uploadFolder = Long.valueOf(bv
											.getBrowseFolderId());
								}

								Date mDate = new Date(System.currentTimeMillis());

								switch (which) {
								case 0:
									if (ASUSWebstorage.DEBUG) {
										Log.d("BrowseActivity",
												"Camera is pressed");
									}
									// The camera writes to the cache root; when no root is
									// available, a storage error toast is shown and no camera is
									// launched.
									String CAMERA_ROOT = ExternalStorageHandler
											.getOpenCacheRoot();

									if (CAMERA_ROOT == null) {
										AWSToast.makeText(getApplicationContext(),
												Res.string.dialog_sdcard_error,
												Toast.LENGTH_LONG).show();
									} else {
										File cr = new File(CAMERA_ROOT);
										// mkdirs makes sure the folder exists before the camera is
										// asked to write into it.
										cr.mkdirs();
										String fn = dateFormat.format(mDate)
												+ ".jpg";
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										File newFile = new File(cr.getPath(),
												fn);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(newFile));
										// The target path is kept because the camera may return no
										// data Intent; the request-0 result branch then falls back
										// to this path.
										PhotoPath = newFile.getAbsolutePath();
										Log.e("BrowseActivity",
												newFile.getAbsolutePath());
										Log.e("BrowseActivity", PhotoPath);
										ASUSWebstorage.nowActName = null;
										startActivityForResult(intent,
												0);
									}
									break;
								case 1:
									if (ASUSWebstorage.DEBUG) {
										Log.d("BrowseActivity",
												"Camcord is pressed");
									}
									// The video result comes back as a content Uri in the data
									// Intent, which case 1 of onActivityResult resolves to a path.
									final Intent camcordIntent = new Intent(
											MediaStore.ACTION_VIDEO_CAPTURE);
									camcordIntent.putExtra("uploadFolder",
											uploadFolder);
									camcordIntent.putExtra("isGroupWare",
											isGroupware);
									ASUSWebstorage.nowActName = null;

									startActivityForResult(camcordIntent,
											1);
									break;
								case 2:
									if (ASUSWebstorage.DEBUG) {
										Log.d("BrowseActivity",
												"Audio is pressed");
									}
									String adoRoot = ExternalStorageHandler
											.getAdoRoot();

									if (adoRoot == null) {
										AWSToast.makeText(getApplicationContext(),
												Res.string.dialog_sdcard_error,
												Toast.LENGTH_LONG).show();
									} else {
										// AudioActivity is launched only when the audio root
										// exists; its result is expected to carry the recorded
										// file path as "fileuri".
										final Intent audioIntent = new Intent();
										audioIntent.setClass(
												BrowseActivity.this,
												AudioActivity.class);
										audioIntent.putExtra("uploadFolder",
												uploadFolder);
										audioIntent.putExtra("isGroupWare",
												isGroupware);

										startActivityForResult(audioIntent,
												2);
									}
									break;
								case 3:
									if (ASUSWebstorage.DEBUG) {
										Log.d("BrowseActivity",
												"Note is pressed");
									}
									String notRoot = ExternalStorageHandler
											.getNotRoot();
									if (notRoot == null) {
										AWSToast.makeText(getApplicationContext(),
												Res.string.dialog_sdcard_error,
												Toast.LENGTH_LONG).show();
									} else {
										// NoteActivity follows the same pattern as audio, with its
										// own root check and the "fileuri" extra read on return.
										final Intent noteIntent = new Intent();
										noteIntent.setClass(BrowseActivity.this,
												NoteActivity.class);
										noteIntent.putExtra("uploadFolder",
												uploadFolder);
										noteIntent.putExtra("isGroupWare",
												isGroupware);

										startActivityForResult(noteIntent,
												3);
									}
									break;
								}
							}
						}).create();

		dialog.show();
	}

	/**
	 * Static, so the camera target path outlives this activity instance within the process.
	 */
	private static String PhotoPath;
	/**
	 * Passed to the capture screens and to every UploadItem built here.
	 */
	public int isGroupware = 0;

	/**
	 * Gets a new token; on success the returned config replaces apicfg before refreshData(null),
	 * so the reload uses the new token.
	 */
	private void renewToken() {
		new RequestTokenTask(this, apicfg) {
			@Override
			protected void loginFail() {
				super.loginFail();
			}

			@Override
			protected void renewTokenSuccess(ApiConfig _apicfg) {
				super.renewTokenSuccess(_apicfg);
				BrowseActivity.this.apicfg = _apicfg;
				refreshData(null);
			}

		}.execute(null, (Void[]) null);
	}

	/**
	 * Routes results by request code: the multi-select move picker (900 and above, only in select
	 * mode), the single move picker (899), request 8, and the capture or pick codes 0 to 3 and 9.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 900 and above: results of the multi-select move target picker
		if ((ba != null) && ((BrowseAdapter) ba).isSelectmode() && (requestCode >= 900)) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String currentTargetFolder = extras
							.getString("currentTargetFolder");
					String currentTargetFolderDisplay = extras
							.getString("currentTargetFolderDisplay");
					int currentIsGroup = extras.getInt("isgroupaware");
					switch (requestCode) {
					case 900:
						moveToReturnFunction(currentTargetFolder, currentIsGroup, 900);
						break;
					// After leaving multi-select mode, control falls into default, which only
					// breaks.
					case 901:
						// 取消動作
						chmodeNonMultiSelectMode(false);
					default:
						break;
					}
				}
			}
		} else if ((ba != null) && (requestCode == 899)) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String currentTargetFolder = extras.getString("currentTargetFolder");
					String currentTargetFolderDisplay = extras.getString("currentTargetFolderDisplay");
					int currentIsGroup = extras.getInt("isgroupaware");
					moveToReturnFunction(currentTargetFolder, currentIsGroup, 899);
				}
			}
		} else {
			File file = null;

			// Request 8 goes straight to addUploadFile with upload kind 3; file is still null
			// here.
			if ((resultCode == Activity.RESULT_OK)
					&& (requestCode == 8)) {
				addUploadFile(data, file, 3);
			} else if (((resultCode == Activity.RESULT_OK) && ((data != null)
					|| (requestCode == 0) || (requestCode == 9)))
					|| ((requestCode == 0)
							&& (PhotoPath != null) && (new File(PhotoPath)
							.exists()))) {

				// The result is taken when it is OK and there is data or the code is 0 or 9, or
				// when the code is 0 and the saved camera file exists on disk whatever the result
				// code.
				String fn;
				switch (requestCode) {
				case 9:
					addUploadFile(data, file, 0);
					break;
				// Request 0 comes from both the old image picker, which returns a Uri in data, and
				// the camera, which returns nothing and leaves its file at PhotoPath.
				case 0:
					if(data!=null&&data.getData()!=null){
						Uri currImageURI = data.getData();
						Log.d("BrowseActivity",currImageURI.toString());
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
							// Only the read grant bit of the returned flags is kept when the
							// persistable permission is taken.
							int takeFlags = data.getFlags()&(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							getContentResolver().takePersistableUriPermission(currImageURI, takeFlags);
						}
						fn = FilePickUtils.getSmartFilePath(this, currImageURI);
					}else{
						fn = PhotoPath;
					}
					File file1 = new File(fn);
					if (file1.exists()) {

						// Photos are uploaded at once with type value 0; a missing file shows a
						// failure toast instead.
						UploadItem ui = new UploadItem(apicfg.userid,
								apicfg.deviceId, file1.getAbsolutePath(),
								file1.getName(), file1.length(), 0,
								uploadFolder, "",0, isGroupware);
						new AddCreateUploadTask(this, ui, file1.getName()).execute(null, (Void[]) null);
					} else {
						AWSToast.makeText(getApplicationContext(),
								getString(Res.string.fail_msg), Toast.LENGTH_LONG)
								.show();
					}
					break;
				case 1:
					// The video Uri is resolved to a path through the image DATA column, then the
					// rename dialog is shown before the upload.
					Uri videoUri = data.getData();

					fn = getRealPathFromURI(videoUri, MediaStore.Images.Media.DATA);

					File vioFile = new File(fn);

					UploadItem viedoui = new UploadItem(apicfg.userid,
							apicfg.deviceId, vioFile.getAbsolutePath(),
							vioFile.getName(), vioFile.length(), 0, uploadFolder,
							"",0, isGroupware);
					inputFileNameDialog.showRenameToUploadDialog(
							BrowseActivity.this, viedoui);
					break;
				case 2:
					Bundle audioExtras = data.getExtras();
					if (audioExtras != null) {
						fn = audioExtras.getString("fileuri");
						File audioFile = new File(fn);

						// Audio uses type value 1 and goes through the rename dialog; nothing
						// happens if the result has no extras.
						UploadItem audioUi = new UploadItem(apicfg.userid,
								apicfg.deviceId, audioFile.getAbsolutePath(),
								audioFile.getName(), audioFile.length(), 1,
								uploadFolder, "",0, isGroupware);
						inputFileNameDialog.showRenameToUploadDialog(
								BrowseActivity.this, audioUi);
					}
					break;
				case 3:
					Bundle noteExtras = data.getExtras();
					if (noteExtras != null) {
						fn = noteExtras.getString("fileuri");
						File noteFile = new File(fn);

						// Notes use type value 2 and otherwise follow the audio path.
						UploadItem noteUi = new UploadItem(apicfg.userid,
								apicfg.deviceId, noteFile.getAbsolutePath(),
								noteFile.getName(), noteFile.length(), 2,
								uploadFolder, "", 0,isGroupware);
						inputFileNameDialog.showRenameToUploadDialog(
								BrowseActivity.this, noteUi);
					}
					break;
				default:
					break;
				}
			}
		}
	}

}
