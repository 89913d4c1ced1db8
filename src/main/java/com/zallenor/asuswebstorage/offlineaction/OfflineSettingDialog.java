/*
 * Keeps four file-type checkboxes (document, picture, movie, audio) in step with a comma-separated
 * filter of codes 0 to 3. The filter is stored on the account setting of the user in API config
 * "0". initOfflineSetting reads that setting into the boxes, and getFileFilterSettingStr turns the
 * boxes back into a string. A positive dialog click saves the string and then asks the offline
 * service to queue downloads. Every method that reads a checkbox dereferences it, so all four must
 * be assigned before those methods run.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.view.View;
import android.widget.CheckBox;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;

import net.obmevia.aws.api.ApiConfig;

public class OfflineSettingDialog implements View.OnClickListener, DialogInterface.OnClickListener {
	private CheckBox off_doc = null;
	private CheckBox off_audio = null;
	private CheckBox off_pic = null;
	private CheckBox off_mov = null;
	private boolean isOfflineSettingChg = false;
	private boolean isDialogShow;
	protected Context context;

	public OfflineSettingDialog(Context context) {
		this.context = context;
	}
	
	/**
	 * When no setting is cached, a fresh one for the user is used, so the reset branch below also
	 * creates and stores a row.
	 */
	private void initOfflineSetting()
	{
		ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
		AccSetting setting = ASUSWebstorage.getAccSetting(cfg.userid);

		if (setting == null)
			setting = new AccSetting(cfg.userid);

		// A root string that is null, empty or only whitespace counts as no offline root. The
		// filter is then cleared to "", that is persisted, and every box is unticked.
		if ((setting.offlineRootStr == null) || (setting.offlineRootStr.trim().length() == 0)) {
			setting.offlineRootStr = null;
			setting.filefilter = "";

			AccSettingHelper.updateOfflineSetting(context
					.getApplicationContext(), setting);// 更新離線設定
			off_doc.setChecked(false);
			off_audio.setChecked(false);
			off_pic.setChecked(false);
			off_mov.setChecked(false);
		} else {
			if ((setting.offlineRootStr != null)
					&& (setting.offlineRootStr.trim().length() > 0)) {
				String opArray[] = setting.offlineRootStr.split(",");
				for (int i = 0; i < opArray.length; i++) {

					try {
						long id = Long.parseLong(opArray[i]);
						long entchgseq = ASUSWebstorage.offlineObj.recentChangeIdInDb;

					} catch (Exception e) {
					}
				}
			}

			if ((setting.filefilter != null)
					&& (setting.filefilter.trim().length() > 0)) {
				String opArray2[] = setting.filefilter.split(",");

				// All boxes are cleared first, so only listed codes end up ticked. For example,
				// "0,3" ticks document and audio. Codes that fail to parse or have no case are
				// skipped. When the filter is empty, the boxes keep whatever state they had.
				off_doc.setChecked(false);
				off_audio.setChecked(false);
				off_pic.setChecked(false);
				off_mov.setChecked(false);
				for (int i = 0; i < opArray2.length; i++) {
					try {
						switch (Integer.parseInt(opArray2[i])) {
						case 0:
							off_doc.setChecked(true);
							break;
						case 1:
							off_pic.setChecked(true);
							break;
						case 2:
							off_mov.setChecked(true);
							break;
						case 3:
							off_audio.setChecked(true);
							break;
						}

					} catch (Exception e) {

					}
				}
			}
		}
	}
	
	public void offlineSetting(View view) {
		// Marks the settings as changed and clears the root only on the cached object. If no
		// setting exists for the user, nothing else happens.
		isOfflineSettingChg = true;
		ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
		AccSetting set = ASUSWebstorage.getAccSetting(cfg.userid);
		// Clears the root only on the cached setting object; it is not saved here and nothing is
		// done if no setting exists for the user.
		if (set != null)
			set.offlineRootStr = null;
	}

	public void offlineFileTypeSetting(View view) {
		isOfflineSettingChg = true;
	}

	/**
	 * Appends codes in a fixed order: document 0, picture 1, movie 2, audio 3. The builder is
	 * created at the first ticked box, so no leading comma appears. For example, picture and audio
	 * give "1,3". No ticked box returns null, not "".
	 */
	private String getFileFilterSettingStr() {
		StringBuilder sb = null;

		if (off_doc.isChecked()) {
			sb = new StringBuilder();
			sb.append("0");
		}

		if (off_pic.isChecked()) {
			if (sb == null) {
				sb = new StringBuilder();
				sb.append("1");
			} else {
				sb.append(",1");
			}
		}

		if (off_mov.isChecked()) {
			if (sb == null) {
				sb = new StringBuilder();
				sb.append("2");
			} else {
				sb.append(",2");
			}
		}

		if (off_audio.isChecked()) {
			if (sb == null) {
				sb = new StringBuilder();
				sb.append("3");
			} else {
				sb.append(",3");
			}
		}

		if (sb != null) {

			return sb.toString();
		} else {
			return null;
		}
	}


	public void saveOfflineSetting() {
		ApiConfig cfg = ASUSWebstorage.getApiCfg("0");

		AccSetting set = ASUSWebstorage.getAccSetting(cfg.userid);
		// Without a cached setting for the user, nothing is written.
		if (set != null) {
			set.filefilter = this.getFileFilterSettingStr();
			AccSettingHelper.saveSetting(this.context.getApplicationContext(), set);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts. The save comes first, so the filter is stored before the
		// download request is sent.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			saveOfflineSetting();
			if (ASUSWebstorage.offlineInterface != null) {
				try {
					ASUSWebstorage.offlineInterface.addOfflineDonwloadTask();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}

}
