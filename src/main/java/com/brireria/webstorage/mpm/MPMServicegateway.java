/*
 * Maps a gateway host to a region's account id, MD5-hashed password and upload folder id. Each
 * lookup checks whether the host contains 01, 02, 03 or 05, in that order, and returns an empty
 * string when none matches.
 */
package com.brireria.webstorage.mpm;

import com.brireria.homecloud.Utils;

public class MPMServicegateway {
	
	static String CN_ID = "logserver.sg03@logs.example";
	static String CN_PWD = "YOUR_PASSWORD";
	static String CN_MPM_FolderID = "10923723";
	
	static String LA_ID = "logserver.sg02@logs.example";
	static String LA_PWD = "YOUR_PASSWORD";
	static String LA_MPM_FolderID = "228901357";
	
	static String TW_ID = "logserver.sg01@logs.example";
	static String TW_PWD = "YOUR_PASSWORD";
	static String TW_MPM_FolderID = "94445949";
	
	static String EU_ID = "logserver.sg05@logs.example";
	static String EU_PWD = "YOUR_PASSWORD";
	static String EU_MPM_FolderID = "10183244";
	
	static String getRequestTokenID(String servicegateway)
	{
		// Order matters: a host containing both 01 and 03 resolves to the 01 entry.
		return servicegateway.contains("01")? MPMServicegateway.TW_ID : 
			   servicegateway.contains("02")? MPMServicegateway.LA_ID :
			   servicegateway.contains("03")? MPMServicegateway.CN_ID :
			   servicegateway.contains("05")? MPMServicegateway.EU_ID : "";
	}
	
	static String getRequestTokenPWD(String servicegateway)
	{
		String wsgPass =  servicegateway.contains("01") ? MPMServicegateway.TW_PWD :
		   		  		  servicegateway.contains("02") ? MPMServicegateway.LA_PWD :
		   		  		  servicegateway.contains("03") ? MPMServicegateway.CN_PWD : 
		   		  		  servicegateway.contains("05") ? MPMServicegateway.EU_PWD : "";

		// Lowercasing before MD5 makes the hash the same for any letter case of the stored
		// password.
		wsgPass = wsgPass.toLowerCase();
		Utils.SecreteManager m = new Utils.SecreteManager();
		return m.convertToMD5(wsgPass);
	}
	
	static String getMPMFolderID(String servicegateway)
	{
		return servicegateway.contains("01")? MPMServicegateway.TW_MPM_FolderID : 
			   servicegateway.contains("02")? MPMServicegateway.LA_MPM_FolderID :
			   servicegateway.contains("03")? MPMServicegateway.CN_MPM_FolderID :
			   servicegateway.contains("05")? MPMServicegateway.EU_MPM_FolderID : "";
	}

	static public String getTokenPGKey()
	{
		 // Keeps at most the first 24 characters.
		 String key = Utils.BaseApi.getAuthPGKEY();
		 // Math.min prevents substring from throwing on keys shorter than 24 characters, so a
		 // 10-character key is returned whole.
		 String output = key.substring(0, Math.min(24, key.length()));
	   	 return output;
	}
}
