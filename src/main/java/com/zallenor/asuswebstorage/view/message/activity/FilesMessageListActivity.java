/*
 * Lists the comments of the entry in ASUSWebstorage.nowUseInfoModel and lets the user add or
 * delete one. Sending runs AddMsgCommentTask. A delete from the adapter runs MessageInfoDelTask,
 * and its success starts GoFileMessagePreviewTask. Each later success rebinds the adapter to
 * ASUSWebstorage.entryInfoList.entryModels. Both static fields have to be filled before onCreate,
 * and task failures leave the screen unchanged.
 */
package com.zallenor.asuswebstorage.view.message.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddMsgCommentTask;
import com.zallenor.asuswebstorage.ansytask.GoFileMessagePreviewTask;
import com.zallenor.asuswebstorage.ansytask.MessageInfoDelTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.viewadapter.FilesMessageViewAdapter;

import net.obmevia.aws.api.ApiConfig;

/**
 * The comments of one file or folder (ASUSWebstorage.nowUseInfoModel), as loaded into
 * ASUSWebstorage.entryInfoList by GetEntryMsgListTask / GoFileMessagePreviewTask: add a comment,
 * delete one's own.
 */
public class FilesMessageListActivity extends AppCompatActivity implements AsyncTaskListener,
		FilesMessageViewAdapter.OnClickListener {

	private ApiConfig apiConfig;
	private MessageInfoModel model;
	private FilesMessageViewAdapter adapter;
	private EditText inputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewsa_files_message_list);
		apiConfig = ASUSWebstorage.getApiCfg("0");
		// setTitle dereferences this at once, so nowUseInfoModel must already be set when the
		// activity starts.
		model = ASUSWebstorage.nowUseInfoModel;
		setTitle(model.getFname());

		RecyclerView recyclerView = findViewById(R.id.viewsa_files_message_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Starts on whatever list entryInfoList holds now; that list is replaced by the tasks and
		// re-fetched in taskSuccess.
		adapter = new FilesMessageViewAdapter(this, apiConfig, ASUSWebstorage.entryInfoList.entryModels);
		// Registering this activity as the adapter's listener is the only route into
		// onDeleteMessage.
		adapter.setOnItemLongClickListener(this);
		recyclerView.setAdapter(adapter);

		inputEdit = findViewById(R.id.viewsa_files_message_input);
		findViewById(R.id.viewsa_files_message_send).setOnClickListener(v -> addMessage());
	}

	private void addMessage() {
		// Trimmed, so input that is only whitespace sends nothing and stays in the box.
		String msg = inputEdit.getText().toString().trim();
		if (msg.length() > 0) {
			AddMsgCommentTask task = new AddMsgCommentTask(this, apiConfig, model, msg);
			task.setAsyncTaskInterface(this);
			task.execute();
		}
	}

	@Override
	public void onDeleteMessage(int position, View view) {
		// The adapter item at this position is cast to a comment model and passed with the entry
		// so the task knows which comment to remove.
		MessageInfoDelTask task = new MessageInfoDelTask(this, apiConfig, model,
				(MessageEntryInfoModel) adapter.getItem(position));
		task.setAsyncTaskInterface(this);
		task.execute();
	}

	/**
	 * The list is reloaded into ASUSWebstorage.entryInfoList by the comment task and by
	 * GoFileMessagePreviewTask (run after a delete).
	 */
	@Override
	public void taskSuccess(Object tag, Object result) {
		// Returns early, because the list only changes when the preview task succeeds and
		// re-enters this method under its own tag.
		if (MessageInfoDelTask.TAG.equals(tag)) {
			GoFileMessagePreviewTask task = new GoFileMessagePreviewTask(this, apiConfig, model, false);
			task.setAsyncTaskInterface(this);
			task.execute();
			return;
		}
		// Only a successful add clears the input; the preview reload after a delete just rebinds
		// the list.
		if (AddMsgCommentTask.tag.equals(tag))
			inputEdit.setText("");
		adapter.setList(ASUSWebstorage.entryInfoList.entryModels);
		adapter.notifyDataSetChanged();
	}

	/**
	 * On failure the list and any typed text are left as they were.
	 */
	@Override
	public void taskFail(Object tag) {
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
	}
}
