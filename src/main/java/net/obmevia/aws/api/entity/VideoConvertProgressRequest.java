/*
 * Builds the getvideoconvertprogress body, with an optional file id.
 */
package net.obmevia.aws.api.entity;

/**
 * Asks how far the conversion of a video file has got.
 */
public class VideoConvertProgressRequest extends BaseApiRequest {
	/**
	 * -1 means "not set". toXml omits fileid unless setFileId stored 0 or more, so without that
	 * call the body is just the empty element.
	 */
	private long fileId = -1;

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getvideoconvertprogress>");
		if (fileId >= 0) {
			sb.append("<fileid>").append(fileId).append("</fileid>");
		}
		sb.append("</getvideoconvertprogress>");
		return sb.toString();
	}
}
