/*
 * Passes the command name getlatestuploads and all arguments to LatestFilesRequest, which builds
 * the request; no state is added here.
 */
package net.obmevia.aws.api.entity;

/**
 * Lists the latest uploaded files under the target roots (comma-separated ids).
 */
public class GetLatestUploadsRequest extends LatestFilesRequest {
	public GetLatestUploadsRequest(String userid, String token, int top, String targetroot, int sortdirection) {
		super("getlatestuploads", userid, token, top, targetroot, sortdirection);
	}
}
