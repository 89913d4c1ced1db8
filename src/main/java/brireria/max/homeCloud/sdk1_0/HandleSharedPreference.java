/*
 * Saves an area guid and access code pair to the app's default SharedPreferences and reads it
 * back. Readers use fixed placeholder strings for missing keys. The map getter returns those
 * placeholders as values, while the single-value getters turn them into null. The static sp is
 * reassigned on every call.
 */
package brireria.max.homeCloud.sdk1_0;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class HandleSharedPreference {
	static SharedPreferences sp;
	Context context;
	
	public static void putDefaultAccessInfo(Context context, String areaguid, String accesscode){
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes synchronously before returning, and its boolean result is not checked.
		sp.edit()
		.putString("AREAGUID", areaguid)
        .putString("ACCESSCODE", accesscode)
        .commit();
	}
	
	public static HashMap getDefaultAccessInfo(Context context){
		HashMap accessMap = new HashMap();
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Get saved accesscode and areaguid
		String accessCodeDEF = sp.getString("ACCESSCODE", "NULL DEFAULT ACCESSCODE");
		String areaguidDEF = sp.getString("AREAGUID", "NULL DEFAULT AREAGUID");
		// Unset keys appear in the map as placeholder strings rather than null.
		accessMap.put("AREAGUID", areaguidDEF);
		accessMap.put("ACCESSCODE", accessCodeDEF);
		return accessMap;
	}
	
	public static String getDefaultAccesscode(Context context){
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		String accessCodeDEF = sp.getString("ACCESSCODE", "NULL DEFAULT ACCESSCODE");
		// A stored code that literally equals the placeholder is also reported as null.
		if(accessCodeDEF.equals("NULL DEFAULT ACCESSCODE"))
			return null;
		else
			return accessCodeDEF;
	}
	
	public static String getDefaultAreaguid(Context context){
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		String areaguidDEF = sp.getString("AREAGUID", "NULL DEFAULT AREAGUID");
		if(areaguidDEF.equals("NULL DEFAULT AREAGUID"))
			return null;
		else
			return areaguidDEF;
	}
	
}
