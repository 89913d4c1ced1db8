package com.zallenor.asuswebstorage.login;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.common.ChangePasswordActivity;

import net.obmevia.aws.api.ApiConfig;

/** ChangePasswordActivity changes the signed-in user's password on the service; the new one then signs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	private static LoginHandler.AAAStatus login(String password) {
		ApiConfig cfg = new ApiConfig();
		cfg.isPrivate = ConfigUtility.bypassSSL(RuntimeEnvironment.getApplication());
		if (ConfigUtility.getConfigServiceGateway(RuntimeEnvironment.getApplication()) != null)
			cfg.ServiceGateway = ConfigUtility.getConfigServiceGateway(RuntimeEnvironment.getApplication());
		return LoginHandler.doLogin(RuntimeEnvironment.getApplication(), "demo@example.com", password, "", true, cfg);
	}

	@Test
	public void changesPassword() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			assertEquals(LoginHandler.AAAStatus.OK, login("demo1234"));
			ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
			((EditText) a.findViewById(R.id.et1)).setText("demo1234");
			((EditText) a.findViewById(R.id.et2)).setText("newpass99");
			((EditText) a.findViewById(R.id.et3)).setText("newpass99");
			a.confirmFunction(null);
			for (int i = 0; i < 60 && !"ok".equals(ShadowToast.getTextOfLatestToast()); i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(100);
			}
			assertEquals("ok", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginHandler.AAAStatus.OK, login("newpass99"));
		} finally {
			s.stop();
		}
	}
}
