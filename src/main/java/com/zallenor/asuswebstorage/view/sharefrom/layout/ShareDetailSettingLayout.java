/*
 * Builds the views for the share-settings screens: change summary, collaborator list, password,
 * expiry date and quota. Each getShare...View method inflates a new layout, stores it in
 * contentView and reassigns the public widget fields for that layout. Callers should therefore
 * read those fields only after calling the matching method, and a later call replaces the earlier
 * references. The constructor reads the screen size once, and setSpecialBtn uses it to size a
 * view. getShareCollaborationView binds whatever shareAdapter holds when it is called.
 */
package com.zallenor.asuswebstorage.view.sharefrom.layout;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

public class ShareDetailSettingLayout {

	private Context context;
	private View contentView;

	/**
	 * Screen size in pixels, taken once at construction.
	 */
	private int width;
	private int height;

	public TextView firstTv = null;
	public TextView secondTv = null;
	public Button changeBtn = null;

	public EditText addEdit = null;
	public ListView collList = null;
	public PublicShareAdapter shareAdapter = null;
	public EditText pwdEdit = null;
	public EditText pwdCfEdit = null;
	public Button cancelBtn = null;
	public Button completeBtn = null;
	public RadioGroup timeGroup = null;
	public TextView timeTxt = null;
	public Button confirmBtn = null;
	public EditText quotaEdit = null;
	public Spinner sizeType = null;

	/**
	 * Starts at the app's default privilege, and no method in this class changes it.
	 */
	public String privilege = ASUSWebstorage.defaultPrivilege;
	
	/**
	 * The context is cast to Activity to reach its window manager, so a non-Activity context
	 * throws ClassCastException.
	 */
	public ShareDetailSettingLayout(Context context) {
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public View getShareChangeView() {
		LayoutInflater inflater;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.activity_share_change_setting, null);

		firstTv = (TextView) contentView
				.findViewById(R.id.share_change_setting_1st_txt);
		secondTv = (TextView) contentView
				.findViewById(R.id.share_change_setting_2nd_txt);
		changeBtn = (Button) contentView
				.findViewById(R.id.share_change_setting_change_btn);

		return contentView;
	}

	public View getShareCollaborationView() {
		LayoutInflater inflater;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.activity_share_coll_user_setting,null);

		addEdit = (EditText) contentView
				.findViewById(R.id.share_coll_user_setting_add_share_edit);

		collList = (ListView) contentView
				.findViewById(R.id.share_coll_user_setting_people_list);
		// shareAdapter must be assigned before this call, because an adapter assigned later does
		// not reach this ListView.
		collList.setAdapter(shareAdapter);

		return contentView;
	}

	public View getSharePwdView(int mode) {
		LayoutInflater inflater;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.activity_share_password_setting, null);
				

		pwdEdit = (EditText) contentView
				.findViewById(R.id.share_pwd_setting_password_edit);
		pwdCfEdit = (EditText) contentView
				.findViewById(R.id.share_pwd_setting_password_confirm_edit);
		cancelBtn = (Button) contentView
				.findViewById(R.id.share_pwd_setting_cancel_btn);
		completeBtn = (Button) contentView
				.findViewById(R.id.share_pwd_setting_complete_btn);

		// Mode 2 hides both password fields and the complete button and shows only cancel. Any
		// other mode shows the fields, empties them, and shows complete in place of cancel.
		if (mode == 2) {
			pwdEdit.setVisibility(View.GONE);
			pwdCfEdit.setVisibility(View.GONE);
			completeBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
		} else {
			pwdEdit.setVisibility(View.VISIBLE);
			pwdEdit.setText("");
			pwdCfEdit.setVisibility(View.VISIBLE);
			pwdCfEdit.setText("");
			completeBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
		}

		return contentView;
	}

	public View getShareDateView() {
		LayoutInflater inflater;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.activity_share_date_setting, null);

		timeGroup = (RadioGroup) contentView
				.findViewById(R.id.share_date_setting_time_group);
		timeTxt = (TextView) contentView
				.findViewById(R.id.share_date_setting_time_txt);
		confirmBtn = (Button) contentView
				.findViewById(R.id.share_date_setting_save_btn);

		return contentView;
	}

	public View getShareQuotaView() {
		LayoutInflater inflater;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.activity_share_quota_setting,
				null);

		quotaEdit = (EditText) contentView
				.findViewById(R.id.share_quota_setting_quota_edit);
		sizeType = (Spinner) contentView
				.findViewById(R.id.share_quota_setting_size_type_spinner);

		// Spinner position 0 is "MB" and position 1 is "GB", so a selected index maps to a unit in
		// that order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, new String[] { "MB", "GB" });
		// 設定下拉式選單的動作
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeType.setAdapter(adapter);

		return contentView;
	}

	/**
	 * Sizes a view to two thirds of the screen width and twice its unconstrained measured height.
	 * On a 1080-pixel-wide screen with a measured height of 48, the params become 720 by 96. The
	 * view must already hold LinearLayout.LayoutParams or the cast throws, and that params object
	 * is changed in place.
	 */
	public void setSpecialBtn(View view) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
		param.width = (width * 2) / 3;
		param.height = view.getMeasuredHeight() * 2;
	}

}
