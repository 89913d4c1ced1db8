package com.zallenor.asuswebstorage.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.ansytask.CreateNewCollFolderTask;
import com.zallenor.asuswebstorage.ansytask.GetMessageListTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.ShareDataModel;
import com.zallenor.asuswebstorage.search.Signed;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;
import com.zallenor.asuswebstorage.view.message.MessageInfoList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.FolderCreateResponse;

/** Issue 9/10: a collaboration folder made and shared with a member drops a message the member's notification list shows. */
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
		Signed.until(() -> results.keySet().stream().anyMatch(k -> k.startsWith(tag + " ")));
		assertFalse(tag + " failed", results.containsKey(tag + " fail") || results.containsKey(tag + " other"));
		return results.get(tag + " ok");
	}

	@Test
	public void invitedMemberSeesTheShareAmongUnreadMessages() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			ApiConfig friend = Signed.in(screen, "friend@example.com", "friend1234");
			FolderCreateResponse made = (FolderCreateResponse) run(new CreateNewCollFolderTask(screen, friend, friend.MySyncFolderId, null, "Team notes", true), CreateNewCollFolderTask.TAG);
			ArrayList<Acl> acls = new ArrayList<>();
			acls.add(new Acl("friend@example.com", "ff"));
			acls.add(new Acl("demo@example.com", "2"));
			ShareDataModel share = new ShareDataModel(true, Long.toString(made.getId()), false, false, false, null, null, true, acls, 500 * 1024 * 1024);
			run(new SetAclTask(screen, friend, share, 0, 0, null, recorder), SetAclTask.TAG);

			ApiConfig demo = Signed.in(screen, "demo@example.com", "demo1234");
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
			assertEquals(2, BadgeUtil.getBadgeCount(box.models));
		} finally {
			server.stop();
		}
	}
}
