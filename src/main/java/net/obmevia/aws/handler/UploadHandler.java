/*
 * Builds the direct-upload URL for a relay host and token. savedSearch stores a search by
 * uploading a one-byte file named after it.
 */
package net.obmevia.aws.handler;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.sqlite.entity.UploadItem;

public class UploadHandler {

	private static final String UP="/webrelay/directupload/";
	public static String getUploadUrl(ApiConfig apicfg){
		return "https://"+apicfg.getWebRelay()+UP+apicfg.getToken()+"/";
	}
	public List<UploadItem> notes;
	public List<UploadItem> audios;
	public List<UploadItem> photos;
	public List<UploadItem> sdfs;
	public UploadHandler(){
		
	}
	public boolean createWorkSpace(String parent,String workspace){
		
		return false;
	}	
	public boolean upload(UploadItem itm){
		return false;
	}
	public boolean smartCreateFolder(UploadItem itm){		
		return false;
	}
	/**
	 * Returns true when the upload status is 0 or 214. Any other status returns false, as does any
	 * exception, including one caused by a null response.
	 */
	public static boolean savedSearch(Search search,ApiConfig apicfg){
		boolean rtn=false;
		// The file's name carries the search; this single zero byte is its whole content.
		byte[] data={0x0};
		WebRelayAPI wr = new WebRelayAPI(apicfg.getWebRelay(),
				"https://api-proxy.cloudfiles.example/api/",apicfg.isPrivate);
		try {
			DirectUploadRequest request = new DirectUploadRequest();
			request.setData(data);		
			request.setFileName(search.toString());
			// reserved parent id under which saved searches are stored
			request.setParentid(String.valueOf(-13L));
			DirectUploadResponse response = wr.directDataUpload(request,apicfg);
			if(response.getStatus()!=0&& response.getStatus()!=214){
				return false;			
			}else{
				rtn= true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return rtn;
	}
	
}
