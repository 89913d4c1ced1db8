/*
 * Fetches stored results through BaseApi's getOfflineFileResponse instead of a server call, for
 * latest changed files, folder browsing and SQL-style queries. Each method passes a fresh SAX
 * handler and the caller's scope to that inherited method and casts what comes back to the
 * response type the handler builds. The constructor only forwards its settings to BaseApi.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.BrowseFolderRequest;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.entity.SqlQueryRequest;
import net.obmevia.aws.api.sax.BrowseFolder;
import net.obmevia.aws.api.sax.LatestChangeFiles;
import net.obmevia.aws.api.sax.SqlQuery;

import org.xml.sax.SAXException;

public class OfflineApi extends net.obmevia.aws.api.BaseApi {
	private static final String TAG = "OfflineApi";
	
	public GetLatestChangeFilesResponse getOfflineLatestChangeFiles(GetLatestChangeFilesRequest req, String scope) throws IOException, SAXException {
		return (GetLatestChangeFilesResponse) super.getOfflineFileResponse(new LatestChangeFiles(), scope);
	}
	
	public BrowseFolderResponse offlineFolderBrowse(BrowseFolderRequest req, String scope) throws IOException, SAXException {
		return (BrowseFolderResponse) super.getOfflineFileResponse(new BrowseFolder(), scope);
	}

	/**
	 * Reuses the SqlQuery handler that SearchServerApi.sqlQuery uses, so both paths give a
	 * FulltextQueryResponse; any other result type fails with ClassCastException.
	 */
	public FulltextQueryResponse offlineSqlQuery(SqlQueryRequest req, String scope) throws IOException, SAXException {
		return (FulltextQueryResponse) super.getOfflineFileResponse(new SqlQuery(), scope);
	}
	
	public OfflineApi(String rest_server_url, String path_prefix, boolean forceOnline) {
		super(rest_server_url, path_prefix, forceOnline);
	}	
}
