package com.zallenor.asuswebstorage.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.ansytask.CreateNewCollFolderTask;
import com.zallenor.asuswebstorage.ansytask.GetMessageListTask;
import com.zallenor.asuswebstorage.ansytask.GoCollaborationMessageTask;
import com.zallenor.asuswebstorage.ansytask.NotificationCenterClearMessageTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.ShareDataModel;
import com.zallenor.asuswebstorage.sqlite.helper.MessageEntryHelper;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;
import com.zallenor.asuswebstorage.view.message.MessageInfoList;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.message.activity.FilesMessageListActivity;
import com.zallenor.asuswebstorage.view.message.activity.MessageInfoListActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import com.zallenor.utility.receiver.MessageAlarmReceiver;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.helper.BrowseFolderHelper;

/** A collaboration folder made and shared with a member drops a message the member's notification list shows. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {
	private final Map<String, Object> results = new HashMap<>();
	private final AsyncTaskListener recorder = new AsyncTaskListener() {
		public void taskSuccess(Object tag, Object result) { results.put(tag + " ok", result); }
		public void taskFail(Object tag) { results.put(tag + " fail", null); }
		public void taskOtherProblem(Object tag, Object problem) { results.put(tag + " other", problem); }
	};

	private Object run(BaseAsyncTask task, String tag) throws Exception {
		task.setAsyncTaskInterface(recorder);
		task.execute(null, (Void[]) null);
		return await(tag);
	}

	private Object await(String tag) throws Exception {
		SignedIn.until(() -> results.keySet().stream().anyMatch(k -> k.startsWith(tag + " ")));
		assertFalse(tag + " failed", results.containsKey(tag + " fail") || results.containsKey(tag + " other"));
		return results.get(tag + " ok");
	}

	/** The message box as NotificationCenterFragment.refreshData loads it. */
	private MessageInfoList box(Activity screen, ApiConfig cfg) throws Exception {
		GetMessageListTask list = new GetMessageListTask(screen, cfg);
		list.setAsyncTaskInterface(recorder);
		list.execute(null, (Void[]) null);
		return (MessageInfoList) await(GetMessageListTask.TAG);
	}

	/** The badge number after the message alarm (MessageAlarmReceiver) has checked the box. */
	private int alarmBadge(Activity screen) throws Exception {
		new SharedPreferencesUtility(screen, "PREF_SESSION").setIntegerValue("badge_num", -1);
		new MessageAlarmReceiver().onReceive(screen, new Intent());
		SignedIn.until(() -> SharedPreferencesUtility.getBadgeNumber(screen) != -1);
		return SharedPreferencesUtility.getBadgeNumber(screen);
	}

	@Test
	public void invitedMemberSeesTheShareAmongUnreadMessages() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			ApiConfig friend = SignedIn.as(screen, "friend@example.com", "friend1234");
			FolderCreateResponse made = (FolderCreateResponse) run(new CreateNewCollFolderTask(screen, friend, friend.MySyncFolderId, null, "Team notes", true), CreateNewCollFolderTask.TAG);
			ArrayList<Acl> acls = new ArrayList<>();
			acls.add(new Acl("friend@example.com", "ff"));
			acls.add(new Acl("demo@example.com", "2"));
			ShareDataModel share = new ShareDataModel(true, Long.toString(made.getId()), false, false, false, null, null, true, acls, 500 * 1024 * 1024);
			run(new SetAclTask(screen, friend, share, 0, 0, null, recorder), SetAclTask.TAG);

			ApiConfig demo = SignedIn.demo(screen);
			GetMessageListTask list = new GetMessageListTask(screen, demo);
			list.setAsyncTaskInterface(recorder);
			list.execute(null, (Void[]) null);
			// what NotificationCenterFragment.taskSuccess receives
			MessageInfoList box = (MessageInfoList) await(GetMessageListTask.TAG);
			// the stand-in's seeded share ("Holiday plans") and the new one, both unread
			java.util.List<String> names = new ArrayList<>();
			for (com.zallenor.asuswebstorage.view.message.MessageInfoModel m : box.models) names.add(m.getFname());
			names.sort(null);
			assertEquals("[Holiday plans, Team notes]", names.toString());
			assertEquals(2, alarmBadge(screen));
		} finally {
			server.stop();
		}
	}

	/** The notification center opens the seeded share (GoCollaborationMessageTask) and its clear-list menu empties the box. */
	@Test
	public void aMessageOpensItsFolderAndClearingEmptiesTheBox() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			ApiConfig demo = SignedIn.demo(screen);
			MessageInfoList box = box(screen, demo);
			FsInfo folder = (FsInfo) run(new GoCollaborationMessageTask(screen, demo, box.models.get(0)), GoCollaborationMessageTask.TAG);
			assertEquals("Holiday plans", folder.display);

			run(new NotificationCenterClearMessageTask(screen, demo, box.models), NotificationCenterClearMessageTask.TAG);
			results.clear();
			MessageInfoList after = box(screen, demo);
			assertEquals(0, after.models == null ? 0 : after.models.size());
			assertEquals(0, alarmBadge(screen));
		} finally {
			server.stop();
		}
	}

	/** A comment sent from a file's Comments screen (FilesMessageListActivity) is stored, listed when the screen opens again, and deleted. */
	@Test
	public void aCommentOnAFileIsStoredAndListedBack() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			ApiConfig demo = SignedIn.demo(screen);
			String id = null;
			BrowseFolderResponse root = (BrowseFolderResponse) new BrowseFolderHelper(demo.MySyncFolderId, 1, 0, false, 500, -1).process(demo);
			for (FileInfo f : root.getFileList()) if (f.getDisplay().equals("Welcome.txt")) id = f.getId();

			// the row menu's "Comments" (FsMenuComponent.goMessageView)
			GoPageUtil.goFileMessage(screen, "Welcome.txt", demo.userid, id, false);
			SignedIn.until(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
			Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
			FilesMessageListActivity comments = Robolectric.buildActivity(FilesMessageListActivity.class, open).setup().get();
			((EditText) comments.findViewById(R.id.viewsa_files_message_input)).setText("Nice file");
			comments.findViewById(R.id.viewsa_files_message_send).performClick();
			SignedIn.until(() -> ASUSWebstorage.entryInfoList.entryModels.size() == 1);

			ASUSWebstorage.entryInfoList = null;
			GoPageUtil.goFileMessage(screen, "Welcome.txt", demo.userid, id, false);
			SignedIn.until(() -> ASUSWebstorage.entryInfoList != null);
			assertEquals("Nice file", ASUSWebstorage.entryInfoList.entryModels.get(0).getMsg());
			assertEquals(1, ASUSWebstorage.entryInfoList.entryModels.size());

			// its own comment's delete button (MessageInfoDelTask) removes it from the service
			FilesMessageListActivity again = Robolectric.buildActivity(FilesMessageListActivity.class, open).setup().get();
			androidx.recyclerview.widget.RecyclerView rows = again.findViewById(R.id.viewsa_files_message_list);
			rows.getChildAt(0).findViewById(R.id.message_delete_button).performClick();
			SignedIn.until(() -> ASUSWebstorage.entryInfoList.entryModels.isEmpty());
			assertEquals(0, ASUSWebstorage.entryInfoList.entryModels.size());
		} finally {
			server.stop();
		}
	}

	/** The message list screen's clear-list menu deletes the seeded share, and the message's stored entries go with it. */
	@Test
	public void deletingAMessageFromTheListDropsItsStoredEntries() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			ApiConfig demo = SignedIn.demo(RuntimeEnvironment.getApplication());
			MessageInfoListActivity list = Robolectric.buildActivity(MessageInfoListActivity.class).setup().get();
			ListView rows = list.findViewById(R.id.msg_main_layout_list);
			SignedIn.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
			String entryId = ((MessageInfoModel) rows.getAdapter().getItem(0)).getEntryId();
			MessageEntryInfoModel note = new MessageEntryInfoModel();
			note.setDatetime("1700000000000");
			note.setMsg("See you there");
			note.setAuthor("friend@example.com");
			MessageEntryHelper.insertMessageEntry(list, entryId, note, demo.userid);
			assertEquals(1, MessageEntryHelper.getMessageEntryList(list, entryId).size());

			Shadows.shadowOf(list).clickMenuItem(R.id.message_list_menu_clear_list_item);
			SignedIn.until(() -> rows.getAdapter().getCount() == 0);
			assertEquals(0, rows.getAdapter().getCount());
			assertEquals(0, MessageEntryHelper.getMessageEntryList(list, entryId).size());
		} finally {
			server.stop();
		}
	}
}
