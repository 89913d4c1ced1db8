/*
 * Requests an area token for one area id in the background and maps the returned login status to
 * an integer code. On the UI thread it passes that code to one of three empty hooks that
 * subclasses override.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.LoginHandler;

public class GetAreaTokenTask extends BaseAsyncTask {
	
	public static final String TAG = GetAreaTokenTask.class.getSimpleName();
	
	private String areaId = null;
	
	private boolean isShaowDialod = false;
	
	public GetAreaTokenTask(Context context,String areaId,boolean isShaowDialod){
		this.context = context;
		this.areaId = areaId;
		this.isShaowDialod = isShaowDialod;
	}

	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		try{
			LoginHandler.AAAStatus aaastatus = ASUSWebstorage.requestAreaToken(areaId);
			
			// The mapping is OK→0, NG→1, Err→2, FREEZE→3, SHOW_OTP→4, OTP_LOCK→5, and -1 for
			// anything else or for a thrown exception. onPostExecute depends on these exact
			// values.
			switch(aaastatus){
			case OK:
				status = 0;
				break;
			case NG:
				status = 1;
				break;
			case Err:
				status = 2;
				break;
			case FREEZE:
				status = 3;
				break;
			case SHOW_OTP:
				status = 4;
				break;
			case OTP_LOCK:
				status = 5;
				break;
			default:
				status = -1;
				break;
			}
		}catch(Exception e){
			if(ASUSWebstorage.DEBUG){
				Log.d(TAG, e.toString());
			}
			status = -1;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try{
			// Code 0 calls onSuccess. Codes 2 and -1 call onConnectionFail. Codes 1, 3, 4 and 5
			// call onFail. An exception thrown by a hook is printed and swallowed.
			switch(status){
			case 0:
				onSuccess();
				break;
			case 1:
				onFail();
				break;
			case 2:
				onConnectionFail();
				break;
			case -1:
				onConnectionFail();
				break;
			default:
				onFail();
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void onSuccess(){
		
	}
	
	protected void onFail(){
		
	}
	
	protected void onConnectionFail(){
		
	}
	
	
}
