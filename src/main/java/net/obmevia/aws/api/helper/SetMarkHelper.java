/*
 * Sends a set-mark request for one entry through the info-relay client, built from the stored id,
 * folder flag and star value. Only the config's token is added; unlike the share helpers, no user
 * id is sent.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetMarkRequest;

import org.xml.sax.SAXException;

public class SetMarkHelper extends BaseInfoHelper {

	/**
	 * The false default never survives, because the constructor always assigns this field.
	 */
	private boolean isFolder = false;
	private String fid;
	private String star;

	public SetMarkHelper(String fid, boolean isfolder,String star) {
		this.fid = fid;
		this.isFolder = isfolder;
		this.star = star;
	}
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// The star value is passed through as given, including null.
		SetMarkRequest setMarkRequest = new SetMarkRequest(config.getToken(), fid, isFolder, star);
		InfoRelayApi infoRelayApi = new InfoRelayApi(config.getInfoRelay(),
				"https://approxy.cloudstore.example/api/",config.isPrivate);
		ApiResponse res = infoRelayApi.setMark(setMarkRequest);
		return res;
	}

}
