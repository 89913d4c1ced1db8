/*
 * Base activity that wraps each screen's layout in a shared shell of toolbar, navigation drawer
 * and a wait text, and gives subclasses common behaviour around it. On resume it registers a badge
 * receiver and either sends the user to a password screen or restores the main block. The
 * toolbar's navigation button leaves multi-select mode, acts as back, or toggles the drawer,
 * depending on isMultiMode and isHomeIsBack. Drawer button handlers hide the content behind the
 * wait text and start the matching background task or page. A single loading dialog is shared with
 * a timeout runnable, and a small date check records when a new-user promotion was last shown.
 */
package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.webstorage.event.LoadingEvent;
import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoMarkedTask;
import com.zallenor.asuswebstorage.ansytask.GoMyBackupTask;
import com.zallenor.asuswebstorage.ansytask.GoMyCollectionTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoShareCollectionTask;
import com.zallenor.asuswebstorage.ansytask.MenuSearchTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.message.activity.NotificationCenterActivity;
import com.zallenor.asuswebstorage.view.navigate.AWSMainFragment;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.DownloadQueueActivity;
import com.zallenor.asuswebstorage.view.navigate.DownloadQueueAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.navigate.SlideMenuFragment;
import com.zallenor.asuswebstorage.view.navigate.UploadQueueActivity;
import com.zallenor.asuswebstorage.view.navigate.UploadQueueAdapter;
import com.zallenor.asuswebstorage.view.navigate.action.GoCircleAction;
import com.zallenor.asuswebstorage.view.search.ResultStarTagActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CustomSettingActivity2;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.vo.AclVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;

/**
 * Subclasses must supply setMenuResource and setOrgMenuResource; both run in onCreate, so
 * menuResource and orgMenuRes are set before the first onCreateOptionsMenu call.
 */
public abstract class AWSBaseSherlockActivity extends AppCompatActivity implements AWSConst, AWSListener {

	/**
	 * Action string for the receiver registered in onResume; each broadcast with it makes the
	 * toolbar icon re-read the stored badge count.
	 */
	public static final String BROADCAST_ACTION = "net.obmevia.utility.receiver.BroadcastReceiver";
	/**
	 * Values for slideType; onCreate sets SLIDE_MENU_NORMAL, and dosearchFunction branches on the
	 * value.
	 */
	private static final int SLIDE_MENU_NORMAL = 0;
	private static final int SLIDE_MENU_ADVENCED = 1;
	/**
	 * Set by actionMenuItem to a short label for the last handled menu action.
	 */
	protected String eventName = "";
	protected boolean isFromNotifi;
	
	protected String privilege;
	protected String nonmemberprivilege;
	protected ApiConfig apicfg;


	/**
	 * Menu resource inflated by onCreateOptionsMenu; -1 or 0 means no options menu. Multi-select
	 * swaps it and chmodeNonMultiSelectMode restores it from orgMenuRes.
	 */
	protected int menuResource;
	protected int orgMenuRes;
	protected FsInfoArrayAdapter ba;
	public String ownerId;
	protected FsInfo moveInfo;

	/**
	 * True while list items are being multi-selected; it changes the toolbar icon, the navigation
	 * click and how broadcasts are handled.
	 */
	protected boolean isMultiMode;

	protected Menu optionsMenu;
	private boolean isFromSplash;
	protected CheckPrivilege browseCp;

	private boolean isHomeIsBack = false;
	/**
	 * Timeout for the loading dialog in milliseconds, passed to postDelayed, so 100 seconds.
	 */
	private final long limitLoadingTime = 100000;

	/**
	 * Registered in onResume and unregistered in onPause, so it only receives while the activity
	 * is in the foreground.
	 */
	private MyBroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();
	protected ProgressDialog loading = null;

	private Handler handler = new Handler();
	/**
	 * Posted when a loading dialog is created; if the dialog is still showing when the timeout
	 * fires, it is closed and a server-error toast is shown.
	 */
	private Runnable updateTimer = new Runnable() {
		@Override
		public void run() {
			if (loading != null && loading.isShowing()) {
				cancelLoading();
				Toast.makeText(AWSBaseSherlockActivity.this, getString(R.string.dialog_svr_err), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Cached empty-state view; when non-null, getEmptyMsgView returns it instead of looking up
	 * emptyViewResource.
	 */
	protected View emptyMsgView;


	public AWSBaseSherlockActivity() {


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// request buttonProgressBar
		System.gc();
		// Window features must be requested before content is added, so this call has to stay
		// ahead of any setContentView made by a subclass.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		isFromNotifi = getIntent().getBooleanExtra("from_notifi", false);

		// Runs the subclass hooks here so the menu fields hold their values before the options
		// menu is first built.
		setMenuResource();
		setOrgMenuResource();

		isMultiMode = false;
		emptyMsgView = null;
		// setContentView reads fragmentLayoutRes when it builds the slide menu, so a subclass has
		// to call super.onCreate before its own setContentView.
		fragmentLayoutRes = R.layout.slide_menu;
		slideType = SLIDE_MENU_NORMAL;

		// With no account in use, the shared service instance is reset before anything reads from
		// it.
		if(ServiceInstance.getInstance().nowUseAccount == null){
			ServiceInstance.getInstance().reset();
		}
		// All API work in this class goes through the config stored under key "0".
		apicfg = ASUSWebstorage.getApiCfg("0");
		isFromSplash = false;
		// A failure while reading the extra leaves isFromSplash false instead of ending onCreate.
		try{
			isFromSplash = getIntent().getBooleanExtra("from_splash", false);
		}catch(Exception e){
			isFromSplash = false;
		}
	}


	@Override
	public void onStart(){
		super.onStart();

	}


	@Override
	protected void onResume() {
		super.onResume();

		// Registration is paired with the unregister call in onPause; moving either one would
		// unbalance the pair.
		IntentFilter filter = new IntentFilter(BROADCAST_ACTION);
		registerReceiver(mBroadcastReceiver, filter);

		// One-shot flag: when set, the background state recorded in onStop is dropped, so no
		// password prompt follows on this resume.
		if(ASUSWebstorage.clearBackgroundState){
			preIsBackground = false;
			ASUSWebstorage.clearBackgroundState = false;
		}

		//private mode
		if(AsusUtil.isNeedPassword(this) && (preIsBackground || isFromNotifi)){
			IntentUtil.goPasswordViewForResult(this);
			if(isFromNotifi){
				// Setting the flag makes the next onResume, after the password screen returns,
				// skip the prompt instead of asking again.
				ASUSWebstorage.clearBackgroundState = true;
			}
		}else{
			//is standard mode
			afterResumeAct();
		}

		// Cleared after each resume so a later resume only prompts again if onStop detects another
		// trip to the background.
		preIsBackground = false;

		// Badge count stored under "badge_num" in the "PREF_SESSION" preferences, 0 when absent;
		// it chooses the drawer icon.
		int notifiCount = getSharedPreferences("PREF_SESSION", Activity.MODE_PRIVATE).getInt("badge_num", 0);
		isDrawerIconOrBack(notifiCount);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed and nulled here; a timeout still pending then finds loading null
		// and does nothing.
		unregisterReceiver(mBroadcastReceiver);

		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		loading = null;

		// Closes an open options menu so it does not stay over the next screen.
		if (optionsMenu != null) {
			optionsMenu.close();
		}
	}


	@Override
	protected void onDestroy(){
		super.onDestroy();
	}


	@Override
	protected void onStop() {
		super.onStop();

		// Toggles the flag: when it was already true it is cleared; otherwise it records whether
		// the whole app has just gone to the background, which onResume uses to decide on the
		// password prompt.
		if(preIsBackground){
			preIsBackground = false;
		}else{
			boolean nowIsBackGround = AppUtil.isApplicationBroughtToBackground(this);
			Log.i("nowIsBackGround-", ""+nowIsBackGround);
			preIsBackground = nowIsBackGround;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * Set in onStop and read, then cleared, in onResume.
	 */
	protected boolean preIsBackground = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Handles results for request code 9999. Result 1 restores the main block, 2 sends the
		// user home, 4 and 5 only clear the notification flag, and any other result changes
		// nothing.
		if (requestCode == 9999) {
			// unlock
			if (resultCode == 1) {
				afterResumeAct();
				isFromNotifi = false;
			}
			else if (resultCode == 2) {
				isFromNotifi = false;
				IntentUtil.goHome(this);
			}
			else if (resultCode == 4) {
				isFromNotifi = false;
			}else if(resultCode == 5){
				isFromNotifi = false;
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false shows no options menu for screens that set no menu resource.
		if(menuResource == -1 || menuResource == 0)
			return false;

		// If inflation throws, the screen also ends up with no menu instead of crashing.
		try{
			getMenuInflater().inflate(menuResource, menu);
			optionsMenu = menu;
			return super.onCreateOptionsMenu(menu);
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass runs first and its result is returned whatever the item was; the local
		// handling below only adds side effects.
		boolean result = super.onOptionsItemSelected(item);

		int itemId = item.getItemId();
		// All-select is routed straight to the hook, so its branch in actionMenuItem is never
		// reached from this path.
		if (itemId == R.id.all_select) {
			allSelectCase();
		} else {
			actionMenuItem(itemId);
		}
		return result;
	}

	/**
	 * An empty-view resource of -1 means the screen has none and null is returned; otherwise the
	 * cached view takes priority over a lookup by id.
	 */
	public View getEmptyMsgView(){
		if(getEmptyViewResource() != -1){
			if(emptyMsgView != null)
				return emptyMsgView;
			else
				return findViewById(getEmptyViewResource());
		}else{
			return null;
		}
	}
	


	protected abstract void setMenuResource();
	protected abstract void setOrgMenuResource();
	
	
	/**
	 * Runs SetAclTask for the entry. On success it marks the offline copy as shared and opens the
	 * share settings screen, passing the entry's id, type, backup, infection, privacy, and size
	 * flags in a bundle. On failure or another problem it shows the common server error dialog.
	 */
	protected void directShare(ApiConfig apicfg, AclVo aclVo, final FsInfo fsi){

		AsyncTaskListener listener = new AsyncTaskListener(){
			public void taskSuccess(Object msg, Object returnObj){
				SetAclResponse setAclResponse = (SetAclResponse)returnObj;
				// getIsGroupaAware returns text, and Integer.parseInt throws if it is not a whole
				// number.
				OfflineFileListHelper.updateStatusShared(AWSBaseSherlockActivity.this, fsi.id,
						Integer.parseInt(setAclResponse.getIsGroupaAware()), 1);
				Intent intent = new Intent(AWSBaseSherlockActivity.this, CustomSettingActivity2.class);
				Bundle bundle = new Bundle();
				bundle.putString("entryId", fsi.id);
				if(fsi.entryType == FsInfo.EntryType.Folder)
					bundle.putBoolean("isFolder", true);
				else
					bundle.putBoolean("isFolder", false);

				// The backup flag arrives as a string, and only the exact value "1" counts as
				// true.
				if(fsi.isbackup.equals("1")){
					bundle.putBoolean("isBackup", true);
				}else{
					bundle.putBoolean("isBackup", false);
				}

				bundle.putBoolean("isinfected", fsi.isinfected);

				if(fsi.isprivacyrisk){
					bundle.putBoolean("isprivacyrisk", true);
				}else{
					bundle.putBoolean("isprivacyrisk", false);
				}

				if(fsi.isprivacysuspect){
					bundle.putBoolean("isprivacysuspect", true);
				}else{
					bundle.putBoolean("isprivacysuspect", false);
				}

				bundle.putLong("fiSize", fsi.fsize);
				
				// CLEAR_TOP finishes any activities above an existing instance of the settings
				// screen instead of stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			public void taskFail(Object msg){
				showCommonNoServerDialog();
			}

			@Override
			public void taskOtherProblem(Object problem, Object msg) {
				showCommonNoServerDialog();
			}
		};
		SetAclTask setAclTask = new SetAclTask(this, apicfg, aclVo, 4, 0, null, listener);
		setAclTask.execute(null, (Void[])null);
	}

	/**
	 * One place for the error dialog shown by both failure callbacks of directShare; it has a
	 * single confirm button and no action attached.
	 */
	protected void showCommonNoServerDialog(){
		AlertDialogComponent.showMessage(AWSBaseSherlockActivity.this, getString(R.string.dialog_error),
				getString(R.string.dialog_na_server_fail),
				getString(R.string.Btn_confirm), null);
	}

	/**
	 * Empty hooks that subclasses override; here they do nothing.
	 */
	protected void allSelectCase(){}

	protected void createCollaborationFunction(){}

	protected void createFolderFunction(){}

	/**
	 * Handles the shared menu items and records a label for each in eventName; unknown ids fall
	 * through without effect.
	 */
	protected void actionMenuItem(int itemId) {
		if (itemId == R.id.menu_settings) {
			GoPageUtil.goSettingPage(this, 1001);
			eventName = "goSetting";
		} else if (itemId == R.id.menu_upload_queue) {
			GoPageUtil.goUploadQueueFragment(this);
			eventName = "goUploadQueue";
		} else if (itemId == R.id.menu_download_queue) {
			GoPageUtil.goDownloadQueueFragment(this);
			eventName = "goDownloadQueue";
		}else if (itemId == R.id.menu_muti_select) {
			//multi select
			isMultiMode = true;

			// Switches to the multi-select menu; supportInvalidateOptionsMenu makes
			// onCreateOptionsMenu inflate the new resource.
			menuResource = R.menu.folder_browse_multi_menu;
		    supportInvalidateOptionsMenu();
			
			// The count passed does not matter here, since multi mode always shows the back arrow.
			isDrawerIconOrBack(0);

			//set multi select mode
			multiSelectFunction();
			eventName = "multi_select";
		}else if(itemId == R.id.all_select){
			allSelectCase();
			eventName = "all_select";
		}
	}

	/**
	 * Subclass hook that enters multi-select mode in the list; empty in the base class.
	 */
	protected void multiSelectFunction(){}
	

	/**
	 * Shows the list or the given empty view depending on whether the adapter's list is empty.
	 * With no empty view passed, the shared empty view is hidden instead. Optionally sets
	 * adjustPan so the soft keyboard pans the window rather than resizing it.
	 */
	protected void setListAdapter(final ListView lv, FsInfoArrayAdapter _ba, View emptyView, boolean isSoftInputModeAdjustPan){
		if(emptyView != null){
			if(_ba.list.isEmpty()){
				lv.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}else{
				lv.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}else{
			if(getEmptyMsgView() != null)
				getEmptyMsgView().setVisibility(View.GONE);
		}

		lv.setAdapter(_ba);
		if(isSoftInputModeAdjustPan)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Same visibility rule as the other overloads, but emptiness is judged by getCount() == 0.
	 */
	protected void setListAdapter(final ListView lv, DownloadQueueAdapter _ba, View emptyView){
		if(emptyView != null){
			if(_ba.getCount() == 0){
				lv.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}else{
				lv.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}else{
			if(getEmptyMsgView() != null)
				getEmptyMsgView().setVisibility(View.GONE);
		}

		lv.setAdapter(_ba);
	}

	/**
	 * Upload-queue variant, using the adapter count in the same way as the download-queue one.
	 */
	protected void setListAdapter(final ListView lv, UploadQueueAdapter _ba, View emptyView){
		if(emptyView != null){
			if(_ba.getCount() == 0){
				lv.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}else{
				lv.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}else{
			if(getEmptyMsgView() != null)
				getEmptyMsgView().setVisibility(View.GONE);
		}

		lv.setAdapter(_ba);
	}

	/**
	 * Generic overload for any BaseAdapter; it picks the list or empty view the same way.
	 */
	protected void setListAdapter(final ListView lv, BaseAdapter _ba, View emptyView){
		if(emptyView != null){
			if(_ba.getCount() == 0){
				lv.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}else{
				lv.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}else{
			if(getEmptyMsgView() != null)
				getEmptyMsgView().setVisibility(View.GONE);
		}

		lv.setAdapter(_ba);
	}


	//slide menu
	private EditText searchContent;
	protected AWSMainFragment slideMenuFragment;
	private int slideType;
	
	/**
	 * In normal mode it builds a Search with the typed name, starts MenuSearchTask with ownerId
	 * and privilege, then clears the field. In advanced mode it hands the search to the slide menu
	 * fragment.
	 */
	public void dosearchFunction(View view) {
		if(slideType == SLIDE_MENU_NORMAL){
			Search search = new Search();
			search.setName(searchContent.getText().toString());
			new MenuSearchTask(this, ASUSWebstorage.getApiCfg("0"), search.toString(), ownerId, privilege).execute((Void)null);
			searchContent.setText("");
		}else if(slideType == SLIDE_MENU_ADVENCED){
			fragment.doAdvSearchAction();
		}
	}

	private int emptyViewResource;
	/**
	 * Resource id of the empty-state view read by getEmptyMsgView; -1 means none.
	 */
	public int getEmptyViewResource() {
		return emptyViewResource;
	}

	public void setEmptyViewResource(int emptyViewResource) {
		this.emptyViewResource = emptyViewResource;
	}

	/**
	 * Leaves multi-select: restores the original menu, picks the drawer icon from the current
	 * badge count, then rebuilds the menu.
	 */
	protected void chmodeNonMultiSelectMode(){
		isMultiMode = false;

		menuResource = orgMenuRes;
		int notifiCount = getSharedPreferences("PREF_SESSION", Activity.MODE_PRIVATE).getInt("badge_num", 0);
		isDrawerIconOrBack(notifiCount);

	    supportInvalidateOptionsMenu();
	}

	/**
	 * Sets the visibility of the view with id model, sets the title text, and hides the summary
	 * view when summboyStr is empty. Nothing happens when there is no empty view.
	 */
	protected void changeEmptyView(int model, int vis, int title, String titleStr, int summboy, String summboyStr){
		if(getEmptyMsgView() != null){
			getEmptyMsgView().findViewById(model).setVisibility(vis);
			TextView tv = (TextView)getEmptyMsgView().findViewById(title);
			tv.setText(titleStr);
			TextView summboyTV = (TextView)getEmptyMsgView().findViewById(summboy);
			if(summboyStr.equals("") || summboyStr.length() == 0){
				summboyTV.setVisibility(View.GONE);
			}else{
				summboyTV.setVisibility(View.VISIBLE);
				summboyTV.setText(summboyStr);
			}
		}
	}

	/**
	 * Does nothing until local settings exist, and skips any button that the current layout lacks.
	 */
	protected void switchMenuSpaceDisplay(){
		
		if(ASUSWebstorage.getLocalSetting() != null){
			View btn;
			btn = findViewById(R.id.mBackupBt);
			View btn2;
			btn2 = findViewById(R.id.mCollectionBt);

			if (btn != null) {
				// The backup entry is hidden when the setting is 0 or Res.isHomeBox reports true;
				// the collection entry depends only on its own setting.
				if(ASUSWebstorage.getLocalSetting().showmybackup == 0 || Res.isHomeBox(ASUSWebstorage.applicationContext))
					btn.setVisibility(View.GONE);
				else
					btn.setVisibility(View.VISIBLE);
			}

			if (btn2 != null) {
				if(ASUSWebstorage.getLocalSetting().showmycollection == 0)
					btn2.setVisibility(View.GONE);
				else
					btn2.setVisibility(View.VISIBLE);
			}
		}

	}
	
	/**
	 * Drawer handlers mostly follow one order: close the drawer, swap the content for the wait
	 * text, then start the task or page for that section.
	 */
	public void mSyncBtFunction(View view) {
		closeDrawer();
		goToNextPageFunction();
		GoMySyncTask task = new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true, false);
		task.execute(null, (Void[])null);
	}

	public void mBackupBtFunction(View view) {
		closeDrawer();
		goToNextPageFunction();
		GoMyBackupTask task = new GoMyBackupTask(this, ASUSWebstorage.getApiCfg("0"), true, false);
		task.execute(null, (Void[])null);
	}

	public void mCollectionBtFunction(View view) {
		closeDrawer();
		goToNextPageFunction();
		GoMyCollectionTask task = new GoMyCollectionTask(this, ASUSWebstorage.getApiCfg("0"), true, false);
		task.execute(null, (Void[])null);
	}

	public void tagBtFunction(View view) {
		closeDrawer();
		// Does nothing besides closing the drawer when the current screen is already the
		// starred-results screen.
		if(!(this instanceof ResultStarTagActivity)){
			goToNextPageFunction();
			GoMarkedTask task = new GoMarkedTask(this, ASUSWebstorage.getApiCfg("0"), false, false);
			task.execute(null, (Void[])null);
		}
	}

	public void recentChangedBtFunction(View view) {
		closeDrawer();
		goToNextPageFunction();
		GoRecentChangesTask task = new GoRecentChangesTask(this, ASUSWebstorage.getApiCfg("0"), true);
		task.execute(null, (Void[])null);
	}

	public void shareCollectionBtFunction(View view) {
		closeDrawer();
		goToNextPageFunction();
		// Clears the first-time-use flag in memory and in the database, then reloads the local
		// setting before opening share collections.
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
		GoShareCollectionTask task = new GoShareCollectionTask(this, ASUSWebstorage.getApiCfg("0"), true, false);
		task.execute(null, (Void[]) null);
	}

	/**
	 * Unlike the other handlers, this one leaves the content visible while the task runs.
	 */
	public void allSharesBtFunction(View view) {
		closeDrawer();
		GoAllSharesTask task = new GoAllSharesTask(this, ASUSWebstorage.getApiCfg("0"), true);
		task.execute(null, (Void[])null);
	}
	
	public void shareCollaborationBtFunction(View view){
		closeDrawer();
		goToNextPageFunction();
		startActivity(new Intent().setClass(this, CollaborationBrowseActivity.class));
	}
	
	/**
	 * Skipped when already on the upload queue screen, so the wait text is not shown over a page
	 * that will not change.
	 */
	public void goUploadListBtFunction(View view) {
		closeDrawer();
		if(!(this instanceof UploadQueueActivity)){
			goToNextPageFunction();
			GoPageUtil.goUploadQueueFragment(this);
		}
	}
	
	/**
	 * Same guard for the download queue screen.
	 */
	public void goDownloadListBtFunction(View view) {
		closeDrawer();
		if(!(this instanceof DownloadQueueActivity)) {
			goToNextPageFunction();
			GoPageUtil.goDownloadQueueFragment(this);
		}
	}
	public void goSettingBtFunction(View view) {
		closeDrawer();
		goToNextPageFunction();
		GoPageUtil.goSettingPage(this, 1001);
	}
	public void circleBtFunction(View view) {
		closeDrawer();
		goToNextPageFunction();
		GoCircleAction goCircleAction = new GoCircleAction(this);
		goCircleAction.gotoCircle(false);
	}

	/**
	 * Used as the back action for the toolbar navigation button when the home button acts as back.
	 */
	public void backFunction(View view) {
		finish();
	}
	
	/**
	 * Opens a fixed offer link in whichever app handles ACTION_VIEW for it.
	 */
	public void mSellBtFunction(View view){
		closeDrawer();
		goToNextPageFunction();
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.asuswebstorage.com/special-offer/?utm_source=Android&utm_medium=200GB250&utm_campaign=Client&coupon1=ANESALE200GB030&coupon2=GREATPHB030"));
		startActivity(webIntent);
	}

	public void mSellBt_christmas(View view){
		closeDrawer();
		goToNextPageFunction();
		String urlString = "http://support.asuswebstorage.com/marketing/mobile.html";
		// Appends a language query parameter when AppUtil.isTaiwanLanguage reports true.
		if(AppUtil.isTaiwanLanguage(this)){
			urlString += "?lan=zh_tw";
		}
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		startActivity(webIntent);
	}

	/**
	 * Opens the given URL with ACTION_VIEW; the caller supplies the full address.
	 */
	protected void googlePlayAction(String _url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(_url));
		startActivity(intent);
	}

	/**
	 * Opens the notification center unless it is already the current screen.
	 */
	public void msgCenterBtFunction(View view) {
		closeDrawer();
		if(!(this instanceof NotificationCenterActivity)){
			Intent intent = new Intent(this,
					NotificationCenterActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Only reacts to the share tag button: it flips the share block between VISIBLE and GONE and
	 * swaps the button's end icon to match. Any other visibility state of the block is left alone.
	 */
	public void menuTagSwitchAction(View v){

		if(v.getId() == R.id.menu_share_tag_btn){
			if(findViewById(R.id.menu_share_block).getVisibility() == View.VISIBLE){
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_menuclose, 0);
				findViewById(R.id.menu_share_block).setVisibility(View.GONE);
			}else if(findViewById(R.id.menu_share_block).getVisibility() == View.GONE){
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_menuopen, 0);
				findViewById(R.id.menu_share_block).setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Hides the main block and shows the wait text; afterResumeAct reverses this when the activity
	 * resumes.
	 */
	protected void goToNextPageFunction(){
        closeDrawer();
		findViewById(R.id.base_layout_main_block).setVisibility(View.GONE);
		findViewById(R.id.base_layout_wait_txt).setVisibility(View.VISIBLE);
	}

	//------------------drawer-------------------------
    private DrawerLayout mDrawerLayout;
	private int fragmentLayoutRes;
	public SlideMenuFragment fragment;
	private View left_drawer;
	private AWSMainFragment mainFragment;

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater factory = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(layoutResID, null);
		setContentView(view);

	}

	@Override
	public void setContentView(View view) {

		// Every screen is placed inside base_layout. The toolbar becomes the action bar, and its
		// home indicator starts as the menu icon.
		super.setContentView(R.layout.base_layout);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);

		// The navigation button has three roles in this order: leave multi-select mode, act as
		// back when isHomeIsBack is set, or open and close the drawer. Each tap also hides the
		// keyboard, marks the drawer entry that matches the title, and refreshes disk space.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				setDrawerClickItemBackground(toolbar.getTitle());
				refreshDiskSpace();

				if (isMultiMode) {
					chmodeNonMultiSelectMode();
					// The adapter is treated as a BrowseAdapter here; its selection map is cleared
					// and dropped, select mode is turned off, and the list is redrawn.
					if (ba != null) {
						if (((BrowseAdapter) ba).hm != null) {
							((BrowseAdapter) ba).hm.clear();
							((BrowseAdapter) ba).hm = null;
						}

						((BrowseAdapter) ba).setSelectmode(false);
						((BrowseAdapter) ba).notifyDataSetChanged();
					}

					// Shows the fab again on leaving multi-select.
					findViewById(R.id.fab).setVisibility(View.VISIBLE);
				} else if (isHomeIsBack) {
					if (mDrawerLayout.isDrawerOpen(left_drawer))
						mDrawerLayout.closeDrawers();
					backFunction(null);
				} else {
					if (mDrawerLayout.isDrawerOpen(left_drawer))
						mDrawerLayout.closeDrawers();
					else {
						// Opening the drawer may also record the new-user promotion date.
						mDrawerLayout.openDrawer(left_drawer);
						recordShowPromote();
					}
				}
			}
		});


		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		left_drawer = findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    	// The slide menu fragment is built from fragmentLayoutRes and placed in slide_menu_frame,
    	// replacing any earlier one.
    	fragment = SlideMenuFragment.newInstance(this, fragmentLayoutRes);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.slide_menu_frame, fragment);
		fragmentTransaction.commit();
		LinearLayout baseLinearLayout = (LinearLayout)findViewById(R.id.base_layout_main_block);

		// The subclass view fills the main block, which goToNextPageFunction and afterResumeAct
		// show and hide as a whole.
		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(mParams);
		baseLinearLayout.addView(view);			
	}

	/**
	 * Highlights the drawer entry whose label equals the toolbar title and resets all the others.
	 * If the title matches none, every entry is reset.
	 */
	private void setDrawerClickItemBackground(CharSequence title) {
		View MyFragmentView = fragment.getMyFragmentView();
		Button b1 = (Button)MyFragmentView.findViewById(R.id.mSyncBt);
		Button b2 = (Button)MyFragmentView.findViewById(R.id.mBackupBt);
		Button b3 = (Button)MyFragmentView.findViewById(R.id.mCollectionBt);
		Button b4 = (Button)MyFragmentView.findViewById(R.id.mStarBt);
		Button b5 = (Button)MyFragmentView.findViewById(R.id.recentChangedBt);
		Button b6 = (Button)MyFragmentView.findViewById(R.id.allSharesBt);
		Button b7 = (Button)MyFragmentView.findViewById(R.id.menu_message_center_btn);
		Button b8 = (Button)MyFragmentView.findViewById(R.id.shareCollectionBt);
		Button b9 = (Button)MyFragmentView.findViewById(R.id.menu_uploadlist_btn);
		Button b10 = (Button)MyFragmentView.findViewById(R.id.menu_downloadlist_btn);
		Button b11 = (Button)MyFragmentView.findViewById(R.id.menu_setting_btn);

		// The three arrays are parallel: index i in btn, icon and icon_s must refer to the same
		// entry, so reordering one means reordering all three.
		Button btn[] = {b1,b2,b3,b4,b5,b6,b7,b8,b9,b10,b11};
		Drawable icon[] = {ContextCompat.getDrawable(this, R.drawable.icon_menu_mysyncfolder_clicked)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_backup_clicked)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_cloudfile_clicked)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_starred_clicked)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_recentchanges_clicked)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_collaboration_clicked)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_notification_clicked)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_collectionsharelinks_clicked)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_upload_clicked)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_download_clicked)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_set_clicked)};

		Drawable icon_s[] = {ContextCompat.getDrawable(this, R.drawable.icon_menu_mysyncfolder)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_backup)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_cloudfile)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_starred)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_recentchanges)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_collaboration)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_notification)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_collectionsharelinks)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_upload)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_download_operating)
				,ContextCompat.getDrawable(this, R.drawable.icon_menu_set)};

		// Example: a title equal to the my-backups string gives index 1, so only b2, the backup
		// button, gets the clicked icon, background and text colour.
		int isClicked = -1;
		if(title.equals(getString(R.string.navigate_root_my_syncfolder))){
			isClicked = 0;
		} else if(title.equals(getString(R.string.navigate_root_my_backups))){
			isClicked = 1;
		} else if(title.equals(getString(R.string.navigate_root_my_collections))){
			isClicked = 2;
		} else if(title.equals(getString(R.string.home_starred))){
			isClicked = 3;
		} else if(title.equals(getString(R.string.home_recent_changes))){
			isClicked = 4;
		} else if(title.equals(getString(R.string.home_share_Joined_collaboration))){
			isClicked = 5;
		} else if(title.equals(getString(R.string.side_column_title_message_center))){
			isClicked = 6;
		} else if(title.equals(getString(R.string.saved_share))){
			isClicked = 7;
		} else if(title.equals(getString(R.string.queue_upload_name))){
			isClicked = 8;
		} else if(title.equals(getString(R.string.queue_download_name))){
			isClicked = 9;
		} else if(title.equals(getString(R.string.menu_settings_bttn))){
			isClicked = 10;
		}


		// The bound 11 matches the array length; adding an entry needs this count and the arrays
		// changed together.
		for(int i = 0;i < 11;i++){
			if(i == isClicked){
				btn[i].setCompoundDrawablesWithIntrinsicBounds(icon[i], null, null, null);
				btn[i].setBackgroundColor(ContextCompat.getColor(this, R.color.bottom_sheet_clicked));
				btn[i].setPressed(true);
				btn[i].setTextColor(ContextCompat.getColor(this, R.color.bottom_sheet_clicked_text));
			}else{
				btn[i].setPressed(false);
				btn[i].setCompoundDrawablesWithIntrinsicBounds(icon_s[i], null, null, null);

				// Restores the theme's selectableItemBackground so unselected entries keep the
				// standard touch feedback.
				TypedValue outValue = new TypedValue();
				getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
				btn[i].setBackgroundResource(outValue.resourceId);
				btn[i].setTextColor(ContextCompat.getColorStateList(this, R.color.slide_menu_btn_text_color));
			}
		}
	}

	/**
	 * Account info is fetched on a new thread because it is a network call. setDiskSpace runs
	 * right away without waiting for that thread, so it shows what apicfg holds at that moment.
	 */
	private void refreshDiskSpace() {

		new Thread(new Runnable() {
			public void run() {
				getAccountInfo();
			}
		}).start();

		fragment.setDiskSpace(apicfg);
	}

	/**
	 * Runs on the worker thread. Capacity is copied only when it is neither null nor the text
	 * "null" or "Null". Used quota is always copied, and the config is then saved. Any exception
	 * is only printed.
	 */
	private void getAccountInfo(){

		//do get_account_info
		GetAccountInfoHelper getAccountInfo = new GetAccountInfoHelper();
		
		try{
			GetAccountInfoResponse gAccountInfoResponse = (GetAccountInfoResponse)getAccountInfo.process(apicfg);

			if(gAccountInfoResponse.getPackageinfo().getCapacity() != null && !gAccountInfoResponse.getPackageinfo().getCapacity().equals("null") && !gAccountInfoResponse.getPackageinfo().getCapacity().equals("Null"))
				apicfg.capacity = gAccountInfoResponse.getPackageinfo().getCapacity();

			apicfg.usedquota = Long.toString(gAccountInfoResponse.getUsedcapacity());
			AwsConfigHelper.saveConfig(this, apicfg);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//---------------------------------------------------------------
	
	private void afterResumeAct(){

		// Logs whether the activity was launched from the recent-apps history, then shows the main
		// block and hides the wait text. Either view may be absent and is skipped when null.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0){
			Log.e("AWSBaseSherlock", "from history");
		}else{
			Log.e("AWSBaseSherlock", "not history");
		}

		View baseMainBlock = findViewById(R.id.base_layout_main_block);
		if(baseMainBlock != null)
			baseMainBlock.setVisibility(View.VISIBLE);

		View baseWaitBlock = findViewById(R.id.base_layout_wait_txt);
		if(baseWaitBlock != null)
			baseWaitBlock.setVisibility(View.GONE);
	}
	
	/**
	 * Builds a BrowseToObject for the folder id, using the account's paging and sort settings, and
	 * calls removeBtoCache on it. ass is looked up by apicfg.userid, so that account must have a
	 * setting.
	 */
	public void clearFolderCache(String folderEntryId){
		FsInfo selectedFi = new FsInfo();
		selectedFi.id = folderEntryId;
		selectedFi.entryType = FsInfo.EntryType.Folder;
		AccSetting ass = ASUSWebstorage.getAccSetting(apicfg.userid);
		BrowseToObject bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), selectedFi);
		bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
		bto.setSort(BrowseToObject.SortBy.getType(ass.browseSort), BrowseToObject.SortDirection.getType(ass.browseSortByDesc));
		bto.removeBtoCache(); //remove cache
	}

	/**
	 * With no focused view there is no window token, so nothing is hidden.
	 */
	public void hideKeyBoard(){
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(getCurrentFocus() != null)
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}


	/**
	 * Creates the dialog only when none exists, so repeated calls keep the first one and its
	 * message. Each creation posts the timeout runnable. Always returns true.
	 */
	@Override
	public boolean showLoading(String msg) {

		if(loading == null){
			loading = AlertDialogComponent.showProgressDialog(
					this,
					msg,
					false);

			handler.postDelayed(updateTimer, limitLoadingTime);
		}

		return true;
	}

	/**
	 * Same rule as the one-argument version, with a title added to the dialog.
	 */
	@Override
	public boolean showLoading(String title, String msg) {

		if(loading == null){
			loading = AlertDialogComponent.showProgressDialog(
					this,
					title,
					msg,
					false);

			handler.postDelayed(updateTimer, limitLoadingTime);
		}

		return true;
	}

	/**
	 * Acts only when the dialog exists and is showing: it dismisses it, clears the field so the
	 * next showLoading can create one, and removes the pending timeout.
	 */
	@Override
	public void cancelLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			loading = null;
			handler.removeCallbacks(updateTimer);
		}
	}

	/**
	 * Safe to call before setContentView, when the drawer is not yet set up.
	 */
	public void closeDrawer(){

		if(mDrawerLayout == null)
			return;

		if(mDrawerLayout.isDrawerOpen(left_drawer))
			mDrawerLayout.closeDrawers();
	}

	/**
	 * Updates the toolbar icon from the stored badge count after each broadcast. In multi mode it
	 * returns early so the back arrow stays.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int notifiCount = getSharedPreferences("PREF_SESSION", Activity.MODE_PRIVATE).getInt("badge_num", 0);

			// Menu differ from single action and multi action
			if (isMultiMode) {
				return;
			}

			isDrawerIconOrBack(notifiCount);
		}
	}

	/**
	 * When true, the drawer is locked closed and the navigation button acts as back; false unlocks
	 * it. It needs setContentView to have run, since mDrawerLayout is used without a null check.
	 */
	public void setHomeIsBack(boolean _bo){
		if(_bo){
			isHomeIsBack = true;
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}else{
			isHomeIsBack = false;
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		int notifiCount = getSharedPreferences("PREF_SESSION", Activity.MODE_PRIVATE).getInt("badge_num", 0);
		isDrawerIconOrBack(notifiCount);
	}

	/**
	 * A change event only replaces the message of an existing dialog. Otherwise the event shows or
	 * cancels the dialog, and a show while one already exists keeps the old dialog.
	 */
	public void onEventMainThread(LoadingEvent event){
		if(event.isChange){
			if (loading != null) {
				loading.setMessage(event.message);
			}

		}else{
			if(event.isShow){
				showLoading(event.title, event.message);
			}else{
				cancelLoading();
			}

		}
	}


	/**
	 * Within the first days after activation, stores today's date once per day under
	 * "show_new_user_promote_date", written as yyyy/MM/dd with zero padding.
	 */
	private void recordShowPromote(){
		String nowDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

		// The first 10 characters of activatedDate are taken and dashes are turned into slashes,
		// so a yyyy-MM-dd prefix becomes the yyyy/MM/dd form datedeffday splits.
		if(ReciprocalDay(apicfg.activatedDate.substring(0, 10).replaceAll("-", "/"))){
			if(isADayFirstShowPromote()){
				Calendar c = Calendar.getInstance();
				int y = c.get(Calendar.YEAR);
				int m = c.get(Calendar.MONTH);
				int d = c.get(Calendar.DAY_OF_MONTH);

				// Calendar.MONTH is zero-based, so 1 is added; a month index of 0 gives "01", and
				// day 5 gives "05".
				String show_promote_date = y+"/"+String.format("%02d", m+1)+"/"+String.format("%02d", d);
				ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE).edit().putString("show_new_user_promote_date", show_promote_date).commit();
			}
		}
	}

	/**
	 * diff is the activation day minus today in whole days. Activation today gives 0, true; 10
	 * days ago gives -10, true; 30 days ago gives -30, false; a future activation gives a positive
	 * value, false.
	 */
	private boolean ReciprocalDay(String _date){
		long diff = datedeffday(_date);
		return (diff <= 0 && diff > -30);
	}

	/**
	 * True only when now is strictly after the start and strictly before the end, both parsed as
	 * yyyy/MM/dd at midnight. A parse failure is printed and gives false.
	 */
	private boolean isOnEventTime(String from_date, String to_date){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		Date nowDate = new Date();
		Date fromDate = new Date();
		Date toDate = new Date();

		try {
			fromDate = sdf.parse(from_date);
			toDate = sdf.parse(to_date);
			if(nowDate.after(fromDate) && nowDate.before(toDate)){
				return true;
			}else{
				return false;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Splits yyyy/MM/dd into numbers, then builds a Date with the 1900-based year and zero-based
	 * month that this constructor needs. Both dates go through format and parse to drop the time
	 * of day, so the difference is in whole days. Example: activation three days before today
	 * gives -3 after dividing by 86,400,000 ms.
	 */
	public long datedeffday(String _date){
		String[] dateArray = _date.split("/");
		int year = Integer.parseInt(dateArray[0]);
		int month = Integer.parseInt(dateArray[1]);
		int day = Integer.parseInt(dateArray[2]);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MMMM/dd-E");
		Date acti_day = new Date(year - 1900,month - 1,day);
		Date now_day = new Date();

		String a_str = sdf.format(acti_day);
		String n_str = sdf.format(now_day);

		Date now = null;
		Date a_now = null;

		try{
			now = sdf.parse(a_str);
			a_now = sdf.parse(n_str);
		}catch (ParseException e) {
			e.printStackTrace();
		}

		long diff = now.getTime() - a_now.getTime();
		diff /= (1000 * 60 * 60 * 24);

		return diff;
	}

	/**
	 * Compares the stored date with today's date in the same padded format. The default empty
	 * string never matches, so the first call on a device returns true.
	 */
	private boolean isADayFirstShowPromote(){

		String promote_date = ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("show_new_user_promote_date", "");

		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);
		String today_date = y+"/"+String.format("%02d", m+1)+"/"+String.format("%02d", d);

		if(promote_date.equals(today_date)){
			//can not show promote
			return false;
		}else{
			//can show promote
			return true;
		}
	}

	/**
	 * The back arrow is shown in multi mode or when home acts as back. Otherwise the menu icon is
	 * shown, with the badged variant when notifiCount is above 0.
	 */
	private void isDrawerIconOrBack(int notifiCount){
		if (isMultiMode) {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_backarrow);
		}else if (isHomeIsBack) {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_backarrow);
		}else{
			if (notifiCount > 0)
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu_n);
			else
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
		}
	}
}
