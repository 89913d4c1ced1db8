/*
 * Runs a keyword search in the background, limited to the request's browse folder and paged by its
 * page size and search offset. Status becomes 1 when the search returns a result, and -1 on a null
 * result or any exception. Only the result's total is logged, and onPostExecute does nothing
 * beyond the base class.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FolderBrowseReturn;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class FullTextSearchTask extends BaseAsyncTask{
	public static final String TAG = FullTextSearchTask.class.getSimpleName();
	private BrowseToObject bto = null;
	private String keyword = null;
	
	public FullTextSearchTask(Context context, ApiConfig apicfg,BrowseToObject bto, String keyword) {
		this.context = context;
		this.apiConfig = apicfg;
		this.status = -9999;
		this.usedDialog = true;
		this.bto = bto;
		this.keyword = keyword;
	}
	

	@Override
	protected Void doInBackground(Void... params) {
		FolderBrowseHandler fbHandler = new FolderBrowseHandler(context, apiConfig);
		try {
			// The folder filter is a one-element list holding the current browse id.
			ArrayList<String> folderId = new ArrayList<String>();
			folderId.add(bto.getBrowseId());
			FolderBrowseReturn fbRtn = fbHandler.searchFileDir(true, keyword, null, null, folderId, 
					bto.getPageSize(), bto.getSearchOffset(), false, false);
			
			if(fbRtn != null){
				Log.e("FullTextSearch", "total: " + fbRtn.getFbTotal());
				status = 1;
			}else{
				status = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
	}

}
