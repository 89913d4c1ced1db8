package com.zallenor.asuswebstorage.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueHelperTest {

	@Test
	public void queueServesOldestWaitingItemAndCountsStatuses() {
		Context ctx = RuntimeEnvironment.getApplication();
		UploadQueueHelper.insertUploadItem(ctx, new UploadItem("bob", "", "/sdcard/a.jpg", "a.jpg", 10, 1, 100, ""));
		UploadQueueHelper.insertUploadItem(ctx, new UploadItem("bob", "", "/sdcard/b.jpg", "b.jpg", 20, 1, 100, ""));

		UploadItem first = UploadQueueHelper.getTopUploadQueueItem(ctx, "bob", "", false);
		assertEquals("/sdcard/a.jpg", first.path);
		UploadQueueHelper.updateItemStatus(ctx, first.idx, 999, first.uploadFileName, -999);

		UploadItem second = UploadQueueHelper.getTopUploadQueueItem(ctx, "bob", "", false);
		assertEquals("/sdcard/b.jpg", second.path);
		UploadQueueHelper.updateItemStatus(ctx, second.idx, -2, second.uploadFileName, -999);

		// a paused item blocks a second row for the same file and folder
		UploadQueueHelper.insertUploadItem(ctx, new UploadItem("bob", "", "/sdcard/b.jpg", "b.jpg", 20, 1, 100, ""));

		assertNull(UploadQueueHelper.getTopUploadQueueItem(ctx, "bob", "", false));
		assertArrayEquals(new int[] { 0, 1, 1 }, UploadQueueHelper.getAllStatusCnt(ctx, "bob", ""));
		assertEquals(2, UploadQueueHelper.getUploadItemCount(ctx, "bob", ""));
	}

	private static int[] statuses(java.util.List<UploadItem> items) {
		return items.stream().mapToInt(i -> i.status).toArray();
	}

	/** Queues two waiting uploads and loads them into the app's cached queue. */
	private static void queueTwoAndCacheThem(Context ctx) {
		UploadQueueHelper.insertUploadItem(ctx, new UploadItem("bob", "", "/sdcard/a.jpg", "a.jpg", 10, 1, 100, ""));
		UploadQueueHelper.insertUploadItem(ctx, new UploadItem("bob", "", "/sdcard/b.jpg", "b.jpg", 20, 1, 100, ""));
		ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(ctx, "bob", "");
	}

	@Test
	public void resumingFailedItemsRequeuesEveryCachedOneAsTheDatabaseDoes() {
		Context ctx = RuntimeEnvironment.getApplication();
		queueTwoAndCacheThem(ctx);
		for (UploadItem i : UploadQueueHelper.getAllUploadQueueItem(ctx, "bob", ""))
			UploadQueueHelper.updateItemStatus(ctx, i.idx, 999, i.uploadFileName, -999);

		UploadQueueHelper.resumeAllFailItems(ctx, "bob", "");

		assertArrayEquals(new int[] { -1, -1 }, statuses(UploadQueueHelper.getAllUploadQueueItem(ctx, "bob", "")));
		assertArrayEquals(new int[] { -1, -1 }, statuses(ASUSWebstorage.uploadList));
	}

	@Test
	public void changingAllQueuedItemsChangesEveryCachedOne() {
		Context ctx = RuntimeEnvironment.getApplication();
		queueTwoAndCacheThem(ctx);

		UploadQueueHelper.changeAllItemStatus(ctx, "bob", "", -2);

		assertArrayEquals(new int[] { -2, -2 }, statuses(UploadQueueHelper.getAllUploadQueueItem(ctx, "bob", "")));
		assertArrayEquals(new int[] { -2, -2 }, statuses(ASUSWebstorage.uploadList));
	}
}
