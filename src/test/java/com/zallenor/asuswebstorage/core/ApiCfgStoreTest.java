/*
 * Checks that the API configuration survives a restart only through the database and is gone after
 * logout. It saves an account, then resets ServiceInstance to drop what is held in memory. It
 * stores a token and a gateway with saveApiCfg, resets again and reads them back. It then clears
 * the account and expects the next read to need a fresh configuration.
 */
package com.zallenor.asuswebstorage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;

import net.obmevia.aws.api.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiCfgStoreTest {

	@Test
	public void savedConfigIsReadBackAfterRestartAndGoneAfterLogout() {
		Context ctx = RuntimeEnvironment.getApplication();
		ASUSWebstorage.applicationContext = ctx;
		AwsAccountHelper.saveAccount(ctx, new AwsAccount("alice", "hash1", "enc1", "1", "", "", "", "Y", ""));
		// The reset comes after the account is saved, so the getApiCfg below starts with nothing
		// held in memory.
		ServiceInstance.getInstance().reset();

		ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
		cfg.setToken("tok1");
		cfg.ServiceGateway = "sg01.storage.example";
		ASUSWebstorage.saveApiCfg("0", cfg);

		// a fresh start has only the database
		ServiceInstance.getInstance().reset();
		ApiConfig back = ASUSWebstorage.getApiCfg("0");
		assertEquals("alice", back.userid);
		assertEquals("tok1", back.getToken());
		assertEquals("sg01.storage.example", back.ServiceGateway);
		// A config read back with its token and gateway must not report that it has to be fetched
		// again.
		assertFalse(ASUSWebstorage.isNeed2ReGetApiconfig(back));

		ASUSWebstorage.clearAccountAndApiCfg();
		ServiceInstance.getInstance().reset();
		// After clearing, the reset makes the config come only from the database, which no longer
		// holds the account.
		assertTrue(ASUSWebstorage.isNeed2ReGetApiconfig(ASUSWebstorage.getApiCfg("0")));
	}
}
