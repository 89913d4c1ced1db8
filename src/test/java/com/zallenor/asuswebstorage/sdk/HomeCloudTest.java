package com.zallenor.asuswebstorage.sdk;

import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.login.Flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.HomeIP;
import com.brireria.webstorage.console.AccountItem;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import net.obmevia.aws.api.ApiConfig;

/**
 * Issue 12: the drawer's account console lists the user's home-cloud device; choosing it brings a NAT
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

			choose("WebStorage");
			assertTrue(awaitNames("Welcome.txt").contains("Welcome.txt"));
		} finally {
			s.stop();
		}
	}

	/**
	 * HomeBoxUDPHandler broadcasts to 255.255.255.255, which needs a route: a network namespace with only
	 * loopback has none (ip route add 255.255.255.255/32 dev lo gives it one); without it the test is skipped.
	 */
	@Test
	public void findsDeviceOnLanOnceTunnelIsGone() throws Exception {
		try (java.net.DatagramSocket probe = new java.net.DatagramSocket()) {
			probe.setBroadcast(true);
			probe.send(new java.net.DatagramPacket(new byte[0], 0, java.net.InetAddress.getByName("255.255.255.255"), 9));
		} catch (java.io.IOException e) {
			org.junit.Assume.assumeNoException("no route for a broadcast on this machine", e);
		}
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
