/*
 * Requests a share link for one file or folder. Without a listener it builds and launches a
 * plain-text share intent; with a listener it hands only the trailing share code to that listener.
 * The entry comes either from a BrowseAdapter row, which is marked public on success, or from an
 * id and type given directly. The link host is chosen in this order: the configured navigate host,
 * then the sharelink string resource, then the URI returned by the server.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;

import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetShareCodeHelper;

public class GetShareCodeTask extends BaseAsyncTask {
	public static final String TAG = GetShareCodeTask.class.getSimpleName();
	
	private String entryid = null;
	private String entrytype = null;
	private String shareUri;
	
	/**
	 * Set only by the adapter constructor. With the other constructors, ba stays null and position
	 * stays -1, so isSharing does nothing.
	 */
	private BrowseAdapter ba = null;
	private int position = -1;
	
	public GetShareCodeTask(Context context,ApiConfig apiConfig,BrowseAdapter ba,int position){
		this.context = context;
	    this.apiConfig = apiConfig;
		this.status = -9999;
		this.usedDialog = true;
		
		this.ba = ba;
		
		// The entry is read when the task is built, so position must already be a valid index into
		// ba.list.
		FsInfo fi = ba.list.get(position);
		
		this.position = position;
		this.entryid = fi.id;
		this.entrytype = fi.entryType.getString();
	}
	
	public GetShareCodeTask(Context context,ApiConfig apiConfig,String entrytype,String entryid){
		this.context = context;
		this.apiConfig = apiConfig;
		this.status = -9999;
		this.usedDialog = true;
		
		this.entryid = entryid;
		this.entrytype = entrytype;
	}
	
	public GetShareCodeTask(Context context,ApiConfig apiConfig,String entrytype,String entryid,AsyncTaskListener listener){
		this.context = context;
		this.apiConfig = apiConfig;
		this.status = -9999;
		this.usedDialog = true;
		
		this.entryid = entryid;
		this.entrytype = entrytype;
		this.listener = listener;
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
		// Starts at 0 and only a successful response sets 1. Every failure path leaves 0 and only
		// fills errorMessage.
		status = 0;
		
		// The entry type is inverted for the helper: "1" becomes "0", and any other value, null
		// included, becomes "1".
		String type = "1".equals(entrytype)?"0":"1";  //0: folder;1:file
		GetShareCodeHelper helper = new GetShareCodeHelper(type,entryid,true);
		
		try {
			apiConfig = ASUSWebstorage.getApiCfg("0");
			GetShareCodeResponse response = (GetShareCodeResponse)helper.process(apiConfig);
			if(response ==  null){
				errorMessage = context.getString(R.string.dialog_na_server)  +"\r" + "response is null";
			}else{
				if(response.getStatus() == 0){
					shareUri = response.getUri();
					status = 1;
				}else{
					errorMessage = context.getString(R.string.dialog_na_server)  + "\r" +"status:" + response.getStatus();
				}
			}
		} catch (APIException e) {
			errorMessage = context.getString(R.string.dialog_na_server)  + "\r" + e.getMessage();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try{
			if (status == 1) {
				if (listener == null) {
			        isSharing();
					
					// The share code is the text after the last slash, so a URI ending in
					// "/share/AbC12" gives "AbC12". With no slash, lastIndexOf returns -1 and the
					// whole URI is used.
					int index = shareUri.lastIndexOf("/");
					String share_code = shareUri.substring(index + 1).trim();
		
					// 有指定navigate主機時用該主機組成分享網址
					if ((ASUSWebstorage.getApiCfg("0").navigat != null)
							&& (ASUSWebstorage.getApiCfg("0").navigat.trim().length() > 0)) {
						shareUri = "http://" + ASUSWebstorage.getApiCfg("0").navigat
								+ "/navigate/share/" + share_code;
					} else if (context.getString(R.string.sharelink).trim()
							.length() > 0) {
						// 直接用string.xml設定分享網址
						shareUri = context.getString(R.string.sharelink) + share_code;
					} else {
						// 使用API回傳網址
					}
		
					Intent share = new Intent(Intent.ACTION_SEND, Uri.parse(shareUri));
					share.putExtra(Intent.EXTRA_SUBJECT,
							context.getString(R.string.navigate_share_mailtitle));
					//繁體中文時會產生i-BON 分享序號的訊息
					String ibonMessage = "";
					Locale locale=Locale.getDefault();
					boolean isIbonMsg = false;
					isIbonMsg = context.getResources().getBoolean(R.bool.ibonmsg);
					// The extra share-code line is added only when the R.bool.ibonmsg flag is true
					// and the default locale equals zh_TW, which both constants stand for. A
					// format failure leaves the line empty.
					if(isIbonMsg){//是否有設定ibon分享訊息														
						if(locale.equals(Locale.TRADITIONAL_CHINESE) || locale.equals(Locale.TAIWAN)){
							try{
								String ibon_str = String.format(context.getString(R.string.file_share_seven_eleven_share_code), share_code);
								ibonMessage = "\n" + ibon_str;
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}									
					share.putExtra(
							Intent.EXTRA_TEXT,
							context.getString(R.string.share_mailbody) + " \n"
									+ String.format(context.getString(
											R.string.share_mailbody_link),
											shareUri) + "\n" + ibonMessage
									);
					share.setType("text/plain");
		
					// 不用選單，直接叫出所有可以做分享的APP
					context.startActivity(share);
				} else {
					int index = shareUri.lastIndexOf("/");
					String share_code = shareUri.substring(index + 1).trim();
					
					listener.taskSuccess(TAG, share_code);
				}
			}else{
				// Every status other than 1 shows the same generic long toast.
				Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the adapter's row as public by setting its ispublic field to "1".
	 */
	protected void isSharing(){
		if(ba!=null && position >=0){
			ba.list.get(position).ispublic = "1";
		}
	}

}
