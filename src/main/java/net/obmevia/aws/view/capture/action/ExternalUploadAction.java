/*
 * Decides whether the first-run flow should run. It returns true only when the stored OOBE flag
 * equals 1 and the isFirstTimeToUse boolean resource is true.
 */
package net.obmevia.aws.view.capture.action;

import android.content.Context;

import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;

public class ExternalUploadAction {
	
	public static final String AU_LOGIN_TAG = "au_login";
	
	public static boolean isGoOOBEAction(Context context){
		if(
				OOBEFlagHelper.getOOBEFlag(context)==1 &&
				context.getResources().getBoolean(Res.bool.isFirstTimeToUse)
			)
			return true;
		return false;
	}
}
