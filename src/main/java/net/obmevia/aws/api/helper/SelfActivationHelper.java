/*
 * Self-activates the device with the service portal, describing it with Android Build values and
 * client values from ApiCookies. doApi checks the device brand against one row of a fixed table: a
 * match sends that row's third value as the product and the MAC address in place of the uuid,
 * while any other brand, including a null one, sends Build.PRODUCT and the uuid from the
 * constructor.
 */
package net.obmevia.aws.api.helper;

import android.os.Build;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SelfActivationRequest;

import org.xml.sax.SAXException;

public class SelfActivationHelper extends BaseHelper
{
	private String language;
	private String uuid;
	/**
	 * Only row index 1 is read in doApi; its first column is matched against the brand and its
	 * third is sent.
	 */
	private static final String activateManufacture[][] = {{"asus", "ep90", "asusep90test"},{"garmin-asus", "ASUSMobileHardCode001", "ASUSMobileHardCode001"}};

	public SelfActivationHelper(String language, String uuid)
	{
		this.language = language;
		this.uuid = uuid;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
	{
		SelfActivationRequest request = null;
		String bd = Build.BRAND;

		if (bd != null)
		{
			// The brand is compared trimmed and case-insensitively, but sent as reported
			if (bd.toString().trim().toLowerCase().equals(activateManufacture[1][0].toLowerCase()))
			{
				request = new SelfActivationRequest(ApiCookies.c_ClientType, ApiCookies.v_ClientVersion, bd, activateManufacture[1][2], Build.MODEL, ApiCookies.macaddr, ApiCookies.macaddr);
			}
			else
			{
				request = new SelfActivationRequest(ApiCookies.c_ClientType, ApiCookies.v_ClientVersion, bd, Build.PRODUCT, Build.MODEL, uuid, ApiCookies.macaddr);
			}
		}
		else
		{
			request = new SelfActivationRequest(ApiCookies.c_ClientType, ApiCookies.v_ClientVersion, bd, Build.PRODUCT, Build.MODEL, uuid, ApiCookies.macaddr);
		}

		return new ServicePortalApi("portal.sample-cloud.example", "https://gateway.sample-cloud.example/api/", config.isPrivate).selfActivation(request);
	}
}
