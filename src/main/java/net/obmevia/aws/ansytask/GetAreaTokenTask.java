/*
 * Requests an area token in the background and turns the returned status into an integer code that
 * picks one of three hooks for subclasses to override. doInBackground publishes 0, so
 * onProgressUpdate opens a cancellable progress dialog when isShaowDialod is set. onPostExecute
 * dispatches on the code and then publishes 100, which takes the dismiss branch of
 * onProgressUpdate. onCancelled also dismisses the dialog if one was created.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.handler.LoginHandler;

public class GetAreaTokenTask extends AWSBaseBaseAsynTask{
    /**
     * Created only in onProgressUpdate on value 0, so it stays null when isShaowDialod is false.
     */
    ProgressDialog _mdialog;
    AsyncTask task = this;
    Context ctx;
    String TAG = "GetAreaTokenTask";
    boolean isShaowDialod = false;
    String areaId = null;
    
    /**
     * isShaowDialod decides whether progress updates create and dismiss a dialog at all.
     */
    public GetAreaTokenTask(Context ctx,String areaId,boolean isShaowDialod) {
        this.ctx = ctx;
        task = this;
        this.areaId = areaId;
        this.isShaowDialod=isShaowDialod;
    }
    
    // 背景跑的工作
    @Override
    protected Integer doInBackground(Void... arg0) {
        publishProgress(0);
        // Stays -1 when the request throws, and onPostExecute treats -1 as a connection failure.
        Integer rtn = -1;
        try {
            LoginHandler.AAAStatus status = ASUSWebstorage.requestAreaToken(areaId);
            switch (status) {
	            case OK:
	            	rtn = 0;
	                break;
	            case NG:
	            	rtn = 1;
	                break;
                case Err	:
                	rtn = 2;	
	            	break;
                case FREEZE:
                	rtn = 3;
                	break;
                // Codes 3, 4 and 5 have no branch of their own in onPostExecute and reach its
                // default, onFail.
                case SHOW_OTP:
                	rtn = 4;
                	break;
                case OTP_LOCK:
                	rtn = 5;
                	break;	
            }
        } catch (Exception e) {
            if( ASUSWebstorage.DEBUG ) Log.d(TAG, e.toString());
        }
        return rtn;
    }

    // 工作取消後
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (_mdialog != null) {
            if (_mdialog != null)
                try {
                    _mdialog.dismiss();
                } 
            catch (Exception ex) {}
        }
    }

    // 工作進度更新
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if( isShaowDialod  ){
        if (values[0] == 0) {
            try{
		    // The dialog can be cancelled, but its cancel listener is empty, so cancelling the
		    // dialog does not cancel the task.
		    _mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true,
		            new DialogInterface.OnCancelListener() {
		                public void onCancel(DialogInterface dialog) {
		                }
		            });
            }catch (Exception e) {
            } 
        }else{
            // Any value other than 0, such as the 100 published from onPostExecute, closes the
            // dialog.
            if (_mdialog != null)
                try {
                    _mdialog.dismiss();
                } catch (Exception e) { }
            }
        }
    }

    // 背景工作完成後
    @Override
    protected void onPostExecute(Integer result) {
        try {
            // Example: FREEZE gives 3, which falls to default and calls onFail; Err gives 2 and,
            // like -1, calls onConnectionFail.
            switch (result) {
                //連至server出問題
            case -1:
            	onConnectionFail();
                break;
            case 0:
               onSuccess();
                break;
            case 1:
            	onFail();
                break;
            case 2:
            	onConnectionFail();
                break;
            default:
            	onFail();
            break;
            }
            // Published after the hook runs; it reaches onProgressUpdate with 100 and dismisses
            // the dialog.
            publishProgress(100);

        } catch (Exception e) {
        }
    }
    protected void onConnectionFail(){}
    protected void onSuccess(){}
    protected void onFail(){}
}
