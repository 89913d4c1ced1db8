/*
 * Lets the user pick a local folder as the destination for cloud downloads, then starts the
 * matching download job there. onCreate reads the selection from intent extras, either one item
 * into fi or several into fInfos and folderInfos. It then opens a browseTask at the last used
 * download folder. Each browseTask lists one directory in the background, sets currentPath in its
 * constructor, and swaps in new items, paths and adapter when it finishes. Row clicks, Back and
 * the root button all start new browseTasks. okClick reads currentPath to choose a share,
 * single-file, folder or multi-item download, and closes the screen once that job is handed off.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.ShareDownloadProcessTask;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.view.capture.action.MultiDownloadAction;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own list click listener, so a tapped row turns into a new browseTask through
 * onItemClick.
 */
public class FolderActivity extends AWSBaseSherlockActivity implements
		AdapterView.OnItemClickListener {

	// Default Root.
	public String ROOT = "/";
	// Device Root.
	private String SDROOT = ExternalStorageHandler.getSdRoot();
	private static final String TAG = "FolderActivity";
	private Context ctx = null;
	/**
	 * Area id of a single selected item, taken from fi.area. In all_download mode it is never read
	 * from the intent and stays 0.
	 */
	private int area = 0;
	/**
	 * Row labels, kept in step with paths so that the same index gives a row's name and its
	 * absolute path. onItemClick relies on this pairing.
	 */
	private List<String> items = null;
	/**
	 * Absolute paths matching items by index; both lists are replaced together in
	 * browseTask.onPostExecute.
	 */
	private List<String> paths = null;
	/**
	 * Field initializers run in declaration order, so SDROOT is already set when this copies it.
	 */
	private String currentPath = SDROOT;
	private ListView listView;
	/**
	 * Rebuilt on every successful browse and handed to the create-folder dialog.
	 */
	private FolderAdapter adapter = null;
	/**
	 * Accepts every entry, so the listing includes plain and hidden files as well as folders.
	 */
	FileFilter filefilter = new FileFilter()
	{

		@Override
		public boolean accept(File pathname) {

					return true;

		}

	};
	/**
	 * When this is non-blank, okClick starts a ShareDownloadProcessTask that writes to
	 * currentPath/savedisplay instead of taking the normal file or folder route.
	 */
	private String savedisplay=null;
	/**
	 * Files chosen in all_download mode, built from the parallel fi.* arrays. It stays null if
	 * fi.id is absent.
	 */
	private FsInfo[] fInfos;
	private boolean isAllDownload;
	/**
	 * Folders chosen in all_download mode. It stays null unless folder.id is present and
	 * non-empty.
	 */
	private FsInfo[] folderInfos;
	/**
	 * Path of an existing local copy. If that file exists, the rename dialog copies it into the
	 * chosen folder instead of queueing a download.
	 */
	private String offlineFile;
 	/**
 	 * The single selected item when all_download is false; okClick reads its id, type and flags.
 	 */
 	private FsInfo fi;
	/**
	 * Request code that onRequestPermissionsResult matches against the storage permission request.
	 */
	public static final int PERMISSIONS_WRITE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_sd_file_select);

		super.setHomeIsBack(true);

		// From API 19, ROOT becomes the external storage directory, so backFunction closes the
		// screen there instead of climbing up to "/".
		if (android.os.Build.VERSION.SDK_INT >= 19) {// 4.4以上狀況 預設是根目錄
			ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		Intent intent = getIntent();
		offlineFile = intent.getStringExtra("offlineFile");
		apicfg = ASUSWebstorage.getApiCfg("0");
		savedisplay = intent.getStringExtra("savedisplay");
		isAllDownload = intent.getBooleanExtra("all_download", false);
		// Multi-item mode. Each fi.* array is read at the same index as fi.display, so every array
		// must be at least as long as fi.display.
		if (intent.getBooleanExtra("all_download", false)) {
			if(intent.getLongArrayExtra("fi.id")!=null){
				long[] id = intent.getLongArrayExtra("fi.id");
				if (id.length > 0) {
					// Any non-positive id closes the screen. finish() only schedules the close, so
					// the arrays below are still parsed.
					for (int i = 0; i < id.length; i++) {
						if (id[i] <= 0) {
							finish();
							break;
						}
					}
				} else {
					finish();
				}
				String[] display = intent.getStringArrayExtra("fi.display");
				long[] lId = intent.getLongArrayExtra("fi.id");
				long[] lsize = intent.getLongArrayExtra("fi.si");
				long[] lTime = intent.getLongArrayExtra("fi.fileUploadTime");
				boolean[] isinfected = intent.getBooleanArrayExtra("fi.isinfected");
				boolean[] privacyrisk = intent.getBooleanArrayExtra("fi.privacyrisk");
				boolean[] privacysuspect = intent.getBooleanArrayExtra("fi.privacysuspect");
				// One FsInfo per display name, all typed as File. For example, three names produce
				// fInfos[0..2], where fInfos[1] takes lId[1], lsize[1] and so on.
				fInfos = new FsInfo[display.length];
				for (int i = 0; i < fInfos.length; i++) {
					fInfos[i] = new FsInfo();
					fInfos[i].display = display[i];
					fInfos[i].id = Long.toString(lId[i]);
					fInfos[i].fsize = lsize[i];
					fInfos[i].fileUploadTime = lTime[i];
					fInfos[i].entryType = FsInfo.EntryType.File;
					fInfos[i].isinfected = isinfected[i];
					fInfos[i].isprivacyrisk = privacyrisk[i];
					fInfos[i].isprivacysuspect = privacysuspect[i];
				}
			}
			// Folder entries carry only an id, a name and the three flags; no size or upload time
			// is read for them.
			if(intent.getLongArrayExtra("folder.id")!=null && intent.getLongArrayExtra("folder.id").length > 0 ){
				long[] lId = intent.getLongArrayExtra("folder.id");
				String[] displays = intent.getStringArrayExtra("folder.display");
				boolean [] isinfected = intent.getBooleanArrayExtra("folder.isinfected");
				boolean [] privayrisk = intent.getBooleanArrayExtra("folder.privacyrisk");
				boolean [] privacysuspect = intent.getBooleanArrayExtra("folder.privacysuspect");
				folderInfos = new FsInfo[lId.length];
				for(int i=0;i<folderInfos.length;i++){
					folderInfos[i] = new FsInfo();
					folderInfos[i].id = Long.toString(lId[i]);
					folderInfos[i].display = displays[i];
					folderInfos[i].isinfected = isinfected[i];
					folderInfos[i].isprivacyrisk = privayrisk[i];
					folderInfos[i].isprivacysuspect = privacysuspect[i];
					folderInfos[i].entryType = FsInfo.EntryType.Folder;

				}

			}
		} else {
			// Single-item mode. A missing fi.id falls back to -999, which fails the id <= 0 test
			// and closes the screen.
			fi = new FsInfo();
			long id = intent.getLongExtra("fi.id", -999);
			if(id<=0){
				finish();
			}else{
				fi.id = String.valueOf(id);
				fi.display = intent.getStringExtra("fi.display");
				// Size and upload time are read only when the stored type is File; folders keep
				// the FsInfo defaults.
				fi.entryType = FsInfo.EntryType.getType(intent.getIntExtra("fi.entryType", 0));
				area = intent.getIntExtra("fi.area", 0);
				if (fi.entryType == FsInfo.EntryType.File) {
					fi.fsize = intent.getLongExtra("fi.size", -1);
					fi.fileUploadTime = intent.getLongExtra("fi.fileUploadTime",
							0);
				}
				fi.isinfected = intent.getBooleanExtra("fi.isinfected", false);
				fi.isprivacyrisk= intent.getBooleanExtra("fi.privacyrisk", false);
				fi.isprivacysuspect = intent.getBooleanExtra("fi.privacysuspect", false);
			}
		}
		// Hides the all-shares shortcut when the API config has public share creation turned off.
		if (apicfg.enableCreatePublicShare == 0) {
			if (findViewById(R.id.allSharesBt) != null)
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);
		}

		listView = (ListView) findViewById(R.id.s_sd_list);
		// Row taps go to onItemClick, which can only descend into directories.
		listView.setOnItemClickListener(this);
		
		// before the first download through this screen there is no last folder: start at the storage root
		new browseTask(getSupportActionBar(), ASUSWebstorage.lastDownloadPath != null ? ASUSWebstorage.lastDownloadPath : SDROOT)
				.execute(null, (Void[]) null);
		
		// On Android 6.0 and later, write access must be granted at run time. A check result other
		// than 0 (PERMISSION_GRANTED) triggers the request.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			int selfPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (selfPermission != 0) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								PERMISSIONS_WRITE);
			}

		}

	}

	/**
	 * A grant needs no action. A denial shows a dialog whose button dismisses it, calls
	 * IntentUtil.getDetail and closes this screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case PERMISSIONS_WRITE: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
			} else {
				
				AlertDialogComponent.showMessage(
					FolderActivity.this,
					getString(R.string.app_permissions_title),
					getString(R.string.app_permissions_message),
					getString(R.string.app_permissions_go), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							IntentUtil.getDetail(FolderActivity.this);
							FolderActivity.this.finish();
						}
					});
			}
			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.switchMenuSpaceDisplay();
	}

	/**
	 * Both create-folder controls are shown only when currentPath is an existing directory that is
	 * both readable and writable; otherwise both are hidden. browseTask calls this after every
	 * successful listing.
	 */
	private void initCreateFolderBt() {
		ImageButton CreateFolderBt1 = (ImageButton) findViewById(R.id.CreateFolderBt);
		Button CreateFolderBt2 =(Button) findViewById(R.id.rulesave);
		if (CreateFolderBt1 != null) {
			if (currentPath != null) {
				File tmp = new File(currentPath);
				if (tmp.exists() && tmp.isDirectory() && tmp.canWrite()
						&& tmp.canRead()) {
					CreateFolderBt1.setVisibility(View.VISIBLE);
					CreateFolderBt2.setVisibility(View.VISIBLE);
				} else {
					CreateFolderBt1.setVisibility(View.GONE);
					CreateFolderBt2.setVisibility(View.GONE);
				}
			}
		}
	}
	public void createFolderFunction(View v){
		createNewFolderFunction(v);
	}

	/**
	 * Back moves up one folder through backFunction instead of leaving the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFunction(null);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * A long press of Back closes the screen at once, without walking up through the folders.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((Activity) ctx).finish();
			return false;
		} else {
			return super.onKeyLongPress(keyCode, event);
		}
	}
	public void okFunction(View v){
		okClick(v);
	}
	public void cancelFunction(View v){
		((Activity) ctx).finish();
	}
	
	/**
	 * Compares absolute File paths with ROOT. At ROOT the screen closes; anywhere else it lists
	 * the parent, so /a/b/c moves to /a/b.
	 */
	@Override
	public void backFunction(View v) {
		if (currentPath != null) {
			File cp = new File(currentPath);
			File rp = new File(ROOT);
			if (cp.getAbsoluteFile().equals(rp.getAbsoluteFile())) {
				((Activity) ctx).finish();
			} else {
				new browseTask(getSupportActionBar(), cp.getParent())
						.execute(null, (Void[]) null);
			}
		} else {
			((Activity) ctx).finish();
		}
	}

	/**
	 * Jumps straight to the storage root from any depth.
	 */
	public void goSDRootFunction(View v) {
		new browseTask(getSupportActionBar(), SDROOT).execute(null, (Void[]) null);
	}

	/**
	 * Repeats the writability check from initCreateFolderBt, because the folder may have changed
	 * since that check ran.
	 */
	public void createNewFolderFunction(View v) {

		if (currentPath != null) {
			File tmp = new File(currentPath);
			if (tmp.exists() && tmp.isDirectory() && tmp.canWrite()
					&& tmp.canRead()) {
				showCreateFolderDialog(ctx, adapter);
			}
		}
	}

	/**
	 * 建立目錄對話框
	 * 
	 * @param ctx
	 * @param adapter
	 */
	private void showCreateFolderDialog(Context ctx,
			final FolderAdapter adapter, String... hint) {
		// editName是欲建立的檔案名
		final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		editName.setHint(R.string.hint_msg);
		// The optional hint is the rejected name passed back in by the error dialog, preselected
		// so the user can correct it.
		if (hint != null && hint.length > 0) {
			editName.setText(hint[0]);
			editName.setSelectAllOnFocus(true);
		}
		final MaterialDialogComponent com = new MaterialDialogComponent(ctx);
		com.showView(
				editName,
				ctx.getString(R.string.dialog_create_new_title),
				ctx.getString(R.string.dialog_create_new_create_butt),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						com.dismiss();
						// reWriteName是欲建立的檔案名
						final String reWriteName = editName.getEditableText()
								.toString().trim();

						// A non-zero check result rejects the name. Code 1 shows the keyword
						// message and any other code shows cloud_status_213. OK then reopens this
						// dialog with the same text.
						int chkNameCode = ASUSWebstorage
								.chkName(reWriteName);
						if (chkNameCode != 0) {
							int rid = R.string.cloud_status_213;
							if (chkNameCode == 1) {
								rid = R.string.please_enter_correct_keyword;
							} 
							AlertDialogComponent
									.showMessage(
											ctx,
											ctx.getString(R.string.dialog_create_new_title),
											ctx.getString(rid),
											ctx.getString(R.string.app_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													FolderActivity.this
															.showCreateFolderDialog(
																	ctx,
																	adapter,
																	reWriteName);
												}
											});
							return;
						}
						if (currentPath != null) {
							File tmp = new File(currentPath);
							if (tmp.exists() && tmp.isDirectory()
									&& tmp.canWrite() && tmp.canRead()) {
								// mkdirs creates the folder under currentPath. On success,
								// refreshData relists the folder so the new entry appears; a false
								// result or an exception leaves the screen unchanged.
								File nFolder = new File(currentPath, reWriteName);
								try {
									boolean res = nFolder.mkdirs();
									if (res == true) {
										refreshData(null);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				},
				ctx.getString(R.string.dialog_create_new_retake_butt), null);
		com.show();
	}
	/**
	 * 重新整理畫面
	 * @param view
	 */
	public void refreshData(View view) {

		// Relists the current folder in place, without moving currentPath elsewhere.
		if (currentPath != null) {
			new browseTask(getSupportActionBar(), currentPath)
			.execute(null, (Void[]) null);
		}

	}
	/**
	 * . 下載目的的路徑指定
	 * 
	 * @param v
	 */
	public void okClick(View v) {
		// A null currentPath means there is nowhere to save, so the screen just closes.
		if (currentPath != null) {
			// A read-only folder only shows a warning; the user stays here to pick another folder.
			if (!new File(currentPath).canWrite()) {
				AlertDialogComponent.showMessage(
						ctx,
						null,
						ctx.getString(R.string.dialogue_download_to_readonly),
						ctx.getString(R.string.app_continue), null);
			} else {
				// Remembered so that the next time this screen opens, onCreate starts browsing in
				// this folder.
				ASUSWebstorage.lastDownloadPath = currentPath;
				if (isAllDownload) {
					this.doMultiSelectDownload();
					return;
				}

				// The share route takes priority over the type checks. The target is currentPath
				// joined with savedisplay.
				if (savedisplay != null && savedisplay.trim().length() != 0) {
					File report_file = new File(currentPath, savedisplay);
					new ShareDownloadProcessTask(ctx, area,
							Long.valueOf(fi.id).longValue(), fi.entryType,
							report_file.getAbsolutePath()) {
						@Override
						protected void onGetAllDownloadList(
								List<DownloadItem> dwlist) {
							super.onGetAllDownloadList(dwlist);
							((Activity) FolderActivity.this.ctx).finish();
						};
					}.execute(null, (Void[]) null);
				} else if (fi.entryType == FsInfo.EntryType.File) {
					// A single file becomes a DownloadItem carrying the user, device, name, size,
					// upload time and area.
					DownloadItem di = new DownloadItem();
					di.fileid = Long.valueOf(fi.id);
					apicfg = ASUSWebstorage.getApiCfg("0");
					di.userid = apicfg.userid;
					di.homeid = apicfg.deviceId;
					di.filename = fi.display;
					di.size = fi.fsize;
					di.fileuploadtime = fi.fileUploadTime;
					di.areaid = area;

					// The checks run in order, so a later flag overwrites an earlier one. A file
					// that is both infected and privacy-suspect ends up with PRIVACY_SUSPECT.
					if (fi.isinfected) {
						di.status = DownloadItem.ISINFECTED;
					}

					if (fi.isprivacyrisk) {
						di.status = DownloadItem.PRIVACY_RISK;
					}

					if (fi.isprivacysuspect) {
						di.status = DownloadItem.PRIVACY_SUSPECT;
					}
					// The file is not queued yet; the rename dialog lets the user choose the local
					// name first.
					showDownloadRenameDialog(ctx, currentPath, di, apicfg.userid);
				} else if (fi.entryType == FsInfo.EntryType.Folder) {

					// A single folder is wrapped in a one-element array for
					// FolderDownloadProcessTask. The screen closes once the task has produced its
					// download list.
					FsInfo[] fInfo = { fi };

					new FolderDownloadProcessTask(ctx, area, apicfg, fInfo,
							currentPath, ownerId, privilege) {
						@Override
						protected void onGetAllDownloadList(
								List<DownloadItem> dwlist) {
							super.onGetAllDownloadList(dwlist);
							((Activity) FolderActivity.this.ctx).finish();
						};
					}.execute(null, (Void[]) null);
				}
			}
		} else {
			((Activity) ctx).finish();
		}
	}

	/**
	 * Packages both selection arrays, the target folder, area, privilege and ownerId into one
	 * model. The screen closes only when the action reports success.
	 */
	private void doMultiSelectDownload() {
		MultiDWModel model = new MultiDWModel();
		model.area = area;
		model.fileInfos = fInfos;
		model.folderInfos = folderInfos;
		model.path = currentPath;
		model.privilege = privilege;
		model.ownerId = ownerId;
		new MultiDownloadAction(this, apicfg, model) {
			@Override
			protected void successAction() {
				super.successAction();
				FolderActivity.this.finish();
			}
		}.action();
	}

	/**
	 * 重新命名下載檔案對話框
	 * 
	 * @param ctx
	 * @param currentPath
	 * @param di
	 * @param userid
	 * @param newname
	 */
	private void showDownloadRenameDialog(final Context ctx,
			final String currentPath, final DownloadItem di,
			final String userid, String... newname) {
		final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// A name passed back from the error dialog takes precedence over the file's own name.
		if (newname != null && newname.length > 0) {
			editName.setText(newname[0]);
		} else {
			editName.setText(di.filename);
		}
		// Preselects the whole text so that typing replaces the proposed name.
		editName.setSelectAllOnFocus(true);
		final MaterialDialogComponent com = new MaterialDialogComponent(ctx);
		com.showView(editName, ctx.getString(R.string.long_click_rename), null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						com.dismiss();

						final String createdNewName = editName
								.getEditableText().toString().trim();

						// Uses the same validation and retry loop as the create-folder dialog,
						// reopening with the rejected name.
						int chkNameCode = ASUSWebstorage
								.chkName(createdNewName);
						if (chkNameCode != 0) {
							int rid = R.string.cloud_status_213;
							if (chkNameCode == 1) {
								rid = R.string.please_enter_correct_keyword;
							} 
							AlertDialogComponent.showMessage(ctx, null,
									ctx.getString(rid),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											FolderActivity.this
													.showDownloadRenameDialog(
															ctx,
															currentPath,
															di, userid,
															createdNewName);
										}
									});
							return;
						}

						// If a local copy exists, it is copied to currentPath under the new name
						// and downloadInterface is told to open it. The finally block closes the
						// screen whatever the outcome of the copy.
						if (offlineFile != null && offlineFile.length() > 0) {
							final String curOffpath = offlineFile;
							File tf = new File(curOffpath);
							if (tf.exists()) {
								final File tf2 = new File(currentPath,
										createdNewName);
								try {
									FileUtils.copyFile(tf, tf2);
									if(ASUSWebstorage.downloadInterface != null)
										ASUSWebstorage.downloadInterface.notifyfileopen(tf2.getAbsolutePath());

								} catch (IOException e) {

								} catch (RemoteException e) {

								} finally {
									finish();
								}
							} else {
								// The local copy path is set but the file is gone, so this falls
								// back to a normal queued download.
								new AddDownloadTask(ctx, currentPath, di,
										apicfg.userid, createdNewName)
										.execute(null, (Void[]) null);
							}
						} else {
							// Queues the download of di into currentPath under the chosen name.
							new AddDownloadTask(ctx, currentPath, di,
									apicfg.userid, createdNewName)
									.execute(null, (Void[]) null);
						}
					}
				});
		com.show();
	}

	

	/*
	 * Go Recent Changes
	 */
	@Override
	public void recentChangedBtFunction(View v) {
		// Each shortcut below starts its task with API config "0" and the same true flag.
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
				.execute(null, (Void[]) null);
	}

	/*
	 * Go Recent Upload Files
	 */
	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
				.execute(null, (Void[]) null);
	}

	/*
	 * Go All Shares
	 */
	@Override
	public void allSharesBtFunction(View v) {
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}
	@Override
	public void shareCollaborationBtFunction(View view) {
		// Opens the collaboration browser as a new screen; this screen stays on the back stack.
		Intent intent = new Intent().setClass(ctx, 
				CollaborationBrowseActivity.class);
		startActivity(intent);	
	};

	public void saveSearchBtFunction(View v) {
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}

	// ## Sherlock Action Menu Start ##
	@Override
	protected void setMenuResource() {
		menuResource = -1;
	}
	@Override
	protected void actionMenuItem(int id) {
		super.actionMenuItem(id);
	}
	// ## Sherlock Action Menu END ##

	/**
	 * 取得目錄列下檔案名稱和路徑.
	 * 
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// A "<b1>" label goes to the storage root and a "<b2>" label goes to its stored path. Any
		// other row descends only if its path is a directory, so tapping a plain file does
		// nothing.
		File file;
		String key = items.get(position);
		if ("<b1>".equalsIgnoreCase(key)) {
			new browseTask(getSupportActionBar(), SDROOT).execute(null, (Void[]) null);
		} else if ("<b2>".equalsIgnoreCase(key)) {
			new browseTask(getSupportActionBar(), paths.get(position))
					.execute(null, (Void[]) null);
		} else {
			file = new File(paths.get(position));
			if (file.isDirectory()) {
				new browseTask(getSupportActionBar(), file.getAbsolutePath())
						.execute(null, (Void[]) null);
			}
		}

	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
	}

	/**
	 * Sorts longer names first and breaks ties case-insensitively. For "abc" against "a", 1 - 3 =
	 * -2, so "abc" comes first.
	 */
	class NameLengthComparator implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			int res = rhs.getName().length() - lhs.getName().length();
			if (res != 0)
				return res;
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}

	/**
	 * Puts directories before files, then sorts each group case-insensitively, so folder "Zeta"
	 * comes before file "alpha".
	 */
	class DirAlphaComparator implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			if (lhs.isDirectory() && !rhs.isDirectory()) {
				return -1;
			}
			if (!lhs.isDirectory() && rhs.isDirectory()) {
				return 1;
			}
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}

	/**
	 * Lists one directory off the main thread. status becomes 1 only when the path exists, and
	 * onPostExecute uses it to choose between showing the list and showing an error toast.
	 */
	private class browseTask extends BaseAsyncTask {
		File dir;
		String path;
		ActionBar mPath;
		List<String> newItems;
		List<String> newPaths;

		public browseTask(ActionBar mPath, String path) {
			usedDialog = false;
			this.path = path;
			// The constructor, not doInBackground, moves currentPath, so the outer state points at
			// the new folder even when the listing later fails; a failed browse leaves currentPath
			// on a path that could not be shown. Items and paths are replaced only after listing.
			FolderActivity.this.currentPath = path;
			this.newItems = new LinkedList<String>();
			this.newPaths = new LinkedList<String>();
			this.mPath = mPath;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Starts each run in the failed state, so a null or missing path falls through to the
			// error toast.
			status = 0;
			if (this.path != null) {
				dir = new File(this.path);
				if (dir.exists()) {
					// An empty or unreadable directory skips the listing but still sets status to
					// 1, so the screen shows an empty list rather than the error.
					if (dir.listFiles() != null
							&& dir.listFiles().length > 0) {
						// The filter accepts everything, so this array holds the full listing,
						// sorted by DirAlphaComparator.
						File[] array = dir.listFiles(filefilter);
						Arrays.sort(array, new DirAlphaComparator());

						for (File file : array) {
							newItems.add(file.getName());
							newPaths.add(file
									.getAbsolutePath());
						}
					}
					status = 1;

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if (status == 1) {
				// The title is the folder's own name, except at ROOT (compared ignoring case),
				// where the full ROOT path is shown.
				if (!path.equalsIgnoreCase(ROOT)) {
					this.mPath.setTitle(dir.getName());
				} else {
					this.mPath.setTitle(ROOT);
				}
				
				// Both lists and the adapter are replaced together, so the index pairing that
				// onItemClick relies on always holds.
				FolderActivity.this.items = newItems;
				FolderActivity.this.paths = newPaths;
				FolderActivity.this.adapter = new FolderAdapter(FolderActivity.this.ctx,
						FolderActivity.this.items,
						FolderActivity.this.paths);

				FolderActivity.this.listView.setAdapter(FolderActivity.this.adapter);
				// Updates the create-folder controls for the folder just shown.
				FolderActivity.this.initCreateFolderBt();
			} else {
				// Shown when the path was null or does not exist. items and paths keep the
				// previous listing.
				Toast.makeText(FolderActivity.this.ctx.getApplicationContext(),
						FolderActivity.this.ctx.getString(R.string.str_err_nosd),
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
