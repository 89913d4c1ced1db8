/*
 * Sends ChameleonDB operations (put, create schema, delete, get, query and update) through
 * BaseApi; each public method names its action and hands off to the shared _common helper. _common
 * wraps the caller's payload in a Chameleon built from the session id and key in ApiCookies plus
 * the database URI and token from the given ApiConfig. It returns BaseApi's result map, and any
 * IOException propagates to the caller.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.util.HashMap;

import net.obmevia.aws.api.entity.ApiCookies;

public class ChameleonDbApi extends BaseApi{
	private static final String TAG = "ChameleonDbApi";
	
	public ChameleonDbApi(String svrhost, boolean usepost_) {
		super(svrhost, usepost_);
		
	}
	
	// ChameleonDB.PutEntry(App新增一筆Entry)
	public HashMap entryAdd(ApiConfig config,  String payload) throws IOException{
		HashMap resultMap = _common("messageservice", "ChameleonDB.PutEntry", config,payload);
		return resultMap;

	}

	//ChameleonDB.CreateEntrySchema (建立table)
	public HashMap entryCreateSchema(ApiConfig config , String payload) throws IOException {
		HashMap resultMap = _common("messageservice", "ChameleonDB.CreateEntrySchema", config, payload);
		return resultMap;
	}
	
	public HashMap entryDelete(ApiConfig config ,String payload) throws IOException{
		
		HashMap resultMap = _common("messageservice", "ChameleonDB.DeleteEntry", config, payload);
		return resultMap;

    }
	//ChameleonDB.GetEntry (取出Entry)
	public HashMap entryGetEntry(ApiConfig config ,String payload) throws IOException {
		HashMap resultMap = _common("messageservice", "ChameleonDB.GetEntry", config, payload);
		return resultMap;
			
	}
	//ChameleonDB.Query (Query table)
	public HashMap entryQuery(ApiConfig config , String payload,String...extraArgs) throws IOException {
		// Only this method forwards extra arguments; the others call _common with an empty varargs
		// array.
		HashMap resultMap = _common("messageservice", "ChameleonDB.Query", config, payload,extraArgs);
		return resultMap;
	}
	//ChameleonDB.UpdateEntry (Update Entry)
	public HashMap entryUpdate(ApiConfig config , String payload) throws IOException {
		HashMap resultMap = _common("messageservice", "ChameleonDB.UpdateEntry", config, payload);
		return resultMap;
	}
	
	
	private HashMap _common(String serviceName, String action, ApiConfig config, String payload , String... extraArgs) throws IOException {
		// config.getToken() returns null when the stored token is blank, so the request then
		// carries a null token.
		Chameleon chameleon = new Chameleon(ApiCookies.sid, config.chameleonDB,
				action, serviceName, config.getToken(), payload , ApiCookies.progKey);
		HashMap resultMap = super.getChameleonDbResponse(chameleon, true,extraArgs);
		return resultMap;
	}
	
	

}
