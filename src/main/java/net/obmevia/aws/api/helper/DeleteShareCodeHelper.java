/*
 * Removes an entry's share code. The stored entry type and id go to the info relay's
 * deleteShareCode call together with the account's user id and current token from config. As a
 * BaseInfoHelper, it is retried on the next relay when one cannot be reached.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeleteShareCodeRequest;

import org.xml.sax.SAXException;

/**
 * Deletes the share code of an entry; entryType is "0" for a folder, "1" for a file.
 */
public class DeleteShareCodeHelper extends BaseInfoHelper {
	private String entryType;
	private String entryId;

	public DeleteShareCodeHelper(String entryType, String entryId) {
		this.entryType = entryType;
		this.entryId = entryId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		DeleteShareCodeRequest request = new DeleteShareCodeRequest(config.userid, config.getToken(), entryType, entryId);
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).deleteShareCode(request);
	}
}
