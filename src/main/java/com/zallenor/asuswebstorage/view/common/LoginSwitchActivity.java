/*
 * Runs the intro screen that comes before login: a swipeable pager of intro pages with a circle
 * indicator and left/right arrow buttons, plus start, login and register actions. onCreate works
 * out two flags from AsusUtil: whether ASUS account integration is supported, and whether it is
 * supported while no ASUS account exists yet. initUI and goLoginFunction use those flags to choose
 * between the start layout, ASUS login, the splash screen or LoginActivity. initUI builds the
 * layout and pager, runs again on orientation changes, and can show a promotional popup anchored
 * to the register button. indicatorPage is shared by the page listener and the arrow handlers, so
 * both stay in step.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.service.AccountAuthenticator.ASUSLoginFunction;
import com.brireria.webstorage.util.AsusUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class LoginSwitchActivity extends FragmentActivity {
	public static final String TAG = "LoginSwitchActivity";
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private Context ctx;
	private LoginSwitchFragmentAdapter mAdapter;
	private Button leftBtn;
	private Button rightBtn;
	/**
	 * Index of the current intro page. The page listener sets it on every page change, and the
	 * arrow handlers step it by one, clamping it at the first and last page.
	 */
	private int indicatorPage;
	
	/*prompt Msg Window*/
	private PopupWindow popMsg;
	private View popMsgContentView;
	private LayoutInflater mLayoutInflater;
	private WindowManager mWindowManager;
	
	private boolean isSupportAsusAccountIntegrate;
	private boolean isNeedAsusLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		isSupportAsusAccountIntegrate = AsusUtil.isAsusLogin(this); 
		// True only when integration is supported and the device has zero ASUS accounts. It is
		// computed once here, so later checks in goLoginFunction see the value from creation time,
		// not the current account count.
		isNeedAsusLogin = (AsusUtil.getAsusAccountCnt(this) == 0 && isSupportAsusAccountIntegrate);
		initUI();
		// Demo builds start the login flow on their own 1500 ms after creation, with a null view,
		// as if the login button had been pressed.
		if(Res.isDemoApp(this)){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					goLoginFunction(null);
				}
			}, 1500);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Button regBtn = (Button) findViewById(Res.id.goRegBt);
		// The account count is checked again on every resume, so an account added while this
		// screen was in the background hides the register button. The null check covers layouts
		// without that button.
		if(isSupportAsusAccountIntegrate && AsusUtil.getAsusAccountCnt(this)>0 && regBtn!=null){
			regBtn.setVisibility(View.GONE);
		}
		// This undoes the start-layout switch that initUI makes when isNeedAsusLogin is set,
		// showing registerSwitch again.
		if(AsusUtil.getAsusLogingFlag().equals("1")){
			findViewById(Res.id.registerSwitch).setVisibility(View.VISIBLE);
			findViewById(Res.id.layoutStart).setVisibility(View.GONE);
		}
	}
	
	/**
	 * init UI
	 */
	private void initUI() {
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The popup content is inflated again on every initUI call, including after rotation, so
		// each rebuild gets a fresh view.
		popMsgContentView = mLayoutInflater.inflate(R.layout.pop_promote, null);
		setContentView(Res.layout.loginswitch);
		if(Res.isHomeBox(this)){
			findViewById(Res.id.goRegBt).setVisibility(View.GONE);
		}
		if(isNeedAsusLogin){
			findViewById(Res.id.registerSwitch).setVisibility(View.GONE);
			findViewById(Res.id.layoutStart).setVisibility(View.VISIBLE);
		}
        // A new adapter is created each time initUI runs, so rotation rebuilds the whole pager.
        mAdapter = new LoginSwitchFragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(Res.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator)findViewById(Res.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				indicatorPage = page;
				// Both buttons are looked up only after this listener is set, so they may still be
				// null on early callbacks. Page 0 hides the left button and shows the right one; the
				// last page hides just the right button and leaves the left one as it was.
				if(leftBtn!=null && rightBtn!=null){
					if(page == 0){
						leftBtn.setVisibility(View.GONE);
						rightBtn.setVisibility(View.VISIBLE);
					}else if(page == (mAdapter.getCount()-1)){
						rightBtn.setVisibility(View.GONE);
					}else{
						leftBtn.setVisibility(View.VISIBLE);
						rightBtn.setVisibility(View.VISIBLE);
					}
				}
			}
        });
		indicatorPage=0;
		// Resets to the first page, so a rotation also returns the user to page 0.
		mIndicator.setCurrentItem(indicatorPage);
		leftBtn = (Button) findViewById(Res.id.loginswitch_left_btn);
		if(leftBtn!=null){
			// Page 0 is the starting page, so the left arrow begins hidden. The listener above
			// skips its button logic until both buttons are looked up.
			leftBtn.setVisibility(View.GONE);
		}
		rightBtn =(Button) findViewById(Res.id.loginswitch_right_btn);
		// The promotion check only goes ahead for public cloud with no service-gateway resource
		// and no stored account setting. In every other case initUI ends here.
		if(ASUSWebstorage.isPrivateCloud || Res.getResServiceGateway(this)!=null || !AccSettingHelper.isNoAccSetting(this)) return;
		
		String[] itemArray = getResources().getStringArray(Res.array.promote_model);
		if(itemArray!=null && itemArray.length>0){
			for(int cnt=0;cnt<itemArray.length;cnt++){
				// The trimmed device model is matched against promote_model. The matching index
				// then picks the same slot in the title, text and common arrays; any slot that is
				// missing or out of range stays null. Only the first match is used.
				if(itemArray[cnt].equals(Build.MODEL.trim())){
					String[] itemTitleArray = getResources().getStringArray(Res.array.promote_model_title);
					String[] itemDispArray = getResources().getStringArray(Res.array.promote_model_disp);
					String[] itemCommonArray = getResources().getStringArray(Res.array.promote_model_disp_common);
					String _title = null;
					String _disp = null;
					String _common = null;
					if(itemTitleArray!=null && itemTitleArray.length>cnt){
						if(itemTitleArray[cnt]!=null){
							_title = itemTitleArray[cnt];
						}
					}
					if(itemDispArray!=null && itemDispArray.length>cnt){
						if(itemDispArray[cnt]!=null){
							_disp = itemDispArray[cnt];
						}
					}
					if(itemCommonArray!=null && itemCommonArray.length>cnt){
						if(itemCommonArray[cnt]!=null){
							_common = itemCommonArray[cnt];
						}
					}
					// The popup needs non-blank body text. The title and common line are optional.
					if(_disp!=null && _disp.trim().length()>0){
						dispPopWindow(_title,_disp,_common);
					}
					break;
				}
			}
		}
	}
	/**
	 * disp prompt message windows
	 * @param title: Title
	 * @param disp: Content
	 * @param common: commen
	 */
	private void dispPopWindow(String title, String disp, String common) {
		// The register button is the popup's anchor, so without it no popup is shown. Title and
		// common views become visible only when their text is non-blank; otherwise they keep the
		// layout's default visibility.
		if(findViewById(Res.id.goRegBt)!=null){
			if(title!=null && title.trim().length()>0){
				((TextView) popMsgContentView.findViewById(R.id.popTitle)).setText(title);
				((TextView) popMsgContentView.findViewById(R.id.popTitle)).setVisibility(View.VISIBLE);
			}
			((TextView) popMsgContentView.findViewById(R.id.popDisp)).setText(disp);
			if(common!=null && common.trim().length()>0){
				((TextView) popMsgContentView.findViewById(R.id.popCommon)).setText(common);
				((TextView) popMsgContentView.findViewById(R.id.popCommon)).setVisibility(View.VISIBLE);
			}
			View layout = findViewById(Res.id.goRegBt);
		
			// Posting defers the work until after layout, so the anchor has a real width and
			// screen position when the size is measured.
			layout.post(new Runnable() {
				public void run() {
					anchor = findViewById(Res.id.goRegBt);
					popMsg = new PopupWindow(popMsgContentView, anchor.getWidth(),LayoutParams.WRAP_CONTENT);
					preShow();
		
					int xPos, yPos;
					int[] location = new int[2];
		
					anchor.getLocationOnScreen(location);
		
					popMsgContentView.measure(anchor.getWidth(), LayoutParams.WRAP_CONTENT);
					
					int rootHeight = popMsgContentView.getMeasuredHeight();
					
					int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		
					xPos = location[0];
					
					// By default the popup sits above the anchor. For example, with the anchor top
					// at 1000, anchor height 100 and popup height 300, yPos is 1000 − 300 − 100 =
					// 600. On a 1920-high screen there are 820 pixels of room below, so the check
					// that follows moves yPos to 1100.
					yPos = location[1] - rootHeight - anchor.getHeight();
		
					// show below the anchor when there is enough room
					if (rootHeight < (screenHeight - location[1] - anchor.getHeight())) {
						yPos = location[1] + anchor.getHeight();
					} 
					popMsg.setAnimationStyle(android.R.style.Animation_Toast);
					ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
					// A background drawable is set so that touches outside the popup can dismiss
					// it. A transparent one keeps the popup's own layout as its look.
					popMsg.setBackgroundDrawable(dw);
					popMsg.setOutsideTouchable(true);
					popMsg.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
				}

				// Runs after the constructor and makes the popup focusable, so it takes key events
				// such as Back while it is shown.
				protected void preShow() {
					popMsg.setWidth(anchor.getWidth());
					popMsg.setHeight(LayoutParams.WRAP_CONTENT);
					popMsg.setTouchable(true);
					popMsg.setFocusable(true);
					popMsg.setOutsideTouchable(true);
					popMsg.setContentView(popMsgContentView);
				}

				// Assigned at the start of run, before preShow reads it.
				View anchor;
			});
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			// A switch between landscape and portrait rebuilds the layout, pager and possibly the
			// popup, which also resets the pager to page 0.
			initUI();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean callDefault = true;
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: // Exit the app.
        	ASUSWebstorage.exitAp(this);
	    	// Back closes the whole app through exitAp instead of finishing only this screen. The
	    	// event counts as handled, so the default handling is skipped.
	    	callDefault = false;
	        break;
	    }
	    if (callDefault) {
	    	callDefault = super.onKeyDown(keyCode, event);
	    }
	    return callDefault;
	}
//	---------------------------------------------------------------------------------
//	--- user action
//	---------------------------------------------------------------------------------
	/*
	 * user action:start 
	 */
	public void goStartFunction(View arg0) {
		asusLogin();
	}
	/*
	 * user action: login 
	 */
	public void goLoginFunction(View arg0) {	
		// There are three outcomes: ASUS login when it was needed at creation; the splash screen
		// if ASUS accounts now exist and integration is supported; otherwise LoginActivity.
		if(isNeedAsusLogin){
			asusLogin();
		}else{
			if(AsusUtil.getAsusAccountCnt(this)>0 && isSupportAsusAccountIntegrate){
				ASUSWebstorage.goSplash(this);
			}else{
				Intent intent = new Intent();
				intent.setClass(ctx, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// NEW_TASK together with CLEAR_TASK starts LoginActivity in a cleared task, and
				// finish() closes this screen as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ctx.startActivity(intent);
				this.finish();
			}
		}
		
	}
	private void asusLogin(){
		ASUSLoginFunction loginFuntion = new ASUSLoginFunction(this);
		// The launching intent's au_login extra, which defaults to false, decides whether the ASUS
		// login runs as an auto-login.
		loginFuntion.setIsAutoLogin(getIntent().getBooleanExtra("au_login", false));
		loginFuntion.loginAction();
	}
	/**
	 * user action: Register
	 */
	public void goRegFunction(View arg0) {
		Intent intent=new Intent();
		// A non-blank signinlink string opens that URL in a viewer activity. A blank one opens the
		// in-app RegisterActivity.
		if(getString(R.string.signinlink)!=null){
			if(getString(R.string.signinlink).trim().length()>0){
				String urlStr=getString(R.string.signinlink).trim();
			    Uri uri = Uri.parse(urlStr);
			    intent = new Intent(Intent.ACTION_VIEW,uri);
			}else{
				intent.setClass(ctx, RegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
		}else{
			intent.setClass(ctx, RegisterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		ctx.startActivity(intent);
	}

	/**
	 * user action: intro 2
	 */
	public void gotoIntro2(View view){
		// Jumps to adapter index 1. The page listener then updates indicatorPage and the arrows.
		mIndicator.setCurrentItem(1);
	}
	/**
	 * user action: intro 3
	 */
	public void gotoIntro3(View view){
		mIndicator.setCurrentItem(2);
	}
	/**
	 * user action: intro start
	 */
	public void gotoStart(View arg0){
		mIndicator.setCurrentItem(0);
	}
	/*on click L btn*/
	public void oobeLeftFunction(View arg0) {
		// Steps back one page, and reaching index 0 hides the left arrow. For example, going back
		// from page 2 lands on page 1, with both arrows shown.
		indicatorPage--;
		if(indicatorPage==0){
			if(leftBtn!=null){leftBtn.setVisibility(View.GONE);}
			indicatorPage=0;
		}else{
			if(leftBtn!=null){leftBtn.setVisibility(View.VISIBLE);}
			rightBtn.setVisibility(View.VISIBLE);
		}
		mIndicator.setCurrentItem(indicatorPage);
	}
	/*on click R btn*/
	public void oobeRightFunction(View arg0) {
		// Steps forward one page, and reaching the last index hides the right arrow. For example,
		// with 3 pages, going forward from page 1 lands on page 2 = 3 − 1, so the right arrow
		// hides.
		indicatorPage++;
		if(indicatorPage==mAdapter.getCount()-1){
			rightBtn.setVisibility(View.GONE);
			indicatorPage=mAdapter.getCount()-1;
		}else{
			if(leftBtn!=null){leftBtn.setVisibility(View.VISIBLE);}
			rightBtn.setVisibility(View.VISIBLE);
		}
		mIndicator.setCurrentItem(indicatorPage);
	}
	
}
