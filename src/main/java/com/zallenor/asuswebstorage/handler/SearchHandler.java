package com.zallenor.asuswebstorage.handler;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Criteria;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.FulltextSearchResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FulltextSearchHelper;
import net.obmevia.aws.api.helper.SqlQueryHelper;

public class SearchHandler {
	public static String errMsg = "";
	static FulltextSearchResponse getFulltextQuery(
			ApiConfig apicfg,
			String keyword, 
			ArrayList<String> ancestoridlist, 
			int pagesize, 
			int offset) throws AAAException {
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
		criteriaContent.setValue(keyword);
		criteriaContent.setOccur(Criteria.Occur.Or);
		
		Criteria criteriaName = new Criteria();
		
		String word = "*".concat(keyword.trim()).concat("*");
		if ((keyword.trim()).length() == 0)
			word = keyword.trim();
		criteriaName.setField("name");
		criteriaName.setValue(word);
		criteriaName.setOccur(Criteria.Occur.Or);
		
		clist.add(ancestorid);
		clist.add(criteriaContent);
		clist.add(ancestorid);
		clist.add(criteriaName);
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
			if (e instanceof AAAException)
				throw (AAAException)e;
			else
				throw e;
		} 
		return (FulltextQueryResponse) ger;
	}
}
