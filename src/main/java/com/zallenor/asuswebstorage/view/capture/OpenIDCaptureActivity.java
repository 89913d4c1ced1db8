/*
 * Receives a sign-on callback as the data URI of the starting intent. It acts only when
 * Res.isPrivateCloud is true: it chooses an ExtSignOnActListener by matching the URI text and
 * passes the URI to it. If the URI matches neither pattern, nothing is done with it.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.view.capture.action.ExtSignOnActListener;
import com.zallenor.asuswebstorage.view.capture.action.ExtSignOnModel;

public class OpenIDCaptureActivity extends Activity {	
	ApiConfig apicfg;
	boolean isTest = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a data URI; a null one fails at the log call on the next line.
        Uri oauthUri = getIntent().getData();
        Log.e("OpenIDCapture", oauthUri.getScheme() + "://" + oauthUri.getHost());
        if( Res.isPrivateCloud(this) ){
        	ExtSignOnActListener actor = null;
        	// The checks are substring matches, and OpenID is tested first, so a URI containing
        	// both patterns is handled as OpenID.
        	if( oauthUri.toString().contains("aws://openidauth") ){
        		actor = ExtSignOnModel.getActControl(this,"OpenID");
        	}else if( oauthUri.toString().contains( 
        			(getString(R.string.sso_scheme)+"://"+
        				getString(R.string.sso_host))) 
        			){
        		actor = ExtSignOnModel.getActControl(this,"SSO");
        	}
        	// The actor stays null when neither pattern matched, and then the URI is dropped.
        	if( actor != null ) actor.act(oauthUri);
        }
	}
}
