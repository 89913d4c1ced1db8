/*
 * Builds JSON payloads for message entries with MessageSchema and sends them through one
 * ChameleonDbApi client, returning that client's result map. The constructor creates the client
 * from the given URI and privacy flag. Every method that sends something first rebuilds the client
 * from config.chameleonDB and config.isPrivate if the field is null. Booleans and numbers arrive
 * as strings and are parsed here: Boolean.parseBoolean gives true only for "true" in any case, so
 * null or any other text becomes false.
 */
package net.obmevia.aws.api.helper;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ChameleonDbApi;
import net.obmevia.aws.api.entity.MessageSchema;

public class MessageHelper {
	String chameleondburi;
	ChameleonDbApi chameleonDbApi;
	ArrayList actionList = new ArrayList();
	
	public MessageHelper(String chameleondburi,boolean isPrivate){
		this.chameleondburi = chameleondburi;
		this.chameleonDbApi = new ChameleonDbApi(chameleondburi, isPrivate);
	}

	/**
	 * Log tag, used only when update cannot parse a revision string.
	 */
	public static final String TAG = MessageHelper.class.getSimpleName();
	
	
	//EntryAdd
	public HashMap add (ApiConfig config,String localid,String body,String type,String timestamp,String tab,String read , String name,String preview_link ) throws IOException
	{
		if(this.chameleonDbApi==null){
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB, config.isPrivate);
		}
		
		// Unlike the other methods, this schema is keyed by the name argument rather than the user
		// id.
		MessageSchema ms = new MessageSchema(name);
		// Integer.parseInt(tab) throws NumberFormatException for anything but a whole number,
		// which ends the call before anything is sent. Type and read become booleans, for example
		// "TRUE" gives true and "1" gives false.
		String jsonPayload = ms.getAddMessagePayloadJSon(localid,body, timestamp, Boolean.parseBoolean(type),Integer.parseInt(tab), Boolean.parseBoolean(read), config.userid, preview_link);
		Log.d("Add message payload",jsonPayload);
		return  this.chameleonDbApi.entryAdd(config, jsonPayload);
	}
	
	//EntryCreateSchema
	public HashMap createEntrySchema(ApiConfig config) throws IOException{
		if(this.chameleonDbApi==null){
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB, config.isPrivate);
		}
		String userid = config.userid;
		config.getToken();
		MessageSchema ms = new MessageSchema(userid);		
		String jsonPayload = ms.getCreateEntrySchemaStringAsJSon();
		return this.chameleonDbApi.entryCreateSchema(config,jsonPayload);
	}
	
	//EntryDeleteAttributes
	public HashMap deleteEntryAttributes(ApiConfig config,String id ,String shard,String name, String schemaVersion, String attribute,String entryRevision ) throws IOException{
		if(this.chameleonDbApi==null){
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB, config.isPrivate);
		}
		
		String userid = config.userid;
		config.getToken();
		// Stays null when entryRevision is missing or not numeric, because the parse failure at
		// the next step is swallowed; the payload then goes out without a revision.
		Integer r = null;
		MessageSchema ms = new MessageSchema(userid);
		try{
			r = Integer.parseInt(entryRevision);
		}catch(Exception ex){};
		
		// Holds at most two values, in order: the name if it is not blank, then the attribute
		// parsed as a boolean if it is not blank. For example, name " " with attribute "true"
		// gives [true].
		ArrayList list = new ArrayList();
		if(name!=null && name.trim().length()>0)
			list.add(name);
		if(attribute!=null && attribute.trim().length()>0)
			list.add(Boolean.parseBoolean(attribute));
		
		// Unlike entryRevision, schemaVersion is parsed without a guard, so non-numeric text
		// throws NumberFormatException here.
		String jsonPayload = ms.getDeleteEntryAttributesStringAsJSon(id, Boolean.parseBoolean(shard), Integer.parseInt(schemaVersion), list, r);
		
		return this.chameleonDbApi.entryUpdate(config,jsonPayload);
	}
		
	//EntryGet
	public HashMap queryEntry(ApiConfig config,String id ) throws IOException{
		if(this.chameleonDbApi==null){
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB, config.isPrivate);
		}
		
		String userid = config.userid;
		config.getToken();
		MessageSchema ms = new MessageSchema(userid);
		String jsonPayload = ms.getGetEntryStringAsJSon(id);
		return this.chameleonDbApi.entryGetEntry(config,jsonPayload);
	}
	
	//EntryQuery
	public HashMap  queryList (ApiConfig config,String...fields) throws IOException{
		if(this.chameleonDbApi==null){
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB, config.isPrivate);
		}
		
		String userid = config.userid;
		config.getToken();
		MessageSchema ms = new MessageSchema(userid);
		// The query arguments are fixed at 500, "LastModified", true and 0; only the fields handed
		// on to entryQuery change from call to call.
		String jsonPayload = ms.getQueryStringAsJSon(500, "LastModified", true, 0);
		return this.chameleonDbApi.entryQuery(config, jsonPayload, fields);
	}
	
	
	//EntryDelete
	public HashMap remove(ApiConfig config,String id) throws IOException{
		if(this.chameleonDbApi==null){
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB, config.isPrivate);
		}
		
		String userid = config.userid;
		config.getToken();
		MessageSchema ms = new MessageSchema(userid);
		String jsonPayload = ms.getDeleteEntryStringAsJSon(id);
		
		return this.chameleonDbApi.entryDelete(config,jsonPayload);
	}
	
	//RemoveMessage
	public HashMap removeMessage(ApiConfig config ,String id,String uid,boolean isAll,String type) throws IOException{
		if(this.chameleonDbApi==null){
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB, config.isPrivate);
		}
		
		// isAll becomes "1" or "0" (true gives "1"). The schema is built from the entry id, that
		// flag and type, not from the user id, and uid goes into the payload.
		String all = isAll ? "1" : "0";
		MessageSchema ms = new MessageSchema(id,all,type);
		String jsonPayload = ms.getDeleteEntryInfoStringAsJSon(uid);
		return this.chameleonDbApi.entryDelete(config,jsonPayload);
	}
	
	
	/**
	 * Updates the message of one entry, whose key is entryId_folder_type (folder "1" or "0", as
	 * queryEntry reads it); isFolder is "true" or "false".
	 */
	public HashMap update(ApiConfig config,String entryId,String isFolder,String entryTag,String type,String read,String entryRevision) throws IOException{
		// For entryId "42", isFolder "TRUE" and type "3" the key is "42_1_3"; any other isFolder,
		// including null, gives folder "0".
		return update(config, entryId + "_" + (Boolean.parseBoolean(isFolder) ? "1" : "0") + "_" + type, entryTag, read, entryRevision);
	}

	//EntryUpdate
	public HashMap  update(ApiConfig config,String id,String entryTag,String read,String entryRevision) throws IOException{
		if(this.chameleonDbApi==null){
			this.chameleonDbApi = new ChameleonDbApi(config.chameleonDB, config.isPrivate);
		}
		
	
		// A bad or missing revision is logged and left null, and the update is still sent without
		// it.
		Integer r = null;
		try{
			r = Integer.parseInt(entryRevision);
		}catch (Exception ex){
			Log.e(TAG,"convert format error");
		}
		
		// Only non-blank arguments go into the map: entryTag under "parentId" and read as a
		// boolean under "read". If both are blank, the update carries an empty map.
		HashMap updateField = new HashMap();
		if(entryTag!=null && entryTag.trim().length()>0)
			 updateField.put("parentId", entryTag);
		if(read!=null && read.trim().length()>0)
			updateField.put("read", Boolean.parseBoolean(read));
		MessageSchema ms = new MessageSchema(config.userid);
		String jsonPayload = ms.getUpdateEntryStringAsJSon(id, updateField,r);
		
		return this.chameleonDbApi.entryUpdate(config, jsonPayload);
	}
	
	
	

}
