/*
 * Requests a shared token through the service gateway with an empty request, using only the
 * config's gateway address and private flag. An aux password can be stored and read back through
 * the accessors.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetSharedTokenRequest;

import org.xml.sax.SAXException;

public class GetSharedTokenHelper extends BaseHelper {
	
	/**
	 * Stays null until setAuxpassword is called.
	 */
	private String auxpassword = null;
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		GetSharedTokenRequest request = new GetSharedTokenRequest();
		return new ServiceGatewayApi(config.ServiceGateway, "https://approxy.asuswebstorage.com/api/", config.isPrivate).getSharedToken(request);
	}

	public String getAuxpassword() {
		return auxpassword;
	}

	public void setAuxpassword(String auxpassword) {
		this.auxpassword = auxpassword;
	}

}
