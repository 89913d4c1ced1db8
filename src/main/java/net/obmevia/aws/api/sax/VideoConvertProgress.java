/*
 * Hands ItemSaxHandler the item tag "video" and the hooks it needs: newItem starts a Video,
 * fillItem sets its fields from a child element through fill, and addItem appends it to the
 * response's video list. Because of that append, the list grows in the order items are completed.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Video;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;

/**
 * Reads the <getvideoconvertprogress> reply into a VideoConvertProgressResponse.
 */
public class VideoConvertProgress extends ItemSaxHandler<Video> {
	private final VideoConvertProgressResponse response;

	public VideoConvertProgress() {
		this(new VideoConvertProgressResponse());
	}

	private VideoConvertProgress(VideoConvertProgressResponse response) {
		super(response, "video");
		this.response = response;
	}

	@Override
	protected Video newItem() {
		return new Video();
	}

	@Override
	protected void fillItem(Video item, String name, String value) {
		fill(item, name, value);
	}

	@Override
	protected void addItem(Video item) {
		response.getVideoList().add(item);
	}
}
