/*
 * Runs an offline SQL-style query against the search server configured in ApiConfig. The two
 * constructors differ only in whether ordering flags are given; the shorter one leaves ordering at
 * the field defaults. doApi builds a SqlQueryRequest from the stored criteria plus the config's
 * user id and token, then hands it and the optional save path to OfflineApi.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.OfflineApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.SqlQueryRequest;

import org.xml.sax.SAXException;

public class OfflineSqlQueryHelper extends BaseHelper
{
	/**
	 * Ordering is set on the request only when this is true, so orderDescending has no effect
	 * otherwise.
	 */
	private boolean orderByTime = false;
	private boolean orderDescending = true;
	private String keyword;
	private String markid;
	private int pagesize;
	private int offset;
	private FulltextQueryRequest.Kind kind;
	private String ext;
	private String ancestorid;
	/**
	 * Taken from the first varargs element; stays null when no extra argument is passed.
	 */
	private String xmlSavePath;

	public OfflineSqlQueryHelper(String keyword, String markid, int pagesize, int offset,
                          FulltextQueryRequest.Kind kind, String ext, String ancestorid,
						 boolean orderByTime, boolean orderDescending, String... params)
	{
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		this.ancestorid = ancestorid;
		this.orderByTime = orderByTime;
		this.orderDescending = orderDescending;
		// Only the first optional argument is used, e.g. passing "a.xml" and "b.xml" stores
		// "a.xml" and ignores the rest.
		if (params != null && params.length > 0) this.xmlSavePath = params[0];
	}

	public OfflineSqlQueryHelper(String keyword, String markid, int pagesize, int offset,
                          FulltextQueryRequest.Kind kind, String ext, String ancestorid, String... params)
	{
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		this.ancestorid = ancestorid;
		if (params != null && params.length > 0) this.xmlSavePath = params[0];
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException
	{
		SqlQueryRequest request = new SqlQueryRequest(config.userid, config.getToken(), keyword, markid, pagesize, offset, kind, ext, ancestorid);
		if (orderByTime)
		{
			request.setOrderByTime(orderByTime);
			request.setOrderDescending(orderDescending);
		}
		return new OfflineApi(config.searchServer, "https://gateway.sample-cloud.example/api/", config.isPrivate).offlineSqlQuery(request, xmlSavePath);
	}

}
