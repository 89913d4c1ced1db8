/*
 * Shows and switches the cloud folder listing, and starts local file uploads and folder creation
 * from it. Each navigation handler builds a new BrowseToObject in bto with the folder or listing
 * type, the paging and the account sort order, then calls refreshData to load it. The upload path
 * launches a file picker and records the target folder in uploadFolder. addUploadFile turns a
 * picker result into UploadItem records that carry uploadFolder and isGroupware, copying any
 * content that has no file path into the share-file root first. bv describes the folder currently
 * shown, and it decides whether folder creation and uploads are offered at all.
 */
package net.obmevia.aws.view.navigate;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AndroidContentFileUtils;
import android.view.AWSToast;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brireria.webstorage.event.RefreshListEvent;
import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.FilePickUtils;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.obmevia.aws.ansytask.AddCreateUploadTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.dto.BrowseToObject.SortBy;
import net.obmevia.aws.dto.BrowseToObject.SortDirection;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.view.capture.FileActivity;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;
import net.obmevia.aws.vo.BrowseVo;

import org.apache.commons.io.FileUtils;

public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener, ISearch {
	/**
	 * Current folder view; its folder id, backup, read-only and browse-type values gate folder
	 * creation and uploads.
	 */
	public BrowseVo bv;
	/**
	 * Describes the next listing to load; every navigation handler replaces it before calling
	 * refreshData.
	 */
	public BrowseToObject bto;

	protected boolean useSearch;

	private boolean isSameActivity;
	private Context ctx;
	/**
	 * Numeric cloud folder id that new uploads and folders go into; 0 stands for the home root,
	 * whose id is the "system.<packageDisplay>.home.root" string.
	 */
	protected long uploadFolder = 0;

	protected InputFileNameDialog inputFileNameDialog;
	/**
	 * Copied into each UploadItem and passed to FileActivity as the "isGroupWare" extra.
	 */
	public int isGroupware = 0;

	/**
	 * A multi-select result (ClipData) queues each item through AWSUploader and starts one upload
	 * run for the batch. A single-URI result (getData) is handed to AddCreateUploadTask instead.
	 */
	private void addUploadFile(Intent data, File file, int uploadType) {
		if (data != null) {
			//Get clip data
			ClipData clipData = data.getClipData();
			if (clipData != null) {
				int uploadCount = 0;
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					//Get uri
					Uri uri = item.getUri();

					// takePersistableUriPermission exists only from KITKAT on; the flags are
					// masked down to the read grant.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
						getContentResolver().takePersistableUriPermission(uri, takeFlags);
					}

					//Get smart file path
					String fn = FilePickUtils.getSmartFilePath(this, uri);
					//Get input stream when no file path is available
					if (fn == null) {
						InputStream _inputSteam = AndroidContentFileUtils.getInputSteam(this, uri);
						String _inputSteamFileName = AndroidContentFileUtils.getContentName(this.getContentResolver(), uri);
						//Copy input stream
						if (_inputSteam != null) {
							try {
								// The copy is written under the share-file root on the SD root,
								// named with the provider's display name.
								File root = new File(ExternalStorageHandler.getSdRoot(), ExternalStorageHandler.getShareFileRoot());
								// convert stream to file
								file = resolveShareFile(new File(root.getAbsolutePath()), _inputSteamFileName);
								if (file != null) {
									try {
										FileUtils.copyInputStreamToFile(_inputSteam, file);
									} catch (IOException copyError) {
										// The partial copy is removed so a truncated file is not
										// queued; the rethrow lands in the outer catch, which only
										// logs.
										file.delete();
										throw copyError;
									}
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					} else {
						file = new File(fn);
					}

					// Only a file that exists on disk is queued, with its absolute path, name,
					// size, the upload type and the current uploadFolder.
					if (file != null && file.exists()) {
						UploadItem ui = new UploadItem(this.apicfg.userid, this.apicfg.deviceId, file.getAbsolutePath(), file.getName(), file.length(), uploadType, this.uploadFolder, "", 0, this.isGroupware);
						AWSUploader.addUploadItem(this, ui);
						uploadCount++;
					}
				}

				// The upload task starts once after all items are queued. The list refresh is
				// posted 500 ms later through EventBus, and a batch with nothing queued shows the
				// failure toast.
				if (uploadCount > 0) {
					AWSUploader.startUploadTask(this, true);

					// new Handler() binds to the calling thread's Looper, so the refresh post runs
					// on that thread.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new RefreshListEvent());
						}
					}, 500);
				} else {
					AWSToast.makeText(getApplicationContext(), getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
				}
			} else if (data.getData() != null) {
				Uri currImageURI = data.getData();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
					getContentResolver().takePersistableUriPermission(currImageURI, takeFlags);
				}
				// Any exception while resolving or queueing the single URI ends in the failure
				// toast.
				try {
					String fn = FilePickUtils.getSmartFilePath(this, currImageURI);
					if (fn == null) {
						InputStream _inputSteam = AndroidContentFileUtils.getInputSteam(this, currImageURI);
						String _inputSteamFileName = AndroidContentFileUtils.getContentName(this.getContentResolver(), currImageURI);
						//Copy input stream
						if (_inputSteam != null) {
							try {
								File root = new File(ExternalStorageHandler.getSdRoot(), ExternalStorageHandler.getShareFileRoot());
								// convert stream to file
								file = resolveShareFile(new File(root.getAbsolutePath()), _inputSteamFileName);
								if (file != null) {
									try {
										FileUtils.copyInputStreamToFile(_inputSteam, file);
									} catch (IOException copyError) {
										file.delete();
										throw copyError;
									}
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					} else {
						file = new File(fn);
					}

					if (file != null && file.exists()) {
						UploadItem ui = new UploadItem(this.apicfg.userid, this.apicfg.deviceId, file.getAbsolutePath(), file.getName(), file.length(), uploadType, this.uploadFolder, "", 0, this.isGroupware);
						// The single file is queued through the async task rather than directly
						// through AWSUploader.
						new AddCreateUploadTask(this, ui, file.getName()).execute(null, (Void[]) null);
					} else {
						AWSToast.makeText(getApplicationContext(), getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					AWSToast.makeText(getApplicationContext(), getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Returns the file for name inside root, or null if it would land outside it. Canonical paths
	 * resolve ".." and symlinks, and the trailing separator stops "/sd/share" from matching
	 * "/sd/shareX". For example, root /sd/share with name "../x" gives /sd/x, which does not start
	 * with "/sd/share/", so the result is null. getCanonicalPath can throw IOException.
	 */
	private static File resolveShareFile(File root, String name) throws IOException {
		File target = new File(root, name);
		String rootPath = root.getCanonicalPath();
		if (!rootPath.endsWith(File.separator)) {
			rootPath = rootPath + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(rootPath)) {
			return null;
		}
		return target;
	}

	public void changePreIsBackgroundValue(boolean value)
	{
		// Sets the inherited preIsBackground flag.
		this.preIsBackground = value;
	}

    /**
     * Does nothing when bv is null. From KITKAT on, it opens the system document picker for any
     * type with multiple selection and a persistable read grant, using request code 8. On older
     * releases it opens FileActivity with the target folder in its extras.
     */
    private void fileUploadFunction() {
        if (bv != null) {
            ASUSWebstorage.clearBackgroundState = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("*/*");
                startActivityForResult(intent, 8);

                // uploadFolder is set right after launch; the picker result arrives later, so the
                // value is in place before addUploadFile reads it.
                uploadFolder = 0;
                if (bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")) {
                    this.uploadFolder = 0;
                } else {
                    // Long.valueOf throws NumberFormatException if the folder id is neither the
                    // home-root string nor numeric.
                    this.uploadFolder = Long.valueOf(bv.getBrowseFolderId());
                }
                ASUSWebstorage.nowActName = null;
            } else {
                Intent intent = new Intent();
                if (bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")) {
                    intent.putExtra("uploadFolder", (long) 0);
                } else {
                    intent.putExtra("uploadFolder", Long.valueOf(bv.getBrowseFolderId()));
                }
                intent.putExtra("isGroupWare", this.isGroupware);
                intent.putExtra("parent_page", this.getLocalClassName());
                intent.setClass(this, FileActivity.class);
                startActivity(intent);
            }
        }
    }

    public String getRealPathFromURI(Uri contentUri, String type) {
        String result;
        String[] proj = {type };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            result = contentUri.toString().replace("file:///", "/");
        } else {
            int column_index = cursor.getColumnIndexOrThrow(type);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }

	/**
	 * Requires a connection; otherwise it shows the server-failure toast. The entry at position is
	 * passed to FolderActivity with its name, its id parsed to Long, its entry-type value and its
	 * privacy-risk flag.
	 */
	protected void folderDownloadProcess(Context ctx, ApiConfig apicfg, BrowseAdapter ba, int position) {
		if (ASUSWebstorage.haveInternet()) {
			Intent intent = new Intent();
			FsInfo fi = ba.list.get(position);
			intent.putExtra("fi.display", fi.display);
			intent.putExtra("fi.id", Long.valueOf(fi.id));
			intent.putExtra("fi.entryType", fi.entryType.value());
			intent.putExtra("fi.privacyrisk", ba.list.get(position).isprivacyrisk);
			intent.setClass(ctx, FolderActivity.class);
			startActivity(intent);
		} else {
			AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the same rule as createFolderFunction: the button is shown only for a writable,
	 * non-backup folder of type Browse. A layout without the button is left alone.
	 */
	protected void initCreateFolderBt() {
		ImageButton createFolderBt = (ImageButton) findViewById(R.id.CreateFolderBt);
		if (createFolderBt != null) {
			if (bv != null && bv.isBackup() == false && bv.isReadOnly() == false && bv.getBrowseType() == BrowseType.Browse) {
				createFolderBt.setVisibility(View.VISIBLE);
			} else {
				createFolderBt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Points the listing at the account's default share folder as a writable, non-backup folder,
	 * with global paging and account sort settings, then reloads.
	 */
	public void goDefaultShareFolder(View v) {
		String defaultShareFolder = AWSUtil.getDefaultSharefolder(this);

		FsInfo fi = new FsInfo();
		fi.id = defaultShareFolder;
		fi.display = getString(R.string.share_with_friends);
		fi.isbackup = "0";
		fi.isReadOnly = false;
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
		bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
		bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		bto.setSortDirection(SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		refreshData();
	}

	@Override
	public void createFolderFunction() {
		// Does nothing for backup, read-only or non-Browse views; otherwise it sets uploadFolder
		// the same way fileUploadFunction does and opens the create-folder dialog with it.
		if (bv != null && bv.isBackup() == false && bv.isReadOnly() == false && bv.getBrowseType() == BrowseType.Browse) {
			uploadFolder = 0;
			if (bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")) {
				this.uploadFolder = 0;
			} else {
				this.uploadFolder = Long.valueOf(bv.getBrowseFolderId());
			}
			inputFileNameDialog.showCreateCloudFolderDialog((BrowseActivity)this, apicfg, ((BrowseAdapter )ba), String.valueOf(this.uploadFolder), null, false);
		}
	}
	
	/**
	 * Returns silently when no sync folder id is known; Long.parseLong throws for a non-numeric
	 * id.
	 */
	public void createCollFolderFunction() {
		if (apicfg.MySyncFolderId == null || apicfg.MySyncFolderId.length()<=0)
			return;
		
		uploadFolder = Long.parseLong(apicfg.MySyncFolderId);

		inputFileNameDialog.showCreateCollFolderDialog((BrowseActivity)this, apicfg, ((BrowseAdapter )ba), String.valueOf(this.uploadFolder), null, false);
	}

	@Override
	public void mSyncBtFunction(View v) {
		super.closeDrawer();
		isSameActivity = true;
		ASUSWebstorage.isFirstTimeToUse = false;
		useSearch = true;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);

		if (ba != null) {
			ba = null;
		}

		this.apicfg.MySyncFolderId = AWSUtil.getmysyncfolder(this);

		FsInfo fi = new FsInfo();
		fi.id = apicfg.MySyncFolderId;

		fi.display = getString(R.string.navigate_root_my_syncfolder);
		fi.isbackup = "0";
		fi.isReadOnly = false;
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
		bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
		bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		bto.setSortDirection(SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));

		changeEmptyView(R.id.s_browse_empty_img, View.VISIBLE, R.id.s_browse_empty_txt1, getString(R.string.common_folder_no_item_found), R.id.s_browse_empty_txt2, getString(R.string.mysyncfolder_common_no_item_found));

		refreshData();
	}

	/**
	 * Repeats the sync-folder setup so that a sort change reloads that folder with the current
	 * account sort settings.
	 */
	public void sort_refresh() {
		super.closeDrawer();
		isSameActivity = true;
		ASUSWebstorage.isFirstTimeToUse = false;
		useSearch = true;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);

		if (ba != null) {
			ba = null;
		}

		this.apicfg.MySyncFolderId = AWSUtil.getmysyncfolder(this);

		FsInfo fi = new FsInfo();
		fi.id = apicfg.MySyncFolderId;

		fi.display = getString(R.string.navigate_root_my_syncfolder);
		fi.isbackup = "0";
		fi.isReadOnly = false;
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
		bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
		bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		bto.setSortDirection(SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));

		changeEmptyView(R.id.s_browse_empty_img, View.VISIBLE, R.id.s_browse_empty_txt1, getString(R.string.common_folder_no_item_found), R.id.s_browse_empty_txt2, getString(R.string.mysyncfolder_common_no_item_found));

		refreshData();
	}

	@Override
	public void mBackupBtFunction(View v) {
		super.closeDrawer();
		ASUSWebstorage.isFirstTimeToUse = false;
		useSearch = true;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);

		FsInfo fi = new FsInfo();
		fi.id = "system.backup.root";
		fi.display = getString(R.string.navigate_root_my_backups);
		fi.isbackup = "1";
		fi.isReadOnly = true;
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
		bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
		bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		bto.setSortDirection(SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));

		changeEmptyView(R.id.s_browse_empty_img, View.GONE, R.id.s_browse_empty_txt1, getString(R.string.backup_folder_null), R.id.s_browse_empty_txt2, "");

		refreshData();
	}

	@Override
	public void mCollectionBtFunction(View v) {
		super.closeDrawer();
		ASUSWebstorage.isFirstTimeToUse = false;
		useSearch = true;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);

		FsInfo fi = new FsInfo();
		fi.id = "system." + apicfg.packageDisplay + ".home.root";
		String display = getString(R.string.navigate_root_my_collections);
		
		if (Res.isHomeBox(this))
			display = getString(R.string.navigate_root_homecloud_myfolder);
		fi.display = display;
		fi.isbackup = "0";
		fi.isReadOnly = false;
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
		bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
		bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		bto.setSortDirection(SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));

		changeEmptyView(R.id.s_browse_empty_img, View.VISIBLE, R.id.s_browse_empty_txt1, getString(R.string.common_folder_no_item_found), R.id.s_browse_empty_txt2, "");

		refreshData();
	}

	@Override
	public void tagBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
		super.tagBtFunction(v);
	}

	@Override
	public void recentChangedBtFunction(View v) {
		super.closeDrawer();
		menuResource = -1;
		supportInvalidateOptionsMenu();
		LinearLayout ll = (LinearLayout) findViewById(R.id.search_layout);
		ll.setVisibility(View.GONE);
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), BrowseType.RecentChanges);
		bto.setBrowseName(getString(R.string.home_recent_changes));
		bto.setBrowsePaging(false, 1, 20);
		getSupportActionBar().setTitle(bto.getBrowseName());
		useSearch = false;

		bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));

		changeEmptyView(R.id.s_browse_empty_img, View.GONE, R.id.s_browse_empty_txt1, getString(R.string.recent_changed_empty), R.id.s_browse_empty_txt2, "");

		refreshData();
	}

	/**
	 * Unlike recentChangedBtFunction, this neither closes the drawer nor changes the empty view or
	 * search state.
	 */
	public void recentUploadBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), BrowseType.RecentUpload);
		bto.setBrowseName(getString(R.string.home_recent_uploads));
		bto.setBrowsePaging(false, 1, 20);
		getSupportActionBar().setTitle(bto.getBrowseName());
		bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		refreshData();
	}

	@Override
	public void shareCollaborationBtFunction(View v) {
		super.closeDrawer();
		startActivity(new Intent().setClass(this, CollaborationBrowseActivity.class));
	}

	@Override
	public void allSharesBtFunction(View v) {
		super.closeDrawer();
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), BrowseType.AllShares);
		bto.setBrowseName(getString(R.string.home_all_shares));
		bto.setBrowsePaging(false, 1, 100);
		getSupportActionBar().setTitle(bto.getBrowseName());
		bto.setSort(SortBy.getType(ASUSWebstorage.accSetting.browseSort), SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		refreshData();
	}

	/**
	 * The saved-search listing is loaded by an async task using api config "0".
	 */
	public void saveSearchBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
		new GoSavedSearchTask(this, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}

	public void searchData(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
		ASUSWebstorage.goSearch(this);
	}

	public void refreshData(View v) {
		refreshData();
	}

	public void createNewFunction(View v) {
		showCreateNewItem();
	}
	
	public void uploadFunction(View v) {
        fileUploadFunction();
	}

	@Override
	public void goAppsBtFunction(View v) {
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
		super.goAppsBtFunction(v);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	} 
}
