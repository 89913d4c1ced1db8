/*
 * Queries the server for the conversion progress of one file on a background thread, with a
 * cancelable "connecting" dialog shown while it runs. doInBackground publishes 0 to open the
 * dialog and 100 in its finally block, so the dialog is closed whether the request succeeds, fails
 * or throws. Result 1 comes only from a response with status 0, and onPostExecute then hands that
 * response to returnVideoStatus, an empty hook for subclasses to fill in.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetVideoConvertProgressHelper;

public class GetVideoConvertProgressTask extends AWSBaseBaseAsynTask {

	
	long fileId;
	VideoConvertProgressResponse response;
	
	/**
	 * Holds this task so the anonymous cancel listener in onProgressUpdate can cancel it.
	 */
	AsyncTask                           task            = this;
	ProgressDialog                      _mdialog;
	public ApiConfig 					apicfg;
	Context                             ctx;
	String 								error 			= null;
	
	public GetVideoConvertProgressTask(Context context, ApiConfig apicfg, long fileId){
		this.apicfg = apicfg;
		this.ctx = context;
		
		this.task = this;
		this.fileId = fileId;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		publishProgress(0);
		
		GetVideoConvertProgressHelper helper = new GetVideoConvertProgressHelper(
				fileId);
		// Throwables other than APIException are swallowed by the outer catch, which leaves rtn at
		// 0 so onPostExecute does nothing.
		try
		{
			try
			{
				// The configuration given to the constructor is replaced with the current one from
				// ASUSWebstorage before the request is sent.
				apicfg = ASUSWebstorage.getApiCfg("0");

				response = (VideoConvertProgressResponse) helper
						.process(apicfg);

				if (response == null)
				{
					error = ctx.getString(R.string.dialog_na_server)
							+ "\rresponse is null";
				}
				else if (response.getStatus() == 0)
				{
					rtn = 1;
				}
				else
				{
					error = ctx.getString(R.string.dialog_na_server)
							+ "\rstatus:" + response.getStatus();
				}
			}
			catch (APIException e)
			{
				error = ctx.getString(R.string.dialog_na_server)
						+ "\r" + e.getMessage();
			}

		}
		catch (Throwable t)
		{

		}
		finally
		{
			publishProgress(100);
		}
		
		return rtn;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null)
		{
			if(_mdialog!=null)
			{ 
				try { _mdialog.dismiss(); } catch(Exception e){} 
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values[0] == 0)
		{
			try 
			{
				_mdialog = ProgressDialog.show(ctx, 
												ctx.getString(R.string.app_name), 
												ctx.getString(R.string.dialog_conn_svr), 
												true, 
												true, new DialogInterface.OnCancelListener(){

														@Override
														public void onCancel(DialogInterface dialog) {
															// Cancelling the dialog cancels the task with
															// interruption, so onCancelled runs instead of
															// onPostExecute.
															task.cancel(true);
														}});
				 
			}catch(Exception e){}
		}
		else
		{
			if(_mdialog != null)
			{
				try { _mdialog.dismiss(); } catch(Exception e){} 
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(result == 1)
		{
			returnVideoStatus(response);
		} 
	}

	
	/**
	 * Runs on the UI thread only when the status was 0, so response is non-null here.
	 */
	protected void returnVideoStatus(VideoConvertProgressResponse response)
	{}
}
