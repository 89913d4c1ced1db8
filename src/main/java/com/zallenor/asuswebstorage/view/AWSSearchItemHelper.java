/*
 * Process-wide singleton that runs one SearchTask at a time and forwards its callbacks to a
 * caller-supplied listener. Each searchItem call replaces the stored listener, cancels any
 * unfinished earlier task and starts a new one. isRunning turns true when a progress update
 * reports 0. It turns false on any other progress value, on success, on failure and on auth
 * failure.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Context;

import com.zallenor.asuswebstorage.ansytask.SearchTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;

import java.util.List;

public class AWSSearchItemHelper
{
	private static AWSSearchItemHelper instance = null;
	public boolean isRunning = false;
	private SearchReturnListener searchReturnListener = null;
	public static interface SearchReturnListener
	{
		public void onSuccess(BrowseFolderModel model);
		public void onFail(BrowseFolderModel model, String errorMessage);
		public void onFailAuth();
		public void onProgress(Integer... value);
	}
	
	public SearchTask searchTask;
	
	private AWSSearchItemHelper()
	{
		super();
	}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized AWSSearchItemHelper getInstance()
	{
		if (instance == null)
			instance = new AWSSearchItemHelper();
		return instance;
	}
	
	public void searchItem(Context pContext,BrowseFolderModel browseFolderModel, List<FsInfo> tempFs, SearchReturnListener searchReturnListener)
	{
		this.searchReturnListener = searchReturnListener;
		
		// The earlier task's callbacks read the shared listener field, which already points at the
		// new caller by this point.
		if(searchTask != null && !searchTask.isCancelled())
		{
			searchTask.cancel(true);
		}
		
		searchTask = new SearchTask(pContext,browseFolderModel,
				tempFs)
		{

			@Override
			protected void onProgressUpdate(Integer... values)
			{
				// Only the first progress value is examined; a call with no values would throw
				// ArrayIndexOutOfBoundsException.
				if(values[0] == 0)
					isRunning = true;
				else
					isRunning = false;
				
				AWSSearchItemHelper.this.searchReturnListener.onProgress(values);
			}

			@Override
			protected void onSuccessBrowseFunction(BrowseFolderModel result)
			{
				isRunning = false;
				AWSSearchItemHelper.this.searchReturnListener.onSuccess(result);
			}

			@Override
			protected void onFailedBrowseFunction(BrowseFolderModel result, String errorMessage)
			{
				isRunning = false;
				AWSSearchItemHelper.this.searchReturnListener.onFail(result, errorMessage);
			}

			@Override
			protected void onFailAuth()
			{
				isRunning = false;
				AWSSearchItemHelper.this.searchReturnListener.onFailAuth();
			}

		};
		
		// The task is started with a null parameter array.
		searchTask.execute(null, (Void[]) null);
	}
}
