/*
 * Builds a home-screen widget of five shortcut buttons and re-attaches their click actions each
 * time the system asks for an update. onUpdate inflates one RemoteViews per widget id. It binds
 * the logo to SplashActivity, binds the note, picture, video and audio buttons to
 * QuickCaptureActivity with a distinct quickCapture value each, and then pushes the views through
 * AppWidgetManager. The other three lifecycle callbacks only write a debug log line, so no
 * per-widget state is kept or cleaned up here.
 */
package com.zallenor.asuswebstorage.view.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.capture.QuickCaptureActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;

/**
 * Holds no state beyond the log tag, because every button binding is rebuilt from scratch inside
 * onUpdate.
 */
public class MemoWidgetProvider extends AppWidgetProvider {
    private static final String log_TAG = MemoWidgetProvider.class.getSimpleName();

    public MemoWidgetProvider() {
    }

    /*
     * Called when widget deleted
     * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Nothing is stored per widget id, so deletion only logs.
        AccessLogUtility.showDebugMessage(true, log_TAG, "widget onDeleted", null);
    }

    /*
     * Called when last widget disabled
     * @see android.appwidget.AppWidgetProvider#onDisabled(android.content.Context)
     */
    @Override
    public void onDisabled(Context context) {
        AccessLogUtility.showDebugMessage(true, log_TAG, "widget onDisabled", null);

    }

    /*
     * Called when first widget enabled
     * @see android.appwidget.AppWidgetProvider#onEnabled(android.content.Context)
     */
    @Override
    public void onEnabled(Context context) {
        AccessLogUtility.showDebugMessage(true, log_TAG, "widget onEnabled", null);
    }


    /*
     * Called when widget added or widget update received
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AccessLogUtility.showDebugMessage(true, log_TAG, "widget onUpdate", null);
        RemoteViews updateViews;
        for (int widgetId : appWidgetIds) {
            // A fresh RemoteViews is built for each id, so each widget receives the full set of
            // five click bindings rather than a partial update.
            updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_memowidget);

            // Request codes match the capture type passed to QuickCaptureActivity
            //AppWidget logo
            Intent intentLogo = new Intent(context, SplashActivity.class);
            intentLogo.setAction(null);
            // The same value 35 is used both as the startIntent extra and as the PendingIntent
            // request code below.
            intentLogo.putExtra("startIntent", 35);
            intentLogo.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Android treats PendingIntents that differ only in their extras as the same one, so
            // the distinct request codes 35, 3, 0, 1 and 2 keep the five buttons from sharing a
            // single launch intent.
            updateViews.setOnClickPendingIntent(R.id.logo, PendingIntent.getActivity(context, 35, intentLogo, 0));
            //AppWidget note
            Intent intentNote = new Intent(context, QuickCaptureActivity.class);
            intentNote.putExtra("quickCapture", 3);
            intentNote.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // NEW_TASK together with CLEAR_TASK starts the capture screen in a task emptied of
            // whatever activities it held before.
            intentNote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            updateViews.setOnClickPendingIntent(R.id.widget_note, PendingIntent.getActivity(context, 3, intentNote, 0));
            //AppWidget picture
            Intent intentPicture = new Intent(context, QuickCaptureActivity.class);
            intentPicture.putExtra("quickCapture", 0);
            intentPicture.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intentPicture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            updateViews.setOnClickPendingIntent(R.id.widget_picture, PendingIntent.getActivity(context, 0, intentPicture, 0));
            //AppWidget video
            Intent intentVideo = new Intent(context, QuickCaptureActivity.class);
            intentVideo.putExtra("quickCapture", 1);
            intentVideo.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intentVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            updateViews.setOnClickPendingIntent(R.id.widget_video, PendingIntent.getActivity(context, 1, intentVideo, 0));
            //AppWidget audio
            Intent intentAudio = new Intent(context, QuickCaptureActivity.class);
            intentAudio.putExtra("quickCapture", 2);
            intentAudio.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intentAudio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            updateViews.setOnClickPendingIntent(R.id.widget_audio, PendingIntent.getActivity(context, 2, intentAudio, 0));

            // The bindings take effect for this id only after this call hands the views to the
            // host.
            appWidgetManager.updateAppWidget(widgetId, updateViews);
        }
    }

}
