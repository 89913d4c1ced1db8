/*
 * Relays a folder-browse request to BaseDrawerActivity and then closes itself. It copies the
 * folder id, display name, backup flag, read-only flag and browse type from its launch extras,
 * tags the new intent with its own TAG, and finishes so it does not stay on the back stack. With
 * no extras it only shows its layout and stays open.
 */
package com.brireria.webstorage.console;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

public class ClearTaskSwitchServiceActivity  extends Activity {
    public static final String TAG = "ClearTaskSwitchServiceActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_browse_page);
	    
	    Bundle bundle = this.getIntent().getExtras();
	    if (bundle != null)
	    {
	    	String fiId = bundle.getString("fi.id");
	    	String fiDis = bundle.getString("fi.display");
	    	String fiIsBackup = bundle.getString("fi.isbackup");
	    	boolean _fiIsReadOnly = bundle.getBoolean("fi.isReadOnly", false);
	    	int _now_browse_type = bundle.getInt("now_browse_type");
	    	String switchType = bundle.getString("switchType");
	    	  
			 Intent nIntent = new Intent().setClass(ClearTaskSwitchServiceActivity.this, BaseDrawerActivity.class);
	    	  // Callers must supply "switchType". Values "1" and "2" copy the same extras, and any
	    	  // other value starts BaseDrawerActivity with none of them.
	    	  if(switchType.equals("1")) {
				 
	    		  nIntent.putExtra("fi.id", fiId);
				  nIntent.putExtra("fi.display", fiDis);
				  nIntent.putExtra("fi.isbackup", fiIsBackup);
				  nIntent.putExtra("fi.isReadOnly", _fiIsReadOnly);
				  nIntent.putExtra("now_browse_type", _now_browse_type);
				  nIntent.putExtra("taskTAG", TAG);	    		  
				  nIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION  );    	
			} else if (switchType.equals("2")) {
 
				  nIntent.putExtra("fi.id", fiId);
				  nIntent.putExtra("fi.display", fiDis);
				  nIntent.putExtra("fi.isbackup", fiIsBackup);
				  nIntent.putExtra("fi.isReadOnly", _fiIsReadOnly);
				  nIntent.putExtra("now_browse_type", _now_browse_type);
				  nIntent.putExtra("taskTAG", TAG);	    		  
				  nIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION   );	   
			}
 
			  // The start and the finish happen in the same pass, and only when extras were
			  // present.
			  startActivity(nIntent);
			  finish(); 
	    }
	}
}
