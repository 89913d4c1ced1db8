/*
 * Lists shared entries of a given kind through InfoRelayApi, one page at a time, with sort
 * settings and a starting bound. The fields are package-visible and set only by the constructor,
 * and doApi adds the config's user id and token on each run.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.GetSharedEntriesRequest;

import org.xml.sax.SAXException;

public class GetSharedEntriesHelper extends BaseInfoHelper {
	
	EntryInfo.KIND kind;
	int pagesize;
	int sortby;
	int sortdirection;
	String firstentrybound;
	
	public  GetSharedEntriesHelper(EntryInfo.KIND kind,int pagesize,int sortby,int sortdirection,String firstentrybound){
		this.kind = kind;
		this.pagesize = pagesize;
		this.sortby = sortby;
		this.sortdirection = sortdirection;
		this.firstentrybound = firstentrybound;
			
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// The constructor values go in unchanged. sortby and sortdirection are plain ints, so no
		// range check happens here before the request is sent.
		GetSharedEntriesRequest request = new GetSharedEntriesRequest(config.userid, config.getToken(),kind,pagesize,sortby,sortdirection,firstentrybound);
		
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", config.isPrivate).getSharedEntries(request);
	}

}
