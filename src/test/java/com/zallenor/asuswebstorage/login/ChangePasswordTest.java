package com.zallenor.asuswebstorage.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.view.common.ChangePasswordActivity;

/** ChangePasswordActivity changes the signed-in user's password on the service; the new one then signs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	@Test
	public void changesPassword() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			SignedIn.demo(RuntimeEnvironment.getApplication());
			ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
			((EditText) a.findViewById(R.id.et1)).setText("demo1234");
			((EditText) a.findViewById(R.id.et2)).setText("newpass99");
			((EditText) a.findViewById(R.id.et3)).setText("newpass99");
			a.confirmFunction(null);
			SignedIn.until(() -> "ok".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("ok", ShadowToast.getTextOfLatestToast());
			SignedIn.as(RuntimeEnvironment.getApplication(), "demo@example.com", "newpass99"); // the new password signs in
		} finally {
			s.stop();
		}
	}

	@Test
	public void shortNewPasswordIsRefusedWithAMessage() throws Exception {
		ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et1)).setText("demo1234");
		((EditText) a.findViewById(R.id.et2)).setText("short");
		((EditText) a.findViewById(R.id.et3)).setText("short");
		a.confirmFunction(null);
		String rule = a.getString(R.string.common_register_pwd_fail);
		SignedIn.until(() -> ShadowToast.showedToast(rule));
		assertTrue(ShadowToast.showedToast(rule));
	}
}
