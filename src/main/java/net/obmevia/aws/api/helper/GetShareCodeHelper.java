/*
 * Sends the entry type, entry id and isPublic flag, with the config's user id and token, to the
 * current info relay's getShareCode call. It pairs with DeleteShareCodeHelper, which takes the
 * same entry type and id. process supplies relay failover and maps listed statuses, such as 245,
 * to exceptions.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetShareCodeRequest;

import org.xml.sax.SAXException;

/**
 * Gets (creating it if needed) the share code of an entry; entryType is "0" for a folder, "1" for a file.
 */
public class GetShareCodeHelper extends BaseInfoHelper {
	private String entryType;
	private String entryId;
	private boolean isPublic;

	public GetShareCodeHelper(String entryType, String entryId, boolean isPublic) {
		this.entryType = entryType;
		this.entryId = entryId;
		this.isPublic = isPublic;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		GetShareCodeRequest request = new GetShareCodeRequest(config.userid, config.getToken(), entryType, entryId, isPublic);
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).getShareCode(request);
	}
}
