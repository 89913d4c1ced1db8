/*
 * Prepares an in-app preview for an image or video entry, and hands every other file type to a
 * download-and-open task. doInBackground builds the preview intent and returns a status code.
 * onPostExecute acts on that code on the UI thread and launches the intent stored in the shared
 * intent field. A progress dialog opens through publishProgress(0) and closes through
 * publishProgress(100) or cancellation, and cancelling the dialog cancels the task. Before
 * launching, the online or offline playlist (chosen by setOffline, which must be called before
 * execute) is cut down to files of the same type, and the chosen file's position becomes the play
 * index.
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.brireria.webstorage.util.AWSFileType;
import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.FileUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.present.FilePreviewActivity;
import net.obmevia.aws.view.search.ResultStarTagActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

public class GoFilePreviewTask extends AWSBaseBaseAsynTask {
	ApiConfig apicfg;
	/**
	 * Set by the caller before execute; it is passed to the preview only when it is non-blank.
	 */
	public String parentFolder = null;
	Context ctx;
	ProgressDialog _mdialog;

	/**
	 * Lets the anonymous cancel listener in onProgressUpdate cancel this task.
	 */
	AsyncTask task = this;
	Intent intent;
	FsInfo fi;
	Bundle bundle;
	private String errMsg;

	public GoFilePreviewTask(Context ctx, ApiConfig apicfg,FsInfo fi,Bundle bundle) {
		this.apicfg = apicfg;
		this.ctx = ctx;
		this.task = this;
		this.fi= fi;
		// A null bundle is replaced so putIntoBundle always has a target to fill.
		if(bundle!=null){
			this.bundle = bundle;
		}else{
			this.bundle = new Bundle();
		}
		this.isOffline = false;
	}

	/**
	 * Result codes are -20000 for a type other than image or video, -1 for no network, 1 when the
	 * intent is ready, and 0 for any other failure.
	 */
	protected Integer doInBackground(Void... para) {
		Integer ret = 0;
		try {
			AWSFileType t = FileUtil.getOfflineFileType(fi.display);
			// For example, a document file returns -20000 before any dialog appears, so
			// onPostExecute starts a DownloadAndOpenTask instead.
			if(t!=AWSFileType.IMAGE && t!=AWSFileType.VIDEO){
				return -20000;
			}
			publishProgress(0);
			// Only image or video reach this point, so the last test means video: images open
			// offline, as does anything launched from the starred-results screen.
			if(!ASUSWebstorage.haveInternet() && !(this.ctx instanceof ResultStarTagActivity) && FileUtil.getOfflineFileType(fi.display) != AWSFileType.IMAGE){
				ret = -1;
			}else{
				intent = new Intent().setClass(ctx, FilePreviewActivity.class);
				if(ctx instanceof ResultStarTagActivity  ){
					intent.putExtra("is_offline", true);
				}
				if(ctx instanceof CollaborationEditBrowseActivity || ctx instanceof CollaborationEditByOthersBrowseActivity){
					intent.putExtra("shareBtnGone", true);
				}
				// When this config's token equals the area "0" config's token, the sync folder id
				// is refreshed and area "0" is sent; otherwise the config's own area id is sent,
				// if it has one.
				if (apicfg != null && apicfg.getToken() != null
						&& apicfg.getToken().equals(ASUSWebstorage.getApiCfg("0").getToken())) {//center only
					apicfg.MySyncFolderId = AWSUtil.getmysyncfolder(this.ctx);
					intent.putExtra("area", "0");
				} else if (apicfg != null && apicfg.areaid != null) {
					intent.putExtra("area", apicfg.areaid);		
				}
				if (parentFolder != null && parentFolder.trim().length() > 0) {
					intent.putExtra("parentFolder", parentFolder);
				}

				// Taken together, the two branches hide the share button whenever
				// enableCreatePublicShare is 0.
				if (AWSFunction.isUnLimiteUser(ctx, apicfg) && apicfg.enableCreatePublicShare == 0) {
					intent.putExtra("shareBtnGone", true);
				} else if (apicfg.enableCreatePublicShare == 0){
					intent.putExtra("shareBtnGone", true);
				}

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// ret becomes 1 only once the entry's fields are copied onto the intent; a failure
				// in putIntoBundle leaves ret at 0.
				if(this.fi!=null){
					try{
						intent.putExtras(this.fi.putIntoBundle(bundle));
						ret = 1;
					}catch(Exception e){

					}
				}
			}
		} catch (Exception e) {
			ret = 0;
		}
		return ret;
	}




	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Dismisses the dialog so it does not stay on screen after the task is cancelled.
		if (_mdialog != null && _mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// 0 opens an indeterminate, cancelable dialog; any other value dismisses the current one.
		if (values[0] == 0) {
			try {
				_mdialog = ProgressDialog.show(ctx,
						ctx.getString(Res.string.app_name),
						ctx.getString(Res.string.dialog_conn_svr), true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								task.cancel(true);
							}

						});
			} catch (Exception e) {
			}
		} else {
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}

			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			// -1 shows a no-network notice whose button does nothing.
			if (result == -1) {
				new AlertDialog.Builder(ctx)
				.setMessage(Res.string.dialog_na_server)
				.setPositiveButton(Res.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			} else if(result == 1) {
				ASUSWebstorage _appContext = ((ASUSWebstorage) this.ctx.getApplicationContext());
				AWSFileType pType = FileUtil.getOfflineFileType(fi.display);
				if(pType == AWSFileType.OTHER){
					if(isOffline){
						_appContext.offlinePlayList.clear();
						_appContext.offlinePlayList.add(fi);
					}else{
						_appContext.playList.clear();
						_appContext.playList.add(fi);
					}

					_appContext.playIdx = 0;
				}else{
					// The list is filtered to the previewed file's type, and the last entry with
					// the same display name sets playIdx. For example, [a.jpg, b.mp4, c.jpg] with
					// c.jpg previewed gives [a.jpg, c.jpg] and playIdx 1. If no name matches,
					// playIdx keeps its old value.
					List<FsInfo> fileList;
					if(isOffline){
						fileList = _appContext.offlinePlayList;
					}else{
						fileList = _appContext.playList;
					}
					ArrayList<FsInfo> tmpList = new ArrayList<>();
					for(int i = 0; i < fileList.size(); i++){
						FsInfo fs = fileList.get(i);
						AWSFileType t = FileUtil.getOfflineFileType(fs.display);
						if(pType == t){
							tmpList.add(fs);
						}
					}
					for(int i = 0; i< tmpList.size(); i++){
						FsInfo fs = tmpList.get(i);
						if(fs.display.equals(fi.display)){
							_appContext.playIdx = i;
							Log.e("GoFilePreviewTask", "index: " + i);
						}
					}
    				// The filtered list replaces the stored playlist, so the preview screen steps
    				// only through files of one type.
    				if(isOffline){
    					_appContext.offlinePlayList = tmpList;
					}else{
						_appContext.playList = tmpList;
					}
				}
				// Launches the intent built in doInBackground.
				ctx.startActivity(intent);
			} else if(result == -20000){
				// The last-write time is multiplied by 1000, so "1500" becomes 1500000; an
				// unparseable value leaves it at 0.
				long _s = 0;
				try{
					_s = Long.valueOf(fi.attribute.getLastwritetime());
					_s *= 1000;
				}catch (Exception e) {
				}
				// An authentication failure in the download task is forwarded to onFailAuthToken.
				DownloadAndOpenTask t = new DownloadAndOpenTask(ctx, 0, apicfg, Long.valueOf(fi.id), fi.display,fi.fsize, _s) {
					@Override
					protected void onFailAuth() {
						GoFilePreviewTask.this.onFailAuthToken();
					}
				};
				t.setOffline(isOffline);
				t.execute(null, null);
			}else if (errMsg.equals("err.login.freeze")) {
				new AlertDialog.Builder(ctx)
				.setTitle(Res.string.dialog_warning)
				.setMessage(Res.string.dialog_acc_freeze)
				.setPositiveButton(Res.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ASUSWebstorage.logoutAndThenLogin(ctx);
							}
						}).show();
			} else if (errMsg.equals("err.login.fail")) {
				new AlertDialog.Builder(ctx)
				.setMessage(Res.string.dialog_login_fail_authen)
				.setPositiveButton(Res.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 跳去ASUS登入畫面
								if (ASUSWebstorage.isAsusServiceExist(ctx)) {
									Intent it = new Intent(ctx,
											ASUSExtLoginActivity.class);
									ctx.startActivity(it);
								} else {
									ASUSWebstorage.goLogin(ctx);
								}
							}
						}).show();
			} else if (errMsg.equals("err.connect")) {
				// A connection error shows the same notice as the no-network case.
				new AlertDialog.Builder(ctx)
				.setMessage(Res.string.dialog_na_server)
				.setPositiveButton(Res.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			}
			// Asks onProgressUpdate to dismiss the dialog after whichever branch ran, unless an
			// exception skipped it.
			publishProgress(100);
		} catch (Exception e) {
		}

	}

	/**
	 * Empty hook that subclasses override to react to a failed token.
	 */
	protected void onFailAuthToken() {
	}

	private boolean isOffline;

	/**
	 * Selects the offline playlist and offline download mode, so it must be called before execute.
	 */
	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}
}
