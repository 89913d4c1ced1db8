/*
 * Holds the extra key that ExtUploadReceiver sets when it launches ExternalAutoUploadActivity.
 */
package com.zallenor.asuswebstorage.view.capture.action;

public class ExternalUploadAction {

	public static final String AU_LOGIN_TAG="au_login";

}
