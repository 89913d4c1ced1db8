/*
 * Fetches information on one file or folder by its numeric id through InfoRelayApi at the relay
 * host named in the config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetEntryInfoRequest;

import org.xml.sax.SAXException;

public class GetEntryInfoHelper extends BaseInfoHelper {

	private boolean isFolder;
	private long entryId;

	public GetEntryInfoHelper(boolean isFolder, long entryId) {
		super();
		this.isFolder = isFolder;
		this.entryId = entryId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

		// The id is sent as a decimal string, so 1024L becomes "1024". Only the token is taken
		// from the config; the user id is not.
		GetEntryInfoRequest request = new GetEntryInfoRequest(config.getToken(),isFolder,String.valueOf(entryId));
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", config.isPrivate).getEntryInfo(request);
	}

}
