/*
 * Shows a message list as a popup under an anchor view and loads its items in the background.
 * showPopupWindow builds the window and starts GetMessageListTask with this object as listener;
 * taskSuccess then fills the list with a MessageEntryAdapter, and a click starts a preview task
 * for that item and closes the popup. showPopupWindow must run first, since the callbacks use the
 * list it creates and the adapter taskSuccess sets.
 */
package net.obmevia.aws.view.message;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.ansytask.GetMessageListTask;
import net.obmevia.aws.ansytask.GoMsgFilePreviewTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;

public class MessagePopupWindow implements AsynTaskListener, AdapterView.OnItemClickListener, View.OnClickListener{
	protected Context context;
	protected ApiConfig apicfg;
	private MessageEntryAdapter adapter;
	
	/**
	 * detailWindow: popup window
	 */
	protected PopupWindow detailWindow;
	protected View detailView;
	protected ListView detailList;
	protected Button closeBtn;
	
	public MessagePopupWindow(Context context, ApiConfig apicfg){
		this.context = context;
		this.apicfg = apicfg;
	}
	
	public void showPopupWindow(View anchor){
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detailView = layoutInflater.inflate(R.layout.message_main_layout, null);
        detailList = (ListView)detailView.findViewById(R.id.msg_main_layout_list);
        // closeBtn is never assigned in this class; the listener is only attached when it has been set.
        if (closeBtn != null) {
            closeBtn.setOnClickListener(this);
        }
        // Width 280 and height 350 are passed straight to PopupWindow, which takes pixels.
        detailWindow = new PopupWindow(detailView,280,350);
        detailWindow.setAnimationStyle(android.R.style.Animation_Toast);
        // Transparent background; with focus and outside touch enabled, a touch outside the popup
        // dismisses it.
        ColorDrawable dw = new ColorDrawable(0);
        detailWindow.setBackgroundDrawable(dw);
        detailWindow.setFocusable(true);
        detailWindow.setOutsideTouchable(true);
        detailWindow.showAsDropDown(anchor);
        
        GetMessageListTask gesture = new GetMessageListTask(context, apicfg);
        gesture.setAsynTaskInterface(this);
        gesture.execute(null, (Void[])null);
	}
	
	@Override
	public void taskSuccess(Object tag, Object result) {
		// The result must be a MessageInfoList; its models list backs the adapter.
		adapter = new MessageEntryAdapter(context,((MessageInfoList)result).models);
		detailList.setAdapter(adapter);
		detailList.setOnItemClickListener(this);
	}

	/**
	 * On failure nothing changes, so the list stays empty.
	 */
	@Override
	public void taskFail(Object tag) {
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		GoMsgFilePreviewTask task = new GoMsgFilePreviewTask(context, apicfg, (MessageInfoModel)adapter.getItem(position), false);
		task.execute(null, (Void[])null);
		// The popup closes right after the preview task starts, without waiting for it.
		detailWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
	}

}
