/*
 * Asks the web relay for the conversion progress of a video file. doApi builds the request by
 * setting the stored id on it, then passes it to WebRelayAPI together with the whole config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.VideoConvertProgressRequest;

import org.xml.sax.SAXException;

/**
 * Get convert progress of video file
 *
 */
public class GetVideoConvertProgressHelper extends BaseWebHelper {
    
    private long fileId;
    
    public GetVideoConvertProgressHelper(long fileId){
        this.fileId = fileId;
    }
    
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
	    VideoConvertProgressRequest request = new VideoConvertProgressRequest();
	    request.setFileId(fileId);
		// Unlike the other helpers shown, this one passes the full config with the request, not
		// only the token or user id taken from it.
		return new WebRelayAPI(config.getWebRelay(), "https://approxy.asuswebstorage.com/api/", config.isPrivate).getVideoConvertProgress(request,config);
	}

}
