/*
 * Lets the user set when a share expires and saves it. Radio buttons and a date picker store the
 * choice in durationTime as a count of hours in string form, with null meaning no expiry, and
 * update the preview text. The save button sends that value with the inherited share settings
 * through SetAclTask. Success closes the Activity and failure shows a server-error dialog. A
 * custom date that leaves no full hour ahead is refused, and the no-expiry button is rechecked.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;

import java.util.Calendar;
import java.util.Date;

import net.obmevia.aws.ansytask.SetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.layout.ShareDetailSettingLayout;
import net.obmevia.aws.vo.AclVo;

public class ShareDateAction extends ShareBaseAction implements RadioGroup.OnCheckedChangeListener, AsynTaskListener, DatePickerDialog.OnDateSetListener {

	/**
	 * Expiry in hours as a decimal string, or null for no expiry; actionPerform reads it at save
	 * time.
	 */
	private String durationTime;
	private int nowYear;
	private int nowMonth;
	private int nowDay;
	private Calendar cal;
	/**
	 * Seven days in milliseconds: 604800000.
	 */
	private static final long WEEK_MILLSSECONDS = 24 * 60 * 60 * 1000L * 7;

	public ShareDateAction(Context c, ShareDetailSettingLayout layout, Bundle shareData) {
		super(c, layout, shareData);

		layout.timeGroup.setOnCheckedChangeListener(this);

		durationTime = null;
		cal = Calendar.getInstance();
		nowYear = cal.get(Calendar.YEAR);
		nowMonth = cal.get(Calendar.MONTH) + 1;
		nowDay = cal.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	public void actionPerform(View v) {
		if (v.getId() == Res.id.share_date_setting_save_btn) {

			boolean ifClearValidityDuration = false;

			// A null duration asks the server to clear any existing validity duration instead of
			// setting one.
			if (durationTime == null) {
				ifClearValidityDuration = true;
			} else {
				ifClearValidityDuration = false;
			}

			AclVo avo = new AclVo(isFolder, entryId, false, false, ifClearValidityDuration, null, durationTime, isGroup, acls, folderQuota);
			new SetAclTask(context, apicfg, avo, nonMemPrivilege, 0, null, this).execute(null, (Void) null);

		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		long now = System.currentTimeMillis();
		Date nowDate = new Date(now);
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(nowDate);

		Date setDate;

		// Both branches set the chosen day to 23:59:59, so today and a later date are treated
		// alike. DatePicker's month is zero-based like Calendar.MONTH, so it is set unchanged.
		if (nowCalendar.get(Calendar.YEAR) == year && nowCalendar.get(Calendar.MONTH) == monthOfYear && nowCalendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
			Calendar time2 = Calendar.getInstance();
			time2.set(Calendar.YEAR, year);
			time2.set(Calendar.MONTH, monthOfYear);
			time2.set(Calendar.DATE, dayOfMonth);
			time2.set(Calendar.HOUR_OF_DAY, 23);
			time2.set(Calendar.MINUTE, 59);
			time2.set(Calendar.SECOND, 59);
			setDate = time2.getTime();

		} else {
			Calendar time2 = Calendar.getInstance();
			time2.set(Calendar.YEAR, year);
			time2.set(Calendar.MONTH, monthOfYear);
			time2.set(Calendar.DATE, dayOfMonth);
			time2.set(Calendar.HOUR_OF_DAY, 23);
			time2.set(Calendar.MINUTE, 59);
			time2.set(Calendar.SECOND, 59);
			setDate = time2.getTime();
		}

		// Hours from now until the end of the selected day
		long duraTime = ((setDate.getTime() - nowDate.getTime()) / (1000 * 60 * 60));

		Log.e("xxx", duraTime + "");

		// The division truncates: at 10:30 today, the end of day is 13 h 29 min away, which gives
		// 13. After 23:00 today, or for any past date, the result is 0 or less and the choice is
		// refused.
		if (duraTime > 0) {
			durationTime = Long.toString((duraTime));
			Calendar day = Calendar.getInstance();
			day.setTime(setDate);
			// The preview adds the whole hours to now, so in the example above it shows 23:30
			// rather than 23:59.
			layout.timeTxt.setText(setTimeOutText(Integer.parseInt(durationTime)));
		} else {
			// Rechecking the no-expiry button fires onCheckedChanged, which resets durationTime to
			// null and clears the preview.
			AWSToast.makeText(context, Res.string.msg_expiration_date_must_greater_tody, 1).show();
			((RadioButton) layout.timeGroup.findViewById(Res.id.share_date_setting_no_time_rbtn)).setChecked(true);
		}

	}

	@Override
	public void taskSuccess(Object path, Object result) {
		((Activity) context).finish();

	}

	@Override
	public void taskFail(Object dir) {
		PublicShareDialog dialog = new PublicShareDialog(context);
		dialog.showDialog(context.getString(Res.string.dialog_error), context.getString(Res.string.dialog_na_server_fail), null, null, null);

	}

	@Override
	public void taskOtherProblem(Object path, Object result) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Any selection, including no expiry, enables the save button.
		layout.confirmBtn.setEnabled(true);
		layout.confirmBtn.setBackgroundResource(Res.drawable.btn_blue);
		if (checkedId == Res.id.share_date_setting_no_time_rbtn) {
			durationTime = null;
			layout.timeTxt.setText("");
		} else if (checkedId == Res.id.share_date_setting_one_hour_after_rbtn) {
			durationTime = "1";
			layout.timeTxt.setText(setTimeOutText(1));
		} else if (checkedId == Res.id.share_date_setting_one_day_after_rbtn) {
			durationTime = Integer.toString(24);
			layout.timeTxt.setText(setTimeOutText(24));

		} else if (checkedId == Res.id.share_date_setting_one_week_after_rbtn) {
			long nowTime = System.currentTimeMillis();
			Date date = new Date(nowTime + WEEK_MILLSSECONDS);
			cal.setTime(date);

			// The stored week is the fixed 168 hours, 7 × 24.
			durationTime = Integer.toString(168);
			layout.timeTxt.setText(setTimeOutText(168));

		} else if (checkedId == Res.id.share_date_setting_one_month_after_rbtn) {
			// The helper supplies the hour count as element 0 and the display date as element 1,
			// so this preview does not go through setTimeOutText.
			String resultTime[] = AWSFunction.getMonthDurationTime(System.currentTimeMillis());
			durationTime = resultTime[0];
			layout.timeTxt.setText(String.format(context.getString(Res.string.share_expiration_date), resultTime[1]));

		} else if (checkedId == Res.id.share_date_setting_custom_rbtn) {

			cal = Calendar.getInstance();
			// The picker opens on today's date; cancelling it rechecks the no-expiry button, which
			// drops the custom choice.
			DatePickerDialog dateDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Dialog, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dateDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));

			dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(Res.string.app_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						((RadioButton) layout.timeGroup.findViewById(Res.id.share_date_setting_no_time_rbtn)).setChecked(true);
					}
				}
			});
			dateDialog.show();

		}
	}

	/**
	 * The argument counts hours, because it is multiplied by one hour in milliseconds. The text
	 * reads year/month/day/ hour:minute with unpadded fields, so 9:05 shows as 9:5, and the month
	 * is shifted by one from Calendar's zero-based value.
	 */
	private String setTimeOutText(int day) {
		String expiredDate = "";
		long oneday = 60 * 60 * 1000L;
		long nowTime = System.currentTimeMillis();
		Date showDate = new Date(nowTime + oneday * day);

		Calendar cal = Calendar.getInstance();
		cal.setTime(showDate);

		expiredDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/ " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);

		return String.format(context.getString(Res.string.share_expiration_date), expiredDate);
	}
}
