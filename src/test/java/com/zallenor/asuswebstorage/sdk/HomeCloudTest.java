package com.zallenor.asuswebstorage.sdk;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brireria.homecloud.AttachArea;
import com.brireria.homecloud.HomeCloudApi;
import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.HomeIP;
import com.brireria.homecloud.NatCallbackFunc;
import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.webstorage.console.AccountItem;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AccountChangeTask;

import net.obmevia.aws.api.ApiConfig;

/** Issue 12: the user's home-cloud devices, a NAT tunnel to one (through the natnl stand-in) and its teardown. */
@RunWith(RobolectricTestRunner.class)
public class HomeCloudTest {

	@Test
	public void listsDeviceConnectsThroughTunnelAndDisconnects() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			ApiConfig cfg = SignedIn.demo(app);
			HomeCloudApi.BrowseattacheableareaReturn areas = HomeCloudApi.do_browseattacheablearea(cfg.userid, cfg.orgPwd);
			assertTrue(areas.success);
			assertEquals(1, areas.attachAreaList.size());
			AttachArea home = areas.attachAreaList.get(0);
			assertEquals("Home NAS", home.attachableareaname);

			AccountItem item = new AccountItem(R.drawable.ic_logo_homecloud_56dp, home.attachableareaname, home.areaguid, home, true, AccountItem.ServiceStatus.OK);
			LanHomeCloudCallback lan = new LanHomeCloudCallback(app, cfg, item.id);
			NatHomecloudCallback nat = new NatHomecloudCallback(new NatCallbackFunc(app), home.accesscode, cfg.userid, home.areaguid, home.attachableareaname);
			new AccountChangeTask(app, cfg, item, lan, nat).execute();
			HomeIP ip = null;
			for (int i = 0; i < 60 && ip == null; i++) {
				SignedIn.settle(250);
				ip = ASUSWebstorage.homeUrlMap.get(home.areaguid);
			}
			assertNotNull("no tunnel to the device", ip);
			assertEquals("10443", ip.port);
			assertTrue(HomeCloudApi.isGetwayConnection(ip.getGateway()));

			HomeCloudSDK.sdk_deinit(0);
			SignedIn.settle(1000);
			assertTrue(ASUSWebstorage.homeUrlMap.isEmpty());
			assertFalse(HomeCloudApi.isGetwayConnection(ip.getGateway()));
		} finally {
			s.stop();
		}
	}
}
