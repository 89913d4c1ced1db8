/*
 * Sets a storage quota for a share. A spinner picks MB or GB, and the complete button parses the
 * typed number and converts it to bytes. A result below the inherited fiSize triggers a warning
 * that needs confirmation. Otherwise the value is capped at apicfg.capacity, read as megabytes,
 * and sent through SetAclTask. On success the activity finishes.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.ansytask.SetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.layout.ShareDetailSettingLayout;
import net.obmevia.aws.vo.AclVo;

public class ShareQuotaAction extends ShareBaseAction implements
		AsynTaskListener, AdapterView.OnItemSelectedListener,
		android.content.DialogInterface.OnClickListener {

	/**
	 * Byte multipliers that also serve as unit codes in quotaType. GB is 2^30, which still fits in
	 * an int.
	 */
	private final int MB = 1024 * 1024;

	private final int GB = 1024 * 1024 * 1024;

	/**
	 * Holds MB or GB; MB until the spinner reports a selection.
	 */
	private int quotaType;

	/**
	 * Kept in a field, in the user's unit, so the confirmation dialog's onClick can reuse it.
	 */
	private long quotaSize;

	public ShareQuotaAction(Context context, ShareDetailSettingLayout layout,
			Bundle bundle) {
		super(context, layout, bundle);
		layout.sizeType.setOnItemSelectedListener(this);
		this.quotaType = MB;
	}

	@Override
	public void actionPerform(View view) {
		if (view.getId() == R.id.share_quota_setting_complete_btn) {
			// An empty field does nothing.
			if (layout.quotaEdit.getText().toString().length() > 0) {
				try {
					this.quotaSize = Long.parseLong(layout.quotaEdit.getText()
							.toString());
				} catch (Exception e) {
					// Input that Long.parseLong rejects, such as "1.5", takes this fallback, or 0
					// when no capacity is known.
					if (apicfg.capacity != null
							&& apicfg.capacity.trim().length() > 0)
						this.quotaSize = Long.parseLong(apicfg.capacity) * MB;
					else
						this.quotaSize = 0;
				}
				// The >= 0 test keeps negative input out of the warning. For example, with fiSize
				// 314572800 (300 MB), typing 200 MB gives 209715200, which is below it, so the
				// warning appears.
				if (sizeChangeToBytes(quotaSize, quotaType) < fiSize
						&& sizeChangeToBytes(quotaSize, quotaType) >= 0) {
					PublicShareDialog dialog = new PublicShareDialog(context);
					dialog.showDialog(
							context.getString(R.string.dialog_warning),
							context.getString(R.string.msg_error_quoda_set_under_exist),
							context.getString(R.string.Btn_confirm),
							context.getString(R.string.app_cancel), this);
				} else {
					if (apicfg.capacity != null
							&& apicfg.capacity.trim().length() > 0) {
						// Capacity is in MB. For example, capacity "1024" and 2 GB typed:
						// 2147483648 >= 1073741824, so 1073741824 is sent.
						if (sizeChangeToBytes(quotaSize, quotaType) >= Long
								.parseLong(apicfg.capacity) * MB) {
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
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Position 0 means MB; every other position means GB.
		if (position == 0)
			quotaType = MB;
		else
			quotaType = GB;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	@Override
	public void taskSuccess(Object obj, Object callbackObj) {
		((Activity) context).finish();
	}

	@Override
	public void taskFail(Object obj) {
		PublicShareDialog dialog = new PublicShareDialog(context);
		dialog.showDialog(context.getString(R.string.dialog_error),
				context.getString(R.string.dialog_na_server_fail), null, null,
				null);
	}

	@Override
	public void taskOtherProblem(Object obj, Object callbackObj) {

	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Confirming the warning sends the typed size in bytes directly, without the capacity
			// comparison that actionPerform applies.
			quotaSetting(sizeChangeToBytes(quotaSize, quotaType));
		}
	}

	private long sizeChangeToBytes(long size, int type) {
		long result;
		if (type == MB) {
			// The multiplier is an int, but size is a long, so the product is a long. For example,
			// 5 GB gives 5368709120.
			result = size * MB;
		} else {
			result = size * GB;
		}
		return result;
	}

	private void quotaSetting(long quotaSize) {
		// Only the quota differs from the inherited share state; the other AclVo values come from
		// the base class.
		AclVo avo = new AclVo(this.isFolder, this.entryId, false, false, false,
				null, null, this.isGroup, this.acls, quotaSize);
		new SetAclTask(context, this.apicfg, avo, this.nonMemPrivilege, 0,
				null, this).execute(null, (Void[]) null);
	}
}
