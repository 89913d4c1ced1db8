/*
 * Finds or creates fixed remote folders for the current account, and sends the user to the right
 * screen after login. getmysyncfolder, getDefaultSharefolder and getShareCollectionFolder all go
 * through createfolder. createfolder first looks a name up under a parent ID and creates the
 * folder only when nothing is found, so repeat calls reuse the same remote folder. Those three
 * helpers read the config with ASUSWebstorage.getApiCfg("0") and validate it with LoginHandler
 * before any remote call. They keep the resulting IDs in the account config or in AccSetting.
 * goNextPage chooses between the camera-upload guide and goPage, and goPage starts the background
 * task for the main screen.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.zallenor.asuswebstorage.ansytask.GoMyCollectionTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.model.CreateFolderModel;
import com.zallenor.asuswebstorage.model.FindPropfindModel;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetShareCodeHelper;

public class AWSUtil {





    /**
     * @param folderId 遠端Id
     * @param name     檔名
     * @return long
     * @description 建立遠端新目錄
     */
    public static long createfolder(Context ctx, String userid, String deviceid, long folderId, String name, String note) {
        // -99999999 comes back unchanged when no usable config is found. Every caller here treats
        // a result of 0 or less as failure.
        long result = -99999999;
        // The config is loaded by user and device ID. It must have a userid and relay info before
        // any remote call is made.
        ApiConfig apicfg = AwsConfigHelper.getConfig(userid, deviceid);
        if (apicfg != null && apicfg.userid != null && apicfg.getInfoRelay() != null) {
            FindPropfindModel finddata = new FindPropfindModel(ctx, apicfg);
            // Searches under folderId for an entry with this name and type "system.folder", so an
            // existing folder is reused and not duplicated.
            String RemoteID = finddata.propfind(String.valueOf(folderId), name, "system.folder");
            if (RemoteID != null && RemoteID.trim().length() > 0) {
                // A non-blank ID must be numeric, or Long.parseLong throws NumberFormatException.
                result = Long.parseLong(RemoteID);
            } else {
                CreateFolderModel remotedata = new CreateFolderModel(ctx, apicfg);
                // Reached only when the lookup found nothing. The value that create returns is
                // passed through as is.
                result = remotedata.create(folderId, name, note);
            }


        }
        return result;
    }

    public static String getmysyncfolder(Context ctx) {
        String mysyncfolder = null;

        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        LoginHandler.AAAStatus aaaStatus = LoginHandler.validateApiCfg(apicfg);

        // When validation fails, nothing is saved or created and the method returns null.
        if (aaaStatus == LoginHandler.AAAStatus.OK) {
            AwsConfigHelper.saveConfig(ctx, apicfg);

            if (apicfg.MySyncFolderId == null || apicfg.MySyncFolderId.length() == 0) {
                // Runs only while no MySyncFolder ID is cached, and uses parent -5. The ID is
                // cached and saved only when it is positive. After a failure the method returns
                // the same null or empty value, and the next call tries again.
                long folderid = createfolder(ctx, apicfg.userid, apicfg.deviceId, -5, "MySyncFolder", "");
                if (folderid > 0) {

                    apicfg.MySyncFolderId = String.valueOf(folderid);
                    AwsConfigHelper.saveConfig(ctx, apicfg);
                }
            }

            mysyncfolder = apicfg.MySyncFolderId;
        }

        return mysyncfolder;


    }


    public static String getDefaultSharefolder(Context ctx) {
        String result = null;

        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        LoginHandler.AAAStatus aaaStatus = LoginHandler.validateApiCfg(apicfg);

        if (aaaStatus == LoginHandler.AAAStatus.OK) {
            AwsConfigHelper.saveConfig(ctx, apicfg);

            // getmysyncfolder validates the same config again and may create MySyncFolder first.
            // The share folder is then made under it, named by the string resource
            // navigate_share_mailtitle.
            String mysyncfolder = getmysyncfolder(ctx);
            if (mysyncfolder != null && mysyncfolder.length() > 0) {
                long folderid = createfolder(ctx, apicfg.userid, apicfg.deviceId, Long.valueOf(mysyncfolder), ctx.getString(R.string.navigate_share_mailtitle), "");
                if (folderid > 0) {


                    result = String.valueOf(folderid);

                    // Asks for a share code for the new folder. The response status is read but
                    // not acted on, and an APIException is caught, so the folder ID is returned
                    // whatever the outcome.
                    GetShareCodeHelper ghelper = new GetShareCodeHelper("0", result, true);
                    try {
                        GetShareCodeResponse resp = (GetShareCodeResponse) ghelper.process(ASUSWebstorage.getApiCfg("0"));
                        if (resp != null) {
                            resp.getStatus();
                        }
                    } catch (APIException e) {

                    }


                }
            }
        }

        return result;


    }


    static public long getShareCollectionFolder(Context ctx) {

        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        // apicfg must not be null, because its userid is read before any validation. A missing
        // setting is created for this userid and saved right away.
        AccSetting setting = AccSettingHelper.getSetting(ASUSWebstorage.applicationContext, apicfg.userid);
        if (setting == null) {
            setting = new AccSetting(apicfg.userid);
            AccSettingHelper.saveSetting(ASUSWebstorage.applicationContext, setting);
        }

        // A negative stored ID counts as "not created yet". Only then is the config validated and
        // the two-level path built.
        if (setting.shareCollectionFolder < 0) {
            LoginHandler.AAAStatus aaaStatus = LoginHandler.validateApiCfg(apicfg);
            if (aaaStatus == LoginHandler.AAAStatus.OK) {
                AwsConfigHelper.saveConfig(ctx, apicfg);

                // Builds navigate under parent -23, then shareCollection inside it. If either step
                // returns 0 or less, nothing is stored, so a later call tries again.
                long navigateFolder = createfolder(ctx, apicfg.userid, apicfg.deviceId, -23, "navigate", "");
                if (navigateFolder > 0) {
                    long shareCollectionFolder = createfolder(ctx, apicfg.userid, apicfg.deviceId, navigateFolder, "shareCollection", "");
                    if (shareCollectionFolder > 0) {
                        setting.shareCollectionFolder = shareCollectionFolder;
                        // The new ID is set in the app-wide setting and also saved to storage.
                        ASUSWebstorage.setAccSetting(setting);
                        AccSettingHelper.saveSetting(ASUSWebstorage.applicationContext, setting);
                    }
                }
            }
        }

        // This can still be negative when validation or folder creation failed.
        return setting.shareCollectionFolder;
    }


    /**
     * <pre>
     * 登入後依帳號狀態跳轉頁面
     *      登入逾期 > 重新登入或 Splash 頁。
     *      其他 > 相機備份引導頁或主畫面。
     * </pre>
     *
     * @param ctx Activity
     */
    public static void goNextPage(final Context ctx) {

        // apicfg is used at once, so getApiCfg("0") must not return null. A missing setting is
        // replaced by a new one here, but it is not saved.
        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        AccSetting setting = AccSettingHelper.getSetting(ctx, apicfg.userid);
        if (setting == null) {
            setting = new AccSetting(apicfg.userid);
        }
        // An expired session stops here. With use_open_id set, a dialog offers logout followed by
        // login; otherwise the splash page opens.
        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
            if (ctx.getResources().getBoolean(R.bool.use_open_id)) {
                final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(ctx);
                materialDialogComponent.showMessage(ctx.getString(R.string.dialog_warning), ctx.getString(R.string.Your_login_session_has_expired), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialogComponent.dismiss();
                        ASUSWebstorage.logoutAndThenLogin(ctx);
                    }
                }, null);
                materialDialogComponent.show();
            } else {
                GoPageUtil.goSplashPage(ctx);
            }

        } else {

            // 登入後，檢查該帳號是否有儲存相機備份開關維持登入進入主畫面
            AwsAccount account2 = ServiceInstance.getInstance().nowUseAccount;
            // With no current account, the guide flag defaults to true.
            boolean showCameraUploadGuide = (account2 != null) ? account2.isShowCameraUploadGuide() : true;
            SharedPreferences prefs = ctx.getSharedPreferences("aws", Context.MODE_PRIVATE);

            // Three cases. If the flag is false and photo or video auto-upload is 0, the guide
            // opens. If the flag is true and the one-time pref is unset, the version check
            // decides. In every other case goPage runs.
            if (!showCameraUploadGuide && (setting.autoUploadPhoto == 0 || setting.autoUploadVideo == 0)) {
                // 導向引導頁
                GoPageUtil.goCameraUploadGuide(ctx);
            } else {
                // 登入後，檢查僅第一次顯示新功能提醒
                if (showCameraUploadGuide && !prefs.getBoolean("update_camera_upload_page", false)) {
                    try {
                        PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

                        // 標記為已輪詢過
                        prefs.edit().putBoolean("update_camera_upload_page", true).commit();

                        // 比對低於版本才啟動引導頁
                        if (!checkVersionFunction(pi.versionName)) {
                            GoPageUtil.goCameraUploadGuide(ctx);
                        } else {
                            goPage(ctx, apicfg);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Thrown before the flag is written, so the version check runs again on
                        // the next login. The main screen opens for now.
                        e.printStackTrace();

                        // 若無符合條件 直接登入主畫面
                        goPage(ctx, apicfg);
                    }
                } else {
                    // 其他狀況 直接登入主畫面
                    goPage(ctx, apicfg);
                }
            }
        }
    }

    /**
     * Repeats the session test from goNextPage, using AlertDialogComponent in place of the
     * material dialog, then starts the main-screen task.
     */
    private static void goPage(final Context ctx, ApiConfig apicfg) {
        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
            if (ctx.getResources().getBoolean(R.bool.use_open_id)) {
                AlertDialogComponent.showMessage(ctx, ctx.getString(R.string.dialog_warning), ctx.getString(R.string.Your_login_session_has_expired), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ASUSWebstorage.logoutAndThenLogin(ctx);
                    }
                });
            } else {
                GoPageUtil.goSplashPage(ctx);
            }

        } else {
            if (ServiceInstance.getInstance().isHomeCloud) {
                // Home-cloud accounts open through GoMyCollectionTask and all others through
                // GoMySyncTask. Both tasks get the same three flags.
                new GoMyCollectionTask(ctx, apicfg, true, true, false).execute(null, (Void[]) null);
            } else {
                new GoMySyncTask(ctx, apicfg, true, true, false).execute(new Void[]{null});
            }
        }
    }

    // 比對版本號
    private static boolean checkVersionFunction(String version) {
        // An empty versionName returns false, which shows the guide. Every dot-separated part must
        // parse as an int, or NumberFormatException is thrown.
        if (TextUtils.equals(version, "")) {
            return false;
        }

        boolean compatible = false;

        String[] versionPhones = version.split("\\.");
        String[] versionFlags = "3.3.3".split("\\.");

        // Equal length: the first part that differs decides. For example, 3.4.0 against 3.3.3
        // stops at index 1 with true. A full match such as 3.3.3 leaves false.
        if (versionPhones.length == versionFlags.length) {
            // 位數及長度相等的話，直接使用迴圈，一格一格比對
            for (int i = 0; i < versionPhones.length; i++) {
                if (Integer.parseInt(versionPhones[i]) > Integer.parseInt(versionFlags[i])) {
                    compatible = true;
                    break;
                } else if (Integer.parseInt(versionPhones[i]) < Integer.parseInt(versionFlags[i])) {
                    compatible = false;
                    break;
                } else {
                    int number1 = Integer.parseInt(versionPhones[i]), number2 = Integer.parseInt(versionFlags[i]);
                }
            }
        } else if (versionPhones.length > versionFlags.length) {// 第一組字串長度較長
            boolean isLongEnough = false;              // 判斷 前緣是否有足夠的長度

            for (int i = 0; i < versionFlags.length; i++) {
                if (Integer.parseInt(versionPhones[i]) > Integer.parseInt(versionFlags[i])) {
                    compatible = true;
                    break;
                } else if (Integer.parseInt(versionPhones[i]) < Integer.parseInt(versionFlags[i])) {
                    compatible = false;
                    break;
                } else {
                    if (Integer.parseInt(versionPhones[i]) == Integer.parseInt(versionFlags[i])) {
                        if (versionFlags.length != 1) {
                            if (i == versionFlags.length - 1) {
                                // 持續比較後面長度
                                for (; i < versionPhones.length; i++) {
                                    if (Integer.parseInt(versionPhones[i]) != 0) {
                                        isLongEnough = true;
                                        break;
                                    } else {
                                        if (i == versionPhones.length - 1) {
                                            isLongEnough = false;
                                        }
                                    }
                                }
                                if (isLongEnough) { // 比較出來的長度沒問題
                                    compatible = true;
                                    break;
                                } else {            // 前緣的長度已經足夠&之後的陣列內容都沒有數字
                                    compatible = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // 第一組字串長度較短
            for (int i = 0; i < versionPhones.length; i++) {
                if (Integer.parseInt(versionPhones[i]) > Integer.parseInt(versionFlags[i])) {
                    compatible = true;
                    break;
                } else if (Integer.parseInt(versionPhones[i]) < Integer.parseInt(versionFlags[i])) {
                    compatible = false;
                    break;
                } else {
                    if ((Integer.parseInt(versionPhones[i]) == Integer.parseInt(versionFlags[i])) && versionPhones.length != 1) {
                        if (i == versionPhones.length - 1) {
                            compatible = false;
                            break;
                        }
                    }
                }
            }
        }

        return compatible;
    }

}
