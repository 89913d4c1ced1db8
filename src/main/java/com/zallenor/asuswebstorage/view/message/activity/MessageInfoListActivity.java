/*
 * Lists message-center entries and lets the user open, follow or clear them. Every resume fetches
 * the list with GetMessageListTask when online, or reads it straight from MessageInfoHelper when
 * offline. Either way, the rows come from MessageInfoHelper for the configuration's userid, never
 * from the task result. Clicking a row starts a file preview for type 1, or the collaboration task
 * for type 2, whose success opens a verification dialog. The clear menu item sends the whole
 * current list to MessageDeleteTask.
 */
package com.zallenor.asuswebstorage.view.message.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetMessageListTask;
import com.zallenor.asuswebstorage.ansytask.GoCollaborationMessageTask;
import com.zallenor.asuswebstorage.ansytask.GoMsgFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.MessageDeleteTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.helper.MessageInfoHelper;
import com.zallenor.asuswebstorage.view.message.MessageEntryAdapter;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.sharefrom.PublicShareDialog;

import java.util.ArrayList;

public class MessageInfoListActivity extends AWSBaseSherlockActivity implements
		AsynTaskListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private MessageEntryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_main_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views and apicfg are set in onResume rather than onCreate, so they are looked up again
		// each time the screen returns.
		listView = (ListView) findViewById(R.id.msg_main_layout_list);
		setEmptyViewResource(R.id.message_main_empty_txt);
		setTitle(getString(R.string.browse_page_title_message_center));

		// apicfg is an inherited field and must be set here before any task, click or menu handler
		// uses it.
		apicfg = ASUSWebstorage.getApiCfg("0");
		if (ASUSWebstorage.haveInternet()) {
			GetMessageListTask getMessageListTask = new GetMessageListTask(
					this, apicfg);
			getMessageListTask.setAsynTaskInterface(this);
			getMessageListTask.execute(null, (Void[]) null);
		} else {
			ArrayList<MessageInfoModel> models = MessageInfoHelper
					.getMessageInfo(this, apicfg.userid);
			adapter = new MessageEntryAdapter(this, models);
			listView.setOnItemClickListener(this);
			setListAdapter(listView, adapter, getEmptyMsgView());
		}
	}

	@Override
	protected void setMenuResource() {
		menuResource = R.menu.message_list_menu;
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		// The fetched list is read back through MessageInfoHelper and bound to a new adapter;
		// result is not used in this branch.
		if (tag.equals("GetMessageListTask")) {
			adapter = new MessageEntryAdapter(this,
					MessageInfoHelper.getMessageInfo(this, apicfg.userid));
			setListAdapter(listView, adapter, getEmptyMsgView());
			listView.setOnItemClickListener(this);
		} else if (tag.equals("MessageDeleteTask")) {
			Log.e("xxx", "message delete success");
			// A delete can finish before any list has been bound. Otherwise the existing adapter
			// gets the reloaded list and is set on the view again, since renewAllMessageInfoModels
			// alone does not refresh the view.
			if (adapter == null) {
				Log.e("xxx", "message delete success 1");
				adapter = new MessageEntryAdapter(this,
						MessageInfoHelper.getMessageInfo(this, apicfg.userid));
				setListAdapter(listView, adapter, getEmptyMsgView());
				listView.setOnItemClickListener(this);
			} else {
				Log.e("xxx", "message delete success 2");
				adapter.renewAllMessageInfoModels(MessageInfoHelper
						.getMessageInfo(this, apicfg.userid));
				setListAdapter(listView, adapter, getEmptyMsgView());
			}
		} else if (tag.equals("GoCollaborationMessageTask")) {
			// The collaboration task's result is the FsInfo that is handed to the verification
			// dialog along with the constant 1.
			FsInfo fsInfo = (FsInfo) result;
			PublicShareDialog dialog = new PublicShareDialog(this);
			dialog.editBrowseActivityAction(
					getString(R.string.popup_window_verification),
					getString(R.string.verification_code_input_text),
					getString(R.string.btn_complete),
					getString(R.string.app_cancel), fsInfo,
					1);
		}
	}

	@Override
	public void taskFail(Object tag) {

	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {

	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		MessageInfoModel model = (MessageInfoModel) adapter.getItem(position);
		// Types other than 1 and 2 do nothing on click.
		if (model.getType() == 1) {
			GoMsgFilePreviewTask goMsgFilePreviewTask = new GoMsgFilePreviewTask(
					this, apicfg, (MessageInfoModel) adapter.getItem(position),
					false);
			goMsgFilePreviewTask.execute(null, (Void[]) null);
		} else if (model.getType() == 2) {
			GoCollaborationMessageTask task = new GoCollaborationMessageTask(
					this, apicfg, model);
			task.setAsynTaskInterface(this);
			task.execute(null, (Void[]) null);
		}
	}

	@Override
	protected void actionMenuItem(int itemId) {
		super.actionMenuItem(itemId);
		if (itemId == R.id.message_list_menu_clear_list_item) {
			deleteMessageAction(null);
		}
	}

	public void deleteMessageAction(View clickView) {
		// Does nothing until a list has been bound; deletion covers every message the adapter
		// currently holds.
		if (adapter != null && adapter.getAllMessageInfoModels() != null) {
			MessageDeleteTask task = new MessageDeleteTask(this, apicfg,
					adapter.getAllMessageInfoModels());
			task.setAsynTaskInterface(this);
			task.execute(null, (Void[]) null);
		}
	}

	@Override
	protected void setOrgMenuResource() {
		// Both menu hooks point at the same message_list_menu.
		orgMenuRes = R.menu.message_list_menu;
	}
}
