/*
 * Asks the info relay whether a password matches a file or folder: doApi sends the config's user
 * id and token, the isfolder flag, the id as text and the password in a ComparePasswordRequest,
 * and returns the relay's reply.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ComparePasswordRequest;

import org.xml.sax.SAXException;

public class ComparePasswordHelper extends BaseInfoHelper {

	private boolean isfolder = true;
	/**
	 * Kept as a long and turned into text with String.valueOf when the request is built, so an id
	 * of 42 is sent as "42".
	 */
	private long ffid = -999;
	private String token;
	private String userid;
	private String passwd;

	public ComparePasswordHelper(String token, String userid, boolean isfolder,long ffid,String passwd) {
		this.token = token;
		this.userid = userid;
		this.isfolder = isfolder;
		this.ffid = ffid;
		this.passwd = passwd;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException{

		ComparePasswordRequest comparePassword = new ComparePasswordRequest(
				config.userid, config.getToken(), isfolder, String.valueOf(ffid), passwd);

		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(),
				"https://proxy.service.example/api/", config.isPrivate);

		return api.comparePassword(comparePassword);

	}

}
