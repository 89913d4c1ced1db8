/*
 * Keeps each folder widget's view in step with its folder. onUpdate rebuilds the whole RemoteViews
 * for every id, with a click that starts WidgetActivity for that id and the folder name
 * WidgetListHelper returns. onDeleted drops the records of removed widgets.
 */
package com.zallenor.asuswebstorage.view.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.helper.WidgetListHelper;

/**
 * Folder widget: shows the name of the cloud folder chosen for it (WidgetActivity configures it)
 * and opens that folder through WidgetActivity when clicked.
 */
public class MainWidgetProvider extends AppWidgetProvider {

    /**
     * Redraws each widget with its saved folder name (the widget name while none is saved) and
     * binds its click to WidgetActivity with its own id.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_main_layout);
            Intent clickIntent = new Intent(context, WidgetActivity.class);
            // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, so WidgetActivity
            // can read it with that constant.
            clickIntent.putExtra("appWidgetId", widgetId);
            clickIntent.putExtra("widget_click", true);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // CLEAR_TASK together with NEW_TASK clears the task the activity starts in, so
            // WidgetActivity opens on its own.
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The widget id is the request code because Intent equality ignores extras. With one
            // code for all widgets, FLAG_UPDATE_CURRENT would make every widget share one
            // PendingIntent carrying the last id.
            remoteView.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, widgetId, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            FsInfo folder = WidgetListHelper.getTargetFolder(context, widgetId);
            remoteView.setTextViewText(R.id.widget_text,
                    folder != null ? folder.display : context.getString(R.string.widget_name));
            appWidgetManager.updateAppWidget(widgetId, remoteView);
        }
    }

    /** A removed widget forgets its folder. */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            WidgetListHelper.deleteWidget(context, widgetId);
        }
    }
}
