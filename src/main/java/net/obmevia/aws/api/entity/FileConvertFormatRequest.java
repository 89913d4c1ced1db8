/*
 * Carries four conversion flags that are serialized to JSON rather than XML.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Asks the web relay to convert a file (for preview); the file and version travel in the URL (JSON).
 */
public class FileConvertFormatRequest extends BaseApiRequest {
	private boolean asyncMode;
	private boolean isPreview;
	private boolean enable;
	private String extraContents;

	public FileConvertFormatRequest(boolean asyncMode, boolean isPreview, boolean enable, String extraContents) {
		this.asyncMode = asyncMode;
		this.isPreview = isPreview;
		this.enable = enable;
		this.extraContents = extraContents;
	}

	@Override
	public String toJson() {
		// Gson writes the fields under their Java names, e.g.
		// {"asyncMode":true,"isPreview":true,"enable":false}, and leaves extraContents out when it
		// is null.
		return new Gson().toJson(this);
	}
}
