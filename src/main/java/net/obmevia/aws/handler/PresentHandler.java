/*
 * Builds relay URLs for a file id by placing the config's relay host, its token and the id into
 * fixed path patterns.
 */
package net.obmevia.aws.handler;

import net.obmevia.aws.api.ApiConfig;

/**
 * 組成串流、預覽圖、全文與下載用的 relay URL。
 */
public class PresentHandler {

	private static final String STREAMDL = "/mediarelay/streamingdownload/";
	private static final String RP = "/webrelay/getresizedphoto/";
	private static final String TEXT = "/webrelay/getfulltextcompanion/";
	private static final String DL = "/webrelay/directdownload/";
	
	public String getStreammingUrl(String fid, ApiConfig apicfg) {
		// Only this builder uses the media relay host; the others use the web relay.
		return String.format("https://%s%s%s/%s", apicfg.mediaRelay, STREAMDL, apicfg.getToken(), fid);
	}
	public String getfulltextcompanionUrl(String fid, ApiConfig apicfg) {
		// This URL and the preview URL go through a fixed proxy host, with the web relay placed in
		// the path.
		return String.format("https://approxy.asuswebstorage.com/api/%s%s%s/fi=%s,pv=1,k=0.txt", apicfg.getWebRelay(),TEXT, apicfg.getToken(), fid);
	}
	public String getDirectDownloadUrl(String fid, ApiConfig apicfg) {
		return String.format("https://%s%s%s/?fi=%s&pv=0", apicfg.getWebRelay(),DL, apicfg.getToken(), fid);
	}
	public String getStreamingSrcUrl(String fid, ApiConfig apicfg) {
		// Differs from getDirectDownloadUrl only by pv=1 instead of pv=0.
		return String.format("https://%s%s%s/?fi=%s&pv=1", apicfg.getWebRelay(),DL, apicfg.getToken(), fid);
	}
	public String getPreviewImageUrl(String fid, ApiConfig apicfg) {
		return String.format("https://approxy.asuswebstorage.com/api/%s%s%s/pfd=%s,st=0,preview=1.jpg", apicfg.getWebRelay(),RP, apicfg.getToken(), fid);
	}
}
