/*
 * Shows the message list in a drop-down popup under a clicked view and fills it asynchronously.
 * showPopupWindow builds and displays the empty popup, then starts GetMessageListTask with this
 * object as listener. taskSuccess casts the result to MessageInfoList and binds its models through
 * a MessageEntryAdapter. Tapping a row starts that message's file preview and dismisses the popup.
 * Failure callbacks do nothing, so the popup stays empty.
 */
package com.zallenor.asuswebstorage.view.message;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetMessageListTask;
import com.zallenor.asuswebstorage.ansytask.GoMsgFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;

import net.obmevia.aws.api.ApiConfig;

public class MessagePopupWindow implements AsynTaskListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	protected Context context;
	protected ApiConfig apicfg;
	private MessageEntryAdapter adapter;

	protected PopupWindow detailWindow;
	protected View detailView;
	protected ListView detailList;
	protected Button closeBtn;

	public MessagePopupWindow(Context context, ApiConfig apicfg) {
		this.context = context;
		this.apicfg = apicfg;
	}

	public void showPopupWindow(View clickView) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		detailView = layoutInflater.inflate(R.layout.message_main_layout, null);
		detailList = (ListView) detailView
				.findViewById(R.id.msg_main_layout_list);
		if (closeBtn != null) {
			closeBtn.setOnClickListener(this);
		}
		// The size is fixed at 280 by 350, which the PopupWindow constructor takes as pixels.
		detailWindow = new PopupWindow(detailView, 280, 350);
		detailWindow.setAnimationStyle(android.R.style.Animation_Toast);
		// A fully transparent background, together with the focusable and outside-touchable
		// settings, lets a touch outside the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		detailWindow.setBackgroundDrawable(dw);
		detailWindow.setFocusable(true);
		detailWindow.setOutsideTouchable(true);
		detailWindow.showAsDropDown(clickView);

		GetMessageListTask getMessageListTask = new GetMessageListTask(context,
				apicfg);
		getMessageListTask.setAsynTaskInterface(this);
		// The popup is shown before the list arrives, so detailList already exists when
		// taskSuccess binds the adapter to it.
		getMessageListTask.execute(null, (Void[]) null);
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		MessageInfoList models = (MessageInfoList) result;
		adapter = new MessageEntryAdapter(context, models.models);
		detailList.setAdapter(adapter);
		detailList.setOnItemClickListener(this);		
	}

	@Override
	public void taskFail(Object tag) {

	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {

	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		GoMsgFilePreviewTask goMsgFilePreviewTask = new GoMsgFilePreviewTask(
				context, apicfg, (MessageInfoModel) adapter.getItem(position), false);
		goMsgFilePreviewTask.execute(null, (Void[]) null);
		// The preview task is started before the popup is dismissed and runs on its own
		// afterwards.
		detailWindow.dismiss();
	}

	@Override
	public void onClick(View v) {

	}
}
