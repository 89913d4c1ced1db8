/*
 * Inflates the share-setting panels (change, collaborators, password, expiry and quota) and
 * exposes their widgets through public fields. A caller first calls the matching get…View method,
 * then reads the fields it filled. Each getter inflates a fresh view, replacing contentView and
 * that panel's fields, while fields of other panels keep their earlier references. The constructor
 * records the screen size in pixels, which setSpecialBtn later uses to size a view.
 */
package net.obmevia.aws.view.sharefrom.layout;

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
import com.zallenor.asuswebstorage.Res;

/**
 * 分享機制修改layout設置
 * 1.變更設定  m_share_change_setting
 * 2.協作使用者 m_share_coll_user_setting
 * 3.密碼 m_share_password_setting
 * 4.有效時間 m_share_date_setting
 * 5.資料夾容量 m_share_quota_setting
 *
 */
public class ShareDetailSettingLayout {
	
	/**
	 * 變更設定設置控件
	 */
    public TextView firstTv = null;
    public TextView secondTv = null;
    public Button changeBtn = null;
    
    /**
     * 協作使用者設定控件
     */
    public EditText addEdit = null;
    public ListView collList = null;
    /**
     * Must be assigned before getShareCollaborationView, which hands this adapter to the newly
     * inflated list. If it is still null at that point, the list has no rows.
     */
    public PublicShareAdapter shareAdapter = null;
    
    /**
     * 密碼設定設置控件
     */
    public EditText pwdEdit = null;
    public EditText pwdCfEdit = null;
    public Button cancelBtn = null;
    public Button completeBtn = null;
    
    /**
     * 有效時間設定設置控件
     */
    public RadioGroup timeGroup = null;
    public TextView timeTxt = null;
    public Button confirmBtn = null;
    
    /**
     * 資料夾容量設定設置控件
     */
    public EditText quotaEdit = null;
    public Spinner sizeType = null;
    
    /**
     * Starts as ASUSWebstorage.defaultPrivilege and is public, so callers can read or replace it.
     */
    public String privilege = ASUSWebstorage.defaultPrivilege;
	
    /**
     * 目前layout
     */
	private View contentView;
	
	/**
	 * 裝置機型長與高
	 */
	private Context context;
	/**
	 * Screen width and height in pixels, captured once at construction. Only width is read, in
	 * setSpecialBtn.
	 */
	private int width;
	private int height;
    
	/**
	 * 建構子，取得機型寬與高
	 * @param context
	 */
	public ShareDetailSettingLayout(Context context){
		// context must be an Activity, because the cast to Activity is needed to reach the window
		// manager for the display metrics.
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();        
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

	}
	/**
	 * 設定變更設定layout
	 * @return
	 */
	public View getShareChangeView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent means the root's layout params are not generated from any
		// container, so the caller decides how the returned view is attached.
		contentView = inflater.inflate(Res.layout.m_share_change_setting, null);
		firstTv = (TextView)contentView.findViewById(Res.id.share_change_setting_1st_txt);
		secondTv = (TextView)contentView.findViewById(Res.id.share_change_setting_2nd_txt);
		changeBtn = (Button)contentView.findViewById(Res.id.share_change_setting_change_btn);
		return contentView;
	}
	
	/**
	 * 設置協作使用者設定layout
	 * @return
	 */
	public View getShareCollaborationView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(Res.layout.m_share_coll_user_setting, null);
		addEdit = (EditText)contentView.findViewById(Res.id.share_coll_user_setting_add_share_edit);
		collList = (ListView)contentView.findViewById(Res.id.share_coll_user_setting_people_list);
		// Binds whatever shareAdapter holds at this moment. Assigning the field later does not
		// reach this list.
		collList.setAdapter(shareAdapter);
		return contentView;
	}
	
	/**
	 * 設置密碼設定layout
	 * @param status
	 * 			設定種類，2 為取消密碼
	 * @return
	 */
	public View getSharePwdView(int status){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(Res.layout.m_share_password_setting, null);
		pwdEdit = (EditText)contentView.findViewById(Res.id.share_pwd_setting_password_edit);
		pwdCfEdit = (EditText)contentView.findViewById(Res.id.share_pwd_setting_password_confirm_edit);
		cancelBtn = (Button)contentView.findViewById(Res.id.share_pwd_setting_cancel_btn);
		completeBtn = (Button)contentView.findViewById(Res.id.share_pwd_setting_complete_btn);
		// Status 2 shows only the cancel button, with both password fields and the complete button
		// hidden. Any other status shows both fields emptied plus the complete button, so no
		// earlier input reappears.
		if(status == 2){
			pwdEdit.setVisibility(View.GONE);
			pwdCfEdit.setVisibility(View.GONE);
			completeBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
		}
		else{
			pwdEdit.setVisibility(View.VISIBLE);
			pwdEdit.setText("");
			pwdCfEdit.setVisibility(View.VISIBLE);
			pwdCfEdit.setText("");
			completeBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
		}
		return contentView;
	}
	
	/**
	 * 設置有效日期設定layout
	 * @return
	 */
	public View getShareDateView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(Res.layout.m_share_date_setting, null);
		timeGroup = (RadioGroup)contentView.findViewById(Res.id.share_date_setting_time_group);
		timeTxt = (TextView)contentView.findViewById(Res.id.share_date_setting_time_txt);
		confirmBtn = (Button)contentView.findViewById(Res.id.share_date_setting_save_btn);

		return contentView;
	}
	
	/**
	 * 設置資料夾容量設定layout
	 * @return
	 */
	public View getShareQuotaView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(Res.layout.m_share_quota_setting, null);
		quotaEdit = (EditText)contentView.findViewById(Res.id.share_quota_setting_quota_edit);
		sizeType = (Spinner)contentView.findViewById(Res.id.share_quota_setting_size_type_spinner);
		// The unit spinner is fixed to MB at position 0 and GB at position 1, so a selected
		// position maps directly to a unit.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new String[]{"MB", "GB"});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeType.setAdapter(adapter);
		return contentView;
	}
	
	/**
	 * 設定特殊btn層大小
	 * @param v
	 */
	public void setSpecialBtn(View v){
		// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight reports the view's natural
		// height. Its params must be LinearLayout.LayoutParams, otherwise the cast fails. Example:
		// width 1080 and natural height 48 give 720 × 96 pixels.
		v.measure(0, 0);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)v.getLayoutParams();
		param.width = width*2/3;
		param.height = (v.getMeasuredHeight())*2;
	}
	

	
}
