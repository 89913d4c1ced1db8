/*
 * Wraps a ChameleonDbApi client for working with entries of a schema identified by type, group and
 * entry name. Every public method, directly or through the shorter add overload, builds an
 * EntryCommentSchema from those three values and asks it for the JSON body of one operation. It
 * then passes that body with the config to the matching client call and returns the raw HashMap
 * reply. One client and one date formatter are shared by all calls on an instance.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ChameleonDbApi;
import net.obmevia.aws.api.entity.EntryCommentSchema;

public class EntryCommonHelper {
	ArrayList actionList = new ArrayList();
	/**
	 * Gives a fixed-width 17-digit stamp: four-digit year, two digits each for month, day, 24-hour
	 * hour, minute and second, then three for milliseconds, so text order follows time order.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	String chameleondburi;
	ChameleonDbApi chameleonDbApi;
	
	public EntryCommonHelper(String chameleondburi, boolean isPrivate) {
		this.chameleondburi = chameleondburi;
		// The methods below build a client from config.chameleonDB and config.isPrivate only when
		// this field is null.
		chameleonDbApi = new ChameleonDbApi(chameleondburi, isPrivate);
	}

	
	/**
	 * create entry schema
	 * 
	 * @param config
	 * @param schemaType
	 * @param schemaGroup
	 * @param entryName
	 * @return
	 * @throws IOException
	 */
	public HashMap createEntrySchema(ApiConfig config, String schemaType,
			String schemaGroup, String entryName) throws IOException {
		
		if (chameleonDbApi==null)
			chameleonDbApi = new ChameleonDbApi(config.chameleonDB,
					config.isPrivate);
		
		config.getToken();

		EntryCommentSchema entry = new EntryCommentSchema(schemaType,
			schemaGroup, entryName);
		String paramJson = entry.getCreateEntrySchemaStringAsJSon();

		return chameleonDbApi.entryCreateSchema(config, paramJson);
	}
	
	/**
	 * @param config
	 * @param entryName
	 * @param entryKey
	 * @return
	 * @throws IOException
	 */
	public HashMap remove(ApiConfig config
			,String entryName
			,String schemaType,String schemaGroup
			,String entryKey) throws IOException {
		
		if (chameleonDbApi==null)
			chameleonDbApi = new ChameleonDbApi(config.chameleonDB,
					config.isPrivate);
		
		config.getToken();
		
		// The parameter order differs: entryName comes first in this signature but last in the
		// EntryCommentSchema constructor, so callers must pass it in that position.
		EntryCommentSchema entry = new EntryCommentSchema(schemaType, schemaGroup, entryName);
		String paramJson = entry.getDeleteEntryStringAsJSon(entryKey);
		
		// The whole entry named by entryKey is removed through entryDelete, whereas
		// deleteEntryAttributes sends its change through entryUpdate.
		return chameleonDbApi.entryDelete(config, paramJson);
	}
	
	/**
	 * @param config
	 * @param author
	 * @param schemaType
	 * @param schemaGroup
	 * @param entryName
	 * @param entryKey
	 * @param versionText
	 * @return
	 * @throws IOException
	 */
	public HashMap deleteEntryAttributes(ApiConfig config, String author,
			String schemaType, String schemaGroup, String entryName, String entryKey,
			String versionText) throws IOException {
		
		if (chameleonDbApi==null)
			chameleonDbApi = new ChameleonDbApi(config.chameleonDB,
					config.isPrivate);
		
		String userid = config.userid;
		config.getToken();

		Integer version = null;

		EntryCommentSchema entry = new EntryCommentSchema(schemaType,
				schemaGroup, entryName);

		try {
			// A null, blank or non-numeric versionText makes parseInt throw; the exception is
			// swallowed and version stays null, so "3" gives 3 but "v3" gives null.
			version = Integer.parseInt(versionText);
		} catch (Exception ex) {
		}

		// Author comes first, then the config's user id, and null or blank values are skipped.
		// With author " " and user "u1" the list is ["u1"]; if both are "u1" the list holds it
		// twice.
		ArrayList<String> certificate = new ArrayList<String>();
		if (author != null && author.trim().length() > 0)
			certificate.add(author);
		if (userid != null && userid.trim().length() > 0)
			certificate.add(userid);

		String paramJson = entry.getDeleteEntryAttributesStringAsJSon(entryKey,
				certificate, version);

		return chameleonDbApi.entryUpdate(config, paramJson);
	}

	/**
	 * 
	 * @param config
	 * @param schemaType
	 * @param schemaGroup
	 * @param entryName
	 * @param entryKey
	 * @return
	 * @throws IOException
	 */
	public HashMap queryEntry(ApiConfig config, String schemaType,
			String schemaGroup, String entryName,
			String entryKey) throws IOException {
		
		if (chameleonDbApi==null)
			chameleonDbApi = new ChameleonDbApi(config.chameleonDB,
					config.isPrivate);
		
		config.getToken();

		EntryCommentSchema entry = new EntryCommentSchema(schemaType,
				schemaGroup, entryName);
		
		String paramJson = entry.getGetEntryStringAsJSon(entryKey);

		return chameleonDbApi.entryGetEntry(config, paramJson);
	}

	/**
	 * @param config
	 * @param schemaType
	 * @param schemaGroup
	 * @param entryName
	 * @return
	 * @throws IOException
	 */
	public HashMap queryList(ApiConfig config, String schemaType,
			String schemaGroup, String entryName,String... schemaAttributeFilter) throws IOException {
		
		if (chameleonDbApi==null)
			chameleonDbApi = new ChameleonDbApi(config.chameleonDB,
					config.isPrivate);
		
		config.getToken();

		EntryCommentSchema entry = new EntryCommentSchema(schemaType,
				schemaGroup, entryName);
		
		// The query arguments are fixed here and not taken from the caller; only the attribute
		// filters vary.
		String paramJson = entry.getQueryStringAsJSon(500, "datetime", false,0);

		// A call with no filters passes schemaAttributeFilter as an empty array, not null.
		return chameleonDbApi.entryQuery(config, paramJson, schemaAttributeFilter);
	}
	
	/**
	 * @param config
	 * @param entryName
	 * @param entryKey
	 * @param msg
	 * @param versionText
	 * @return
	 * @throws IOException
	 */
	public HashMap update(ApiConfig config, String entryName,
			String schemaType,String schemaGroup,
			String entryKey, String msg,
			String versionText) throws IOException {
		
		if (chameleonDbApi==null)
			chameleonDbApi = new ChameleonDbApi(config.chameleonDB,
					config.isPrivate);
		
		String userid = config.userid;
		config.getToken();
		
		Integer version = null;
		
		EntryCommentSchema entry = new EntryCommentSchema(schemaType, schemaGroup, entryName);
		
		try {
			// Same parsing as in deleteEntryAttributes: text that is not an integer leaves version
			// null.
			version = Integer.parseInt(versionText);
		} catch (Exception ex) {
		}
		
		// Only non-blank values become attributes: msg is stored under "msg" and the config's user
		// id under "author". With msg "" and user "u1" the map is {author=u1}.
		HashMap<String, String> attributesMap = new HashMap<String, String>();
		if (msg != null && msg.trim().length() > 0)
			attributesMap.put("msg", msg);
		if (userid != null && userid.trim().length() > 0)
			attributesMap.put("author", userid);
		
		String paramJson = entry.getUpdateEntryStringAsJSon(entryKey,
				attributesMap, version);
		
		return chameleonDbApi.entryUpdate(config, paramJson);
	}
	
	/**
	 * A new comment in the comment schema of one entry (schemaType = entry id, schemaGroup = "1"
	 * folder / "0" file, entryName = owner); the server picks its entry key.
	 */
	public HashMap add(ApiConfig config, String entryName, String schemaType, String schemaGroup,
			String entryValue) throws IOException {
		return add(config, entryName, null, schemaType, schemaGroup, entryValue);
	}

	/**
	 * @param config
	 * @param schemaType
	 * @param schemaGroup
	 * @param entryName
	 * @param entryKey
	 * @param entryValue
	 * @return
	 * @throws IOException
	 */
	public HashMap add(ApiConfig config, String entryName,
			String entryKey,
			String schemaType, String schemaGroup,
			String entryValue) throws IOException {
		
		if (chameleonDbApi==null)
			chameleonDbApi = new ChameleonDbApi(config.chameleonDB,
					config.isPrivate);
		
		String userid = config.userid;
		config.getToken();

		EntryCommentSchema entry = new EntryCommentSchema(schemaType,
				schemaGroup, entryName);

		// The clock is read once, so the formatted stamp and the numeric millisecond value passed
		// next to it describe the same moment.
		long dt = new Date().getTime();

		// The long is boxed to Long, which DateFormat.format accepts as milliseconds since the
		// epoch.
		String dtString = sdf.format(dt);
		// The config's user id goes first; entryKey is null when the call comes through the
		// five-argument add.
		String paramJson = entry.getPutEntryStringAsJSon(userid, entryKey,
				entryValue, dtString, dt);

		return chameleonDbApi.entryAdd(config, paramJson);
	}

}
