package com.zallenor.asuswebstorage.sdk;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DPMDetailsResponse;
import net.obmevia.aws.api.entity.DPMHistoryRequest;
import net.obmevia.aws.api.entity.DPMHistoryResponse;
import net.obmevia.aws.api.helper.DPMDetailsHelper;
import net.obmevia.aws.api.helper.DPMHistoryListHelper;

/** Issue 13: the file-approval list (as DPMHistoryTask asks for it), filtered by category, and one application's detail. */
@RunWith(RobolectricTestRunner.class)
public class DPMHistoryTest {

	@Test
	public void listsFiltersAndOpensApplication() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			ApiConfig cfg = SignedIn.demo(app);
			DPMHistoryRequest all = new DPMHistoryRequest();
			all.token = cfg.getToken();
			all.page = "1";
			assertEquals(2, ((DPMHistoryResponse) new DPMHistoryListHelper(all).process(cfg)).applications.size());

			DPMHistoryRequest pub = new DPMHistoryRequest();
			pub.token = cfg.getToken();
			pub.page = "1";
			pub.type = "PUB_DL";
			DPMHistoryResponse r = (DPMHistoryResponse) new DPMHistoryListHelper(pub).process(cfg);
			assertEquals(1, r.applications.size());
			assertEquals("report.txt", new String(java.util.Base64.getDecoder().decode(r.applications.get(0).filename), "UTF-8"));

			DPMDetailsResponse d = (DPMDetailsResponse) new DPMDetailsHelper(r.applications.get(0).id).process(cfg);
			assertEquals("WAIT_SIGN_OFF", d.state);
			assertEquals("For the sales meeting", new String(java.util.Base64.getDecoder().decode(d.note), "UTF-8"));
		} finally {
			s.stop();
		}
	}
}
