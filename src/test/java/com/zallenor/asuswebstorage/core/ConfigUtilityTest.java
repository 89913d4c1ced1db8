/*
 * Pins what the default build's configuration reports. It is not a private cloud, demo or security
 * app, and it uses the standard login rather than OpenID. It has no fixed service gateway, the
 * token type string shown, and a convert-format count of 10. A change to the build's configuration
 * values fails here first.
 */
package com.zallenor.asuswebstorage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.ConfigUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilityTest {

	@Test
	public void defaultBuildIsPublicCloudWithStandardLogin() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertFalse(ConfigUtility.isPrivateCloud(ctx));
		assertFalse(ConfigUtility.isDemoApp(ctx));
		assertFalse(ConfigUtility.isSecurityApp(ctx));
		assertTrue(ConfigUtility.usedOriginalLogin(ctx));
		assertFalse(ConfigUtility.usedOpenIdLogin(ctx));
		// no fixed gateway: it is looked up at the service portal
		assertNull(ConfigUtility.getConfigServiceGateway(ctx));
		assertEquals("com.teltario.asusservice.aws", ConfigUtility.getTokenType(ctx));
		assertEquals(10, ConfigUtility.convertFormatCount(ctx));
	}
}
