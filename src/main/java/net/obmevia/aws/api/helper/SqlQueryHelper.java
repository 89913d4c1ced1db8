/*
 * Runs a paged query against the search server. It combines the config's user id and token with a
 * keyword, mark id, page size, offset, kind, extension and ancestor id. The response can be saved
 * to an optional path. A second constructor also sets time ordering, which doApi applies only when
 * it is enabled.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.SqlQueryRequest;

import org.xml.sax.SAXException;

public class SqlQueryHelper extends BaseHelper {
	private String keyword;
	private String markid;
	private int pagesize;
	private int offset;
	private FulltextQueryRequest.Kind kind;
	private String ext;
	private String ancestorid;
	private String xmlSavePath;
	private boolean orderByTime = false;
	private boolean orderDescending = true;
	
	/**
	 * Only the first trailing string is kept as xmlSavePath. Extra ones are ignored, and with none
	 * or a null array the path stays null. Ordering keeps its defaults: orderByTime false,
	 * orderDescending true.
	 */
	public SqlQueryHelper(String keyword, String markid, int pagesize,
			int offset, FulltextQueryRequest.Kind kind, String ext,String ancestorid,String... params) {
		super();
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		this.ancestorid = ancestorid;
		if(params!=null&&params.length>0){
			this.xmlSavePath = params[0];
		}
	}

	/**
	 * Identical to the other constructor, but also stores both ordering flags.
	 */
	public SqlQueryHelper(String keyword, String markid, int pagesize,
			int offset, FulltextQueryRequest.Kind kind, String ext,String ancestorid,boolean orderByTime,boolean orderDescending,String... params) {
		super();
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		this.ancestorid = ancestorid;
		this.orderByTime = orderByTime;
		this.orderDescending = orderDescending;
		if(params!=null&&params.length>0){
			this.xmlSavePath = params[0];
		}
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {
		// The user id is passed before the token here, the reverse of the info-relay helpers.
		SqlQueryRequest fulltextQueryRequest = new SqlQueryRequest(config.userid, config.getToken(), keyword, markid, pagesize, offset, kind, ext,ancestorid);
		// Ordering is applied only when orderByTime is true. For example, orderByTime false with
		// orderDescending false sets neither flag, and the request keeps its own ordering.
		if(orderByTime) {
			fulltextQueryRequest.setOrderByTime(orderByTime);
			fulltextQueryRequest.setOrderDescending(orderDescending);
		}
		SearchServerApi searchServerApi = new SearchServerApi(
				config.searchServer,"https://approxy.cloudstore.example/api/",config.isPrivate);
		
		
		// xmlSavePath may be null when no trailing path was given.
		ApiResponse res = searchServerApi.sqlQuery(fulltextQueryRequest,xmlSavePath);
		return res;
	}

}
