/*
 * Sends requests to a full-text search server: full-text search, full-text query and SQL query as
 * XML bodies, plus a version check as JSON. Each XML call puts the request's token at the end of
 * its path and passes the caller's scope to BaseApi.getResponse with a fresh SAX parser, and all
 * three return a FulltextQueryResponse.
 */
package net.obmevia.aws.api;

import android.util.Log;

import java.io.IOException;

import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.FulltextSearchRequest;
import net.obmevia.aws.api.entity.SearchServerVersionRequest;
import net.obmevia.aws.api.entity.SearchServerVersionResponse;
import net.obmevia.aws.api.entity.SqlQueryRequest;
import net.obmevia.aws.api.sax.FulltextQuery;
import net.obmevia.aws.api.sax.FulltextSearch;
import net.obmevia.aws.api.sax.SearchServerVersion;
import net.obmevia.aws.api.sax.SqlQuery;

import org.xml.sax.SAXException;

public class SearchServerApi extends BaseApi {
	private static final String TAG = "SearchServerApi";

	public FulltextQueryResponse fulltextSearch(FulltextSearchRequest req, String scope) throws IOException, SAXException {
		FulltextQueryResponse result;
		String msg = req.toXml();
		// Logs the complete XML body at debug level before sending; no other call here logs.
		Log.d(TAG, msg);
		// A token "t1" gives the path /fulltext/search/t1; a null token would put the text null in
		// the path.
		result = (FulltextQueryResponse) super.getResponse("/fulltext/search/"+req.getToken(), msg, new FulltextSearch(), scope);
		return result;		
	}
		
	public FulltextQueryResponse fulltextQuery(FulltextQueryRequest req, String scope) throws IOException, SAXException {
		FulltextQueryResponse result;		
		String msg = req.toXml();
		result = (FulltextQueryResponse) super.getResponse("/fulltext/query/"+req.getToken(), msg, new FulltextQuery(), scope);
		return result;
	}	
	
	public SearchServerVersionResponse fulltextVersion(SearchServerVersionRequest req) throws IOException {
		// Takes no scope and uses the JSON variant with the flag true.
		return (SearchServerVersionResponse) super.getJsonResponse("/fulltext/version", req.toJson(), new SearchServerVersion(), true);
	}

	public FulltextQueryResponse sqlQuery(SqlQueryRequest req, String scope) throws IOException, SAXException {
		FulltextQueryResponse result;		
		String msg = req.toXml();
		result = (FulltextQueryResponse) super.getResponse("/fulltext/sqlquery/"+req.getToken(), msg, new SqlQuery(),scope);
		return result;
	}
	
	public SearchServerApi(String rest_server_url, String path_prefix, boolean forceOnline) {
		super(rest_server_url, path_prefix, forceOnline);
	}
}
