package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Video;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <getvideoconvertprogress> reply into a VideoConvertProgressResponse.
 */
public class VideoConvertProgress extends BaseSaxHandler {
	private final VideoConvertProgressResponse response = new VideoConvertProgressResponse();
	private Video video;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		text.setLength(0);
		if ("video".equals(name)) {
			video = new Video();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		if (video != null) {
			if ("video".equals(name)) {
				response.getVideoList().add(video);
				video = null;
			} else {
				fill(video, name, value);
			}
		} else {
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
