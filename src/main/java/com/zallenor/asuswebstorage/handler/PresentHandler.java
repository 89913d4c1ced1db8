/*
 * Builds relay URLs for a file id from an ApiConfig's relay hosts and token, with the token placed
 * in the URL path.
 */
package com.zallenor.asuswebstorage.handler;

import net.obmevia.aws.api.ApiConfig;

public class PresentHandler {
    private static final String RP = "/webrelay/getresizedphoto/";

    private static final String DL = "/webrelay/directdownload/";

    private static final String STREAMDL = "/mediarelay/streamingdownload/";

    private static final String TEXT = "/webrelay/getfulltextcompanion/";

    /**
     * Uses mediaRelay rather than the web relay and appends the file id as a path segment.
     */
    public String getStreammingUrl(String fileid, ApiConfig config) {
        return new StringBuilder("https://").append(config.mediaRelay).append(STREAMDL).append(
                config.getToken()).append("/").append(fileid).toString();
    }
    public String getfulltextcompanionUrl(String fileid, ApiConfig config) {
        // Starts from a fixed relay prefix that carries the web relay host inside its path, and
        // ends with fi=<id>,pv=1,k=0.txt.
        return new StringBuilder("https://relay.cloudproxy.example/api/").append(config.getWebRelay()).append(TEXT).append(config.getToken())
                .append("/fi=").append(fileid).append(",pv=1,k=0.txt").toString();
    }

    public String getDirectDownloadUrl(String fileid, ApiConfig config) {
        return new StringBuilder("https://").append(config.getWebRelay()).append(DL).append(config.getToken()).append(
                "/").append("?fi=").append(fileid).append("&pv=0").toString();
    }

    public String getStreamingSrcUrl(String fileid, ApiConfig config) {
        return new StringBuilder("https://").append(config.getWebRelay()).append(DL).append(config.getToken()).append(
                "/").append("?fi=").append(fileid).append("&pv=1").toString();
    }

    public String getPreviewImageUrl(String fileid, ApiConfig config) {
        // Requests a resized preview ending in .jpg, whatever the source image type.
        return new StringBuilder("https://relay.cloudproxy.example/api/").append(config.getWebRelay()).append(RP).append(config.getToken())
                .append("/pfd=").append(fileid).append(",st=0,preview=1.jpg").toString();
    }
}
