/*
 * Reads the auto-upload widget folders saved for the current user from another app's content
 * provider and turns each row into an AutoUploadWidgetData.
 */
package net.obmevia.aws.handler;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.AutoUploadWidgetData;

public class GetAutoUploadHandler {
	private static int ROW_FOLDER_ID = 0;
	private static int ROW_WIDGET_ID = 1;
	private static int ROW_DISPLAY = 2;
	private static int ROW_USER_ID = 3;
	private static int ROW_ISGROUP = 4;
	private static int ROW_STATUS = 5;
	private Context context;
	private ApiConfig apicfg;
	
	public GetAutoUploadHandler(Context context, ApiConfig apicfg){
		this.context = context;
		this.apicfg = apicfg;
	}

	public ArrayList<AutoUploadWidgetData> getWidgetAutoUploadFolder(){
		ArrayList<AutoUploadWidgetData> list = null;
		Cursor c = this.context.getContentResolver().query(Uri.parse("content://com.brireria.webstoragewidget.autouploadfolderprovider"), null, "user_id= ?", new String[]{apicfg.userid}, null);
		// Returns null rather than an empty list when the query yields no cursor or no rows.
		if(c != null && c.getCount() > 0){
			ArrayList<AutoUploadWidgetData> datas = new ArrayList<AutoUploadWidgetData>();
			while(c.moveToNext()){
				// Columns are read by fixed position, so the provider's column order must match
				// the ROW_ constants; the user-id column is skipped.
				AutoUploadWidgetData data = new AutoUploadWidgetData(c.getString(ROW_FOLDER_ID), c.getInt(ROW_WIDGET_ID), c.getString(ROW_DISPLAY), c.getInt(ROW_ISGROUP), c.getInt(ROW_STATUS));
				datas.add(data);
			}
			c.close();
			list = datas;
		}
		return list;
	}
}
