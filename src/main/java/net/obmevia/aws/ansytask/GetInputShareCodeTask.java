/*
 * Converts a long share code into its compact form, then passes the result on or shows it to the
 * user. doInBackground calls ToCompactFormHelper with the config from getApiCfg("0"). It returns 1
 * only on status 0, storing the compact code; every other outcome returns 0. Publishing 0 opens a
 * progress dialog whose cancel also cancels the task, and 100 closes it. On success, a listener
 * gets the code; otherwise the code appears in a dialog with a copy button, or goes straight to
 * the clipboard when isResultDialog is false.
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.AWSToast;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ToCompactFormResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ToCompactFormHelper;
import net.obmevia.aws.view.navigate.BrowseAdapter;

public class GetInputShareCodeTask extends AWSBaseBaseAsynTask {
	public static final String TAG = "GetInputShareCodeTask";
	String entryid;
	String entrytype;
	/**
	 * longShareCode is what is sent to the server; shortShareCode holds the compact code returned
	 * on success.
	 */
	String longShareCode;
	String shortShareCode;
	/**
	 * Both constructors set this to true; calling setResultDialog(false) makes success copy the
	 * code without showing a dialog.
	 */
	boolean isResultDialog;
	
	/**
	 * Kept so that the progress dialog's cancel listener can cancel this task.
	 */
	AsyncTask task = this;
	Context ctx;
	ProgressDialog _mdialog;
	ApiConfig apicfg;	
	
	String error = null;
	
	/**
	 * With ba set and position at 0 or above, success marks that adapter item as public; the
	 * defaults (null, -1) mark nothing.
	 */
	BrowseAdapter ba = null;
	int position = -1;
	AsynTaskListener listener = null;
	
	public GetInputShareCodeTask(Context ctx, ApiConfig apicfg, String longShareCode) {
		this.ctx = ctx;
		this.apicfg = apicfg;
		task = this;
		this.longShareCode = longShareCode;
		this.isResultDialog = true;
	}
	
	public GetInputShareCodeTask(Context ctx, ApiConfig apicfg, String longShareCode, AsynTaskListener listener) {
		this.ctx = ctx;
		this.apicfg = apicfg;
		task = this;
		this.longShareCode = longShareCode;
		this.listener = listener;
		this.isResultDialog = true;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		Integer rtn = 0;
		publishProgress(0);
		ToCompactFormHelper helper = new ToCompactFormHelper(longShareCode);
        try {
        	// Replaces the constructor's config, so the request always goes out with the "0"
        	// config.
        	apicfg = ASUSWebstorage.getApiCfg("0");
			ToCompactFormResponse response = (ToCompactFormResponse) helper.process(apicfg);
			if( response == null ){
				// A null response returns 0, the same code as every other failure.
				error = ctx.getString(R.string.dialog_na_server) + "\r"  + "response is null";
				return rtn;
			}
			//status:0 代表成功
			if( response.getStatus() == 0 ){
				this.shortShareCode = response.getCompactShareCode();
				rtn = 1;
			}else{
				// rtn stays 0 here, and onPostExecute does not read error, so the user sees only
				// the generic failure toast.
				error = ctx.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
			}
		} catch (APIException e) {
			error = ctx.getString(R.string.dialog_na_server) + "\r" + e.getMessage();
		}finally{
			publishProgress(100);
			// returning here also swallows any other failure
			return rtn;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null) {
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception ex) {
				}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
    	if (values[0] == 0) {
    		try{
    		// Cancelling this dialog cancels the task, so AsyncTask calls onCancelled instead of
    		// onPostExecute.
    		_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true,
		        new DialogInterface.OnCancelListener() {
		            public void onCancel(DialogInterface dialog) {
		            	task.cancel(true);
		            }
		    });
    		}catch (Exception ex) {}
        }else{
            // Any non-zero value, here the 100 from doInBackground's finally block, closes the
            // dialog.
            if (_mdialog != null)
                try {
                    _mdialog.dismiss();
                } catch (Exception e) { }
        }
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			if (result == 1) {
				// A set listener takes precedence: it receives the compact code, and no dialog,
				// clipboard copy or isSharing call happens.
				if( listener == null ){
					if( isResultDialog ){
						// Marks the adapter item public before the result dialog is built.
						isSharing();
						
						AlertDialog.Builder builder;
					    // From Honeycomb on, the dialog uses the Holo light theme; older versions
					    // get the default builder, and their text is made white below.
					    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					    	builder = new AlertDialog.Builder(ctx,AlertDialog.THEME_HOLO_LIGHT); 
					    } else {
					        builder = new AlertDialog.Builder(ctx); 
					    }
					    builder.setTitle(ctx.getString(R.string.dialog_share_code));
					    LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    View contentView = inflater.inflate(Res.layout.m_ibon_dialog, null);
					    // Both branches show the compact code; only below Honeycomb are the code
					    // and message text views recoloured white.
					    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					    	 TextView ibonTxt = (TextView)contentView.findViewById(Res.id.ibon_dialog_ibon_sharecode_txt);
					    	 ibonTxt.setText(shortShareCode);
					    }else{
					    	 TextView ibonTxt = (TextView)contentView.findViewById(Res.id.ibon_dialog_ibon_sharecode_txt);
					    	 ibonTxt.setText(shortShareCode);
					    	 ibonTxt.setTextColor(Color.WHITE);
					    	 TextView msgtxt = (TextView)contentView.findViewById(Res.id.ibon_dialog_msg_txt);
					    	 msgtxt.setTextColor(Color.WHITE);
					    }
					    
					    builder.setView(contentView);
					    builder.setPositiveButton(ctx.getResources().getText(R.string.menu_copy_to_clipboard), new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
								    // Uses the older android.text.ClipboardManager, whose setText
								    // takes plain text; the toast then confirms the copy.
								    android.text.ClipboardManager ClipMan = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
								    ClipMan.setText(shortShareCode);
								    AWSToast.makeText(ctx.getApplicationContext(), Res.string.msg_selected_content, Toast.LENGTH_LONG).show();
							    }
					    });
					    // The close button's handler is empty; pressing an AlertDialog button
					    // dismisses the dialog on its own.
					    builder.setNegativeButton(ctx.getResources().getText(Res.string.app_close), new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						    }
					    });
					    builder.create().show();
					}else{
						// Without the dialog, the code goes straight to the clipboard with the
						// same confirming toast.
						android.text.ClipboardManager ClipMan = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
					    ClipMan.setText(shortShareCode);
					    AWSToast.makeText(ctx.getApplicationContext(), Res.string.msg_selected_content, Toast.LENGTH_LONG).show();
					}
				}else
					listener.taskSuccess(TAG, shortShareCode);
			} else {
				// Every result other than 1 (a null response, a bad status or a thrown call) shows
				// this same toast, even when a listener is set.
				AWSToast.makeText(ctx.getApplicationContext(), Res.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {}
	}

	protected void isSharing(){
		// position must be a valid index into ba.list; a null adapter or a negative position skips
		// the update.
		if( ba != null && position >= 0 ){
			ba.list.get(position).ispublic = "1";
		}
	}
	public boolean isResultDialog() {
		return isResultDialog;
	}

	/**
	 * onPostExecute reads this flag once, so it must be set before the task finishes.
	 */
	public void setResultDialog(boolean isResultDialog) {
		this.isResultDialog = isResultDialog;
	}
}
