/*
 * Builds the home screen widget's layout for every widget instance on each update and attaches a
 * tap action to each of five views. The logo opens SplashActivity. The note, audio, picture and
 * video buttons each open QuickCaptureActivity, with a different quickCapture extra for each
 * button. The deleted, enabled and disabled callbacks only log when debug is on. The provider
 * keeps no state of its own between callbacks.
 */
package net.obmevia.aws.view.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.view.capture.QuickCaptureActivity;
import net.obmevia.aws.view.common.SplashActivity;

public class MemoWidgetProvider extends AppWidgetProvider {
	private static final String TAG = "MemoWidgetProvider";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "onUpdate");
		}
		// Every id gets a freshly built RemoteViews with identical click wiring, so all placed
		// instances of the widget behave the same.
		int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.memowidget_provider);

			Intent awsintent = new Intent(context, SplashActivity.class);
			awsintent.setAction(null);
			awsintent.putExtra("startIntent", 35);
			awsintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Matching PendingIntents ignores extras, so each target is given its own request
			// code. This one uses 35 and the capture buttons use 0 to 3. With flags 0, an existing
			// PendingIntent that has the same request code and intent is reused along with its
			// original extras.
			PendingIntent awsIntent = PendingIntent.getActivity(context,
					35, awsintent, 0);
			views.setOnClickPendingIntent(R.id.logo, awsIntent);

			Intent noteintent = new Intent(context, QuickCaptureActivity.class);
			noteintent.putExtra("quickCapture", 3);

			noteintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// CLEAR_TASK only takes effect together with NEW_TASK, so QuickCaptureActivity starts
			// in a fresh task on every tap.
			noteintent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The request code equals the quickCapture value (note 3, audio 2, picture 0, video
			// 1), which keeps the four PendingIntents distinct.
			PendingIntent noteIntent = PendingIntent.getActivity(context, 3,
					noteintent, 0);
			views.setOnClickPendingIntent(R.id.widget_note, noteIntent);

			Intent audiointent = new Intent(context,
					QuickCaptureActivity.class);
			audiointent.putExtra("quickCapture", 2);

			audiointent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			audiointent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent audioIntent = PendingIntent.getActivity(context, 2,
					audiointent, 0);
			views.setOnClickPendingIntent(R.id.widget_audio, audioIntent);

			Intent pictureintent = new Intent(context,
					QuickCaptureActivity.class);
			pictureintent.putExtra("quickCapture", 0);

			pictureintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			pictureintent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pictureIntent = PendingIntent.getActivity(context, 0,
					pictureintent, 0);
			views.setOnClickPendingIntent(R.id.widget_picture, pictureIntent);

			Intent videointent = new Intent(context, QuickCaptureActivity.class);
			videointent.putExtra("quickCapture", 1);

			videointent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			videointent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent videoIntent = PendingIntent.getActivity(context, 1,
					videointent, 0);
			views.setOnClickPendingIntent(R.id.widget_video, videoIntent);

			// Tell the AppWidgetManager to perform an update on the current
			// app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

	}
	/**
	 * Only logs in debug builds; the provider holds no per-widget data that would need removing.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "onDeleted");
		}
		final int N = appWidgetIds.length;
	}

	@Override
	public void onEnabled(Context context) {
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "onEnabled");
		}
		context.getPackageManager();
	}

	@Override
	public void onDisabled(Context context) {
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "onDisabled");
		}
		context.getPackageManager();
	}

}
