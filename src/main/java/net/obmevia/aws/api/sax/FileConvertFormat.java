/*
 * Gives the reply status and JSON body to BaseJsonHandler.fromJson, naming
 * FileConvertFormatResponse as the type to produce.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileConvertFormatResponse;

/**
 * Reads the JSON convertformat reply (status, version) into a FileConvertFormatResponse.
 */
public class FileConvertFormat extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, FileConvertFormatResponse.class);
	}
}
