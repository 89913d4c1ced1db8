/*
 * Creates a folder from the parent id, name, optional attribute block and group-aware flag, plus
 * the config's user id and current token. These form one FolderCreateRequest sent to the current
 * info relay. A reply status of 214 is thrown by BaseHelper as FileExistedException rather than
 * returned.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateRequest;

import org.xml.sax.SAXException;

/**
 * Creates a folder named name under parent (with its attribute block, if any) through the info relay.
 */
public class FolderCreateHelper extends BaseInfoHelper {
	private String parent;
	private String name;
	private Attribute attribute;
	private boolean isGroupAware;

	public FolderCreateHelper(String parent, String name, Attribute attribute, boolean isGroupAware) {
		this.parent = parent;
		this.name = name;
		this.attribute = attribute;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FolderCreateRequest request = new FolderCreateRequest(config.userid, config.getToken(), parent, name, attribute, isGroupAware);
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).folderCreate(request);
	}
}
