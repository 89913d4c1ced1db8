/*
 * Shows the comment thread for one shared file or folder and lets the user add or delete comments.
 * The entry and its comments come from the static ASUSWebstorage.nowUseInfoModel and
 * ASUSWebstorage.entryInfoList, which must be filled before this activity starts. Adding and
 * deleting run as async tasks with this activity as listener. taskSuccess tells the two apart by
 * their string tags and rebinds the adapter. The header picture is a folder icon, a file-type icon
 * or a remote thumbnail, chosen by the file's type.
 */
package com.zallenor.asuswebstorage.view.message.activity;

import android.app.AlertDialog;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brireria.webstorage.util.AWSFileType;
import com.brireria.webstorage.util.FileUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddMsgCommentTask;
import com.zallenor.asuswebstorage.ansytask.MessageInfoDelTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;
import com.zallenor.asuswebstorage.sqlite.helper.MessageEntryHelper;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoAdapter;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.utils.codec.Base64;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class MessageEntryInfoActivity extends AWSBaseActivity implements
		AsynTaskListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {

	ListView infoList;
	MessageEntryInfoAdapter adapter;
	EditText msgEdit;
	ImageView entryImg;
	ApiConfig apicfg;
	private MessageInfoModel model;
	TextView fNameTxt;
	private MessageEntryInfoModel selectInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_entry_layout);
		// This configuration is shared by both tasks and both thumbnail URL builders below.
		apicfg = ASUSWebstorage.getApiCfg("0");

		infoList = (ListView) findViewById(R.id.msg_entry_layout_msg_list);
		adapter = new MessageEntryInfoAdapter(this,
				ASUSWebstorage.entryInfoList.entryModels);
		infoList.setAdapter(adapter);
		infoList.setOnItemLongClickListener(this);
		msgEdit = (EditText) findViewById(R.id.msg_entry_layout_add_info_edit);
		model = ASUSWebstorage.nowUseInfoModel;
		fNameTxt = (TextView) findViewById(R.id.msg_entry_layout_display_name_txt);
	}

	public void addEntryMessage(View clickView) {
		// Only non-empty text is sent; the field is cleared once the add task reports success.
		if (msgEdit.getText().toString() != null
				&& msgEdit.getText().toString().length() > 0) {
			AddMsgCommentTask addMsgCommentTask = new AddMsgCommentTask(this,
					apicfg, ASUSWebstorage.nowUseInfoModel, msgEdit.getText()
							.toString());
			addMsgCommentTask.setAsynTaskInterface(this);
			addMsgCommentTask.execute(null, (Void[]) null);
		}
	}

	protected void onResume() {
		super.onResume();
		// This runs after onCreate has set model, fNameTxt and apicfg, all of which
		// setMessageEntryImg depends on.
		setMessageEntryImg();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Both orientations do the same work. The views are looked up again because the current
		// layout may carry either the small or the big picture view, and then they are refilled.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setMessageEntryImg();
			fNameTxt = (TextView) findViewById(R.id.msg_entry_layout_display_name_txt);
			fNameTxt.setText(model.getFname());
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setMessageEntryImg();
			fNameTxt = (TextView) findViewById(R.id.msg_entry_layout_display_name_txt);
			fNameTxt.setText(model.getFname());
		}
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		if (tag.equals("AddMsgCommentTask")) {
			if (adapter != null) {
				// Rebinds the adapter to whatever list the static field now holds and refreshes
				// it; the task result itself is not read.
				adapter.renewEntryInfo(ASUSWebstorage.entryInfoList.entryModels);
				adapter.notifyDataSetChanged();
			}
			msgEdit.setText("");
		} else if (tag.equals("MessageInfoDelTask")) {
			// After a delete, the thread is reloaded through MessageEntryHelper by entry id and
			// stored back into the shared static field before the adapter is refreshed.
			ASUSWebstorage.entryInfoList.entryModels = MessageEntryHelper
					.getMessageEntryList(this, model.getEntryId());
			adapter.updateMessageEntryInfo(ASUSWebstorage.entryInfoList.entryModels);
		}
	}

	@Override
	public void taskFail(Object tag) {
		// The tag is cast to String for logging, so any task reporting here must use a String tag.
		Log.e("MessageEntryInfoActivity", (String) tag);
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {

	}

	private void setEntryImage(MessageInfoModel fsInfo, ImageView imageView) {
		// Document and audio files get a static icon chosen by name, and images and videos load a
		// remote picture. Any other type leaves the view unchanged.
		AWSFileType fileType = FileUtil.getOfflineFileType(fsInfo.getFname());
		switch (fileType) {
		case DOCUMENT:
			imageView.setImageResource(AWSFunction.getFileTypeIcon(fsInfo
					.getFname()));
			break;
		case IMAGE:
			// The view is tagged with the current entry id. The id is parsed with Long.parseLong,
			// so a non-numeric entry id throws NumberFormatException.
			imageView.setTag("entry"
					+ ASUSWebstorage.nowUseInfoModel.getEntryId());
			ImageLoader.getInstance().displayImage(
					getThumbnailUrl(apicfg,
							Long.parseLong(fsInfo.getEntryId())), imageView);
			break;
		case VIDEO:
			imageView.setTag("entry"
					+ ASUSWebstorage.nowUseInfoModel.getEntryId());
			ImageLoader.getInstance().displayImage(
					getVideoImgUrl(Long.parseLong(fsInfo.getEntryId())),
					imageView);
			break;
		case AUDIO:
			imageView.setImageResource(AWSFunction.getFileTypeIcon(fsInfo
					.getFname()));
			break;
		default:
			break;
		}
	}

	private String getThumbnailUrl(ApiConfig apicfg, long fileId) {
		String apiUrl = "";
		if (apicfg != null) {
			// For file id 42 the plain text is "pfd=42,st=0,preview=1". It is Base64-encoded,
			// URL-decoded and placed between the token and ".jpg", and the session id is appended
			// as the dis parameter.
			String plain = new StringBuilder("pfd=").append(fileId)
					.append(",st=0,preview=1").toString();
			String base64code = Base64.encodeToBase64String(plain);
			apiUrl = new StringBuilder("https://")
					.append(apicfg.getWebRelay())
					.append("/webrelay/getresizedphoto/")
					.append(apicfg.getToken()).append("/")
					.append(URLDecoder.decode(base64code)).append(".jpg")
					.append("?dis=").append(ApiCookies.sid).append("&ecd=1")
					.toString();
		}
		// Returns an empty string when no configuration is given.
		return apiUrl;
	}

	private String getVideoImgUrl(long fid) {
		// Builds the URL the same way as getThumbnailUrl, but with the video-snapshot path and the
		// plain text "fi=<id>,pv=1".
		String plain = new StringBuilder("fi=").append(fid).append(",pv=1")
				.toString();
		String base64code = Base64.encodeToBase64String(plain);

		String apiUrl = new StringBuilder("https://")
				.append(apicfg.getWebRelay())
				.append("/webrelay/getvideosnapshot/").append(apicfg.getToken())
				.append("/").append(URLDecoder.decode(base64code))
				.append(".jpg").append("?dis=").append(ApiCookies.sid)
				.append("&ecd=1").toString();

		return apiUrl;
	}

	private void setMessageEntryImg() {
		// The small picture view is tried first; if the current layout lacks it, the big one is
		// used instead.
		entryImg = (ImageView) findViewById(R.id.msg_entry_layout_small_pic);
		if (entryImg == null) {
			entryImg = (ImageView) findViewById(R.id.msg_entry_layout_big_pic);
			WindowManager w = getWindowManager();
			w.getDefaultDisplay();
		}

		fNameTxt.setText(model.getFname());
		if (model.isFolder())
			entryImg.setImageResource(R.drawable.icon_list_folder);
		else
			setEntryImage(model, entryImg);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View convertView, int position,
			long id) {
		selectInfo = (MessageEntryInfoModel) adapter.getItem(position);
		// Only comments whose author equals the configuration's userid get the delete menu.
		// Returning false leaves the long click unconsumed.
		if (selectInfo.getAuthor().equals(apicfg.userid)) {
			AlertDialog.Builder iconMenu;
			iconMenu = new AlertDialog.Builder(this);
			Resources resource = this.getResources();
			List<IconContextMenuItem> menuItemList = new ArrayList<IconContextMenuItem>();
			IconContextMenuItem item = new IconContextMenuItem(this,
					R.string.long_click_delete, R.drawable.icon_menu_del,
					Color.TRANSPARENT);
			menuItemList.add(item);
			IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(this,
					R.layout.s_menu_item, menuItemList);
			iconMenu.setTitle(R.string.long_click_delete);
			iconMenu.setAdapter(tmpAdapter, this);
			iconMenu.create().show();
		}

		return false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The menu holds a single item, delete, at index 0. The task deletes selectInfo, captured
		// at the long click, from the current entry.
		if (which == 0) {
			MessageInfoDelTask messageInfoDelTask = new MessageInfoDelTask(
					this, apicfg, model, selectInfo);
			messageInfoDelTask.setAsynTaskInterface(this);
			messageInfoDelTask.execute(null, (Void[]) null);
		}
	}
}
