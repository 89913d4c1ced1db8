/*
 * Passes the command name getlatestchangefiles and all arguments to LatestFilesRequest, which
 * builds the request; this class adds no state.
 */
package net.obmevia.aws.api.entity;

/**
 * Lists the latest changed files under the target roots (comma-separated ids).
 */
public class GetLatestChangeFilesRequest extends LatestFilesRequest {
	public GetLatestChangeFilesRequest(String userid, String token, int top, String targetroot, int sortdirection) {
		super("getlatestchangefiles", userid, token, top, targetroot, sortdirection);
	}
}
