/*
 * Runs the first-run guide, a ViewPager of two layout pages with a circle indicator and left/right
 * buttons, and then hands off either to an auto-upload setup screen or to a sync task.
 * indicatorPage is the page index shared by the swipe listener, the two button handlers and the
 * indicator. Button visibility follows it, so the left button hides on the first page and the
 * right button on the last. gotoNextStep marks the current account as having seen the guide before
 * choosing where to go. A short or long Back press calls ASUSWebstorage.exitAp.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.view.GuideAutoUploadActivity;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import net.obmevia.aws.api.ApiConfig;

public class GuideActivity extends FragmentActivity
{
	public final static String TAG = "GuideActivity";

	/**
	 * Zero-based index of the page on screen, kept in step with the pager by the listener and the
	 * button handlers.
	 */
	private int indicatorPage;
	
	protected QuickStartFragmentAdapter mAdapter;

	protected ViewPager mPager;

	protected PageIndicator mIndicator;

	protected Button rightBtn;

	protected Button leftBtn;

	private ApiConfig config;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Cleared on entry so the shared first-run flag no longer reads true once the guide has
		// been shown.
		ASUSWebstorage.isFirstTimeToAp=false;

		setContentView(R.layout.guide);

		indicatorPage = 0;

		initUI();
	}

	private void initUI()
	{
		leftBtn = (Button) findViewById(R.id.quick_start_left_btn);
		if( leftBtn!=null ) 
			leftBtn.setVisibility(Button.GONE);
		
		rightBtn = (Button) findViewById(R.id.quick_start_right_btn);
		
		// With two pages the indices run 0 to 1 and getCount() - 1 is 1, so no page ever falls
		// into the middle branch of the listener.
		int[] contentIds = { R.layout.quickstart_new01, R.layout.quickstart_new04};
		
		config=ASUSWebstorage.getApiCfg("0");

		mAdapter = new QuickStartFragmentAdapter(getSupportFragmentManager(),
				contentIds);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setCurrentItem(indicatorPage);
		// Swipes update indicatorPage here. Without this, the button handlers would step from a
		// stale index.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				indicatorPage = position;
				if (position == 0)
				{
					leftBtn.setVisibility(Button.GONE);
					rightBtn.setVisibility(Button.VISIBLE);
				} 
				else if (position == mAdapter.getCount() - 1)
				{
					leftBtn.setVisibility(Button.VISIBLE);
					rightBtn.setVisibility(Button.GONE);
				}
				else
				{
					leftBtn.setVisibility(Button.VISIBLE);
					rightBtn.setVisibility(Button.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	/**
	 * Steps back one page. The left button is hidden on page 0, so this handler cannot be reached
	 * there and the index stays at 0 or above.
	 */
	public void oobeLeftFunction(View v)
	{
		indicatorPage--;
		if (indicatorPage == 0)
		{
			leftBtn.setVisibility(Button.GONE);
			rightBtn.setVisibility(Button.VISIBLE);
		}
		else
		{
			leftBtn.setVisibility(Button.VISIBLE);
			rightBtn.setVisibility(Button.VISIBLE);
		}
		mIndicator.setCurrentItem(indicatorPage);
	}
	
	/**
	 * Steps forward one page. Reaching index 1 of 2 hides the right button, which keeps the index
	 * from passing the last page.
	 */
	public void oobeRightFunction(View v)
	{
		indicatorPage++;
		if (indicatorPage == mAdapter.getCount() - 1)
		{
			leftBtn.setVisibility(Button.VISIBLE);
			rightBtn.setVisibility(Button.GONE);
		}
		else
		{
			leftBtn.setVisibility(Button.VISIBLE);
			rightBtn.setVisibility(Button.VISIBLE);
		}
		mIndicator.setCurrentItem(indicatorPage);
	}
	
	public void gotoNextStep(View v)
	{
		AwsAccount acc=ServiceInstance.getInstance().nowUseAccount;
		acc.hasShowGuide="Y";
		AwsAccountHelper.saveAccount(ASUSWebstorage.applicationContext,acc);
		
		//检查是否有需要自动打开的相机上传
		AccSetting setting=AccSettingHelper.getSetting(this,config.userid);
		
		// Opens the auto-upload screen when this user has no setting, or when photo or video
		// upload is off. Only when both are on does it start GoMySyncTask directly.
		if( setting==null || setting.autoUploadPhoto==0 || setting.autoUploadVideo==0 )
		{
			Intent intent;
			intent=new Intent();
			intent.setClass(this,GuideAutoUploadActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    
		    // finish removes the guide from the stack, and overridePendingTransition(0,0)
		    // afterwards suppresses the switch animation.
		    startActivity(intent);
		    finish();
		    overridePendingTransition(0,0);  
		}
		else
		{
			new GoMySyncTask(this,config,true,true,true).execute((Void) null);	
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Rebuilds the pager, adapter and indicator for either orientation. indicatorPage is kept,
		// so initUI moves the indicator back to the page the user was on.
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) 
			initUI();
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				ASUSWebstorage.exitAp(this);
				return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				ASUSWebstorage.exitAp(this);
				return false;
		}

		return super.onKeyLongPress(keyCode, event);
	}
}
