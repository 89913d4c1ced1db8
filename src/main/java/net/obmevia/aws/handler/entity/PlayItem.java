/*
 * Pairs a display name with a url; PlayList.findPositionById matches ids against the url.
 */
package net.obmevia.aws.handler.entity;

public class PlayItem {
	public String disp = null;
	public String url = null;

	public PlayItem(String disp, String url) {
		this.disp = disp;
		this.url = url;
	}
}
