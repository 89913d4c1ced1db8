package com.zallenor.asuswebstorage.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.entity.AwsConfig;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingAdapter;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountConfigStoreTest {

	@Test
	public void accountConfigAndSettingRowsAreSavedAndReadBack() {
		Context ctx = RuntimeEnvironment.getApplication();

		AwsAccountHelper.saveAccount(ctx, new AwsAccount("alice", "hash1", "enc1", "1", "", "", "", "Y", ""));
		AwsAccount account = AwsAccountHelper.getWebstorageAccount(ctx);
		assertEquals("alice", account.userId);
		assertEquals("hash1", account.hashPwd);
		assertTrue(account.isShowGuide());

		AwsConfig config = new AwsConfig();
		config.userid = "alice";
		config.token = "tok1";
		config.myRecycleBinId = "bin1";
		config.wopi = "wopi.example";
		AwsConfigHelper.saveConfig(ctx, config);
		config.token = "tok2";
		AwsConfigHelper.saveConfig(ctx, config);
		AwsConfig stored = AwsConfigHelper.getConfig(ctx, "alice", "0", "");
		assertEquals("tok2", stored.token);
		assertEquals("bin1", stored.myRecycleBinId);
		assertEquals("wopi.example", stored.wopi);

		assertTrue(AccSettingHelper.isNoAccSetting(ctx));
		AccSetting setting = new AccSetting("alice");
		setting.offlineRootStr = "12";
		setting.filefilter = "0,1";
		setting.quickUploadFolder = 42;
		setting.quickUploadFolderName = "Camera";
		AccSettingHelper.saveSetting(ctx, setting);
		setting.filefilter = "2";
		AccSettingHelper.updateOfflineSetting(ctx, setting);
		AccSetting read = AccSettingHelper.getSetting(ctx, "alice");
		assertEquals(42, read.quickUploadFolder);
		assertEquals("Camera", read.quickUploadFolderName);
		assertEquals("2", read.filefilter);
		assertFalse(AccSettingHelper.isNoAccSetting(ctx));
	}

	@Test
	public void offlineUpdateWithNoRootAndNoFilterLeavesTheRow() {
		Context ctx = RuntimeEnvironment.getApplication();
		AccSetting setting = new AccSetting("alice");
		setting.offlineRootStr = "12";
		setting.filefilter = "0,1";
		AccSettingHelper.saveSetting(ctx, setting);

		AccSettingAdapter adapter = new AccSettingAdapter(ctx).open();
		try {
			assertEquals(0, adapter.updateOfflineSetting("alice", " ", null));
		} finally {
			adapter.close();
		}
		assertEquals("12", AccSettingHelper.getSetting(ctx, "alice").offlineRootStr);
		assertEquals("0,1", AccSettingHelper.getSetting(ctx, "alice").filefilter);
	}
}
