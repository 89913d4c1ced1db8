/*
 * Checks both in-app store screens against the CloudStandIn server with the demo account signed
 * in. The first test goes from SettingAccountActivity's upgrade entry to InAppBillingActivity2 and
 * reads the plan rows of the yearly and the monthly tab. It expects a purchase to end in the IAP
 * error dialog, with the account's space unchanged. The second sets test SKU details on
 * BillingClient, opens InAppBillingActivity, picks the 500 GB group and its yearly term, and
 * expects the checkout to end in the cloud_status_999 message. The rows helpers read row texts by
 * binding a new view holder for every adapter position.
 */
package com.zallenor.asuswebstorage.sdk;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.zallenor.asuswebstorage.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.zallenor.asuswebstorage.view.common.InAppBillingActivity;
import com.zallenor.asuswebstorage.view.common.InAppBillingActivity2;
import com.zallenor.asuswebstorage.view.common.SettingAccountActivity;

/** The store from the account screen lists plans by period; a purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void storeListsPlansByPeriodAndPurchaseEndsUnpaid() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			SignedIn.demo(app);
			// setup takes the activity through create, start and resume, so its views exist when
			// they are read.
			Activity account = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
			View upgrade = account.findViewById(R.id.tvIAB);
			// a free consumer plan may buy more
			assertEquals(View.VISIBLE, upgrade.getVisibility());
			upgrade.performClick();
			// Robolectric records the start request instead of launching the activity, so the
			// store is built from the captured intent, extras included.
			Intent next = Shadows.shadowOf(account).getNextStartedActivity();
			assertEquals(InAppBillingActivity2.class.getName(), next.getComponent().getClassName());

			Activity store = Robolectric.buildActivity(InAppBillingActivity2.class, next).setup().get();
			// Gives the store 4 s to load its plans before the rows are read.
			SignedIn.settle(4000);
			// the yearly tab comes first: one row per capacity
			assertEquals(List.of("100 GB", "500 GB", "2 TB"), rows(store));
			store.findViewById(R.id.monthly_tab).performClick();
			SignedIn.settle(500);
			// The monthly tab lists fewer capacities than the yearly one.
			assertEquals(List.of("100 GB", "500 GB"), rows(store));
			// An analytics event with this message prefix must have reached the FirebaseAnalytics
			// log tag by now.
			assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event App內購 ")));

			store.findViewById(R.id.purchase_button).performClick();
			SignedIn.settle(3000);
			// The latest dialog shown; its text sits in the platform's message view,
			// android.R.id.message.
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			TextView message = d.findViewById(android.R.id.message);
			assertEquals(app.getString(R.string.platformProductConfig_error_IAP), message.getText().toString());

			// the account still has the free plan's space
			Activity again = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
			SignedIn.settle(1500);
			assertTrue(((TextView) again.findViewById(R.id.account_used_space)).getText().toString().endsWith("5.0 GB"));
		} finally {
			s.stop();
		}
	}

	@Test
	public void firstStoreListsGroupsAndCheckoutEndsUnpaid() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			SignedIn.demo(app);
			// Play's listing of the 500 GB plans, as a test sets it (the stand-in holds no purchase)
			BillingClient.setTestSkuDetails(List.of(sku("storage_500gb_m", "P1M", "$4.99"), sku("storage_500gb_y", "P1Y", "$49.99")));
			// what a type 4 message of the notification center opens
			Activity store = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
			SignedIn.settle(3000);
			RecyclerView groups = store.findViewById(R.id.rv_iab_products);
			// The same three capacity groups as the other store, read from its own row text id.
			assertEquals(List.of("100 GB", "500 GB", "2 TB"), rows(groups, R.id.tv_item_iab_product));

			// Position 1 is the 500 GB group, the second row checked above; its buy button opens
			// the checkout dialog.
			groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_item_iab_buy).performClick();
			SignedIn.settle(500);
			android.app.Dialog checkout = ShadowDialog.getLatestDialog();
			RecyclerView terms = checkout.findViewById(R.id.rv_product_list);
			// The two terms match the two SKUs set for the 500 GB plans.
			assertEquals(List.of("Monthly plan", "Yearly plan"), rows(terms, R.id.tv_item_iab_product_title));
			// Position 1 picks the yearly term before checkout is confirmed.
			terms.findViewHolderForAdapterPosition(1).itemView.performClick();
			checkout.findViewById(R.id.btn_iab_confirm).performClick();
			SignedIn.settle(3000);
			// the order is made, then the stand-in's Play answers unpaid
			TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
			assertEquals(app.getString(R.string.cloud_status_999), message.getText().toString());
		} finally {
			// Reset to an empty list in finally, since it was set through a static call and is not
			// tied to this test.
			BillingClient.setTestSkuDetails(List.of());
			s.stop();
		}
	}

	private static SkuDetails sku(String id, String period, String price) throws Exception {
		// Builds the listing from JSON with the id, the subs type, a period such as P1M or P1Y,
		// and the price; the values are joined in without escaping, so they must not contain
		// quotes.
		return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"subscriptionPeriod\":\"" + period + "\",\"price\":\"" + price + "\"}");
	}

	private static List<String> rows(Activity store) {
		// The product list of InAppBillingActivity2, read by its product_name_text rows.
		return rows(store.findViewById(R.id.product_recycler_view), R.id.product_name_text);
	}

	private static List<String> rows(RecyclerView list, int textId) {
		list.measure(0, 0);
		// Gives the list a size before view holders are created against it.
		list.layout(0, 0, 1000, 2000);
		List<String> names = new ArrayList<>();
		// Reads every adapter position, not only attached children, by creating a holder of view
		// type 0 and binding it; each row is read as if it used that type.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
			list.getAdapter().bindViewHolder(h, i);
			names.add(((TextView) h.itemView.findViewById(textId)).getText().toString());
		}
		return names;
	}
}
