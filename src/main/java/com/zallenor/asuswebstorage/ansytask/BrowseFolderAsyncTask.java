/*
 * Loads one page of a folder listing in the background for the browse kind named by the request
 * model: plain folder, shared collection, shared data, collaboration, project space or recent
 * changes. doInBackground picks the handler call for that kind, retries some kinds with the
 * opposite boolean flag, and reduces the outcome to an integer status. onPostExecute branches on
 * that status to either merge the returned entries into the caller's list or report a failure. The
 * response model, the handler (including its errorMessage) and the status are set in the
 * background phase and read afterwards on the UI thread. Subclasses react through the empty hook
 * methods.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.FsInfo.EntryType;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.BrowseFolderModel.BrowseStatus;
import com.zallenor.asuswebstorage.dto.BrowseToObject.BrowseType;
import com.zallenor.asuswebstorage.model.GetSystemFolderModel;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.DateUtility;
import com.zallenor.asuswebstorage.utility.StorageUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderCreateHelper;

public class BrowseFolderAsyncTask extends BaseAsyncTask {
	public static final String TAG = BrowseFolderAsyncTask.class
			.getSimpleName();

	/**
	 * The request model is the caller's input. The response model stays null until a handler call
	 * returns one, and the final failure branch replaces it with the request model.
	 */
	private BrowseFolderModel browseFolderRequestModel, browseFolderResponseModel;
	private ApiConfig apiConfig;
	/**
	 * The caller's accumulated entries across pages. onPostExecute swaps in a fresh list when it
	 * is null or the response is page 1, so a first page replaces earlier content rather than
	 * appending to it.
	 */
	private List<FsInfo> fsInfoList;
	private FolderBrowseHandler folderBrowseHandler;
	private Context context;

	/**
	 * End of the current day, fixed when the task is built, used as the reference for
	 * recent-changes ages. Because it is the day's end, anything created today is less than 86400
	 * seconds old: an item 30 hours before it gives 108000, which falls in the yesterday bucket.
	 */
	private Date nowDate;
    /**
     * Set to true when creating the shared-code folder returns status 0 or 214, or when the API
     * throws with status 60.
     */
    public boolean saveSharedSuccess = false;
    /**
     * Passed as the flag of the first getBrowseFolderFunction call; the retry passes its negation.
     */
    private boolean browseCacheFirst = false;

    /**
     * Hook run for status 2, meaning the request model was null.
     */
    protected void onNullInput() {

    }

    /**
     * Runs for task status -2, meaning the server answered 2 or 252. It marks the response as a
     * general error, clears the token and persists the config before reporting.
     */
    protected void onFailAuth() {
        browseFolderResponseModel.setFsInfos(fsInfoList);
        browseFolderResponseModel.setPageItemTotalCount(0);
        browseFolderResponseModel
                .setStatus(BrowseStatus.GeneralErr.getInt());

        apiConfig.setToken(null);

        // The area-specific save is used only when areaid is non-null, not "0" and not blank;
        // otherwise the config is saved without an area.
        if ((apiConfig.areaid != null)
                && !apiConfig.areaid
                .equals("0")
                && (apiConfig.areaid.trim().length() > 0)) {
            AwsConfigHelper.saveConfig(
                    this.context.getApplicationContext(), apiConfig,
                    apiConfig.areaid);
        } else {
            AwsConfigHelper.saveConfig(
                    this.context.getApplicationContext(), apiConfig);
        }

        // 頁面回傳失敗的結果並做相關的處理
        if (browseFolderResponseModel.getBrowseType() == BrowseType.ShareDataBrowse) {
            // Shared-data browsing overrides the handler's message with the invalid-share text.
            folderBrowseHandler.errorMessage = this.context
                    .getString(R.string.invalid_share_msg);
        }

        onFailedBrowseFunction(browseFolderResponseModel,
                folderBrowseHandler.errorMessage);
    }

    /**
     * Hook run for status -10, before the open-folder error toast is shown.
     */
    protected void onConnectFail() {

    }

    /**
     * Receives the response model after its entries have been replaced by the merged list and its
     * status set to Success.
     */
    protected void onSuccessBrowseFunction(BrowseFolderModel browseFolderModel) {

    }

	/**
	 * Default failure handling: a toast only when the message is non-empty, so the paths that pass
	 * "" show nothing.
	 */
	protected void onFailedBrowseFunction(BrowseFolderModel browseFolderModel,
			String errorMsg) {
		if (!StringUtility.isEmpty(errorMsg))
			Toast.makeText(this.context.getApplicationContext(), errorMsg,
					Toast.LENGTH_LONG).show();
	}

	/**
	 * usedDialog starts false, so onProgressUpdate shows no progress dialog unless it is turned on
	 * before execution; browseCacheFirst keeps its false default.
	 */
	public BrowseFolderAsyncTask(Context context,
			BrowseFolderModel browseFolderRequestModel,
			List<FsInfo> fsInfoList) {
		this.context = context;
		this.browseFolderRequestModel = browseFolderRequestModel;
		this.fsInfoList = fsInfoList;
		nowDate = DateUtility.getDayEndTime(new Date());
		usedDialog = false;
	}

	/**
	 * Same as the other constructor, but the caller chooses the flag used for the first Browse
	 * attempt.
	 */
	public BrowseFolderAsyncTask(Context context,
								 BrowseFolderModel browseFolderRequestModel,
								 List<FsInfo> fsInfoList,
								 boolean browseCacheFirst) {
		this.context = context;
		this.browseFolderRequestModel = browseFolderRequestModel;
		this.fsInfoList = fsInfoList;
        this.browseCacheFirst = browseCacheFirst;
		nowDate = DateUtility.getDayEndTime(new Date());
		usedDialog = false;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Progress value 0 makes onProgressUpdate open the progress dialog on the UI thread.
		publishProgress(0);

		if (browseFolderRequestModel == null) {
			status = 2;
			return null;
		}
		try {
			// The config fetched with key "0" is attached to the request and shared by the handler
			// and the later auth-failure save.
			apiConfig = ASUSWebstorage.getApiCfg("0");
			browseFolderRequestModel.setApiConfig(apiConfig);

			folderBrowseHandler = new FolderBrowseHandler(context, apiConfig);

			switch (browseFolderRequestModel.getBrowseType()) {
				case ShareCollection:
					// Shared collection is fetched only when its id is positive, and the case
					// returns early with status 1 or -10, skipping the status mapping below. With
					// an id of 0 or less it breaks with no response, which maps to status 0.
					long shareCollectionId = GetSystemFolderModel
							.getShareCollectionId(context, apiConfig);
					if (shareCollectionId > 0) { // 存在才取資料夾結構
						browseFolderResponseModel = folderBrowseHandler
								.getSharedCollectionFunction(
										browseFolderRequestModel, 0);
						if (browseFolderResponseModel == null) { // 取失敗
							status = -10;
						} else {
							status = 1;
						}
						return null;
					}
					break;
				case Browse:
					// The first attempt uses browseCacheFirst. A null result triggers a second
					// attempt with the negated flag, and a second null gives status -10.
					browseFolderResponseModel = folderBrowseHandler
							.getBrowseFolderFunction(
									browseFolderRequestModel,
									browseCacheFirst,
									getSavePath(browseFolderRequestModel
											.toString()));
					if (browseFolderResponseModel == null) {
						browseFolderResponseModel = folderBrowseHandler
								.getBrowseFolderFunction(
										browseFolderRequestModel,
										!browseCacheFirst,
										getSavePath(browseFolderRequestModel
												.toString()));
						if (browseFolderResponseModel == null) {
                            status = -10;
                            return null;
                        }
                        // When browseCacheFirst is true, the retry's result is kept as returned,
                        // without touching its cache flag.
                        if (browseCacheFirst) {
                            break;
                        }
                        // A non-zero status here drops the result entirely: cached entries for
                        // this user, browse type and folder id are deleted and the response is
                        // nulled, which later maps to status 0.
                        if (browseFolderResponseModel.getStatus() != 0
                                && !browseCacheFirst) {
                            // 如果失敗，連cache都不給。
                            browseFolderResponseModel.setCacheData(false);

                            ASUSWebstorage.delFolderCacheStartWithName(
                                    apiConfig.userid,
                                    browseFolderResponseModel.getBrowseType(),
                                    browseFolderResponseModel
                                            .getBrowseFolderId());
                            browseFolderResponseModel = null;
                        } else {
                            browseFolderResponseModel.setCacheData(true);
                        }
                    }
                    break;
                case ShareDataBrowse:
                    // Shared data is requested once with false, and a cache path is still
                    // supplied.
                    browseFolderResponseModel = folderBrowseHandler
                            .getSharedBrowseFunction(browseFolderRequestModel,
                                    false, getSavePath(browseFolderRequestModel
                                    .toString()));

                    // Only a successful share browse goes on to record the share code.
                    if (browseFolderResponseModel != null
                            && browseFolderResponseModel.getStatus() == 0) {
                        Attribute attrobj;
                        String createtime;
                        attrobj = new Attribute();
                        // Milliseconds since the epoch divided by 1000 give whole seconds, so
                        // 12345678 ms becomes "12345". The same value is used for creation, access
                        // and write times.
                        createtime = String.valueOf((new Date().getTime()) / 1000);
                        attrobj.setCreationtime(createtime);
                        attrobj.setLastaccesstime(createtime);
                        attrobj.setLastwritetime(createtime);
                        attrobj.setxMachinename("android");

                        // The entry is created only when the response carries a share code to save
                        // and the share collection id is positive. It is named as the code, a
                        // colon, then the browsed folder name.
                        if (browseFolderResponseModel.getNeedToSaveShareCode() != null) {
                            ApiConfig nowApicfg = ASUSWebstorage
                                    .getApiCfg("0");
                            long systemFolderObjectId = GetSystemFolderModel
                                    .getShareCollectionId(context, apiConfig);
                            if (systemFolderObjectId > 0) {

                                FolderCreateHelper folderCreateHelper = new FolderCreateHelper(
                                        String.valueOf(systemFolderObjectId),
                                        browseFolderResponseModel
                                                .getNeedToSaveShareCode()
                                                + ":"
                                                + browseFolderResponseModel
                                                .getBrowseFolderName(),
                                        attrobj, false);

                                try {
                                    FolderCreateResponse folderCreateResponse;
                                    // 如果選過共享資料夾，就不用再存了，否則就要存起來
                                    folderCreateResponse = (FolderCreateResponse) folderCreateHelper
                                            .process(nowApicfg);

                                    // Status 0 and status 214 are both treated as the share being
                                    // stored.
                                    if (folderCreateResponse.getStatus() == 0
                                            || folderCreateResponse.getStatus() == 214) {
                                        saveSharedSuccess = true;
                                    }
                                } catch (APIException e) {
                                    // An API error with status 60 also counts as stored; any other
                                    // API error is logged and the browse result is still used.
                                    if (e.status == 60) {
                                        saveSharedSuccess = true;
                                    } else {
                                        AccessLogUtility.showErrorMessage(false,
                                                TAG, e.getMessage(), e);
                                    }
                                }
                            }
                        }
                    } else if (browseFolderResponseModel == null && !ASUSWebstorage.haveInternet()) {
                        // A null share response without connectivity reports a connection failure.
                        // With connectivity it falls through and maps to status 0.
                        status = -10;
                        return null;
                    }
                    break;
                case CollDataBrowse:
                    // Collaboration data is fetched with no second argument, and project space
                    // (below) with "projectspace". A null result from either gives status -10.
                    browseFolderResponseModel = folderBrowseHandler
                            .getCollaborationFunction(browseFolderRequestModel, null);
                    if (browseFolderResponseModel == null) {
                        status = -10;
                        return null;
                    }
                    break;
                case ProjectSpaceBrowse:
                    browseFolderResponseModel = folderBrowseHandler
                            .getCollaborationFunction(browseFolderRequestModel, "projectspace");
                    if (browseFolderResponseModel == null) {
                        status = -10;
                        return null;
                    }
                    break;
                case RecentChanges:
                    // Recent changes requests 20 items for page 1, first with false. A null result
                    // triggers one retry with true.
                    browseFolderResponseModel = folderBrowseHandler
                            .getRecentlyChangeFunction(browseFolderRequestModel,
                                    false, 20, 1,
                                    getSavePath(browseFolderRequestModel
                                            .toString()));

                    if (browseFolderResponseModel == null) {
                        browseFolderResponseModel = folderBrowseHandler
                                .getRecentlyChangeFunction(browseFolderRequestModel,
                                        true, 20, 1,
                                        getSavePath(browseFolderRequestModel
                                                .toString()));
                        if (browseFolderResponseModel == null) {
                            status = -10;
                            return null;
                        }
                    }
                    break;
            }

            if (browseFolderResponseModel != null) {
                AccessLogUtility.showDebugMessage(true, TAG,
                        "status = " + browseFolderResponseModel.getStatus(), null);
            }

            // Server status codes become negative task statuses: 2 or 252 become -2, while 218,
            // 245 and 219 map to their negatives. Anything else is 1 when entries exist, otherwise
            // 0. For example, a server status of 218 becomes -218, which onPostExecute reports as
            // NotExited.
            if (browseFolderResponseModel != null
                    && (browseFolderResponseModel.getStatus() == 2 || browseFolderResponseModel
                    .getStatus() == 252)) {
                status = -2;
            } else if (browseFolderResponseModel != null
                    && browseFolderResponseModel.getStatus() == 218) {
                status = -218;
            } else if (browseFolderResponseModel != null
                    && browseFolderResponseModel.getStatus() == 245) {
                status = -245;
            } else if (browseFolderResponseModel != null
                    && browseFolderResponseModel.getStatus() == 219) {
                status = -219;
            } else if (browseFolderResponseModel != null
                    && browseFolderResponseModel.getFsInfos() != null) {
                status = 1;
            } else {
                status = 0;
            }
        } catch (Exception e) {
            // Any exception in the background phase maps to status 0, the generic
            // server-unavailable path.
            status = 0;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        // A null progress or a first value of 0 opens the cancellable progress dialog when
        // usedDialog is set; any other value closes it.
        if (progress == null) {
            try {
                if (usedDialog) {
                    alertDialog = AlertDialogComponent
                            .showProgressDialog(
                                    context,
                                    R.layout.dialog_progress,
                                    this.context.getString(R.string.app_name),
                                    false, new DialogInterface.OnCancelListener() {

                                        public void onCancel(DialogInterface arg0) {
                                            // Cancelling the dialog cancels this task and may
                                            // close the hosting screen through backFunction.
                                            cancel(true);
                                            backFunction();
                                        }

                                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (progress[0] == 0) {
            try {
                if (usedDialog) {
                    alertDialog = AlertDialogComponent
                            .showProgressDialog(
                                    context,
                                    R.layout.dialog_progress,
                                    this.context.getString(R.string.app_name),
                                    false, new DialogInterface.OnCancelListener() {

                                        public void onCancel(DialogInterface arg0) {
                                            cancel(true);
                                            backFunction();
                                        }

                                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            closeDialog();
        }
    }

    /**
     * Finishes the activity only for page 1 of a Browse or offset 0 of a Search, so cancelling the
     * first load leaves the screen. A context that is not an Activity throws, and the exception is
     * caught and printed.
     */
    private void backFunction() {

        try {
            if (browseFolderRequestModel.getBrowseType() == BrowseType.Browse) {
                if (browseFolderRequestModel.getBrowsePage() == 1) {
                    ((Activity) context).finish();
				}
			}

			if (browseFolderRequestModel.getBrowseType() == BrowseType.Search) {
				if (browseFolderRequestModel.getSearchOffset() == 0) {
					((Activity) context).finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (status == 1) {
			// A null list or a first page starts from a new list, so later pages append to what
			// the caller passed in.
			if ((fsInfoList == null)
					|| (browseFolderResponseModel.getBrowsePage() == 1)) {
				fsInfoList = new ArrayList<FsInfo>();
			}

            if (browseFolderResponseModel == null) {
                onFailedBrowseFunction(null, folderBrowseHandler.errorMessage);
            } else {
                try {
                    // Later pages first drop a trailing search-more or browse-more entry, so the
                    // appended page follows the last real item.
                    if (browseFolderResponseModel.getBrowsePage() > 1) {
                        // 移除列表最後的「更多」項目，再接上下一頁
                        if (fsInfoList != null && fsInfoList.size() > 0 && fsInfoList.get(fsInfoList.size() - 1).entryType == EntryType.SearchMore) {
                            fsInfoList.remove(fsInfoList.size() - 1);
                        } else if (fsInfoList != null && fsInfoList.size() > 0 && fsInfoList.get(fsInfoList.size() - 1).entryType == EntryType.BrowseMore) {
                            fsInfoList.remove(fsInfoList.size() - 1);
                        }
                    }

					// Recent changes get date headers. The first item gets a header for its age
					// bucket, and each following item goes through compareDateAndProcessFsInfo
					// against its predecessor.
					if (browseFolderResponseModel.getBrowseType() == BrowseType.RecentChanges) {
						for (int i = 0; browseFolderResponseModel.getFsInfos() != null && i < browseFolderResponseModel.getFsInfos().size(); i++) {
							FsInfo nowFsInfo = browseFolderResponseModel.getFsInfos().get(i);
							if (i == 0) {
								// Creation times are epoch seconds, so they are multiplied by 1000
								// to build a Date.
								Date firstItemDate = new Date(Long.parseLong(nowFsInfo.attribute.getCreationtime()) * 1000);

								// Age in seconds against the end of today. For example, 200000 is
								// at least 172800 and below 604800, so a week header is added.
								long diff = (nowDate.getTime() - firstItemDate.getTime()) / 1000;
								if (diff < 1 * 24 * 60 * 60) {
									fsInfoList.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_today)));
									fsInfoList.add(nowFsInfo);
								} else if (diff < 2 * 24 * 60 * 60) {
									fsInfoList.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday)));
									fsInfoList.add(nowFsInfo);
								} else if (diff < 7 * 24 * 60 * 60) {
									fsInfoList.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_week)));
									fsInfoList.add(nowFsInfo);
								} else if (diff < 30 * 24 * 60 * 60) {
									fsInfoList.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_month)));
									fsInfoList.add(nowFsInfo);
								} else {
									// If the first item is 30 days old or more, all entries are
									// appended with no headers, and the loop stops.
									fsInfoList.addAll(browseFolderResponseModel.getFsInfos());
									break;
								}
							} else if (i > 0) {
								compareDateAndProcessFsInfo(fsInfoList, browseFolderResponseModel.getFsInfos().get(i - 1), nowFsInfo);
							}
						}
					} else {
						fsInfoList.addAll(browseFolderResponseModel.getFsInfos());
					}

                    // A more entry is appended while items remain. Page 2 of size 20 with 45 total
                    // gives 40 < 45, so it is added; page 3 gives 60, so it is not.
                    if (browseFolderResponseModel.isPageEnable()
                            && (browseFolderResponseModel.getBrowsePage()
                            * browseFolderResponseModel.getPageSize() < browseFolderResponseModel
                            .getPageItemTotalCount())) {
                        fsInfoList.add(new FsInfo(EntryType.BrowseMore,
                                context.getString(R.string.common_more)));
                    }
                    // The response now refers to the caller's merged list, which the success hook
                    // receives.
                    browseFolderResponseModel.setFsInfos(fsInfoList);

                    browseFolderResponseModel
                            .setStatus(BrowseStatus.Success.getInt());
                    onSuccessBrowseFunction(browseFolderResponseModel);
                } catch (Exception e) {
                    // A failure while merging (for example, an unparsable creation time on the
                    // first item) reports a general error with the handler's message.
                    browseFolderResponseModel.setFsInfos(fsInfoList);
                    browseFolderResponseModel.setPageItemTotalCount(0);
                    browseFolderResponseModel
                            .setStatus(BrowseStatus.GeneralErr.getInt());
                    // 頁面回傳失敗的結果並做相關的處理
                    onFailedBrowseFunction(browseFolderResponseModel,
                            folderBrowseHandler.errorMessage);
                }
            }
        } else if (status == 2) {
            onNullInput();
        } else if (status == -2) {
            onFailAuth();
        } else if (status == -10) {
            this.onConnectFail();
            Toast.makeText(this.context.getApplicationContext(),
                    R.string.error_msg_folder_open, Toast.LENGTH_LONG)
                    .show();
        } else if (status == -218) {
            // A missing folder is reported as NotExited with an empty message, so the default
            // handler shows no toast.
            browseFolderResponseModel.setFsInfos(fsInfoList);
            browseFolderResponseModel.setPageItemTotalCount(0);
            browseFolderResponseModel
                    .setStatus(BrowseStatus.NotExited.getInt());
            // 頁面回傳失敗的結果並做相關的處理
            onFailedBrowseFunction(browseFolderResponseModel, "");
        } else if (status == -219) {
            browseFolderResponseModel.setFsInfos(fsInfoList);
            browseFolderResponseModel.setPageItemTotalCount(0);
            browseFolderResponseModel
                    .setStatus(BrowseStatus.GeneralErr.getInt());
            // 頁面回傳失敗的結果並做相關的處理
            folderBrowseHandler.errorMessage = context.getString(R.string.invalid_share_msg);
			onFailedBrowseFunction(browseFolderResponseModel, "");
		} else if (status == -245) {
            // Status 245 is reported as SharingFail with the permission-denied message.
            AccessLogUtility.showErrorMessage(false, TAG,
                    "status = 245", null);
            browseFolderResponseModel
                    .setStatus(BrowseStatus.SharingFail.getInt());

            // 頁面回傳失敗的結果並做相關的處理
            folderBrowseHandler.errorMessage = this.context
                    .getString(R.string.access_file_permission_denied);
            onFailedBrowseFunction(browseFolderResponseModel,
                    folderBrowseHandler.errorMessage);
        } else {
            // The response may be null here, so the request model stands in as the result,
            // carrying the current list and a server-unavailable message.
            browseFolderResponseModel = browseFolderRequestModel;
            browseFolderResponseModel.setFsInfos(fsInfoList);
            browseFolderResponseModel.setPageItemTotalCount(0);
            browseFolderResponseModel
                    .setStatus(BrowseStatus.GeneralErr.getInt());
            // 頁面回傳失敗的結果並做相關的處理
            folderBrowseHandler.errorMessage = this.context
                    .getString(R.string.dialog_na_server);
            onFailedBrowseFunction(browseFolderResponseModel,
                    folderBrowseHandler.errorMessage);
        }
	}

	/**
	 * @param tag
	 *            the name of the cache file, without extension
	 * @return The absolute path of the folder browse cache file, or null for
	 *         the security app.
	 */
	private String getSavePath(String tag) {
		// The security app gets no cache path, so handler calls receive null instead of a file
		// location.
		if (ConfigUtility.isSecurityApp(context)) {// 要保護資料夾 沒存手機 留空
			return null;
		}

		// The cache file is named from the request model's toString plus ".xml", inside the
		// internal folderBrowseCache directory.
		File cachePath = new File(StorageUtility.getInternalFilesFile(context,
                "folderBrowseCache"), tag + ".xml");
		return cachePath.getAbsolutePath();
	}

	/**
	 * Adds a header before nowFsInfo when it falls in an older age bucket than preFsInfo.
	 * Boundaries are checked from 30 days down to one day, so at most one header is added. For
	 * example, a previous age of 5 days and a current age of 8 days adds the month header.
	 */
	private void compareDateAndProcessFsInfo(List<FsInfo> fsInfoList,
			FsInfo preFsInfo, FsInfo nowFsInfo) {
		try {
			Date preiousDate = new Date(
					Long.parseLong(preFsInfo.attribute.getCreationtime()) * 1000);
			// This local shadows the field, which is why the reference time is read as
			// this.nowDate.
			Date nowDate = new Date(
					Long.parseLong(nowFsInfo.attribute.getCreationtime()) * 1000);

			long preivousDiff = (this.nowDate.getTime() - preiousDate.getTime()) / 1000;
			long nowItemDiff = (this.nowDate.getTime() - nowDate.getTime()) / 1000;

			if ((preivousDiff < 30 * 24 * 60 * 60)
					&& (nowItemDiff >= 30 * 24 * 60 * 60)) { // 超過一個月以前
				fsInfoList.add(new FsInfo(EntryType.Separate, this.context
						.getString(R.string.home_recent_changes_month_ago)));
			} else if ((preivousDiff < 7 * 24 * 60 * 60)
					&& (nowItemDiff >= 7 * 24 * 60 * 60)) { // 一個月內
				fsInfoList.add(new FsInfo(EntryType.Separate, this.context
						.getString(R.string.home_recent_changes_month)));
			} else if ((preivousDiff < 2 * 24 * 60 * 60)
					&& (nowItemDiff >= 2 * 24 * 60 * 60)) { // 一週內
				fsInfoList.add(new FsInfo(EntryType.Separate, this.context
						.getString(R.string.home_recent_changes_week)));
			} else if ((preivousDiff < 1 * 24 * 60 * 60)
					&& (nowItemDiff >= 1 * 24 * 60 * 60)) { // 昨天
				fsInfoList.add(new FsInfo(EntryType.Separate, this.context
						.getString(R.string.home_recent_changes_yesterday)));
			}
			fsInfoList.add(nowFsInfo);
		} catch (Exception e) {
			// A parse failure skips the item itself, since the add comes after the parsing.
			e.printStackTrace();
		}
    }
}
