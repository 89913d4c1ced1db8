/*
 * Static helpers for saved and full-text searches against the web storage API. savedSearch uploads
 * a one-byte placeholder file through WebRelayAPI, named after the search and stamped with the
 * current time. getFulltextQuery builds a list of Criteria from ancestor ids and a keyword and
 * runs FulltextSearchHelper. getSqlQuery runs SqlQueryHelper with the given filters. The two query
 * methods rethrow AAAException but treat other API errors differently.
 */
package com.zallenor.asuswebstorage.handler;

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
import com.zallenor.asuswebstorage.handler.entity.Search;

public class SearchHandler {
	public static String errMsg = "";
	
	/**
	 * Stores the search as a one-byte file named by search.toString() under parent id -13. Returns
	 * true on status 0 or 214 and false on any other status or exception.
	 */
	public static boolean savedSearch(Search search,ApiConfig apicfg) {
		boolean rtn = false;
		
		// The upload body is one zero byte; the search itself is carried in the file name.
		byte[] data = {0b0000000};//(byte)0
		WebRelayAPI wr = new WebRelayAPI(apicfg.getWebRelay(), "https://relay-proxy.example/api/", apicfg.isPrivate);
		try {
			// build the file attributes
			Attribute at = new Attribute();
			// Times are in whole seconds since the epoch; for example, 1700000000123 ms becomes
			// "1700000000".
			String currentM = String.valueOf((new Date().getTime()/1000));
			at.setCreationtime(currentM);
			at.setLastaccesstime(currentM);
			at.setLastwritetime(currentM);
			at.setxMachinename("android");
			
			DirectUploadRequest request = new DirectUploadRequest();
			request.setData(data);
			// The attribute XML is URL-encoded with the single-argument URLEncoder.encode, which
			// uses the platform default charset.
			request.setAttribute(URLEncoder.encode(at.toXml()));
			request.setFileName(search.toString());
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
	
	static FulltextSearchResponse getFulltextQuery(
			ApiConfig apicfg,
			String keyword, 
			ArrayList<String> ancestoridlist, 
			int pagesize, 
			int offset) throws AAAException {
		// "ancestorid" is used for one id and "ancestorids" for several. The ids are joined with
		// commas: ["5","9"] becomes "5,9". An empty list gives "ancestorid" with an empty value.
		String tlist = "ancestorid";
		if (ancestoridlist.size() > 1) {
			tlist = "ancestorids";
		}
		ArrayList<Criteria> clist = new ArrayList<Criteria>();
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0 ; i < ancestoridlist.size() ; i++) {
			if (i == ancestoridlist.size()-1) {
				sb.append(ancestoridlist.get(i));
			}else{
				sb.append(ancestoridlist.get(i));
				sb.append(",");
			}
		}
		Criteria ancestorid = new Criteria();
		ancestorid.setField(tlist);
		ancestorid.setValue(sb.toString());
		ancestorid.setOccur(Criteria.Occur.And);
		
		Criteria criteriaContent = new Criteria();
		criteriaContent.setField("content");
		// The content criterion gets the keyword untrimmed. The name criterion below gets it
		// trimmed and wrapped in wildcards. A null keyword throws NullPointerException at the
		// trim.
		criteriaContent.setValue(keyword);
		criteriaContent.setOccur(Criteria.Occur.Or);
		
		Criteria criteriaName = new Criteria();
		
		// For example, " cat " becomes "*cat*", while a blank keyword becomes "" rather than "**".
		String word = "*".concat(keyword.trim()).concat("*");
		if ((keyword.trim()).length() == 0)
			word = keyword.trim();
		criteriaName.setField("name");
		criteriaName.setValue(word);
		criteriaName.setOccur(Criteria.Occur.Or);
		
		// The ancestor criterion is added twice, giving the order And, Or, And, Or.
		clist.add(ancestorid);
		clist.add(criteriaContent);
		clist.add(ancestorid);
		clist.add(criteriaName);
		// Matches in results are wrapped in a red font tag for highlighting.
		FulltextSearchHelper request = 
			new FulltextSearchHelper(
					pagesize, 
					offset, 
					clist, 
					null, 
					1, 
					"<font color='red'>", 
					"</font>");
		FulltextSearchResponse response = null;
		try {
			response = (FulltextSearchResponse) request.process(apicfg);
		} catch (APIException e) {
			// Only AAAException propagates; other API errors are printed and null is returned, so
			// callers must handle a null response.
			if (e instanceof AAAException)
				throw (AAAException)e;
			else
				e.printStackTrace();
		} 
		return response;
	}
	
	static FulltextQueryResponse getSqlQuery(
			ApiConfig apicfg,
			String keyword, 
			String markid, 
			String ext, 
			String ancestorid, 
			int pagesize, 
			int offset,
			FulltextQueryRequest.Kind kind, 
			boolean orderByTime, 
			boolean orderDescending
			) throws APIException {
		
		//執行查詢
		SqlQueryHelper f = new SqlQueryHelper(
				keyword, markid, pagesize, 
				offset, kind, ext, 
				ancestorid, orderByTime, 
				orderDescending, new String[0]);
		Object ger = null;
		try {
			ger = f.process(apicfg);
		} catch (APIException e) {
			// Both branches rethrow, so every APIException reaches the caller. A result that is
			// not a FulltextQueryResponse throws ClassCastException at the return.
			if (e instanceof AAAException)
				throw (AAAException)e;
			else
				throw e;
		} 
		return (FulltextQueryResponse) ger;
	}
}
