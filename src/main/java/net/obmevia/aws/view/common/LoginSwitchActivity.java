/*
 * Entry screen before sign-in. It shows a paged intro with a circle indicator and left/right
 * arrows, then sends the user to the integrated account login, the splash screen, LoginActivity or
 * registration. indicatorPage is shared by the page-change listener and the arrow handlers, and
 * each keeps the arrow visibility in step with the current page. initUI runs from onCreate and
 * again on each orientation change, rebuilding the content view and looking up every view again.
 * On qualifying devices it also shows a promotional popup anchored under or over the register
 * button.
 */
package net.obmevia.aws.view.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import net.obmevia.aws.sqlite.helper.AccSettingHelper;

public class LoginSwitchActivity extends FragmentActivity {
	public final static String TAG = "LoginSwitchActivity";
	private boolean isSupportAsusAccountIntegrate;
	private boolean isNeedAsusLogin;
	private Context ctx;
	private LayoutInflater mLayoutInflater;
	private WindowManager mWindowManager;
	private PopupWindow popMsg;
	private View popMsgContentView;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx=this;
        isSupportAsusAccountIntegrate=AsusUtil.isAsusLogin(this);
        // Integrated login is needed only when the platform supports it and no integrated account
        // exists yet. The result is fixed here and reused by initUI and goLoginFunction.
        isNeedAsusLogin=AsusUtil.getAsusAccountCnt(this)==0&&isSupportAsusAccountIntegrate;
        initUI();
    
        //开启Demo应用1.5s 后直接登陆
        if(Res.isDemoApp(this)){
        	// The delayed call passes a null view, which goLoginFunction never reads.
        	new Handler().postDelayed(new Runnable(){
                public void run() {
                	goLoginFunction(null);
                }
             }, 1500);
        }
    }
	
	@Override
    protected void onResume() {
		super.onResume();
		// This runs on every resume, so the register button disappears once an account has been
		// added while the user was away from this screen.
		Button regBtn=(Button)findViewById(Res.id.goRegBt);
		if(isSupportAsusAccountIntegrate){
			if(AsusUtil.getAsusAccountCnt(this)>0){//已经有Asus Account存在了!
				if(regBtn!=null)
					regBtn.setVisibility(View.GONE);
			}
		}
		// check asus login flag
        if(AsusUtil.getAsusLogingFlag().equals("1")){
        	// This reverses the visibility set in initUI when isNeedAsusLogin is true. The check
        	// reads a string flag, so it can change the layout without recreating the activity.
        	findViewById(Res.id.registerSwitch).setVisibility(View.VISIBLE);
        	findViewById(Res.id.layoutStart).setVisibility(View.GONE);
        }
    }
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private Button leftBtn, rightBtn;
	private int indicatorPage;
	private LoginSwitchFragmentAdapter mAdapter;
	/**
	 * popMsgContentView is inflated before setContentView and is reused by dispPopWindow. Each
	 * call replaces the whole layout, which is why the adapter, pager and indicator are created
	 * again here.
	 */
	private void initUI(){
		mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		popMsgContentView = mLayoutInflater.inflate(Res.layout.pop_promote, null);
		setContentView(Res.layout.loginswitch);
		if(Res.isHomeBox(this)){
			findViewById(R.id.goRegBt).setVisibility(View.GONE);
		}
		if(isNeedAsusLogin){
			findViewById(Res.id.registerSwitch).setVisibility(View.GONE);
			findViewById(Res.id.layoutStart).setVisibility(View.VISIBLE);
        }
		mAdapter = new LoginSwitchFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager)findViewById(Res.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator)findViewById(Res.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageSelected(int position) {
				indicatorPage = position;
				// On the first initUI the arrow buttons are not looked up until further below, so
				// any page-selected callback that arrives before then skips them.
				if (leftBtn != null && rightBtn != null) {
					// With three pages, page 0 hides only the left arrow, page 2 hides only the
					// right arrow, and page 1 shows both.
					if (position == 0) {
						leftBtn.setVisibility(View.GONE);
					} else if (position == (mAdapter.getCount() - 1)) {
						rightBtn.setVisibility(View.GONE);
					} else {
						leftBtn.setVisibility(View.VISIBLE);
						rightBtn.setVisibility(View.VISIBLE);
					}
				}
			}
			
		});
        // Each rebuild, including an orientation change, returns the pager to the first page.
        indicatorPage = 0;
        mIndicator.setCurrentItem(indicatorPage);
        
        leftBtn = (Button) findViewById(Res.id.loginswitch_left_btn);
		if (leftBtn != null)
			leftBtn.setVisibility(View.GONE);// 預設是隱藏掉的
		rightBtn = (Button) findViewById(Res.id.loginswitch_right_btn);

        // The popup is considered only outside the private cloud, with no service gateway resource
        // and no stored account setting.
        if (!ASUSWebstorage.isPrivateCloud&&Res.getResServiceGateway(this)==null&&(AccSettingHelper.isNoAccSetting(this))) {
            String[] modelArray = getResources().getStringArray(Res.array.promote_model);
            if (modelArray != null && modelArray.length > 0) {
                for (int i = 0; i < modelArray.length; i++) {
                    String model = modelArray[i];

                    // The first model that matches the trimmed device model gives the index i into
                    // three parallel arrays. Each array is bounds-checked, so a shorter title
                    // array leaves title null and the popup still appears. The popup needs only a
                    // non-blank disp.
                    if (model.equals(Build.MODEL.trim())) {
                        String[] title_array = getResources().getStringArray(Res.array.promote_model_title);
                        String[] disp_array = getResources().getStringArray(Res.array.promote_model_disp);
                        String[] disp_array_common = getResources().getStringArray(Res.array.promote_model_disp_common);

                        String title = null;
                        String disp = null;
                        String common_disp = null;

                        if (title_array != null && title_array.length > i && title_array[i] != null) {
                            title = title_array[i];
                        }
                        if (disp_array != null && disp_array.length > i && disp_array[i] != null) {
                            disp = disp_array[i];
                        }

                        if (disp_array_common != null && disp_array_common.length > i && disp_array_common[i] != null) {
                            common_disp = disp_array_common[i];
                        }


                        if (disp != null && disp.trim().length() > 0) {
                            dispPopWindow(title, disp, common_disp);
                        }
                        break;
                    }
                }
                return;
            }
        }
	}

	/**
	 * The method returns early when the current layout has no register button. Title and common
	 * text are set and shown only when they are non-blank; otherwise their views keep what the
	 * layout or an earlier call left.
	 */
	private void dispPopWindow(String title, String disp, String common_disp) {
		if (findViewById(R.id.goRegBt) == null)
			return;

		if (title != null && title.trim().length() > 0) {
			((TextView) popMsgContentView.findViewById(Res.id.popTitle)).setText(title);
			((TextView) popMsgContentView.findViewById(Res.id.popTitle)).setVisibility(View.VISIBLE);
		}

		((TextView) popMsgContentView.findViewById(Res.id.popDisp)).setText(disp);

		if (common_disp != null && common_disp.trim().length() > 0) {
			((TextView) popMsgContentView.findViewById(Res.id.popCommon)).setText(common_disp);
			((TextView) popMsgContentView.findViewById(Res.id.popCommon)).setVisibility(View.VISIBLE);
		}

		// Posting to the anchor runs the code after layout. Before that, the anchor's width,
		// height and screen location would all read as 0.
		findViewById(R.id.goRegBt).post(new Runnable() {
			View anchor;
			public void run() {
				anchor = findViewById(R.id.goRegBt);
				popMsg = new PopupWindow(popMsgContentView, anchor.getWidth(),
						LayoutParams.WRAP_CONTENT);
				preShow();

				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				popMsgContentView.measure(anchor.getWidth(),LayoutParams.WRAP_CONTENT);
				int rootHeight = popMsgContentView.getMeasuredHeight();
				int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
				// By default the popup sits above the anchor. It moves below when its height fits
				// in the space under the anchor. Example: screen 1920, anchor top 1500, anchor
				// height 100, popup 300. The space below is 320, so yPos is 1600. With the anchor
				// top at 1700 the space is 120, so yPos is 1700 - 300 - 100 = 1300.
				int yPos = location[1] - rootHeight - anchor.getHeight();
				if (rootHeight < (screenHeight - location[1] - anchor.getHeight()))
					yPos = location[1] + anchor.getHeight();
				popMsg.setAnimationStyle(android.R.style.Animation_Toast);
				ColorDrawable dw = new ColorDrawable(
						android.graphics.Color.TRANSPARENT);
				popMsg.setBackgroundDrawable(dw);
				popMsg.setOutsideTouchable(true);
				popMsg.showAtLocation(anchor, Gravity.NO_GRAVITY,
						location[0], yPos);
			}

			// This must run after popMsg is created in run(). It also makes the popup touchable
			// and focusable so it can take input.
			protected void preShow() {
				popMsg.setWidth(anchor.getWidth());
				popMsg.setHeight(LayoutParams.WRAP_CONTENT);
				popMsg.setTouchable(true);
				popMsg.setFocusable(true);
				popMsg.setOutsideTouchable(true);
				popMsg.setContentView(popMsgContentView);
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding the UI also re-runs the model check, so the popup can be shown again after a
		// rotation.
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE||newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
			initUI();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back exits the app and returns false without passing the key to the superclass.
            case KeyEvent.KEYCODE_BACK:
		        ASUSWebstorage.exitAp(this);
		        return false;
            default:
		        break;
            }
	      return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * The View parameter lets this serve as a click handler; the view is not read.
	 */
	public void goStartFunction(View v){
    	// Goto ASUS Account Window
    	asusLogin();
    }
	
    /**
     * There are three routes. The integrated login runs when needed. The splash screen opens when
     * integration is supported and an account already exists. Otherwise LoginActivity starts in a
     * cleared task and this screen finishes.
     */
    public void goLoginFunction(View v){
    	if(isNeedAsusLogin){
			asusLogin();
		}else{
	    	if(AsusUtil.getAsusAccountCnt(this)>0&&isSupportAsusAccountIntegrate){
	    		ASUSWebstorage.goSplash(this);
			}else{
				Intent intent=new Intent();
				intent.setClass(ctx, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// NEW_TASK with CLEAR_TASK removes the activities already in the task, so Back
				// from LoginActivity does not return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ctx.startActivity(intent);
				finish();
			}
		}
	}

    private void asusLogin() {
    	ASUSLoginFunction asus_account=new ASUSLoginFunction(this);
    	// Auto-login follows the launching intent's "au_login" extra and defaults to false.
    	asus_account.setIsAutoLogin(getIntent().getBooleanExtra("au_login", false));
		asus_account.loginAction();
    }
    public void goRegFunction(View v){
    	Intent intent=new Intent();
    	// A non-blank signinlink string opens that URL in a viewing app; otherwise the in-app
    	// RegisterActivity opens.
    	if(getString(Res.string.signinlink)!=null &&getString(Res.string.signinlink).trim().length()>0){
    		String urlStr=getString(Res.string.signinlink).trim();
        	Uri uri=Uri.parse(urlStr);
        	intent=new Intent(Intent.ACTION_VIEW,uri);
    	}else{
	    	intent.setClass(ctx, RegisterActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	}
    	ctx.startActivity(intent);
    }
    
    /**
     * Pages are addressed by fixed index, so with the two-page private cloud list, index 2 is past
     * the last page.
     */
    public void gotoIntro2(View v){
    	mIndicator.setCurrentItem(1);
    }
    
    public void gotoIntro3(View v){
    	mIndicator.setCurrentItem(2);
    }
    
    public void gotoStart(View v){
    	mIndicator.setCurrentItem(0);
    }
    
    /**
     * The arrows change only the left arrow when stepping back. From page 2 the result is page 1
     * with both arrows shown; from page 1 it is page 0 with the left arrow hidden.
     */
    public void oobeLeftFunction(View v) {
		indicatorPage--;
		if (indicatorPage == 0) {
			if (leftBtn != null)
				leftBtn.setVisibility(View.GONE);
			indicatorPage = 0;
		} else {
			if (leftBtn != null) {
				leftBtn.setVisibility(View.VISIBLE);
			}
			rightBtn.setVisibility(View.VISIBLE);
		}
		// Moving the indicator also fires onPageSelected, which writes indicatorPage again and
		// updates the arrows.
		mIndicator.setCurrentItem(indicatorPage);
	}
    
    /**
     * With three pages, stepping from page 1 reaches index 2, which equals getCount() - 1, so the
     * right arrow is hidden.
     */
    public void oobeRightFunction(View v) {
		indicatorPage++;
		if (indicatorPage == (mAdapter.getCount() - 1)) {
			rightBtn.setVisibility(View.GONE);
			indicatorPage = mAdapter.getCount() - 1;
		} else {
			if (leftBtn != null) {
				leftBtn.setVisibility(View.VISIBLE);
			}
			rightBtn.setVisibility(View.VISIBLE);
		}
		mIndicator.setCurrentItem(indicatorPage);
	}
}
