/*
 * Shows the signed-in user's messages in a list, loads them with GetMessageListTask and handles
 * item clicks and the host's toolbar actions (read all, delete all, refresh). Each background task
 * reports back through the AsyncTaskListener methods, passing its tag as the first argument, and
 * the fragment branches on that tag. The adapter's model list is the shared state that the load,
 * clear, read and click paths all read or replace. onCreateView must run before onActivityCreated,
 * because it sets context and baseDrawerActivity, which every later step uses.
 */
package com.zallenor.asuswebstorage.view;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetEntryInfoTask;
import com.zallenor.asuswebstorage.ansytask.GetMessageListTask;
import com.zallenor.asuswebstorage.ansytask.GoCollaborationMessageTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.MessageReadAllTask;
import com.zallenor.asuswebstorage.ansytask.NotificationCenterClearMessageTask;
import com.zallenor.asuswebstorage.ansytask.SetAccessLogTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.common.InAppBillingActivity;
import com.zallenor.asuswebstorage.view.common.PDFPreviewActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.BrowseFragment;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.message.MessageInfoList;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.viewadapter.NotificationCenterViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;

/**
 * Uses fields it does not declare here, taken from BrowseFragment: fragmentView, context,
 * baseDrawerActivity, recyclerView, emptyView, listItemDecoration and materialDialogComponent.
 */
public class NotificationCenterFragment extends BrowseFragment implements AsyncTaskListener {
	public static final String TAG = "NotificationCenterFragment";
	/**
	 * Created in initList. Every handler below reads it, so none of them may run before
	 * onActivityCreated.
	 */
	private NotificationCenterViewAdapter viewAdapter;

	public static NotificationCenterFragment newInstance(Bundle bundle) {
		NotificationCenterFragment fragment = new NotificationCenterFragment();
		// Arguments are attached before the fragment is added, as the framework requires for
		// setArguments.
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept and reused, so when the view is recreated the existing layout
		// is returned instead of a fresh one.
		if (fragmentView == null)
			fragmentView = inflater.inflate(
					R.layout.activity_notification_center, container, false);

		context = getActivity();
		// This cast throws ClassCastException unless the host activity is a BaseDrawerActivity.
		baseDrawerActivity = (BaseDrawerActivity) getActivity();

		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		baseDrawerActivity.setHomeIsBack(false);
		baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.browse_page_title_message_center));

		// Records this screen's browse type value on the host activity.
		baseDrawerActivity.nowBrowseType = -517;

		emptyView = fragmentView.findViewById(R.id.message_main_empty_msg_block);
		// The empty view stays hidden until the first load result lets setViewAdapter choose
		// between the list and the empty view.
		emptyView.setVisibility(View.GONE);

		// initList runs before refreshData so the adapter already exists when taskSuccess delivers
		// the loaded messages.
		initList();

		setMenuClickListener();

		// 初次進入，載入DataList
		refreshData();
	}

	@Override
	protected void initList() {
		listItemDecoration = new DividerListItemDecoration(context, DividerItemDecoration.VERTICAL);
		recyclerView = (RecyclerView) fragmentView.findViewById(R.id.rv_notification_list);
		// Both overrides only call super, so this listener adds no scroll behaviour.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		if (recyclerView.getItemDecorationCount() > 0) {
			for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
				recyclerView.removeItemDecorationAt(i);
			}
		}
		recyclerView.addItemDecoration(listItemDecoration);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));

		// Starts with an empty list. Real data is put in later through setModels in taskSuccess.
		viewAdapter = new NotificationCenterViewAdapter(context, new ArrayList<MessageInfoModel>());
		recyclerView.setAdapter(viewAdapter);
		// clickListener is a field initializer, so it is already set when the fragment is
		// constructed and is non-null here.
		viewAdapter.setOnItemClickListener(clickListener);
	}

	// 依資料顯示列表或空白畫面
	private void setViewAdapter() {
		// With a null emptyView neither branch runs, but the adapter is still re-attached and
		// refreshed below. With items present, the status-bar notification is cancelled only if
		// every model is read. For example, three messages with one unread keep the notification.
		if (emptyView != null) {
			if (viewAdapter.getItemCount() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);

				boolean isAllRead = true;
				for (int i = 0; i < viewAdapter.getModels().size(); i++) {
					if (!viewAdapter.getModels().get(i).isRead()) {
						isAllRead = false;
						break;
					}
				}

				if (isAllRead) {
					NotificationManager localNotificationManager =
							(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// NotificationManager.cancel removes only a notification posted under this
					// same id, which here is the drawable's resource id.
					localNotificationManager.cancel(R.drawable.noti_bar_message_icon);
				}
			} else {
				recyclerView.setVisibility(View.GONE);

				showEmptyView(context, R.id.message_main_empty_img, R.drawable.empty_notification,
						R.id.message_main_empty_txt1, context.getString(R.string.common_no_item_found),
						R.id.message_main_empty_txt2, "");

				// 取消通知列訊息
				NotificationManager localNotificationManager =
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				localNotificationManager.cancel(R.drawable.noti_bar_message_icon);
			}
		}

		// Runs in every case, so the new model list is redrawn even when no visibility change
		// happens.
		recyclerView.setAdapter(viewAdapter);
		viewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void taskSuccess(Object obj1, Object obj2) {
		// Branches on the reporting task's tag. For GetMessageListTask, obj2 is a MessageInfoList.
		if (obj1.equals(GetMessageListTask.TAG)) {
			// 取得通訊欄狀態，並依照狀態設定圖標
			// The task hands back a MessageInfoList; an empty list from the server leaves its models unset
			ArrayList<MessageInfoModel> data = ((MessageInfoList) obj2).models != null ? ((MessageInfoList) obj2).models : new ArrayList<MessageInfoModel>();
			// The badge count comes from the fresh list. It is pushed to the launcher badge and to
			// the drawer menu icon so both show the same number.
			int badge_num = BadgeUtil.getBadgeCount(data);
			BadgeUtil.updateBadge(context, badge_num);

			baseDrawerActivity.setDrawerSlideMenuIcon(badge_num);

			// Models are replaced before setViewAdapter, so its item count and read check see the
			// new data.
			viewAdapter.setModels(data);
			setViewAdapter();
		} else if (obj1.equals(NotificationCenterClearMessageTask.TAG)) {
			// Only on a successful clear is the local list emptied. setViewAdapter then shows the
			// empty view and cancels the status-bar notification.
			viewAdapter.setModels(new ArrayList<MessageInfoModel>());
			setViewAdapter();
		} else if (obj1.equals(GoCollaborationMessageTask.TAG)) {
			FsInfo fsInfo = (FsInfo) obj2;
			// 合作跳轉
			GoPageUtil.goCollaborationEditByOthersBrowseFragment(context, fsInfo, 1);
		} else if (obj1.equals(GetEntryInfoTask.TAG)) {
			FsInfo fsInfo = (FsInfo) obj2;
			// The privacy flags block opening only when enablePrivacyRiskAlarm is 1, and the risk
			// text wins when both flags are set. With the alarm off, an infected file still
			// reaches the next branch and gets the infected dialog.
			if ((fsInfo.isprivacyrisk || fsInfo.isprivacysuspect) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm == 1) {
				materialDialogComponent.showMessage(
						context.getString(R.string.file_long_click_open),
						fsInfo.isprivacyrisk ? context.getString(R.string.omniprotect_a_sensitive_nodownload) : context.getString(R.string.omniprotect_a_doubts_nodownload),
						context.getString(R.string.Btn_confirm));
				materialDialogComponent.show();
			} else if (fsInfo.isinfected) {
				materialDialogComponent.showMessage(
						context.getString(R.string.file_long_click_open),
						context.getString(R.string.data_infected_download_deny),
						context.getString(R.string.Btn_confirm));
				materialDialogComponent.show();
			} else {
				// The viewer is chosen from the format of the display name: documents go to the
				// PDF preview, images to the preview task, and anything else to the generic
				// opener.
				ItemFormatUtility.FileTypeModel isFile = ItemFormatUtility.canConvertFormatFunction(fsInfo.display);

				if (isFile == ItemFormatUtility.FileTypeModel.DOCUMENT) {
					Intent pdf = new Intent(context, PDFPreviewActivity.class);
					pdf.putExtras(fsInfo.putIntoBundle(null));
					context.startActivity(pdf);
				} else if (isFile == ItemFormatUtility.FileTypeModel.IMAGE) {
					// The image preview reads its input from the application object, so a one-item
					// playlist with index 0 is stored there before the task starts.
					List<FsInfo> fsInfos = new ArrayList<>();
					fsInfos.add(fsInfo);

					((ASUSWebstorage) context.getApplicationContext()).playList = fsInfos;
					((ASUSWebstorage) context.getApplicationContext()).playIdx = 0;
					((ASUSWebstorage) context.getApplicationContext()).playArea = 0;

					// onFailAuthToken is overridden so a token failure during preview renews the
					// token through this fragment.
					GoFilePreviewTask goFilePreviewTask = new GoFilePreviewTask(context, baseDrawerActivity.apiConfig, fsInfo, null) {
						@Override
						protected void onFailAuthToken() {
							NotificationCenterFragment.this.renewToken();
						}
					};
					// Set before execute so the task has the parent folder when it runs.
					goFilePreviewTask.parentFolder = fsInfo.parent;
					goFilePreviewTask.execute(null, (Void[]) null);
				} else {
					BrowseActivityUtility.openFile(context, baseDrawerActivity.apiConfig, fsInfo);
				}
			}
		}
	}

	@Override
	public void taskFail(Object obj1) {
		// Only a failed list load is reported, as a long toast. Failures from other tasks are
		// ignored here.
		if (obj1.equals(GetMessageListTask.TAG)) {
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_msg_folder_open), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void taskOtherProblem(Object obj1, Object obj2) {
		// These literal tags each map one status from the entry-info call to its own error dialog,
		// checked in order.
		if (obj1.equals("GetEntryInfoHelper218")) {
			materialDialogComponent.showMessage(context.getString(R.string.dialog_error),
					context.getString(R.string.cloud_status_218), context.getString(R.string.Btn_confirm));
			materialDialogComponent.show();
		} else if (obj1.equals("GetEntryInfoHelper219")) {
			materialDialogComponent.showMessage(context.getString(R.string.dialog_error),
					context.getString(R.string.cloud_status_219), context.getString(R.string.Btn_confirm));
			materialDialogComponent.show();
		} else if(obj1.equals("GetEntryInfoHelper245")) {
			materialDialogComponent.showMessage(context.getString(R.string.dialog_error),
					context.getString(R.string.relayerror_AUTHORIZATION_FAIL), context.getString(R.string.Btn_confirm));
			materialDialogComponent.show();
		} else if (obj1.equals(GetMessageListTask.TAG)){
			// obj2 must be an Integer, or this cast throws. A code of 2 renews the token. Any
			// other value, for example 500, shows the server-unavailable dialog.
			int http_code = (Integer) obj2;

			if (http_code == 2) {
				renewToken();
			} else {
				materialDialogComponent.showMessage(context.getString(R.string.dialog_error),
						context.getString(R.string.dialog_na_server), context.getString(R.string.Btn_confirm));
				materialDialogComponent.show();
			}
		}
	}
	
	private void setMenuClickListener()
	{
		// The three handlers are field initializers, so they are already built when they are
		// registered with the host toolbar here.
		baseDrawerActivity.setReadAllMessageClickListener(readAllMessageClickListener);
		baseDrawerActivity.setDeleteMessageClickListener(deleteMessageClickListener);
		baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
	}

	//重新整理訊息列表
	@Override
	protected void refreshData() {
		// A new task is built for each refresh because an AsyncTask instance can execute only
		// once. Its outcome returns through taskSuccess, taskFail or taskOtherProblem.
		GetMessageListTask getMessageListTask = new GetMessageListTask(context, baseDrawerActivity.apiConfig);
		getMessageListTask.setAsyncTaskInterface(this);
		getMessageListTask.execute(null, (Void[]) null);
	}

	private void doReadNotificationFunction(MessageInfoModel model, int itemPoint) {
		// Marks one message read on the server off the main thread. Only a status of 0 changes the
		// model, the row and the badge. A non-zero status, a null reply or an exception (which is
		// only printed) leaves the message unread.
		@SuppressLint("StaticFieldLeak") AsyncTask<ApiConfig, Void, Void> getNotificationWhoZone = new AsyncTask<ApiConfig, Void, Void>() {

			@Override
			protected Void doInBackground(ApiConfig... params) {
				ApiConfig baseApiConfig = params[0];
				try {
					MessageHelper helperGetAllMessage = new MessageHelper(baseApiConfig.chameleonDB, baseApiConfig.isPrivate);
					HashMap retModel = helperGetAllMessage.update(baseApiConfig, model.getKey(), null, "true", null);
					if(retModel != null) {
						// The status value must be an Integer, or the cast throws and the catch
						// below takes the exception.
						int error_code = (Integer)retModel.get("status");
						if (error_code == 0) {
							// Posted to the main thread because the model change and the adapter
							// notification must happen there, not on the background thread.
							baseDrawerActivity.runOnUiThread(() -> {
								model.setRead(true);
								viewAdapter.notifyItemChanged(itemPoint);

								int badge_num = BadgeUtil.getBadgeCount(viewAdapter.getModels());
								BadgeUtil.updateBadge(context, badge_num);
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		};

		// apiConfig is the single parameter, which doInBackground reads as params[0].
		getNotificationWhoZone.execute(baseDrawerActivity.apiConfig);
	}
	
	private BaseDrawerToolbarInterface.ReadAllMessageClickListener readAllMessageClickListener = new BaseDrawerToolbarInterface.ReadAllMessageClickListener() {

		@Override
		public void onClick() {
			// Each model is copied before its read flag is set, so the task receives the state
			// from before the click. For example, an unread message is sent with read false while
			// the list already shows it as read. The list, stored badge and drawer icon change at
			// once. No listener is set, so the task's outcome never reaches this fragment.
			if (viewAdapter != null && viewAdapter.getModels() != null) {
				ArrayList<MessageInfoModel> modifyDate = new ArrayList<>();
				for (MessageInfoModel model : viewAdapter.getModels()) {
					MessageInfoModel modifyDateModel = new MessageInfoModel();
					modifyDateModel.setKey(model.getKey());
					modifyDateModel.setEntryId(model.getEntryId());
					modifyDateModel.setParentId(model.getParentId());
					modifyDateModel.setIsFolder(model.isFolder());
					modifyDateModel.setType(model.getType());
					modifyDateModel.setRead(model.isRead());
					modifyDateModel.setOwner(model.getOwner());
					modifyDateModel.setNickname(model.getNickname());
					modifyDateModel.setRootFolder(model.getRootFolder());
					modifyDateModel.setFname(model.getFname());
					modifyDateModel.setAvatarid(model.getAvatarid());
					modifyDateModel.setTimestamp(model.getTimestamp());

					modifyDate.add(modifyDateModel);

					// Set only after the copy above, so the snapshot keeps the earlier value.
					model.setRead(true);
				}
				// 把所有訊息標記為已讀
				MessageReadAllTask messageReadAllTask = new MessageReadAllTask(context,
						baseDrawerActivity.apiConfig,
						modifyDate);
				messageReadAllTask.execute();

				viewAdapter.notifyDataSetChanged();
				SharedPreferencesUtility sharedPreferencesUtility = new SharedPreferencesUtility(context, "PREF_SESSION");
				// Resets the stored badge count under key badge_num in PREF_SESSION to 0.
				sharedPreferencesUtility.setIntegerValue("badge_num", 0);

				baseDrawerActivity.setDrawerSlideMenuIcon(0);
			}
		}

	};
	
	private BaseDrawerToolbarInterface.DeleteMessageClickListener deleteMessageClickListener = new BaseDrawerToolbarInterface.DeleteMessageClickListener() {

		@Override
		public void onClick() {
			// The task receives the adapter's live list. That list is emptied only when the task
			// reports success in taskSuccess, but the stored badge and drawer icon are zeroed at
			// once, whatever the result.
			if (viewAdapter != null && viewAdapter.getModels() != null) {
				// 把所有訊息標記為刪除
				NotificationCenterClearMessageTask task = new NotificationCenterClearMessageTask(context, baseDrawerActivity.apiConfig, viewAdapter.getModels());
				task.setAsyncTaskInterface(NotificationCenterFragment.this);
				task.execute(null, (Void[]) null);

				SharedPreferencesUtility sharedPreferencesUtility = new SharedPreferencesUtility(context, "PREF_SESSION");
				sharedPreferencesUtility.setIntegerValue("badge_num", 0);

				baseDrawerActivity.setDrawerSlideMenuIcon(0);
			}
		}

	};
	
	/**
	 * Public field bound to refreshData, so the host's refresh button reloads the list through the
	 * same task path as the first load.
	 */
	public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = NotificationCenterFragment.this::refreshData;

	/**
	 * RecyclerView的OnItemClick Listener
	 */
	private NotificationCenterViewAdapter.OnItemClickListener clickListener = new NotificationCenterViewAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int point) {
			// Branches on the message type 1 to 4. Any other type does nothing.
			MessageInfoModel messageInfoModel = viewAdapter.getItem(point);
			// Type 1 starts the read update if needed and opens the file message page at once,
			// without waiting for that update.
			if (messageInfoModel.getType() == 1) {
				if(!messageInfoModel.isRead()) {
					doReadNotificationFunction(messageInfoModel, point);
				}
				GoPageUtil.goFileMessage(context, messageInfoModel.getFname(), messageInfoModel.getOwner(),
						messageInfoModel.getEntryId(), messageInfoModel.isFolder());
			} else if (messageInfoModel.getType() == 2) {
				// Type 2 is not marked read here. A folder opens through the collaboration task
				// and a file through the entry-info task, and both return to taskSuccess.
				if (messageInfoModel.isFolder()) {
					GoCollaborationMessageTask task = new GoCollaborationMessageTask(context, baseDrawerActivity.apiConfig, messageInfoModel);
					task.setAsyncTaskInterface(NotificationCenterFragment.this);
					task.execute(null, (Void[]) null);
				} else {
					GetEntryInfoTask task = new GetEntryInfoTask(context, baseDrawerActivity.apiConfig, messageInfoModel);
					task.setAsyncTaskInterface(NotificationCenterFragment.this);
					task.execute(null, (Void[]) null);
				}
			} else if (messageInfoModel.getType() == 3) {
				if(!messageInfoModel.isRead()) {
					doReadNotificationFunction(messageInfoModel, point);
				}
				String messageContent = null;
				// getIdentifier returns 0 when no string resource has the name in msg_key, so the
				// fixed fallback text is shown instead.
				int strId = context.getResources().getIdentifier(messageInfoModel.msg_key, "string", context.getPackageName());
				if (strId > 0)
					messageContent = context.getString(strId);
				else
					messageContent = "Key對不到的預設文案～缺多語";

				AlertDialogComponent.showMessage(context, null, messageContent,
						context.getString(R.string.app_ok), null);
			} else if (messageInfoModel.getType() == 4) {
				if(!messageInfoModel.isRead()) {
					doReadNotificationFunction(messageInfoModel, point);
				}
				String messageContent = null;
				int strId = context.getResources().getIdentifier(messageInfoModel.msg_key, "string", context.getPackageName());
				if (strId > 0)
					messageContent = context.getString(strId);
				else
					messageContent = "Key對不到的預設文案～缺多語";

				// The OK callback reads packageAttrs at index 0 and index 2, so the value needs at
				// least three characters. "0" with c or C opens in-app billing, "1" with f or F
				// opens the business store page, and anything else opens the personal page. For
				// example, "0xC" opens billing.
				AlertDialogComponent.showMessage(context, null, messageContent,
						context.getString(R.string.app_ok), (dialog, which) -> {
							String packageAttrs = baseDrawerActivity.apiConfig.packageAttrs;
							String pkgAttr1 = packageAttrs.substring(0, 1);
							String pkgAttr3 = packageAttrs.substring(2, 3);
							if (pkgAttr1.equals("0") && pkgAttr3.toLowerCase().equals("c")) {
								startActivity(new Intent(baseDrawerActivity, InAppBillingActivity.class));
							} else if (pkgAttr1.equals("1") && pkgAttr3.toLowerCase().equals("f")) {
								Uri uri = Uri.parse("https://store.asuswebstorage.com/business/");
								Intent in = new Intent(Intent.ACTION_VIEW, uri);
								// ActivityNotFoundException means no installed app can open the
								// URL, and an error dialog is shown instead.
								try {
									baseDrawerActivity.startActivity(in);
								} catch (ActivityNotFoundException e) {
									AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.cannot_open_file_format_message));
								}
							} else {
								Uri uri = Uri.parse("https://store.asuswebstorage.com/personal/");
								Intent in = new Intent(Intent.ACTION_VIEW, uri);
								try {
									baseDrawerActivity.startActivity(in);
								} catch (ActivityNotFoundException e) {
									AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.cannot_open_file_format_message));
								}
							}
						});

				// Logged on every type-4 click, before the user answers the dialog, with the path
				// /click_notification/ and the message's msg_key.
				SetAccessLogTask setAccessLogTask = new SetAccessLogTask(context, baseDrawerActivity.apiConfig, "/click_notification/", messageInfoModel.msg_key);
				setAccessLogTask.execute();

			}
		}
	};
}
