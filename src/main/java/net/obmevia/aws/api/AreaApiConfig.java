/*
 * Rebuilds an ApiConfig from the newline-separated text that ApiConfig.toString produces, reading
 * it from either a file or a string. getFromFile only loads the file and hands its text to
 * getFromString, which assigns each line to a fixed field by its position.
 */
package net.obmevia.aws.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class AreaApiConfig {
	
	public static final long FAMILY_FOLDER = -15;
	
	public static final String APPROXY = "https://proxy.cloudvault.example/api/";
	public static final String SERVICEPORTAL = "portal01.cloudvault.example";
	
	public static final String SAVED_SEARCH_VIRTUAL_FOLDER = "system.searchcriteria.root";
	
	public static final long SAVED_SEARCH_REAL_FOLDER = -13;
	
	
	public static Map<String, ApiConfig> apicfgmap;
	
	public static String Share_Collection_Parent = "-23";
	public static String MEAR_PARENT = "-20";
	public static String PixWe_PARENT = "-24";
	public static String PixWe_Meta_PARENT = "-24";
	
	public static ApiConfig getFromFile(File f){
		ApiConfig result = null;	
		try {
			// readFileToString(File) decodes with the platform default charset; on IOException the
			// stack trace is printed and null is returned.
			result = getFromString(FileUtils.readFileToString(f));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static ApiConfig getFromString(String usercfg){
		ApiConfig result = null;
		// A null string yields null; any other string, even an empty one, yields a new ApiConfig
		// whose unread fields keep their defaults.
		if (usercfg != null){
		
			BufferedReader br = new BufferedReader(new StringReader(usercfg));
			
			String line;
			result = new ApiConfig(); 
			try {
				// 1. userid
				line = br.readLine();
				// Each step assigns only when a line was read, so a two-line input such as "u1\nx"
				// fills userid and hashedPwd and leaves the rest at their defaults. The relay
				// arrays are built only when lines five and six exist, and the mail and keycloak
				// relays are never set here, so their getters throw on the result.
				if (line != null)
					result.userid = line;
				// 2. orgpwd
				line = br.readLine();
				if (line != null)
					result.hashedPwd = line;

				// 3. token
				line = br.readLine();
				if (line != null) 
					result.setToken(line);
				// 4. ServiceGateway
				line = br.readLine();
				if (line != null)
					result.ServiceGateway = line;
				// 5. InfoRelay
				line = br.readLine();
				if (line != null)
					result.setInfoRelay(line);
				// 6. WebRelay
				line = br.readLine();
				if (line != null)
					result.setWebRelay(line);
				//7. RSSRelay
				line = br.readLine();
				if (line != null)
					result.rssRelay = line;
				//8. contentRelay           
				line = br.readLine();
				if (line != null)
					result.contentRelay = line;
				//9. searchServer
				line = br.readLine();
				if (line != null)
					result.searchServer = line;
				//10. mediaRelay
				line = br.readLine();
				if (line != null)
					result.mediaRelay = line;
				//11. jobRelay
				line = br.readLine();
				if (line != null)
					result.jobRelay = line;
				//12. packageDisplay
				line = br.readLine();
				if (line != null)  
					result.packageDisplay = line; 
				//13. capacity
				line = br.readLine();
				if (line != null)
					result.capacity = line;
				//14. expiredtime
				line = br.readLine();
				if (line != null)
					result.expireDate = line;
				//15. mearMetaId
				line = br.readLine();
				if (line != null)
					result.mEarMeta = line;
				//16. mySyncId
				line = br.readLine();
				if (line != null)
					result.mySync = line;
				//17. pixWeAlbum
				line = br.readLine();
				if (line != null)
					result.pixWeAlbum = line;	
				} catch (IOException e) {
					// A read failure leaves the partly filled object, which is still returned.
					e.printStackTrace();
				}
		
		}
		
		return result;
	}
}
