/*
 * Turns the number typed in the quota field and the unit chosen in the spinner into a byte limit
 * and sends it through SetAclTask. The limit is capped at the account capacity when one is known.
 * If the limit is below fiSize, a warning dialog appears first, and its positive button sends the
 * limit anyway. A successful reply closes the Activity; a failed one shows a server error.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.layout.ShareDetailSettingLayout;
import com.zallenor.asuswebstorage.vo.AclVo;

/**
 * Quota分享 生成物件 並做事件設定
 */
public class ShareQuotaAction extends ShareBaseAction implements AsyncTaskListener, AdapterView.OnItemSelectedListener, DialogInterface.OnClickListener {

	/**
	 * Kept as a field because the warning dialog's onClick must send the same value after
	 * actionPerform has returned.
	 */
	private long quotaSize;
	private final int MB = 1048576;
	private final int GB = 1073741824;
	/**
	 * Holds the byte count of one unit, either MB or GB, and is passed back into sizeChangeToBytes
	 * as the unit selector. It starts as MB until the spinner reports a selection.
	 */
	private int quotaType;

	public ShareQuotaAction(Context context, ShareDetailSettingLayout layout, Bundle bundle) {
		super(context, layout, bundle);
		layout.sizeType.setOnItemSelectedListener(this);
		quotaType = MB;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner's first entry means megabytes, and every other position means gigabytes.
		if (position == 0) {
			quotaType = MB;
		} else {
			quotaType = GB;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void actionPerform(View v) {
		if (v.getId() == R.id.share_quota_setting_complete_btn) {
			if (layout.quotaEdit.getText().toString().length() > 0) {
				try {
					quotaSize = Long.parseLong(layout.quotaEdit.getText().toString());
				} catch (Exception ex) {
					// If the text does not parse as a long, the value falls back to the account
					// capacity, and otherwise to 0. The capacity is multiplied by MB here and by
					// the unit again later.
					if (apicfg.capacity != null && apicfg.capacity.trim().length() > 0) {
						quotaSize = Long.parseLong(apicfg.capacity) * MB;
					} else {
						quotaSize = 0;
					}
				}

				// Non-negative limits below fiSize need confirmation first. For example, 10 MB is
				// 10485760 bytes, so an fiSize above that shows the warning.
				if (sizeChangeToBytes(quotaSize, quotaType) < fiSize && sizeChangeToBytes(quotaSize, quotaType) >= 0) {
					AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.msg_error_quoda_set_under_exist), context.getString(R.string.Btn_confirm), this, null, this);
				} else {
					if (apicfg.capacity != null && apicfg.capacity.trim().length() > 0) {
						// With capacity "2048", the cap is 2048 × 1048576 = 2147483648 bytes;
						// entering 5 GB gives 5368709120 bytes, so the cap is sent instead.
						if (sizeChangeToBytes(quotaSize, quotaType) >= Long.parseLong(apicfg.capacity) * MB) {
							quotaSetting(Long.parseLong(apicfg.capacity) * MB);
						} else {
							quotaSetting(sizeChangeToBytes(quotaSize, quotaType));
						}
					} else {
						quotaSetting(sizeChangeToBytes(quotaSize, quotaType));
					}
				}
			}
		}
	}

	@Override
	public void taskSuccess(Object returnValue1, Object returnValue2) {
		((Activity) context).finish();
	}

	@Override
	public void taskFail(Object returnValue) {
		AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.dialog_na_server_fail), context.getString(R.string.Btn_confirm), null);
	}

	@Override
	public void taskOtherProblem(Object returnValue1, Object returnValue2) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Sends the unclamped value the user confirmed, without the capacity check that the
			// direct path applies.
			quotaSetting(sizeChangeToBytes(quotaSize, quotaType));
		}
	}

	/**
	 * Multiplies in long arithmetic, so 5 GB gives 5 × 1073741824 = 5368709120 without int
	 * overflow. Any type other than MB is treated as GB.
	 */
	private long sizeChangeToBytes(long size, int type) {
		long sizeTemp = size;
		if (type == MB) {
			sizeTemp *= MB;
		} else {
			sizeTemp *= GB;
		}
		return sizeTemp;
	}

	private void quotaSetting(long size) {
		AclVo shareInfo = new AclVo(isFolder, entryId, false, false, false, null, null, isGroup, acls, size);
		SetAclTask settingTask = new SetAclTask(context, apicfg, shareInfo, nonMemPrivilege, 0, null, this);
		settingTask.execute((Void) null);
	}

}
