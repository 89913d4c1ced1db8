/*
 * Static helpers for the search features: saving a search, full-text keyword search and SQL-style
 * listing queries. savedSearch stores a search as a one-byte file named by search.toString(),
 * uploaded through WebRelayAPI, and reports only true or false. The query methods build a request
 * helper and run it with the given ApiConfig. An AAAException is rethrown to the caller, while any
 * other APIException is printed and yields a null response, so callers must handle null.
 */
package net.obmevia.aws.handler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.Criteria;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.FulltextSearchResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FulltextSearchHelper;
import net.obmevia.aws.api.helper.SqlQueryHelper;
import net.obmevia.aws.handler.entity.Search;

public class SearchHandler {

	public static String errMsg = "";
	
	/**
	 * Returns true when the upload status is 0 or 214. Any other status, or any exception,
	 * including one thrown while building the request, returns false.
	 */
	public static boolean savedSearch(Search search,ApiConfig apicfg) {
		boolean rtn = false;
		
		byte[] data = {0b0000000};//(byte)0
		WebRelayAPI wr = new WebRelayAPI(apicfg.getWebRelay(), "https://relay-proxy.example/api/", apicfg.isPrivate);
		try {
			// build the file attributes
			Attribute at = new Attribute();
			// Milliseconds divided by 1000 in integer arithmetic, so 1234567 ms becomes "1234"
			// seconds. All three timestamps share this value.
			String currentM = String.valueOf((new Date().getTime()/1000));
			at.setCreationtime(currentM);
			at.setLastaccesstime(currentM);
			at.setLastwritetime(currentM);
			at.setxMachinename("android");
			
			DirectUploadRequest request = new DirectUploadRequest();
			request.setData(data);
			// The single-argument URLEncoder.encode uses the platform default charset.
			request.setAttribute(URLEncoder.encode(at.toXml()));
			request.setFileName(search.toString());
			// The parent id is sent as the string "-13".
			request.setParentid(-13+"");
			
			DirectUploadResponse response = wr.directDataUpload(request,apicfg);
			// 214: the saved search already exists
			if (response.getStatus()!=0 && response.getStatus() != 214)
			{
				return false;
			}
			rtn = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rtn;
	}
	
	/**
	 * markid is ignored. ancestorIds is passed as an empty list.
	 */
	public static FulltextSearchResponse getDefaultFulltextQuery(ApiConfig apicfg, String keyword,
			String markid, int pagesize, int offset) throws AAAException {
		return getFulltextQuery(apicfg, keyword, new ArrayList<String>(), pagesize, offset);
	}
	
	/**
	 * Passes markId "1" with no name or extension filter.
	 */
	public static FulltextQueryResponse getStarQuery(ApiConfig apicfg, int pagesize, int offset, FulltextQueryRequest.Kind kind) throws AAAException {
		return getSqlQuery(apicfg, null, "1", null, pagesize, offset, kind);
	}
	
	/**
	 * Full-text search matching the keyword in content or (partially) in name,
	 * limited to the given ancestor folders.
	 * @param apicfg
	 * @param keyword
	 * @param ancestorIds
	 * @param pagesize
	 * @param offset
	 * @return
	 * @throws AAAException
	 */
	public static FulltextSearchResponse getFulltextQuery(ApiConfig apicfg, String keyword, 
			ArrayList<String> ancestorIds, int pagesize, int offset) throws AAAException {
		FulltextQueryRequest.Kind kind = FulltextQueryRequest.Kind.FILE;
		FulltextSearchResponse response = null;
		String ancestoridTag = "ancestorid";
		// The field name becomes plural only for more than one id. The ids are joined with commas,
		// for example ["12","34"] gives "ancestorids" with value "12,34". An empty list gives
		// "ancestorid" with an empty value.
		if (ancestorIds.size() > 1) {
			ancestoridTag = "ancestorids";
		}
		ArrayList<Criteria> criterias = new ArrayList<Criteria>();
		//ancestorid  or ancestorids
		//ancestorid = '1234,1234'
		String ancestorId = "";
		
		for (int i = 0; i < ancestorIds.size(); i++) {
			if(i == ancestorIds.size()-1)
				ancestorId += ancestorIds.get(i);
			else
				ancestorId += ancestorIds.get(i)+",";
		}
		Criteria vAncestorid = new Criteria();
		vAncestorid.setField(ancestoridTag);
		vAncestorid.setValue(ancestorId);
		vAncestorid.setOccur(Criteria.Occur.And);
		
		Criteria vContent = new Criteria();
		vContent.setField("content");
		vContent.setValue(keyword);
		vContent.setOccur(Criteria.Occur.Or);
		
		Criteria vName = new Criteria();
		vName.setField("name");
		// A keyword " abc " becomes "*abc*" for a partial name match. A blank keyword becomes ""
		// instead of "**". keyword must be non-null, because trim is called on it.
		vName.setValue(keyword.trim().length()==0?keyword.trim():"*"+keyword.trim()+"*");
		vName.setOccur(Criteria.Occur.Or);
		
		criterias.add(vAncestorid);
		criterias.add(vContent);
		criterias.add(vAncestorid);
		criterias.add(vName);
		
		FulltextSearchHelper apihelper = new FulltextSearchHelper(pagesize, offset, criterias, null, 1, "<font color='red'>", "</font>");
		try {
			// AAAException is rethrown unchanged. Any other APIException is printed and leaves
			// response null.
			response = (FulltextSearchResponse)apihelper.process(apicfg);
		} catch (AAAException e) {
			throw e;
		} catch (APIException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * The keyword is passed as the name filter, with no markId or extension.
	 */
	public static FulltextQueryResponse getDefaultSqlQuery(ApiConfig apicfg, String keyword,
			int pagesize, int offset, FulltextQueryRequest.Kind kind) throws AAAException {
		return getSqlQuery(apicfg, keyword, null, null, pagesize, offset, kind);
	}
	
	// name and ext may be null to skip filtering by file name or extension
	public static FulltextQueryResponse getSqlQuery(ApiConfig apicfg, String name,
			String markId, String ext, int pagesize, int offset, FulltextQueryRequest.Kind kind) throws AAAException {
		FulltextQueryResponse response = null;
		
		SqlQueryHelper apihelper = new SqlQueryHelper(name, markId, pagesize, offset, kind, ext, null);
		try {
			response = (FulltextQueryResponse)apihelper.process(apicfg);
		} catch (AAAException e) {
			throw e;
		} catch (APIException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Like the overload above, but it also forwards an ancestorIds string and the two ordering
	 * flags, and passes an empty String array as the helper's final argument.
	 */
	public static FulltextQueryResponse getSqlQuery(ApiConfig apicfg, String name,
			String markId, String ext, String ancestorIds, int pagesize, int offset, FulltextQueryRequest.Kind kind, boolean orderByTime, boolean orderDescending) throws AAAException {
		FulltextQueryResponse response = null;
		
		SqlQueryHelper apihelper = new SqlQueryHelper(name, markId, pagesize, offset, kind, ext,ancestorIds, orderByTime, orderDescending,new String[0]);
		try {
			response = (FulltextQueryResponse)apihelper.process(apicfg);
		} catch (AAAException e) {
			throw e;
		} catch (APIException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	

	
}
