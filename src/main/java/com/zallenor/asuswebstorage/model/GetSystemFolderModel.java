/*
 * Finds or creates special folders on the remote storage and caches their ids. getMySyncFolderId
 * keeps the sync folder id in ApiConfig and saves it through AwsConfigHelper. getShareCollectionId
 * builds the folder pair navigate/shareCollection through createSystemFolder and keeps the child
 * id in the account's AccSetting. createSystemFolder looks a name up under a parent id and falls
 * back to CreateFolderModel when no positive id comes back.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FindPropfindHelper;
import net.obmevia.aws.api.helper.GetMySyncFolderHelper;

public class GetSystemFolderModel {
    public static final String TAG = GetSystemFolderModel.class.getSimpleName();

    //#region constants
    public static final String TYPE_UNKNOWN = "system.unknown";
    /**
     * Type strings handed to FindPropfindHelper as ftype; getShareCollectionId passes TYPE_FOLDER.
     */
    public static final String TYPE_FOLDER = "system.folder";
    public static final String TYPE_FILE = "system.file";
    //#endregion

    //#region MySyncFolder
    //获得同步文件夹
    public static String getMySyncFolderId(Context context, ApiConfig config) {
        // A non-empty cached id is returned at once with no network call; only null or empty
        // starts the lookup.
        if (config.MySyncFolderId == null || config.MySyncFolderId.isEmpty()) {
            // Starts non-positive so that, if no lookup yields an id, the check below falls
            // through to creating the folder.
            long folderId = -999;
            GetMySyncFolderHelper mySyncFolderHelper = new GetMySyncFolderHelper();


            // Up to three tries. A null response or an id of 0 or less retries, while a positive
            // id or any exception ends the loop through the break below. A null id makes
            // Long.parseLong throw NumberFormatException, which also ends it.
            for (int i=0; i<3; i++) {
                try {
                    GetMySyncFolderResponse resp = (GetMySyncFolderResponse) mySyncFolderHelper.process(config);

                    if (resp != null && Long.parseLong(resp.getId()) > 0) {
                        folderId = Long.parseLong(resp.getId());
                        AccessLogUtility.showDebugMessage(true, TAG, "Find MySyncFolder ID:" + folderId, null);
                    } else {
                        continue;
                    }
                } catch (APIException exp) {
                    AccessLogUtility.showErrorMessage(false, TAG, exp.getMessage(), exp);
                } catch (NumberFormatException exp) {
                    AccessLogUtility.showErrorMessage(false, TAG, exp.getMessage(), exp);
                } catch (Exception e) {
                    AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
                }
                break;
            }

            if (folderId <= 0) {
                CreateFolderModel fm = new CreateFolderModel(context, config);
                // The creation result is used as is and can still be 0 or less, which the next
                // check handles.
                folderId = fm.create(-5, "MySyncFolder");
                AccessLogUtility.showDebugMessage(true, TAG, "Create MySyncFolder ID:" + folderId, null);
            }
            // Only a positive id is stored, so a later call looks it up again after a failure.
            if (folderId <= 0)
                return String.valueOf(folderId);
            config.MySyncFolderId = String.valueOf(folderId);
            // Saved right after the field is set, so the stored config carries the new
            // MySyncFolderId.
            AwsConfigHelper.saveConfig(context, config);
        }
        return config.MySyncFolderId;
    }
    //#endregion

    //#region CreateShareCollectionFolder
    //create system folder and sub folder shareCollection
    public static long getShareCollectionId(Context context, ApiConfig cfg) {
        // A missing per-user setting is created and saved first, so the rest of the method always
        // has one to read and update.
        AccSetting accSetting = AccSettingHelper.getSetting(context, cfg.userid);
        if (accSetting == null) {
            accSetting = new AccSetting(cfg.userid);
            AccSettingHelper.saveSetting(context, accSetting);
        }

        // Work happens only while the stored id is negative and the config validates; otherwise
        // the stored value is returned unchanged, and it may still be negative.
        if (accSetting.shareCollectionFolder < 0
                && LoginHandler.validateApiCfg(cfg) == LoginHandler.AAAStatus.OK) {
            AwsConfigHelper.saveConfig(context, cfg);

            //create system folder "navigate"
            final long systemRoot = -23;
            // Parent first: the child is only attempted when the parent got a positive id. A
            // failure at either step leaves shareCollectionFolder untouched, so a later call tries
            // again.
            long systemFolder = createSystemFolder(context, cfg, systemRoot, "navigate", TYPE_FOLDER);

            //create sub folder "shareCollection"
            if (systemFolder > 0) {
                long subFolder = createSystemFolder(context, cfg, systemFolder, "shareCollection", TYPE_FOLDER);

                if (subFolder > 0) {
                    accSetting.shareCollectionFolder = subFolder;
                    // The new id goes both to the in-memory setting held by ASUSWebstorage and to
                    // storage through the application context.
                    ASUSWebstorage.setAccSetting(accSetting);

                    AccSettingHelper.saveSetting(ASUSWebstorage.applicationContext, accSetting);
                }
            }
        }
        return accSetting.shareCollectionFolder;
    }
    //#endregion

    //#region create system folder
    public static long createSystemFolder(Context context, ApiConfig cfg, long fatfid, String fname, String ftype) {
        // Stays non-positive when no lookup returns an id, which routes to CreateFolderModel
        // below. A null config, userid or info relay returns it at once without any call.
        long folderId = -999;
        if (cfg == null || cfg.userid == null || cfg.getInfoRelay() == null)
            return folderId;

        FindPropfindHelper helper = new FindPropfindHelper(String.valueOf(fatfid), fname, ftype);
        for (int i=0; i<3; i++) {
            try {
                // Each pass repeats the same request; when several passes return an id, the last
                // one parsed wins.
                FindPropfindResponse resp = (FindPropfindResponse) helper.process(cfg);

                //status OK = 0
                if (resp == null || resp.getStatus() != 0)
                    continue;

                if (resp.getId() != null && resp.getId().trim().length() > 0) {
                    folderId = Long.parseLong(resp.getId());
                    AccessLogUtility.showDebugMessage(true, TAG, "Find Folder：" + fname + " Got ID：" + folderId, null);
                }
                // all three lookups are made; only an exception ends the loop early
                continue;
            } catch (NumberFormatException exp) {
                AccessLogUtility.showErrorMessage(false, TAG, exp.getMessage(), exp);
            } catch (APIException exp) {
                AccessLogUtility.showErrorMessage(false, TAG, exp.getMessage(), exp);
            } catch (Exception e) {
                AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
            }
            break;
        }

        if (folderId <= 0) {
            CreateFolderModel fm = new CreateFolderModel(context, cfg);
            // Creation takes only the parent id and the name, not ftype. Its result is returned to
            // the caller even if it is 0 or less.
            folderId = fm.create(fatfid, fname);
            AccessLogUtility.showDebugMessage(true, TAG, "Create Folder：" + fname + " Got ID：" + folderId, null);
        }

        return folderId;
    }
    //#endregion
}
