/*
 * Asks the server for a share link to a file or folder, then either offers it through the system
 * share sheet or passes the share code to a listener. The constructors differ in where the entry
 * id and type come from: they are passed in directly or read from a BrowseAdapter row. Only the
 * adapter form lets a successful share mark that row public. doInBackground stores the returned
 * URI and yields 1 on status 0; other outcomes leave rtn at 0 and may set error. onPostExecute
 * builds the share text from that URI, or shows a failure toast for any other result.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import java.util.Locale;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetShareCodeHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.utility.ShareCodeTransfer;

public class GetShareCodeTask extends AWSBaseAsynTask {
	String entryid;
	String entrytype;
	String shareUri;
	String error = null;

	public static final String TAG = "GetShareCodeTask";
	/**
	 * Set only by the adapter constructor; position otherwise stays -1, which keeps isSharing from
	 * touching any row.
	 */
	BrowseAdapter ba = null;
	int position = -1;

	public GetShareCodeTask(Context ctx, ApiConfig apicfg, String entrytype,
			String entryid) {
		super(ctx, apicfg);
		this.apicfg = apicfg;
		this.entryid = entryid;
		this.entrytype = entrytype;
	}

	public GetShareCodeTask(Context ctx, ApiConfig apicfg, String entrytype, String entryid, AsynTaskListener listener) {
	    super(ctx, apicfg);
	    this.apicfg = apicfg;
        this.entryid = entryid;
        this.entrytype = entrytype;
        this.listener = listener;
	}
	
	public GetShareCodeTask(Context ctx, ApiConfig apicfg, BrowseAdapter ba,
			int position) {
		super(ctx, apicfg);
		this.apicfg = apicfg;
		this.ba = ba;
		this.position = position;
		// The row must exist when the task is built, since the entry id and type are read here
		// once and not again.
		FsInfo fi = ba.list.get(position);
		entryid = fi.id;
		entrytype = fi.entryType.getString();
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		publishProgress(0);
		// Entry type "1" is sent as "0" and every other type as "1", so for example "2" becomes
		// "1".
		GetShareCodeHelper helper = new GetShareCodeHelper(("1"
				.equals(entrytype)) ? "0" : "1", entryid, true);
		try {
		    // The configuration passed to the constructor is replaced by the one stored under key
		    // "0" before the call.
		    apicfg = ASUSWebstorage.getApiCfg("0");
			GetShareCodeResponse response = (GetShareCodeResponse)helper
					.process(apicfg);
			if (response == null) {
				this.error = context.getString(R.string.dialog_na_server)
						+ "\r" + "response is null";
			} else {
				if (response.getStatus() == 0) {
					this.shareUri = response.getUri();
					rtn = 1;
				} else {
					this.error = context.getString(R.string.dialog_na_server)
							+ "\r" + "status:" + response.getStatus();
				}
			}
		}
		catch (APIException e) {
			this.error = context.getString(R.string.dialog_na_server)
					+ "\r" + e.getMessage();

		} catch (Throwable e) {
		} finally {
			publishProgress(100);
		}
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try
		{
			if (result==1) {
				if(listener == null){
					isSharing();
					//從share code 取得 ，然後與 ShareLinkAddress　結合後，當作分享的url!
					int shareCodeIdx =  shareUri.lastIndexOf("/");
					String shareCode = shareUri.substring(shareCodeIdx + 1).trim();
					// A configured navigate host takes precedence; otherwise the sharelink
					// resource prefix is used, and if both are blank the server URI is shared
					// unchanged.
					if (ASUSWebstorage.getApiCfg("0").navigat != null && ASUSWebstorage.getApiCfg("0").navigat.trim().length() > 0) {
					    shareUri = "http://" + ASUSWebstorage.getApiCfg("0").navigat + "/navigate/share/" + shareCode;
					}
					else if (context.getString(R.string.sharelink).trim().length() > 0) {
					    shareUri = context.getString(R.string.sharelink) + shareCode;
					}
					
					Uri screenshotUri = Uri.parse(shareUri);
	
					Intent sendIntent = new Intent(Intent.ACTION_SEND, screenshotUri);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.navigate_share_mailtitle));
	
					// seven-eleven support
					String ibonShare = "";
					new ShareCodeTransfer();
					Locale lo = Locale.getDefault();
					// The store code line is added only when the ibonmsg flag is on and the
					// default locale is zh_TW, which both Locale constants denote.
					if (context.getResources().getBoolean(R.bool.ibonmsg) &&
						(lo.equals(Locale.TRADITIONAL_CHINESE) || lo.equals(Locale.TAIWAN))) {
						if (shareCode != null) {
							try {
								ibonShare = "\n" + String.format(context.getString(R.string.file_share_seven_eleven_share_code), shareCode);
							} catch (Exception ex) {
							}
						}
					}
	
					String mailBody = context.getString(R.string.share_mailbody);
					String pureTextContent = mailBody + " \n" +	String.format(context.getString(R.string.share_mailbody_link), shareUri) + "\n" + ibonShare;
	
					sendIntent.putExtra(Intent.EXTRA_TEXT, pureTextContent);
					sendIntent.setType("text/plain");
	
					PackageManager pm = this.context.getPackageManager();
					pm.queryIntentActivities(sendIntent, 0);
					this.context.startActivity(sendIntent);
				} else {
					// Listener callers get only the trailing code, not a full URL, and no share
					// sheet opens.
					int shareCodeIdx =  shareUri.lastIndexOf("/");
					String shareCode = shareUri.substring(shareCodeIdx + 1).trim();
					listener.taskSuccess(TAG, shareCode);
				}
			} else {
				AWSToast.makeText(context.getApplicationContext(),
						R.string.dialog_na_server_fail,
						Toast.LENGTH_LONG).show();
			}
		}catch (Exception e) {
		}
	}


	/**
	 * Sets ispublic to "1" on the adapter row this task was built from; it does nothing for the
	 * id-based constructors.
	 */
	protected void isSharing() {
		if (ba != null) {
			if (position >= 0) {
				FsInfo fi = ba.list.get(position);
				fi.ispublic = "1";
			}
		}
	}
}
