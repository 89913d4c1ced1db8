/*
 * Screen-less activity that binds AWSService when the saved account has photo auto-upload enabled
 * and finishes once the binding connects. onCreate loads ApiConfig "0" and that user's AccSetting;
 * with auto upload off it finishes at once. onServiceConnected stores the binder and calls
 * okClick, which finishes the activity, and onDestroy unbinds when a connection was created.
 * checkToken and the connectivity receiver each show a dialog that ends the activity on failure.
 */
package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

public class StartServiceActivity extends Activity  {
	private static final String TAG = "StartServiceActivity";
	private ArrayList<String> filePathList;
	private ArrayList<File> auxFile;
	private ProgressDialog mProgressDialog;
	private Context ctx;
	private Button saveBt;

	private ApiConfig apicfg;

	/**
	 * Set in onServiceConnected and cleared on disconnect; the cast requires the binder to be the
	 * service's own Stub object.
	 */
	private AWSServiceInterface.Stub serviceBinder;
	private ServiceConnection mConnection;
    /**
     * True only when bindService returned true.
     */
    private boolean bBind = false;
    SharedPreferences mPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filePathList = new ArrayList<String>();		
		auxFile = new ArrayList<File>();
		ctx = this;
		apicfg = ASUSWebstorage.getApiCfg("0");
		// With no config or a blank user id this empty branch neither binds nor finishes, so the
		// activity stays open.
		if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0){
		}
		else{
			AccSetting as = ASUSWebstorage.getAccSetting(apicfg.userid);
			// Any positive autoUploadPhoto counts as enabled here.
			if(as.autoUploadPhoto > 0){
				final Intent s = new Intent(this, AWSService.class);

		        mConnection = new ServiceConnection() {
		            public void onServiceConnected(ComponentName className, IBinder service) {
		                serviceBinder = (AWSServiceInterface.Stub) service;

                        okClick(null);
		            }

		            public void onServiceDisconnected(ComponentName className) {
		                serviceBinder = null;
		            }
		        };

                Intent service = new Intent(ctx, AWSService.class);
                s.setPackage(ctx.getApplicationContext().getPackageName());

		        try {
		            // BIND_AUTO_CREATE creates the service if needed; a successful connection
		            // reaches onServiceConnected, which ends the activity through okClick.
		            bBind = bindService(service, mConnection, Context.BIND_AUTO_CREATE);
		        } catch (Exception e) {
		            // Server cannot started, should show a dialog and about the app
		            if(!bBind){
		                // The error dialog appears only when bindService throws; its button closes
		                // the activity.
		                AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		                b.setTitle(R.string.dialog_error);
		                b.setMessage(R.string.dialog_na_server);
		                b.setPositiveButton(R.string.app_close, new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        finish();
		                    }
		                });
		                b.show();

		            }
		        }
			}
			else{
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mConnection is non-null only on the auto-upload path, so unbinding happens only where a
		// bind was attempted.
		if(mConnection != null)
			unbindService(mConnection);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void checkToken(){
		// A login is attempted only when the service is bound and no token is held; in every other
		// case the button is just shown.
		if(serviceBinder != null && apicfg.getToken() == null){
			try {
				LoginHandler.AAAStatus as = LoginHandler.doBackgroundLogin(this);
				// OK reveals the save button; any other status shows a dialog whose button
				// finishes the activity, and exceptions are only printed.
				switch(as){
				case OK:
					saveBt.setVisibility(View.VISIBLE);
					break;
				default:
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle(R.string.dialog_error);
					b.setMessage(R.string.dialog_login_fail_empty_title);
					b.setPositiveButton(R.string.app_close, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					b.show();				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			saveBt.setVisibility(View.VISIBLE);
		}
	}

	public void okClick(View v)
	{
		// auxFile only affects logging here; the activity finishes in every case, and v may be
		// null, as when called from onServiceConnected.
		if(auxFile != null && auxFile.size() > 0){
			if(ASUSWebstorage.DEBUG) Log.d("QuickUploadToSelectActivity", "selectUploadFolder");
		}
		finish();
	}

    public class MearBroadcastRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(
                        ConnectivityManager.EXTRA_NETWORK_INFO);
                // A missing or disconnected NetworkInfo triggers the dialog; the extra read into
                // noConnectivity does not affect this test.
                if (networkInfo == null || !networkInfo.isConnected()) {
                    new AlertDialog.Builder(StartServiceActivity.this)
                            .setTitle(R.string.dialog_na_server)
                            .setMessage(R.string.dialog_svr_err)
                            .setIcon(1)
                            .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Dismiss failures, including when no progress dialog was
                                        // created, are caught so that finish still runs.
                                        mProgressDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }
    }

}
