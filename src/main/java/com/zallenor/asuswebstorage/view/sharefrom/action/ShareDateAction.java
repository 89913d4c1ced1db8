/*
 * Lets the user choose when a share expires and saves that choice. The radio group sets
 * durationTime to a whole number of hours as text, or to null for no expiry, and shows the
 * resulting expiry time. The custom option opens a date picker, and onDateSet turns the chosen
 * date into hours until the end of that day. The save button then sends the entry's stored ACL
 * list, group flag, quota and non-member privilege together with the duration through SetAclTask.
 * Success finishes the Activity, and failure shows a server error dialog.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.layout.ShareDetailSettingLayout;
import com.zallenor.asuswebstorage.vo.AclVo;

import java.util.Calendar;
import java.util.Date;

public class ShareDateAction extends ShareBaseAction implements RadioGroup.OnCheckedChangeListener, AsyncTaskListener, DatePickerDialog.OnDateSetListener {

	/**
	 * null means no expiry. Otherwise it holds the duration in whole hours as decimal text, for
	 * example "24".
	 */
	private String durationTime;
	private int nowYear;
	private int nowMonth;
	private int nowDay;
	private Calendar cal;
	
	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000, which still fits in an int, so this int product does
	 * not overflow.
	 */
	private static final long WEEK_MILLSSECONDS = 24*60*60*1000*7;
	
	public ShareDateAction(Context context, ShareDetailSettingLayout layout, Bundle bundle) {
		super(context, layout, bundle );
		layout.timeGroup.setOnCheckedChangeListener(this);
		durationTime = null;
		cal = Calendar.getInstance();  
		nowYear = cal.get(Calendar.YEAR);
		nowMonth = cal.get(Calendar.MONTH) + 1;
		nowDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void actionPerform(View v) {
		if(v.getId() == R.id.share_date_setting_save_btn){
			// The flag is true when no option has been chosen yet or when the no-time option is
			// selected.
			boolean never = durationTime == null;
			AclVo a = new AclVo(
					isFolder,
					entryId,
					false,
					false,
					never,
					null,
					durationTime,
					isGroup,
					acls,
					folderQuota);
			// Only the expiry changes. The ACL list, group flag, quota and non-member privilege
			// are sent back as they were read from the Bundle.
			new SetAclTask(context, apicfg, a, nonMemPrivilege, 0, null, this).execute(null, (Void[]) null);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The month argument is zero-based like Calendar.MONTH, so it can be compared and set
		// directly.
		Date today = new Date(System.currentTimeMillis());
		Calendar ctoday = Calendar.getInstance();
		ctoday.setTime(today);

		Date setDateTime; 

		// the share expires at the end of the chosen day; the duration is sent in whole hours
		if(ctoday.get(Calendar.YEAR) == year
				&& ctoday.get(Calendar.MONTH) == month
				&& ctoday.get(Calendar.DAY_OF_MONTH) == day){
			Calendar cbefore = Calendar.getInstance();
			cbefore.set(Calendar.YEAR,year);
			cbefore.set(Calendar.MONTH,month);
			cbefore.set(Calendar.DAY_OF_MONTH,day);
			cbefore.set(Calendar.HOUR_OF_DAY, 23);
			cbefore.set(Calendar.MINUTE, 59);
			cbefore.set(Calendar.SECOND, 59);
			setDateTime = cbefore.getTime();
		}else{
			Calendar cbefore = Calendar.getInstance();
			cbefore.set(Calendar.YEAR,year);
			cbefore.set(Calendar.MONTH,month);
			cbefore.set(Calendar.DAY_OF_MONTH,day);
			cbefore.set(Calendar.HOUR_OF_DAY, 23);
			cbefore.set(Calendar.MINUTE, 59);
			cbefore.set(Calendar.SECOND, 59);
			setDateTime = cbefore.getTime();
		}

		long diff = setDateTime.getTime() - today.getTime();

		// Integer division drops partial hours. At 10:30, choosing today gives about 13h29m, which
		// becomes 13. At 23:30 it gives 0, and a past date gives a negative value, so both are
		// rejected.
		long  timeOutTemp = diff/1000/60/60;
		Log.e("xxx", timeOutTemp+"");
		if(timeOutTemp > 0){

			durationTime = Long.toString(timeOutTemp);
			Calendar c = Calendar.getInstance();  
			c.setTime(setDateTime);

			// The text shows the current time plus the whole hours, not 23:59. For example, 13
			// hours from 10:30 displays 23:30.
			layout.timeTxt.setText(setTimeOutText(Integer.parseInt(durationTime)));
		}else{
			Toast.makeText(context, R.string.msg_expiration_date_must_greater_tody , Toast.LENGTH_LONG).show();
			((RadioButton) layout.timeGroup.findViewById(R.id.share_date_setting_no_time_rbtn)).setChecked(true);
		}
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		((Activity) context).finish();
	}

	@Override
	public void taskFail(Object tag) {
		AlertDialogComponent.showMessage(
				context, 
				context.getString(R.string.dialog_error), 
				context.getString(R.string.dialog_na_server_fail),
				context.getString(R.string.Btn_confirm), null);
	}

	@Override
	public void taskOtherProblem(Object asyncTask, Object result) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any selection, including no expiry, enables the confirm button.
		this.layout.confirmBtn.setEnabled(true);
		this.layout.confirmBtn.setBackgroundResource(R.drawable.btn_blue);
		if (checkedId == R.id.share_date_setting_no_time_rbtn) {
			durationTime = null;
			layout.timeTxt.setText("");

		} else if (checkedId == R.id.share_date_setting_one_hour_after_rbtn) {
			// Fixed options use hours: 1, 24, and 168 for a week.
			durationTime = "1";

			layout.timeTxt.setText(setTimeOutText(1));
		} else if (checkedId == R.id.share_date_setting_one_day_after_rbtn) {
			durationTime = "24";

			layout.timeTxt.setText(setTimeOutText(24));

		} else if (checkedId == R.id.share_date_setting_one_week_after_rbtn) {

			long timeMillis = System.currentTimeMillis();
			Date now = new Date(timeMillis + WEEK_MILLSSECONDS);
			cal.setTime(now);	
			durationTime = Integer.toString(168);

			layout.timeTxt.setText(setTimeOutText(24*7));
		} else if (checkedId == R.id.share_date_setting_one_month_after_rbtn) {
			// From its use here, index 0 is the duration sent to the server and index 1 is the
			// date text shown to the user.
			String[] results = AWSFunction.getMonthDurationTime(System.currentTimeMillis());

			durationTime = results[0];
			layout.timeTxt.setText(String.format(context.getString(R.string.share_expiration_date), results[1]));
		} else if (checkedId == R.id.share_date_setting_custom_rbtn) {
			cal = Calendar.getInstance();
			// The picker opens on today's date, and Calendar's zero-based month matches what the
			// picker expects.
			DatePickerDialog dd = new DatePickerDialog(context, android.R.style.Theme_Holo_Dialog, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) , cal.get(Calendar.DAY_OF_MONTH) );
			dd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// Cancelling the picker falls back to no expiry. A chosen date arrives in onDateSet
			// instead.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						((RadioButton) layout.timeGroup.findViewById(R.id.share_date_setting_no_time_rbtn)).setChecked(true);
					}
				}
			};
			dd.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.app_cancel), listener);
			dd.show();

		}
	}

	/**
	 * Formats the moment that is add hours from now as year/month/day/ hour:minute, adding 1 to
	 * the zero-based month. The minute is not padded, so 9:05 prints as 9:5.
	 */
	private String setTimeOutText(int add){
		Date tomorrow = new Date(System.currentTimeMillis() +
				add * 60L * 60 * 1000);
		Calendar c = Calendar.getInstance();  
		c.setTime(tomorrow);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return String.format(context.getString(R.string.share_expiration_date), year + "/" + (month + 1) + "/" + day + "/ " + hour + ":" + minute);
	}
}
