/*
 * Runs a full-text query on the search server. It takes the config's user id and token plus a
 * stored keyword, mark id, page size, offset, kind and extension, and gives the response and save
 * path to the search client. Unlike the SQL query helper, it has no ancestor id or ordering
 * options. Its save path is a required parameter rather than an optional trailing one.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;

import org.xml.sax.SAXException;

public class StarQueryHelper extends BaseHelper {
	private String keyword;
	private String markid;
	private int pagesize;
	private int offset;
	private FulltextQueryRequest.Kind kind;
	private String ext;
	private String xmlSavePath;
	private static final String TAG = "StarQueryHelper";
	
	public StarQueryHelper(String keyword, String markid, int pagesize,
			int offset, FulltextQueryRequest.Kind kind, String ext, String xmlSavePath) {
		super();
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		// May be null. It is passed straight to fulltextQuery.
		this.xmlSavePath = xmlSavePath;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {
		// The user id is placed before the token, in the same order as the SQL query request.
		FulltextQueryRequest fulltextQueryRequest = new FulltextQueryRequest(config.userid,config.getToken(),keyword,markid,pagesize,offset,kind,ext);
		SearchServerApi searchServerApi = new SearchServerApi(
				config.searchServer,"https://approxy.cloudstore.example/api/",config.isPrivate);
		ApiResponse res = searchServerApi.fulltextQuery(fulltextQueryRequest,xmlSavePath);
		return res;
	}

}
