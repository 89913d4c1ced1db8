/*
 * Drives PinCodeActivity's key pad by clicking its digit Buttons. It sets a PIN, with a mismatched
 * second entry first. It enters a wrong PIN and then the right one, and it removes the PIN. Each
 * flow's result code and the stored PIN are checked. The steps of setEnterAndRemovePin depend on
 * each other, since enter and remove use the PIN that set stored. A separate test opens the screen
 * for a signed-in user and reads the log line the push registration writes.
 */
package com.zallenor.asuswebstorage.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.utility.ASUSAccountUtility;
import com.zallenor.asuswebstorage.view.common.PinCodeActivity;
import com.zallenor.asuswebstorage.view.entity.PwdConst;

/** The PIN lock: set it (typed twice), enter it, remove it, through PinCodeActivity's key pad. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeTest {
	private static PinCodeActivity open(int status) {
		// The status extra picks the key pad's flow, and the tests use -1, -2 and -4; setup takes
		// the activity through create, start and resume.
		return Robolectric.buildActivity(PinCodeActivity.class, new Intent().putExtra("status", status)).setup().get();
	}

	private static void type(PinCodeActivity a, String digits) {
		// Each digit clicks the first Button whose text equals it exactly; the main looper is
		// idled once, after the whole entry.
		for (char c : digits.toCharArray()) key(a.getWindow().getDecorView(), String.valueOf(c)).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View key(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = key(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** Confirms the error dialog: the dots are cleared for a new try. */
	private static void confirm() {
		// android.R.id.button1 is the dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String savedPin() {
		// Reads the stored PIN under an empty account key; null or an empty string means no PIN is
		// set.
		return ASUSAccountUtility.getAccountData(RuntimeEnvironment.getApplication(), "", PwdConst.SETTING_PWD_KEY);
	}

	/** Push is on: the signed-in user's screen (this one, a BaseActivity) registers the user with the push stand-in. */
	@Test
	public void aSignedInUsersScreenRegistersForPush() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			SignedIn.demo(RuntimeEnvironment.getApplication());
			open(-1);
		} finally {
			s.stop();
		}
		// The log is read after the server has stopped, and only the first PushRegistrar entry is
		// compared.
		assertEquals("registered demo@example.com", org.robolectric.shadows.ShadowLog.getLogsForTag("PushRegistrar").get(0).msg);
	}

	@Test
	public void setEnterAndRemovePin() {
		PinCodeActivity set = open(-1);
		type(set, "1234");
		type(set, "1235");
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the two entries differ
		confirm();
		type(set, "1234");
		assertTrue(set.isFinishing());
		// Finishing with result 4 and 1234 saved shows that the PIN was set on the entry that
		// matched.
		assertEquals(4, Shadows.shadowOf(set).getResultCode());
		assertEquals("1234", savedPin());

		PinCodeActivity enter = open(-2);
		type(enter, "9999");
		// A wrong PIN keeps the screen open and shows the error dialog.
		assertTrue(!enter.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
		confirm();
		type(enter, "1234");
		assertEquals(1, Shadows.shadowOf(enter).getResultCode());

		PinCodeActivity remove = open(-4);
		type(remove, "1234");
		assertEquals(5, Shadows.shadowOf(remove).getResultCode());
		// After removal the stored value may be null or empty, and both count as no PIN.
		assertTrue(savedPin() == null || savedPin().isEmpty());
	}
}
