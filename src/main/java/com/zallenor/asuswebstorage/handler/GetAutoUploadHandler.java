/*
 * Reads auto-upload folder rows for the configured user from a content provider and turns each row
 * into an AutoUploadWidgetData.
 */
package com.zallenor.asuswebstorage.handler;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zallenor.asuswebstorage.handler.entity.AutoUploadWidgetData;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class GetAutoUploadHandler {
	/**
	 * Columns are read by position, so these indexes must match the provider's column order; the
	 * folder id is column 0.
	 */
	private static int ROW_WIDGET_ID = 1;

	private static int ROW_DISPLAY = 2;

	private static int ROW_USER_ID = 3;

	private static int ROW_ISGROUP = 4;
	
	private static int ROW_STATUS = 5;

	private static int ROW_FOLDER_ID = 0;

	private Context context;

	private ApiConfig apicfg;

	public GetAutoUploadHandler(Context context, ApiConfig apicfg) {
		this.context = context;
		this.apicfg = apicfg;
	}

	public ArrayList<AutoUploadWidgetData> getWidgetAutoUploadFolder() {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.brireria.webstoragewidget.autouploadfolderprovider"), null, "user_id= ?", new String[] { apicfg.userid }, null);
		// Returns null, not an empty list, when the query gives no cursor or zero rows. The cursor
		// is closed on both paths.
		if (cursor != null && cursor.getCount() > 0) {
			ArrayList<AutoUploadWidgetData> listArray = new ArrayList<AutoUploadWidgetData>();
			while (cursor.moveToNext()) {
				AutoUploadWidgetData data = new AutoUploadWidgetData(cursor.getString(ROW_FOLDER_ID), cursor.getInt(ROW_WIDGET_ID), cursor.getString(ROW_DISPLAY), cursor.getInt(ROW_ISGROUP), cursor.getInt(ROW_STATUS));
				
				listArray.add(data);
			}
			cursor.close();
			return listArray;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}

	}
}
