/*
 * Runs a four-page intro carousel in a ViewPager that advances every three seconds through a
 * Handler loop and wraps back to the first page. onPageSelected keeps a radio-button indicator in
 * step with the page, whether the page changed by swiping or by the timer. The login and register
 * buttons open their screens with FLAG_ACTIVITY_FORWARD_RESULT and then close the intro, and the
 * register button is hidden in project mode. The Back key sets a result of 3 for the caller and
 * closes the intro.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.common.register.RegisterActivity;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Made during construction on the main thread, so its posted tasks run on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	private Button loginButton;
	private Button registerButton;
	private ViewPager viewPager;
	private List<View> pageViews;


	// Advances the intro pages every 3 seconds, wrapping after the last page
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The wrap index 3 is the last of the four pages added in initLayout; from
					// page 3 the pager goes to 0, from page 1 to 2. Adding a page needs this
					// number changed too.
					viewPager.setCurrentItem(viewPager.getCurrentItem() == 3 ? 0 : viewPager.getCurrentItem() + 1);
					// The task posts itself again, so the loop runs until onDestroy removes it.
					handler.postDelayed(IntroActivity.this.autoScrollTask, 3000);
				}

			});

		}
	};
    private RadioGroup radioGroup;

    private void initLayout() {

		setContentView(R.layout.intro_layout);

		viewPager = (ViewPager) findViewById(R.id.intro_view);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        registerButton = (Button) findViewById(R.id.btn_register);
        loginButton = (Button) findViewById(R.id.btn_login);

        // In normal mode the register button shows and the login button takes the register style;
        // in project mode only the login button is offered.
        if (!ConfigUtility.isProjectMode(this)) {
            registerButton.setVisibility(View.VISIBLE);
            loginButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_intro_register));
            loginButton.setTextColor(ContextCompat.getColorStateList(this, R.drawable.btn_intro_register_text_color));
        }
        else {
            registerButton.setVisibility(View.GONE);
        }

		LayoutInflater inflater = LayoutInflater.from(this);

		// Inflated with no parent; IntroPagerAdapter receives them in list order, which sets the
		// page positions 0 to 3 that onPageSelected maps to radio buttons.
		View view01 = inflater.inflate(R.layout.intro_page_01, null);
		View view02 = inflater.inflate(R.layout.intro_page_02, null);
		View view03 = inflater.inflate(R.layout.intro_page_03, null);
		View view04 = inflater.inflate(R.layout.intro_page_04, null);

		pageViews = new ArrayList<View>();
		pageViews.add(view01);
		pageViews.add(view02);
		pageViews.add(view03);
		pageViews.add(view04);

		viewPager.setAdapter(new IntroPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
		// The first advance comes 3000 ms after layout; swiping by hand does not reset this timer.
		handler.postDelayed(autoScrollTask, 3000);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
        // Positions outside 0 to 3 leave the current check unchanged.
        switch (position){
            case 0:
                radioGroup.check(R.id.radioButton);
                break;
            case 1:
                radioGroup.check(R.id.radioButton2);
                break;
            case 2:
                radioGroup.check(R.id.radioButton3);
                break;
            case 3:
                radioGroup.check(R.id.radioButton4);
        }
	}

	/**
	 * Called from the layout; finish keeps the intro out of the back stack. The login result goes
	 * on to the screen that started the intro (splash).
	 */
	public void goLoginPage(View v) {
		startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
		finish();
	}

	/**
	 * Works like goLoginPage, with the registration screen as the target.
	 */
	public void goRegisterPage(View v) {
		startActivity(new Intent(this, RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending advance so the loop does not keep touching the pager after the
		// activity is gone.
		handler.removeCallbacks(autoScrollTask);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back sets cameraUploadMinute to -1 and reports 3 (leave the app) to splash before
        	// closing; returning false still reports the key as unhandled.
        	ASUSWebstorage.cameraUploadMinute = -1;
        	setResult(3);
        	finish();
        	return false;
        }
        // All other keys get the default handling.
        return super.onKeyDown(keyCode, event);
	}
	

}
