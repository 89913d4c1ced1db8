/*
 * Builds and shows an exit confirmation dialog as soon as it is constructed, so creating an
 * instance is the whole call. Cancel only dismisses the dialog, while OK passes the stored context
 * to ASUSWebstorage.exitAp.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

public class ExitConfirm
{
    Context ctx;

    /**
     * The context must be able to host a dialog, because the AlertDialog.Builder is created from
     * it right away.
     */
    public ExitConfirm( Context ctx )
	{
		this.ctx=ctx;
		showExitDialog();
	}
	
	
    private void showExitDialog()   
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx); 

        builder.setTitle("Exit?");
        builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() { 

            @Override 
            public void onClick(DialogInterface dialog, int which) 
            { 
                
            } 
        }); 

        builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() { 

            @Override 
            public void onClick(DialogInterface dialog, int which) 
            { 
             	ASUSWebstorage.exitAp(ctx);
            } 
        }); 

        // Display the alert dialog 
        builder.create().show();   
    } 


}
