/*
 * Requests a format conversion of one file version through the web relay: doApi packs the async,
 * preview and enable flags and the extra contents into a FileConvertFormatRequest. It then passes
 * that request, the config, the file id and the version to WebRelayAPI.convertFormat.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileConvertFormatRequest;

/**
 * Handle file convert format operation
 * @see BaseHelper.java
 *
 */
public class FileConvertFormatHelper extends BaseHelper{
	private boolean asyncMode;
	private boolean isPreview;
	private boolean enable;
	private String extraContents;
	private String fileId;
	private int version;
	
	public FileConvertFormatHelper(boolean asyncMode, boolean isPreview,
			boolean enable, String extraContents,String fileId, int version) {
		this.asyncMode = asyncMode;
		this.isPreview = isPreview;
		this.enable = enable;
		this.extraContents = extraContents;
		this.fileId = fileId;
		this.version = version;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		FileConvertFormatRequest convertFormat = new FileConvertFormatRequest(asyncMode,isPreview,enable,extraContents);

		// WebRelayAPI is built without a proxy address, and the whole config is handed to
		// convertFormat rather than single values taken from it.
		return new WebRelayAPI(config.getWebRelay(),config.isPrivate)
		.convertFormat(convertFormat,config,fileId,version);
	}

}
