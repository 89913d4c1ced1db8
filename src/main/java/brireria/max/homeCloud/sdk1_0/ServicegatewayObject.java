/*
 * Looks up, for a service-gateway string, the account ID, the password and the folder ID of the
 * matching region by testing whether the string contains "sg01", "sg02", "sg03" or "sg05", in that
 * order. The values live in static fields, one set per gateway. The password lookup lowercases the
 * chosen value and returns the result of Utils.SecreteManager.convertToMD5 on it. getTokenPGKey
 * takes the first 24 characters of Utils.BaseApi.getAuthPGKEY().
 */
package brireria.max.homeCloud.sdk1_0;

public class ServicegatewayObject {
	// DEFINES
	// sg01
	static String TW_ID = "uploader.sg01@mail.example";
	static String TW_PWD = "<TOKEN_PASSWORD>";
	static String TW_HomeCloudAndroidLog_FolderID = "92129650";

	// sg02
	static String LA_ID = "uploader.sg02@mail.example";
	static String LA_PWD = "<TOKEN_PASSWORD>";
	static String LA_HomeCloudAndroidLog_FolderID = "225121210";

	// sg03
	static String CN_ID = "uploader.sg03@mail.example";
	static String CN_PWD = "<TOKEN_PASSWORD>";
	static String CN_HomeCloudAndroidLog_FolderID = "10318943";
	// sg05
	static String EU_ID = "uploader.sg05@mail.example";
	static String EU_PWD = "<TOKEN_PASSWORD>";
	static String EU_HomeCloudAndroidLog_FolderID = "7307237";
	// DEFINE END

	// METHODS
	static String getRequestTokenID(String servicegateway) {
		// Stays empty when no tag matches. The first tag found wins, so a string holding both
		// "sg01" and "sg03" maps to sg01. A null argument throws NullPointerException at contains.
		String token_id = "";
		if (servicegateway.contains("sg01")) {
			token_id = TW_ID;
		} else if (servicegateway.contains("sg02")) {
			token_id = LA_ID;
		} else if (servicegateway.contains("sg03")) {
			token_id = CN_ID;
		} else if (servicegateway.contains("sg05")) {
			token_id = EU_ID;
		}
		return token_id;
	}

	// return convertPWD
	static String getRequestTokenPWD(String servicegateway) {
		String token_pwd = "";
		if (servicegateway.contains("sg01")) {
			token_pwd = TW_PWD;
		} else if (servicegateway.contains("sg02")) {
			token_pwd = LA_PWD;
		} else if (servicegateway.contains("sg03")) {
			token_pwd = CN_PWD;
		} else if (servicegateway.contains("sg05")) {
			token_pwd = EU_PWD;
		}
		// An unmatched gateway does not return early here: it still reaches the lowercase and hash
		// steps with empty input.
		String token_pwd_lc = token_pwd.toLowerCase();
		Utils.SecreteManager secretmanager = new Utils.SecreteManager();
		return secretmanager.convertToMD5(token_pwd_lc);
	}

	static String getHomeCloudFolderID(String servicegateway) {
		// Uses the same tag order and the same empty-string fallback as the ID and password
		// lookups.
		String folder_id = "";
		if (servicegateway.contains("sg01")) {
			folder_id = TW_HomeCloudAndroidLog_FolderID;
		} else if (servicegateway.contains("sg02")) {
			folder_id = LA_HomeCloudAndroidLog_FolderID;
		} else if (servicegateway.contains("sg03")) {
			folder_id = CN_HomeCloudAndroidLog_FolderID;
		} else if (servicegateway.contains("sg05")) {
			folder_id = EU_HomeCloudAndroidLog_FolderID;
		}
		return folder_id;
	}

	// METHODS END

	public static String getTokenPGKey() {
		String pgKEY = "";
		// substring(0, 24) throws StringIndexOutOfBoundsException when the key is shorter than 24
		// characters.
		pgKEY = Utils.BaseApi.getAuthPGKEY().substring(0, 24);
		return pgKEY;
	}

}
