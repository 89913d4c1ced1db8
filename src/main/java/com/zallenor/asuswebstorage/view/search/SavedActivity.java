/*
 * Lists the user's saved searches and lets the user start a new search. refreshData is called from
 * onResume, pull-to-refresh and two button handlers. It fetches saved searches with a SearchTask
 * and passes the model to successBrowseDisplay or failBrowseDisplay, which swap the adapter held
 * in ba. Tapping an item opens ResultActivity with that search, and a long press offers a menu
 * whose first entry deletes it. The Go key builds a search string from the text box, type boxes
 * and mode radio group, and the inner searchTask checks the login before opening ResultActivity.
 */
package com.zallenor.asuswebstorage.view.search;

import android.app.Activity;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.ansytask.FileRemoveTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.SearchTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class SavedActivity extends AWSBaseSherlockActivity implements TextView.OnEditorActionListener { 
	
	private static final String TAG = "ResultActivity";
	private TextView tv;
	private CheckBox cb_doc, cb_pic, cb_mov, cb_mus;
	private ListView listView;
	
	private PopupWindow advanceSearchWindow;
	private View advanceSearchContentView;
	private RadioGroup rg;
	/**
	 * Request model built by the most recent refreshData call.
	 */
	private BrowseFolderModel browseRequest; 
	/**
	 * Model from the last successful load; its FsInfo list backs the adapter.
	 */
	private BrowseFolderModel browseResult;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	private FolderBrowseHandler fbHandler = null;
	/**
	 * Static, so every instance shares it; onCreate points it at the newest activity, and the
	 * listeners and tasks below use it as their Context.
	 */
	static Context ctx;
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx = this;
		setContentView(R.layout.activity_search);
		
		// Hides the all-shares button when enableCreatePublicShare is 0; the null check covers
		// layouts without that button.
		if(apicfg.enableCreatePublicShare==0){
			if(findViewById(R.id.allSharesBt)!=null)
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);
		}
		
		// Reloads the account "0" configuration and goes to the splash page when it is missing,
		// has a blank user id or has no token.
		apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg==null||apicfg.userid==null||apicfg.userid.trim().length()==0||apicfg.getToken()==null) {
			GoPageUtil.goSplashPage(SavedActivity.this);
		}
		cb_doc = (CheckBox) findViewById(R.id.cb_doc);
		cb_mov = (CheckBox) findViewById(R.id.cb_mov);
		cb_mus = (CheckBox) findViewById(R.id.cb_mus);
		cb_pic = (CheckBox) findViewById(R.id.cb_pic);
		tv = (TextView) findViewById(R.id.search_edit);
		rg = (RadioGroup)findViewById(R.id.stp);
		tv.setOnEditorActionListener(this);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		// Pull-to-refresh calls refreshData, whose success and failure callbacks both stop the
		// spinner.
		mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);
		listView = (ListView)findViewById(R.id.search_list);
		// Shows ASUSWebstorage.processList until the first refresh replaces the adapter.
		listView.setAdapter(new BrowseAdapter(ctx, R.layout.item_main_browse,
				ASUSWebstorage.processList, apicfg, false,null,false));
		if(getIntent().getBooleanExtra("isFromSavedOK", false)){
			Toast.makeText(getApplicationContext(), R.string.aty_upload_save_butt, Toast.LENGTH_SHORT).show();
		}
		
		this.initAdvanceSearchArea();
		this.initList();
	}
	
	@Override
	protected void onResume() {
		// Reloads the list every time the activity comes to the front, including right after
		// onCreate.
		super.onResume(); 		
        refreshData();

        super.switchMenuSpaceDisplay();
	}
	
	@Override
	public void dosearchFunction(View v){
		searchTask st = new searchTask(ctx,apicfg,getSearchString());
		st.execute(null,(Void[])null);
	}
	
	/**
	 * Only the Go action starts a search, but true is returned for every action, so the editor
	 * event is always reported as handled.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO) {
			dosearchFunction(v);
		}
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds the advanced-search popup from its own layout. Each option in it copies its checked
	 * state onto the view with the same id in the activity's layout, because getSearchString and
	 * getCheckedResult read only the activity's views. The popup's mode radio group is hidden when
	 * the show_advance_search resource is false.
	 */
	private void initAdvanceSearchArea(){
		LayoutInflater inflater=(LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		advanceSearchContentView=inflater.inflate(R.layout.dialog_advance_search, null);
		if(!getResources().getBoolean(R.bool.show_advance_search)){
			RadioGroup rg=(RadioGroup)advanceSearchContentView.findViewById(R.id.stp);
			rg.setVisibility(View.GONE);
		}
		advanceSearchWindow=new PopupWindow(
				advanceSearchContentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		advanceSearchWindow.setAnimationStyle(android.R.style.Animation_Toast);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		advanceSearchWindow.setBackgroundDrawable(dw);
		// A non-null background together with outside-touchable lets a touch outside the popup
		// dismiss it.
		advanceSearchWindow.setOutsideTouchable(true);
		
		RadioButton stp_sqs=(RadioButton)advanceSearchContentView.findViewById(R.id.stp_sqs);
		stp_sqs.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((RadioButton)((Activity) ctx).findViewById(R.id.stp_sqs)).setChecked(
						((RadioButton)advanceSearchContentView.findViewById(R.id.stp_sqs)).isChecked());
			}
		});
		RadioButton stp_fts=(RadioButton)advanceSearchContentView.findViewById(R.id.stp_fts);
		stp_fts.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((RadioButton)((Activity) ctx).findViewById(R.id.stp_fts)).setChecked(
						((RadioButton)advanceSearchContentView.findViewById(R.id.stp_fts)).isChecked());
			}
		});

		CheckBox cb_dox=(CheckBox)advanceSearchContentView.findViewById(R.id.cb_doc);
		cb_dox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((CheckBox)((Activity) ctx).findViewById(R.id.cb_doc)).setChecked(
						((CheckBox)advanceSearchContentView.findViewById(R.id.cb_doc)).isChecked());
			}
		});
		CheckBox cb_mus=(CheckBox)advanceSearchContentView.findViewById(R.id.cb_mus);
		cb_mus.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((CheckBox)((Activity) ctx).findViewById(R.id.cb_mus)).setChecked(
						((CheckBox)advanceSearchContentView.findViewById(R.id.cb_mus)).isChecked());
			}
		});
		CheckBox cb_pic=(CheckBox)advanceSearchContentView.findViewById(R.id.cb_pic);
		cb_pic.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((CheckBox)((Activity) ctx).findViewById(R.id.cb_pic)).setChecked(
						((CheckBox)advanceSearchContentView.findViewById(R.id.cb_pic)).isChecked());
			}
		});
		CheckBox cb_mov=(CheckBox)advanceSearchContentView.findViewById(R.id.cb_mov);
		cb_mov.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((CheckBox)((Activity) ctx).findViewById(R.id.cb_mov)).setChecked(
						((CheckBox)advanceSearchContentView.findViewById(R.id.cb_mov)).isChecked());
			}
		});
	}
	
	/**
	 * Builds a fresh SavedSearch request from the current account "0" config on each call and runs
	 * it. Both outcomes stop the swipe spinner, whatever started the refresh. onProgressUpdate is
	 * overridden empty, so no progress is shown.
	 */
	private void refreshData() {
		browseRequest = new BrowseFolderModel(
	    		ASUSWebstorage.getApiCfg("0"), 
	    		BrowseToObject.BrowseType.SavedSearch);
	    	SearchTask st = new SearchTask(ctx,browseRequest,null) {
	    		
	    		@Override
	    		protected void onSuccessBrowseFunction(BrowseFolderModel vo) {
	    			super.onSuccessBrowseFunction(vo);
	    			successBrowseDisplay(vo);
	    			mSwipeRefreshLayout.setRefreshing(false);
	    		}
	    		
	    		
	    		@Override
	    		protected void onProgressUpdate(Integer... progress) {}
	    		
	    		@Override
	    		protected void onFailedBrowseFunction(BrowseFolderModel vo, String errorMessage) {
	    			super.onFailedBrowseFunction(vo, errorMessage);
	    			failBrowseDisplay(vo);
	    			mSwipeRefreshLayout.setRefreshing(false);
	    		}
	    	};
	    	st.execute(null, (Void[])null);	    	
	}
	
	/**
	 * Back closes the activity through backFunction and returns false; other keys go to the base
	 * class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            backFunction(null);
            return false;
        }
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Item clicks read the tapped entry from ba, the adapter set by successBrowseDisplay. They
	 * pass a Search parsed from its display text, turned back into a string, as the "skey" extra.
	 * Nothing opens while ba, its list or the entry at that position is null.
	 */
	private void initList() {
		listView = (ListView)findViewById(R.id.search_list);
		listView.setBackgroundColor(Color.WHITE);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(ctx, ResultActivity.class);
				if(ba!=null){
					if(ba.list!=null){
						if(ba.list.get(position)!=null){
							intent.putExtra("skey", new Search(ba.list.get(position).display).toString());
						    startActivity(intent);
						}
					}
				}
			}
			
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				showFileContextMenu(position);
				return true;
			}
			
		});
	}

	
	/**
	 * Builds one menu row per string in save_search_long_click, pairing row i with the i-th icon
	 * of save_search_long_click_icon, or -1 when that icon is absent. The dialog title is the
	 * search name parsed from the display text, and only choice 0 acts, opening the delete
	 * confirmation.
	 */
	protected void showFileContextMenu(final int position) {
		final FsInfo fi = ba.list.get(position);
		
		Search sch = new Search(fi.display);

		if (ASUSWebstorage.DEBUG) Log.d(TAG,"Now Position -->"+position);
	    
	    String[] items = getResources().getStringArray(R.array.save_search_long_click);
	    TypedArray iconArray = getResources().obtainTypedArray(R.array.save_search_long_click_icon);
	    List<IconContextMenuItem> contentList = new ArrayList<IconContextMenuItem>();
	    for(int i = 0; i<items.length; i++){
	    	contentList.add(new IconContextMenuItem(this,items[i],iconArray.getResourceId(i, -1),i));
	    }
	    
	    
	    IconMenuAdapter2 adapter = new IconMenuAdapter2(ctx, R.layout.item_operation_menu, contentList);
	    
	    
	    AlertDialogComponent.showMessage(ctx, sch.getName(), adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==0)
					showRemoveDialog(ctx,apicfg,(BrowseAdapter) ba,position);
					
			}
		 });		
	    
	}
	
	@Override
	public void backFunction(View v) {
   	 	finish();
	}
	
	/**
	 * Confirms deletion, naming a SavedSearch entry by its parsed search name and any other entry
	 * by its raw display text. On confirm, FileRemoveTask removes the entry at position through
	 * the given adapter.
	 */
	private void showRemoveDialog(Context ctx, final ApiConfig apicfg, final BrowseAdapter ba,final int position){

	    AlertDialogComponent.showMessage(ctx, ctx.getString(R.string.long_click_delete), 
    			(ba.list.get(position).entryType != FsInfo.EntryType.SavedSearch) ? 
    		   		String.format(ctx.getString(R.string.dialog_delete_confirm), ba.list.get(position).display) :
    		   		String.format(ctx.getString(R.string.dialog_delete_confirm), 
    		   				new Search(ba.list.get(position).display).getName()), 
    		   		new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FileRemoveTask frt = new FileRemoveTask(ctx,apicfg,ba,position);
					frt.execute(null, (Void[])null);
				}
			}, null);
	
	}
	
	/**
	 * Creates a new adapter for a first page (browse page 1 or search offset 0) or for any
	 * SavedSearch result. Otherwise it replaces the existing adapter's list and notifies it.
	 * refreshData here always requests SavedSearch, so it takes the first branch and also makes
	 * the text box visible.
	 */
	private void successBrowseDisplay(BrowseFolderModel result) {
		browseResult = result;
		
		if(result.getBrowseType()==BrowseToObject.BrowseType.SavedSearch){
			tv.setVisibility(View.VISIBLE);
		}
        if( (result.getBrowseType()==BrowseToObject.BrowseType.Browse && result.getBrowsePage()==1) ||
        		(result.getBrowseType()==BrowseToObject.BrowseType.Search && result.getSearchOffset()==0) ||
        		result.getBrowseType()==BrowseToObject.BrowseType.SavedSearch
        		){
        	ba = new BrowseAdapter(ctx, R.layout.item_main_browse, browseResult.getFsInfos(), apicfg, false,null,false);
        	listView.setAdapter(ba);
        }else{
        	ba.list = browseResult.getFsInfos();
        	ba.notifyDataSetChanged();
	    }
	}
	
	/**
	 * A failed SavedSearch load clears the list with an empty adapter so stale entries are not
	 * shown; other browse types leave the list as it is.
	 */
	private void failBrowseDisplay(BrowseFolderModel result) {
		if(result.getBrowseType()==BrowseToObject.BrowseType.SavedSearch){
        	listView.setAdapter(new BrowseAdapter(ctx, R.layout.item_main_browse, new LinkedList<FsInfo>(), apicfg, false,null,false));
		}
	}
	
	/**
	 * Toggles the popup, anchoring it below the tapped view when opening.
	 */
	public void advanceSwitch(View v){
		if(advanceSearchWindow!=null){
		if(!advanceSearchWindow.isShowing()){
			advanceSearchWindow.showAsDropDown(v);
		}else{
			advanceSearchWindow.dismiss();
		}
		}
	}
	
	/**
	 * Packs the type filter, the trimmed query text and the search mode into a Search and returns
	 * its string form. Srhopt becomes "0" for stp_sqs and "1" for stp_fts, and stays at the Search
	 * default when neither is checked; the mark is set to null.
	 */
	private String getSearchString(){
		Search result = new Search();
		result.setChoice(this.getCheckedResult());
		result.setChoice(this.getCheckedResult());
		result.setName(tv.getText().toString().trim());
		result.setMark(null);
		if(rg.getCheckedRadioButtonId()==R.id.stp_sqs)
			result.setSrhopt("0");
		if(rg.getCheckedRadioButtonId()==R.id.stp_fts)
			result.setSrhopt("1");
		return result.toString();
	}
	
	/**
	 * Builds a comma-separated list of type codes in the fixed order picture 1, document 0, music
	 * 3, movie 2, then drops the trailing comma. For example, picture and music checked gives
	 * "1,3," and returns "1,3"; nothing checked returns an empty string.
	 */
	private String getCheckedResult(){
		StringBuilder sb = new StringBuilder();
		if(cb_pic.isChecked()){
			sb.append("1");
			sb.append(",");
		}
		if(cb_doc.isChecked()){
			sb.append("0");
			sb.append(",");
		}
		
		if(cb_mus.isChecked()){
			sb.append("3");
			sb.append(",");
		}
		if(cb_mov.isChecked()){
			sb.append("2");
			sb.append(",");
		}
	
		if(sb.length()>0)
			sb.deleteCharAt(sb.length()-1);	
		return sb.toString();
	}
	/***********************************************
	 * recent/upload/share/all 
	 **********************************************/
	
	@Override
	public void recentChangedBtFunction(View v){
		// Each navigation handler starts its task with a freshly read account "0" config; the
		// collaboration handler opens CollaborationBrowseActivity directly.
		GoRecentChangesTask task = new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true); 
		task.execute(null,(Void[])null);
	}

	public void recentUploadBtFunction(View v){
		GoRecentUploadFilesTask task = new GoRecentUploadFilesTask (ctx, ASUSWebstorage.getApiCfg("0"), true); 
		task.execute(null,(Void[])null);
	}

	@Override
	public void shareCollaborationBtFunction(View v){
		startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
	}

	@Override
	public void allSharesBtFunction(View v){
		GoAllSharesTask task = new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true);
		task.execute(null,(Void[])null);
	}
	

	/**
	 * The saved-search button and the view-bound refreshData overload both just reload the list.
	 */
	public void saveSearchBtFunction(View v) {
		refreshData();
	}
	

	public void refreshData(View view) {
		refreshData();
	}
	
	public void uploadFunction(View view) {}
	public void createNewFunction(View view) {}
	
	/**
	 * This screen sets both menu resource fields to -1.
	 */
	@Override
	protected void setMenuResource() {
		this.menuResource = -1;
	}
	
	@Override
	protected void setOrgMenuResource() {
		this.orgMenuRes = -1;
	}
	
	/**
	 * Checks the login in the background and, on success, opens ResultActivity with the query
	 * string. status is -1 without internet, 0 when validation left an error code, and 1 when the
	 * intent is ready. The "saved" extra is "0", and CLEAR_WHEN_TASK_RESET lets the result screen
	 * be cleared when its task is reset.
	 */
	public class searchTask extends BaseAsyncTask{
    	String searchStr;
    	Intent intent;
		public searchTask(Context context,ApiConfig apiConfig,String searchStr){
			this.context = context;
			this.apiConfig = apiConfig;
			this.usedDialog = false;
			this.searchStr = searchStr;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Validation runs before the internet check, so errorMessage is set even when status
			// ends as -1.
			validateApicfg(0);
			if (!ASUSWebstorage.haveInternet()){
				status = -1;
			}else if(errorMessage != null && errorMessage.length()>0){
				status = 0;
			}else{	
				intent = new Intent(context,ResultActivity.class);
				intent.putExtra("skey", searchStr);
				intent.putExtra("saved", "0");
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				status = 1;
			}
			return null;
		}
		
		
		/**
		 * Status 0 with an error code other than the three checked here shows nothing. Freeze
		 * leads to logout and then login. A login failure opens the external login screen when
		 * that service exists, and otherwise the app's login page.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (status == -1){
				AlertDialogComponent.showMessage(context,null, context.getString(R.string.dialog_na_server), 
						context.getString(R.string.app_continue), null);
			}else if (status == 1){
				startActivity(intent);
			}else if (errorMessage.equals("err.login.freeze")){
				AlertDialogComponent.showMessage(context,context.getString(R.string.dialog_warning),
						context.getString(R.string.dialog_acc_freeze), context.getString(R.string.app_continue),
			        		new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ASUSWebstorage.logoutAndThenLogin(context);
					}
				});					    	   	
		    }else if (errorMessage.equals("err.login.fail")){
				AlertDialogComponent.showMessage(context,null,context.getString(R.string.dialog_login_fail_authen),
		        		context.getString(R.string.app_continue), new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (ASUSWebstorage.isAsusServiceExist(context)) {
							Intent intent = new Intent(context, ASUSExtLoginActivity.class);
							
							context.startActivity(intent);
						}else{
							GoPageUtil.goLoginPage(context);
						}
						
					}
				});					    	   		
			}else if(errorMessage.equals("err.connect")){
				AlertDialogComponent.showMessage(context,
						context.getString(R.string.dialog_warning),
 			    		context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), 
 			    		null);
	        }
		}
		
	    /**
	     * Checks SavedActivity's apicfg and sets errorMessage: OK gives an empty string, FREEZE
	     * the freeze code, NG the login-fail code. Err retries by recursion until loginNow reaches
	     * 3. Starting from 0, it calls itself with 1 and then 2, and a third Err gives
	     * err.connect, so at most three checks run. On OK or FREEZE, the task's apiConfig is
	     * reloaded from account "0".
	     */
	    public void validateApicfg(int loginNow){
			LoginHandler.AAAStatus rtnStatus=LoginHandler.validateApiCfg(SavedActivity.this.apicfg);
			if(rtnStatus!=LoginHandler.AAAStatus.OK && rtnStatus!=LoginHandler.AAAStatus.FREEZE){
				if (rtnStatus==LoginHandler.AAAStatus.NG) {
					errorMessage="err.login.fail";
				}else if (rtnStatus==LoginHandler.AAAStatus.Err) {
					loginNow++;
					if(loginNow>=3){
						errorMessage="err.connect";
					}else{
						validateApicfg(loginNow);
					}
				}
			}else{
				if(rtnStatus==LoginHandler.AAAStatus.FREEZE){
					errorMessage = "err.login.freeze";
		     	}else{
		     		errorMessage="";
		     	}
			   	apiConfig=ASUSWebstorage.getApiCfg("0");
			}	
		}	
	}	

}
