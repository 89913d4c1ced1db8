package com.zallenor.asuswebstorage.sdk;

import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.login.Flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.HomeIP;
import com.brireria.homecloud.NatCallbackFunc;
import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.webstorage.console.AccountItem;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import net.obmevia.aws.api.ApiConfig;

/**
 * The drawer's account console lists the user's home-cloud device; choosing it brings a NAT
 * tunnel up (natnl stand-in) and the main screen browses the device's folders; choosing WebStorage
 * goes back to the cloud. Once the tunnel is gone, the next connection finds the device on the LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCloudTest {
	private final Flow flow = new Flow();

	@Test
	public void listsDeviceConnectsThroughTunnelAndSwitchesBack() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			signIn();
			HomeIP ip = connect();
			assertEquals("127.0.0.1", ip.ip);
			assertEquals("10443", ip.port);
			// the switch's health records reach the stand-in's health log
			assertTrue(new String(java.nio.file.Files.readAllBytes(s.dataFolder().resolve("health.log"))).contains("\"a\":\"getservicearea\""));
			// back in one of the device's folders goes up to the device's root
			tapRow("Movies");
			assertFalse(names().contains("nas-readme.txt"));
			flow.top().onBackPressed();
			assertTrue(awaitNames("nas-readme.txt").contains("nas-readme.txt"));

			choose("WebStorage");
			assertTrue(awaitNames("Welcome.txt").contains("Welcome.txt"));
		} finally {
			s.stop();
		}
	}

	/** HomeBoxUDPHandler broadcasts to 255.255.255.255: the machine's own stand-in device answers. */
	@Test
	public void findsDeviceOnLanOnceTunnelIsGone() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			signIn();
			connect();
			HomeCloudSDK.sdk_deinit(0);
			flow.settle(1000);
			choose("WebStorage");
			awaitNames("Welcome.txt");

			HomeIP ip = connect();
			assertEquals("127.0.0.1", ip.ip);
			assertEquals("50443", ip.port);
		} finally {
			s.stop();
		}
	}

	/** Each of the 12 instances the NAT library is set up for (setNatConfig) gets a tunnel on local ports of its own. */
	@Test
	public void everyInstanceGetsATunnelOfItsOwn() {
		HomeCloudSDK.loadNATApi();
		try {
			for (int inst = 1; inst <= 12; inst++) {
				HomeCloudSDK.sdk_makecall("demo@example.com", standin.CloudStandIn.HOME_DEVICE, inst);
				assertTrue("no tunnel for instance " + inst + " at " + HomeCloudSDK.tunnelURL_ssl, HomeCloudSDK.xNatApi.isTunnelOpen(inst));
			}
		} finally {
			HomeCloudSDK.xNatApi.NatDeinitAll();
		}
	}

	/** Two calls placed close together (instances 3 and 4), the second one's tunnel then gone: the first call signs in through its own tunnel. */
	@Test
	public void callSignsInThroughItsOwnInstancesTunnel() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			signIn();
			connect();
			Application app = RuntimeEnvironment.getApplication();
			String code = AwsAccountHelper.getAccountFromDeviceId(app, standin.CloudStandIn.HOME_DEVICE).accessCode;
			NatHomecloudCallback nat = new NatHomecloudCallback(new NatCallbackFunc(app), code, standin.CloudStandIn.DEMO_USER, standin.CloudStandIn.HOME_DEVICE, "Home NAS");
			ASUSWebstorage.homeUrlMap.clear();
			HomeCloudSDK.sdk_initial(nat);
			assertEquals("20443", awaitHome().port);
			ASUSWebstorage.homeUrlMap.clear();
			// the library holds the calls' events until both calls are placed
			synchronized (nat) {
				HomeCloudSDK.sdk_makecall(standin.CloudStandIn.DEMO_USER, standin.CloudStandIn.HOME_DEVICE, 3);
				HomeCloudSDK.sdk_makecall(standin.CloudStandIn.DEMO_USER, standin.CloudStandIn.HOME_DEVICE, 4);
				HomeCloudSDK.xNatApi.NatDeinit(4);
			}
			HomeIP ip = awaitHome();
			assertEquals("30443", ip == null ? null : ip.port);
		} finally {
			HomeCloudSDK.xNatApi.NatDeinitAll();
			s.stop();
		}
	}

	/** A device's account and config (same user, the device's id) are rows of their own: the webstorage ones stay. */
	@Test
	public void deviceAccountAndConfigKeepTheWebstorageOnes() {
		Application app = RuntimeEnvironment.getApplication();
		AwsAccountHelper.saveAccount(app, "demo@example.com", "hash", "demo1234");
		ApiConfig cloud = new ApiConfig();
		cloud.userid = "demo@example.com";
		cloud.ServiceGateway = "sg01.storage.example";
		cloud.setInfoRelay("ir01.storage.example");
		cloud.setWebRelay("w01.storage.example");
		AwsConfigHelper.saveConfig(app, cloud);

		AwsAccount device = new AwsAccount("demo@example.com", "hash", "", "2", "dev1", "Home NAS", "code", "", "");
		AwsAccountHelper.saveAccount(app, device);
		ApiConfig home = HomeCloudUtil.changeHomeBoxRelayBySDK(new ApiConfig(), "10443");
		home.userid = "demo@example.com";
		home.deviceId = "dev1";
		AwsConfigHelper.saveConfig(app, home);
		home.setToken("device-token");
		AwsConfigHelper.saveConfig(app, home);

		assertEquals("1", AwsAccountHelper.getWebstorageAccount(app).type);
		assertEquals("Home NAS", AwsAccountHelper.getAccountFromDeviceId(app, "dev1").deviceName);
		assertEquals("sg01.storage.example", AwsConfigHelper.getConfig("demo@example.com", "").ServiceGateway);
		assertEquals("device-token", AwsConfigHelper.getConfig("demo@example.com", "dev1").getToken());
	}

	/** Signed in, the app opens My Sync Folder in the main screen (GoMySyncTask, as after sign-in). */
	private void signIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApiConfig cfg = SignedIn.demo(app);
		new GoMySyncTask(app, cfg, true, true, false).execute();
		flow.await(BaseDrawerActivity.class, 10000);
		assertTrue(awaitNames("Welcome.txt").contains("Welcome.txt"));
	}

	/** Chooses the home device in the drawer's console; the main screen then shows its folders. */
	private HomeIP connect() throws Exception {
		choose("Home NAS");
		assertTrue(awaitNames("nas-readme.txt").containsAll(List.of("Family Photos", "Movies", "nas-readme.txt")));
		HomeIP ip = ASUSWebstorage.homeUrlMap.get(standin.CloudStandIn.HOME_DEVICE);
		assertNotNull(ip);
		return ip;
	}

	/** The device's address once a call has signed in to it, or null. */
	private HomeIP awaitHome() throws Exception {
		for (int i = 0; i < 40 && ASUSWebstorage.homeUrlMap.get(standin.CloudStandIn.HOME_DEVICE) == null; i++) flow.settle(250);
		return ASUSWebstorage.homeUrlMap.get(standin.CloudStandIn.HOME_DEVICE);
	}

	/** Opens the drawer, its account list (layout_siwtch), and taps the row of this account. */
	private void choose(String account) throws Exception {
		int row = -1;
		for (int i = 0; i < 40 && (row = row(account)) < 0; i++) flow.settle(250);
		assertTrue("no " + account + " in the console", row >= 0);
		((androidx.drawerlayout.widget.DrawerLayout) flow.top().findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START);
		flow.top().findViewById(R.id.layout_siwtch).performClick();
		flow.settle(300);
		ListView list = flow.top().findViewById(R.id.list_account);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private int row(String account) {
		ListView list = flow.top() == null ? null : flow.top().findViewById(R.id.list_account);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (account.equals(((AccountItem) list.getAdapter().getItem(i)).name)) return i;
		return -1;
	}

	/** Taps the row of this entry in the main list. */
	private void tapRow(String name) throws Exception {
		RecyclerView rv = flow.top().findViewById(R.id.s_browse_recycler_view);
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
		for (int i = 0; i < rv.getChildCount(); i++)
			if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.toptext)).getText().toString())) rv.getChildAt(i).performClick();
		flow.settle(2500);
	}

	private List<String> awaitNames(String name) throws Exception {
		List<String> names = names();
		for (int i = 0; i < 80 && !names.contains(name); i++) {
			flow.settle(250);
			names = names();
		}
		return names;
	}

	private List<String> names() {
		List<String> r = new ArrayList<>();
		Activity top = flow.top();
		RecyclerView rv = top == null ? null : top.findViewById(R.id.s_browse_recycler_view);
		if (rv == null || !(rv.getAdapter() instanceof FsInfoRecyclerViewAdapter)) return r;
		for (FsInfo f : ((FsInfoRecyclerViewAdapter) rv.getAdapter()).getList()) r.add(f.display);
		return r;
	}
}
