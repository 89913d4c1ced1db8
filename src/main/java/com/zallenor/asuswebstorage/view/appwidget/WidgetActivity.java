/*
 * Activity with no layout of its own, shared by widget configuration and widget taps, routing by
 * appWidgetId and by whether a login is needed. onCreate picks request code 903 for the configure
 * action and 904 otherwise. It then sends the user to login, opens the widget's saved folder, or
 * asks TargetFolderSelectActivity for a folder. onActivityResult stores the chosen folder id and
 * name under appWidgetId through WidgetListHelper and redraws the widget, directly for 903 or
 * through MainWidgetProvider.onUpdate for 904. The operation and appWidgetId fields carry state
 * from onCreate into onActivityResult.
 */
package com.zallenor.asuswebstorage.view.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.helper.WidgetListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import net.obmevia.aws.api.ApiConfig;

public class WidgetActivity extends AppCompatActivity {
    private static String log_TAG = WidgetActivity.class.getSimpleName();
    /**
     * -1 until onCreate sets it, and it becomes the request code for the folder picker.
     */
    private int operation = -1;
    /**
     * 0 means no widget id was supplied, and every widget-specific branch tests for it.
     */
    private int appWidgetId = 0;
    private ApiConfig apiConfig;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result ends the activity, so during configuration the host receives
        // no RESULT_OK and does not place the widget.
        if (resultCode == RESULT_CANCELED || data == null) {
            finish();
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) return;
        if (resultCode == RESULT_OK) {
            String currentTargetFolder = extras.getString("currentTargetFolder");
            String currentTargetFolderDisplay = extras.getString("currentTargetFolderDisplay");
            AccessLogUtility.showDebugMessage(true, log_TAG, "Result OK. folderId = " + currentTargetFolder + ", folderName = " + currentTargetFolderDisplay, null);
            // 903: widget configuration, 904: folder change from an existing widget
            if (requestCode == 903) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetActivity.this);
                RemoteViews remoteView = new RemoteViews(WidgetActivity.this.getPackageName(), R.layout.widget_main_layout);

                //AppWidget click
                Intent clickIntent = new Intent(WidgetActivity.this, WidgetActivity.class);
                clickIntent.putExtra("appWidgetId", appWidgetId);
                clickIntent.putExtra("widget_click", true);
                clickIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Using appWidgetId as the request code, together with FLAG_UPDATE_CURRENT, gives
                // each widget its own PendingIntent and replaces the extras of an earlier one for
                // the same id.
                remoteView.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(WidgetActivity.this, appWidgetId, clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
                remoteView.setTextViewText(R.id.widget_text, currentTargetFolderDisplay);
                appWidgetManager.updateAppWidget(appWidgetId, remoteView);

                // Stores the chosen folder under this widget id, and onCreate reads it back
                // through getTargetFolder on a later tap.
                WidgetListHelper.saveTargetFolder(WidgetActivity.this, appWidgetId, currentTargetFolder, currentTargetFolderDisplay);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("appWidgetId", appWidgetId);
                // Returning RESULT_OK with the id tells the widget host that configuration
                // succeeded.
                setResult(RESULT_OK, resultIntent);

            } else if (requestCode == 904) {
                // Clears the value that the login branch of onCreate parked here.
                ASUSWebstorage.cameraUploadMinute = -1;
                WidgetListHelper.saveTargetFolder(WidgetActivity.this, appWidgetId, currentTargetFolder, currentTargetFolderDisplay);
                ComponentName cp = new ComponentName(getApplication(), MainWidgetProvider.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cp);
                MainWidgetProvider client = new MainWidgetProvider();
                // Calls the provider's onUpdate directly, redrawing every widget of that provider
                // from this activity's context.
                client.onUpdate(WidgetActivity.this, AppWidgetManager.getInstance(this), appWidgetIds);
            }
            finish();
        }
        // Reached for OK results and for any code other than OK or CANCELED, but only the OK path
        // has finished the activity.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiConfig = ASUSWebstorage.getApiCfg("0");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            operation = extras.getInt("operation", -1);
            appWidgetId = extras.getInt("appWidgetId", 0);
            if (appWidgetId != 0) {
                // The key "appWidgetId" is the framework's EXTRA_APPWIDGET_ID value. For example,
                // the host's configure intent for id 12 yields 903, and a later tap on that
                // widget, which carries no action, yields 904.
                operation = getIntent().getAction() != null && getIntent().getAction().equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE) ? 903
                        : 904;
            }
        }
        FsInfo appWidgetFile = WidgetListHelper.getTargetFolder(WidgetActivity.this, appWidgetId);

        if (ASUSWebstorage.isNeed2ReGetApiconfig(apiConfig)) {
            //APP not login
            if (appWidgetId != 0) {
                // The widget id is parked in the static cameraUploadMinute field, and the 904
                // branch resets it to -1.
                ASUSWebstorage.cameraUploadMinute = appWidgetId;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetActivity.this);
                RemoteViews remoteView = new RemoteViews(WidgetActivity.this.getPackageName(), R.layout.widget_main_layout);

                //AppWidget click
                Intent clickIntent = new Intent(WidgetActivity.this, WidgetActivity.class);
                clickIntent.putExtra("appWidgetId", appWidgetId);
                clickIntent.putExtra("widget_click", true);
                remoteView.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(WidgetActivity.this, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                appWidgetManager.updateAppWidget(appWidgetId, remoteView);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("appWidgetId", appWidgetId);
                // The widget is accepted with only a tap binding and no folder text, and the login
                // page follows.
                setResult(RESULT_OK, resultIntent);
            }

            GoPageUtil.goLoginPage(this);
        } else if (appWidgetId != 0 && appWidgetFile != null) {
            //AppWidget click
            Intent intentNext = new Intent(WidgetActivity.this, BaseDrawerActivity.class);
            intentNext.putExtra("appWidgetId", appWidgetId);
            intentNext.putExtra("widget_click", true);
            intentNext.putExtra("target_folder_id", appWidgetFile.id);
            intentNext.putExtra("target_folder_display", appWidgetFile.display);
            // extras is non-null here because appWidgetId can only be nonzero when extras were
            // read.
            intentNext.putExtras(extras);
            startActivity(intentNext);
            finish();
        } else {
            Intent intentNext = new Intent(WidgetActivity.this, TargetFolderSelectActivity.class);
            intentNext.putExtra("operation", operation);
            intentNext.putExtra("appWidgetId", appWidgetId);
            // The request code doubles as the operation, so onActivityResult can tell
            // configuration (903) from a folder change (904).
            startActivityForResult(intentNext, operation);
        }

    }

}
