/*
 * Lets the user browse the device's local folders and pick one as the destination for downloading
 * one or more remote entries, then starts that download. onCreate reads the entries from intent
 * extras, either as a single entry in fi or as parallel arrays in fInfos and folderInfos. Each
 * browseTask sets currentPath, refills the parallel items and paths lists off the main thread, and
 * then rebuilds the list adapter. Back, root and item taps start new browseTasks. okClick later
 * reads currentPath and chooses between a multi-entry download, a rename dialog for one file, a
 * folder download task or a named-subfolder share download.
 */
package net.obmevia.aws.view.capture;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.AddDownloadTask;
import net.obmevia.aws.ansytask.FolderDownloadProcessTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.ShareDownloadProcessTask;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.view.capture.action.MultiDWModel;
import net.obmevia.aws.view.capture.action.MultiDownloadAction;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class FolderActivity extends AWSBaseSherlockActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "FolderActivity"; 
	/**
	 * Field initializers run in declaration order, so this is set before currentPath copies it
	 * below. goSDRootFunction and the "<b1>" list item both browse back to this directory.
	 */
	private String SDROOT = ExternalStorageHandler.getSdRoot();
	/**
	 * This is the top of back navigation: backFunction closes the activity once currentPath
	 * reaches it, and onPostExecute shows it as the title there. On API 19 and above onCreate
	 * replaces "/" with the external storage directory.
	 */
	public String ROOT = "/";
	private Context ctx = null;
	/**
	 * Area id handed to every download task; it is read from "fi.area" only in single-entry mode,
	 * so it stays 0 when all_download is set.
	 */
	private int area = 0 ;
	/**
	 * Path of a local copy of the file; when it names an existing file the rename dialog copies it
	 * instead of queuing a download.
	 */
	private String offlineFile;
	private ListView listView;
	/**
	 * items and paths are parallel lists with one slot per list row: the display name here and the
	 * absolute path in paths, both looked up by the same position in onItemClick.
	 */
	private List<String> items = null;
	private List<String> paths = null;
	private String currentPath = SDROOT;
	/**
	 * When non-blank, okClick saves into a subfolder of this name under currentPath through
	 * ShareDownloadProcessTask.
	 */
	private String savedisplay = null; 
	/**
	 * Single entry used when all_download is false; fInfos and folderInfos hold the entries in
	 * all_download mode instead.
	 */
	private FsInfo fi ;
	private FsInfo fInfos[];
	private FsInfo folderInfos[];
	private boolean isAllDownload ;
	/**
	 * Rebuilt by every successful browseTask and handed to the create-folder dialog.
	 */
	private FolderAdapter ba = null;
	/** permission request code for WRITE_EXTERNAL_STORAGE */
    public static final int PERMISSIONS_WRITE = 0;
    
   	/**
   	 * Reads the entries to download, hides the share button when the config disallows it, starts
   	 * listing at the last used download folder and, on API 23 and above, asks for write
   	 * permission. The first listing starts before the permission answer arrives.
   	 */
   	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		this.ctx = this;
		setContentView(Res.layout.s_sd);
		super.setHomeIsBack(true);
		// From API 19 back navigation stops at the external storage directory rather than the
		// filesystem root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	        ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	    }
		Intent fromItent = getIntent(); 
		offlineFile = fromItent.getStringExtra("offlineFile");
		// The config fetched with key "0" supplies the public-share flag used below and the user
		// and device ids copied into download items.
		apicfg = ASUSWebstorage.getApiCfg("0");
		savedisplay = fromItent.getStringExtra("savedisplay");
		this.isAllDownload = fromItent.getBooleanExtra("all_download", false);
		// Files arrive as parallel "fi.*" arrays and folders as parallel "folder.*" arrays, index
		// i of each array describing the same entry. For example, fi.id {12, 34} with fi.display
		// {"a", "b"} becomes two File entries with ids "12" and "34".
		if (fromItent.getBooleanExtra("all_download", false )){
			if (fromItent.getLongArrayExtra("fi.id") != null && fromItent.getLongArrayExtra("fi.id") != null
					){
				long[] ids = fromItent.getLongArrayExtra("fi.id");
				// An empty id array or any id of zero or below calls finish(), which only asks the
				// activity to close, so the rest of onCreate still runs.
				if (ids.length > 0 ){
					for (int i = 0 ; i < ids.length ; i++){
						if (ids[i] <= 0){
							finish();
							break;
						}
					}
				}else{
					finish();
				}
				String[] names       = fromItent.getStringArrayExtra("fi.display");
				long[] ids2          = fromItent.getLongArrayExtra("fi.id");
				long[] sizes         = fromItent.getLongArrayExtra("fi.si");
				long[] fileuploads   = fromItent.getLongArrayExtra("fi.fileUploadTime");
				boolean[] privacys   = fromItent.getBooleanArrayExtra("fi.privacyrisk");
				// The array size comes from the names array, and the id, size, time and privacy
				// arrays are read at the same index, so each must be at least as long.
				fInfos = new FsInfo[names.length];
				for (int i = 0 ; i < fInfos.length ; i++){
					fInfos[i] 				  = new FsInfo();
					fInfos[i].display = names[i];
					// Ids are kept as decimal strings; okClick turns them back into longs with
					// Long.valueOf.
					fInfos[i].id = Long.toString(ids2[i]);
					fInfos[i].fsize = sizes[i];
					fInfos[i].fileUploadTime = fileuploads[i];
					fInfos[i].entryType = FsInfo.EntryType.File;
					fInfos[i].isprivacyrisk = privacys[i];
				}
			}
			//folder
			if (fromItent.getLongArrayExtra("folder.id") != null && fromItent.getLongArrayExtra("folder.id").length > 0){
				long ids[] = fromItent.getLongArrayExtra("folder.id");
				String display[] = fromItent.getStringArrayExtra("folder.display");
				boolean[] privacys = fromItent.getBooleanArrayExtra("folder.privacyrisk");
				folderInfos = new FsInfo[ids.length];
				for (int i = 0 ; i < folderInfos.length ; i ++){
					folderInfos[i] = new FsInfo();
					folderInfos[i].id = Long.toString(ids[i]);
					folderInfos[i].display = display[i];
					folderInfos[i].isprivacyrisk = privacys[i];
					folderInfos[i].entryType = FsInfo.EntryType.Folder;	
				}
			}
		}else {
			fi          		= new FsInfo();
			// The -999 default sends a missing id into the finish() branch, as does any id of zero
			// or below.
			long entireId       = fromItent.getLongExtra("fi.id",-999 );
			if(entireId <= 0){
				finish();
			}else {

				fi.id               = String.valueOf(entireId);

				fi.display          = fromItent.getStringExtra("fi.display");
				// The entry type is decoded from an int extra defaulting to 0. Size and upload
				// time are read only for files, and a missing size becomes -1.
				fi.entryType        = FsInfo.EntryType.getType(fromItent.getIntExtra("fi.entryType", 0));
				area                = fromItent.getIntExtra("fi.area", 0);
				if (fi.entryType           == FsInfo.EntryType.File){
					fi.fsize = fromItent.getLongExtra("fi.size",-1);
					fi.fileUploadTime = fromItent.getLongExtra("fi.fileUploadTime", 0);
				}
				fi.isprivacyrisk = fromItent.getBooleanExtra("fi.privacyrisk", false);
			}
		}
		if(apicfg.enableCreatePublicShare == 0) {
			// findViewById returns null when the inflated layout has no view with that id, so the
			// button is hidden only when it exists.
			if(findViewById(Res.id.allSharesBt) != null) {
				findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
			}
		}
		
		listView = (ListView)findViewById(Res.id.s_sd_list);
		listView.setOnItemClickListener(this);
		// The first listing opens the shared lastDownloadPath, which okClick updates each time a
		// download is confirmed.
		new browseTask(getSupportActionBar(), ASUSWebstorage.lastDownloadPath).execute((Void)null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			 // On API 23 and above storage permission is granted at runtime; the answer arrives in
			 // onRequestPermissionsResult with PERMISSIONS_WRITE.
			 if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				 ActivityCompat.requestPermissions(this,
							new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
							PERMISSIONS_WRITE);
			 }
		 }
	}
   	
   	/**
   	 * For PERMISSIONS_WRITE, a grant does nothing, while a denial or an empty result array shows a
   	 * dialog whose button calls IntentUtil.getDetail and closes this activity. That case returns
   	 * early, so only other request codes reach the superclass.
   	 */
   	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {  
        switch (requestCode) {  
	        case PERMISSIONS_WRITE: {  
	            if ((grantResults.length > 0)&&(grantResults[0] == PackageManager.PERMISSION_GRANTED)) { } else { 
	            	ADialog.showMessage(this, getString(Res.string.app_permissions_title), 
	            			getString(Res.string.app_permissions_message),
	            			getString(Res.string.app_permissions_go), new DialogInterface.OnClickListener() {
	            				@Override
	            				public void onClick(DialogInterface arg0, int arg1) {
	            					arg0.dismiss();
	            					IntentUtil.getDetail(FolderActivity.this);
	            					finish();
	            				}
	            			});
	            }  
	            return;  
	        }
        }  
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } 
    	
	@Override
	protected void onResume() {
		super.onResume();
		super.switchMenuSpaceDisplay();
	}

	/**
	 * Shows the create-folder and save buttons only when currentPath exists, is a directory and is
	 * both readable and writable, and hides both otherwise; it runs after each successful listing.
	 * If the create-folder button is absent, neither button is touched.
	 */
	private void initCreateFolderBt(){
	    ImageButton createfolder = (ImageButton)findViewById(Res.id.CreateFolderBt);
	    Button rulesave = (Button)findViewById(Res.id.rulesave);
	    if (createfolder != null && this.currentPath != null){
	    	File currentPathFile = new File(this.currentPath);
	    	if (currentPathFile.exists() && currentPathFile.isDirectory() && currentPathFile.canWrite() && currentPathFile.canRead()){
	    		createfolder.setVisibility(View.VISIBLE);
	    		rulesave.setVisibility(View.VISIBLE);
	    	}else{
	    		createfolder.setVisibility(View.GONE);
	    		rulesave.setVisibility(View.GONE);
	    	}
	    }
	}
	
	public void createFolderFunction(final View view){
		createNewFolderFunction(view);
	}
	
	/**
	 * Back moves up one folder through backFunction instead of closing the activity; backFunction
	 * closes it only at ROOT.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				backFunction(null);
				return false;
			default:
				return super.onKeyDown(keyCode, msg);
		}
	}
	
	/**
	 * A long press on back closes the activity at once from any depth.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			((Activity)ctx).finish();
			return false;
		default:
			return super.onKeyLongPress(keyCode, event);
		}
	}
	
	/**
	 * Click handler named in the layout; it forwards to okClick.
	 */
	public void okFunction(final View view ){
		okClick(view);
	}
	
	public void cancelFunction(final View view ){
		((Activity)ctx).finish();
	}
	
	/**
	 * Compares absolute File objects, so a trailing slash makes no difference. For example, with
	 * ROOT "/storage/emulated/0", the path "/storage/emulated/0/Download" browses to its parent,
	 * while ROOT itself closes the activity, as does a null currentPath.
	 */
	public void backFunction(final View view){
        if (this.currentPath != null){
            File path = new File(currentPath);
            File root = new File(ROOT);
            if (path.getAbsoluteFile().equals(root.getAbsoluteFile())){
                ((Activity)ctx).finish();
            }else{
            	// getParent returns null for a path with no parent; browseTask then sets
            	// currentPath to null and shows the no-storage toast, and the next back closes the
            	// activity.
            	new browseTask(getSupportActionBar(), path.getParent()).execute((Void) null);
            }
        }else {
            ((Activity)ctx).finish();
        } 
	}
	
	public void goSDRootFunction(final View view){
		new browseTask(getSupportActionBar(), this.SDROOT).execute((Void) null);
	}
	
	/**
	 * Checks the directory again because its permissions may have changed since the buttons were
	 * last shown.
	 */
	public void createNewFolderFunction(final View view){
        if (this.currentPath != null){
        	File path = new File(currentPath);
        	if (path.exists() && path.isDirectory() && path.canWrite() && path.canRead() ){
        		showCreateFolderDialog(this.ctx ,this.ba);
        	}
        }
	}
	/**
	 * createdName is an optional name to prefill and select, passed only when the dialog reopens
	 * after a rejected name so the user's text is kept.
	 */
	private void showCreateFolderDialog(final Context ctx , final FolderAdapter ba , final String... createdName){
		final EditText et = new EditText(ctx);
		
		et.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		et.setHint(Res.string.hint_msg);
		if (createdName != null && createdName.length > 0 ){
			et.setText(createdName[0]);
			et.setSelectAllOnFocus(true);
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(Res.string.dialog_create_new_title);
        builder.setNegativeButton(ctx.getResources().getText(Res.string.dialog_create_new_retake_butt), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        builder.setPositiveButton(ctx.getResources().getText(Res.string.dialog_create_new_create_butt), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
				String newName = et.getEditableText().toString().trim();
				// chkName returns 0 for an acceptable name; 1 shows the keyword message and any
				// other nonzero value shows the generic invalid-name message, each followed by
				// reopening this dialog.
				int chkNameRtn = ASUSWebstorage.chkName(newName);
				if(chkNameRtn != 0) {//invalid name: show error, then reopen the dialog with the typed name
					final String reWriteName = newName;
					AlertDialog.Builder errChkNameBuilder = new AlertDialog.Builder(ctx);
					errChkNameBuilder.setTitle(Res.string.dialog_create_new_title);
					errChkNameBuilder.setPositiveButton(ctx.getResources().getText(Res.string.app_ok), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							showCreateFolderDialog(ctx, ba, reWriteName);
						}
					});
					
					if(chkNameRtn == 1) {//check keyword name
						errChkNameBuilder.setMessage(Res.string.please_enter_correct_keyword);
					}else {//other invalid name
						errChkNameBuilder.setMessage(Res.string.cloud_status_213);
					}
					
					AlertDialog errChkNameDialog = errChkNameBuilder.create(); 
					errChkNameDialog.show();
				}
				else {
					// currentPath is read when the button is pressed, so the folder is created in
					// whatever directory is being shown at that moment.
					if (currentPath == null){
	                  return ;
	              }else {
	            	  File path = new File(currentPath);
	            	  if (path.exists() && path.isDirectory() && path.canWrite() && path.canRead() ){
	            		  File newpath = new File(currentPath, newName );
	                  try{
	                    // mkdirs also creates any missing parents, and it returns false when the
	                    // folder already exists or cannot be made. The list is refreshed only on
	                    // success, so a failure leaves the view unchanged without a message.
	                    if(newpath.mkdirs()){
	                      refreshData(null);
	                    }
	                  }catch(Exception e ){
	                  }
	              }else {
	                  return;
	              }
				}
			}
            }
        });
		builder.setView(et);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Lists currentPath again; nothing happens while currentPath is null.
	 */
	public void refreshData(View btn){
	      if (this.currentPath != null){
	    	  new browseTask(getSupportActionBar(), currentPath).execute((Void) null);
	      }
	}
	/**
	 * With a non-writable currentPath it only shows a message and stays open. Otherwise it
	 * remembers the folder and picks one of four download routes: multi-entry, single file, single
	 * folder, or a named subfolder when savedisplay is set. A null currentPath closes the
	 * activity.
	 */
	@SuppressWarnings("deprecation")
	public void okClick (View btn){
        if (this.currentPath != null){
        	File path = new File(this.currentPath);
        	if(!path.canWrite()){
        		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            	builder.setMessage(Res.string.dialogue_download_to_readonly).setPositiveButton(Res.string.app_continue, new DialogInterface.OnClickListener() {  
            		public void onClick(DialogInterface dialog, int id) {  
            			
            		}  
            	}).show(); 
            	
        	}
            else{
            	// Stored before any route runs, so the next time this activity opens it lists this
            	// folder first.
            	ASUSWebstorage.lastDownloadPath = this.currentPath;
	            if (this.isAllDownload){
	                doMultiSelectDownload();
	            }else {
	                if (savedisplay == null || savedisplay.trim().length() == 0) {
	                	if (fi.entryType == FsInfo.EntryType.File ){
	                    	DownloadItem    di = new DownloadItem();
	                    	di.fileid          = Long.valueOf(fi.id);
	                		// The config is fetched again so the download item carries the current
	                		// user id and device id.
	                		apicfg = ASUSWebstorage.getApiCfg("0");
	                    	di.userid          = apicfg.userid;
	                    	di.homeid          = apicfg.deviceId;
	                    	di.filename        = fi.display;
	                    	di.size            = fi.fsize;
	                    	di.fileuploadtime  = fi.fileUploadTime;
	                    	di.areaid          = area;
	                    	// Files flagged as a privacy risk are queued with the PRIVACY_RISK
	                    	// status instead of the default.
	                    	if(fi.isprivacyrisk) {
	                    		di.status = DownloadItem.PRIVACY_RISK;
	                    	}
	                    	showDownloadRenameDialog(ctx , currentPath , di, apicfg.userid);

	                	}else if (fi.entryType == FsInfo.EntryType.Folder){
	                		// The folder task takes an array, so the single folder is wrapped in a
	                		// one-element array.
	                		FsInfo[] info = new  FsInfo[1];
	                		info[0] = fi;
	                		FolderDownloadProcessTask task = new FolderDownloadProcessTask(ctx, area, apicfg, info, currentPath,ownerId, privilege) {

	                			// The activity closes only after the task reports its list of
	                			// download items.
	                			@Override
	                			protected void onGetAllDownloadList(
	                					List<DownloadItem> dlList) {
	                				super.onGetAllDownloadList(dlList);
	                				((Activity)FolderActivity.this.ctx).finish();
	                			}
	                		};
	                		task.execute(null, null);
	                	}
	                }else {

	                	// For example, currentPath "/storage/emulated/0/Download" and savedisplay
	                	// "Report" give the target "/storage/emulated/0/Download/Report".
	                	File folderSavePath = new File(currentPath, savedisplay);
	                    ShareDownloadProcessTask task = new ShareDownloadProcessTask(ctx, area, Long.valueOf(fi.id),fi.entryType, folderSavePath.getAbsolutePath()) {

	                        @Override
	                        protected void onGetAllDownloadList(
	                                List<DownloadItem> dlList) {
	                            super.onGetAllDownloadList(dlList);
	                            ((Activity)FolderActivity.this.ctx).finish();
	                        }
	                    };
	                    task.execute(null, (Void) null);	
	                }
	            }
            }
        }else{
        	((Activity)ctx).finish();
        }
	}


	/**
	 * Packs the area, the file and folder arrays (either of which may be null) and the chosen
	 * folder into one model for MultiDownloadAction; the activity closes once that action reports
	 * success.
	 */
	private void doMultiSelectDownload() {
		MultiDWModel multi = new MultiDWModel();
		multi.area = area;
		multi.fileInfos = fInfos;
		multi.folderInfos = folderInfos;
		multi.path = this.currentPath;
		multi.privilege= privilege;
		multi.ownerId = ownerId;
		MultiDownloadAction dwAct = new MultiDownloadAction(this, apicfg, multi) {

			@Override
			protected void successAction() {
				super.successAction();
				FolderActivity.this.finish();
			}
		};
		dwAct.action();
    }
	/**
	 * Lets the user change the saved file name before downloading. The field starts with
	 * createdName when the dialog is reopened after a rejected name, otherwise with the remote
	 * file name, and all of the text is selected.
	 */
	private void showDownloadRenameDialog(final Context ctx, final String currentPath,final DownloadItem di, final String userid, final String... createdName )
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(Res.string.long_click_rename);
        final EditText dl_name_et = new EditText(ctx);
		dl_name_et.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		if (createdName != null && createdName.length > 0 ){
			dl_name_et.setText(createdName[0]);
		}else{
			dl_name_et.setText(di.filename);
		}
		dl_name_et.setSelectAllOnFocus(true);
        builder.setNegativeButton(ctx.getResources().getText(Res.string.app_cancel), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.setPositiveButton(ctx.getResources().getText(Res.string.app_ok), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
				String newName = dl_name_et.getEditableText().toString().trim();
				// Uses the same chkName codes as the create-folder dialog; a rejected name reopens
				// this dialog with the typed text.
				int chkNameRtn = ASUSWebstorage.chkName(newName);
				if(chkNameRtn != 0) {//invalid name: show error, then reopen the dialog with the typed name
					final String createdNewName = newName;
					AlertDialog.Builder errChkNameBuilder = new AlertDialog.Builder(ctx);
					errChkNameBuilder.setPositiveButton(ctx.getResources().getText(Res.string.app_ok), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							showDownloadRenameDialog(ctx, currentPath, di, userid, createdNewName);
						}
					});
					
					if(chkNameRtn == 1) {//check keyword name
						errChkNameBuilder.setMessage(Res.string.please_enter_correct_keyword);
					}else {//other invalid name
						errChkNameBuilder.setMessage(Res.string.cloud_status_213);
					}
					
					AlertDialog errChkNameDialog = errChkNameBuilder.create(); 
					errChkNameDialog.show();
				}
				else{
					// When a local copy exists, it is copied to currentPath under the new name
					// instead of being downloaded again.
					if(offlineFile!=null&&offlineFile.length()>0){
						// a local copy exists: copy it instead of downloading again
						File fileSdCard=new File(offlineFile);
						if(fileSdCard.exists()){
							File backupFile = new File(currentPath, newName);
							try {
								// The finally block closes the activity after a successful copy
								// and also after an I/O or remote failure, even though the catch
								// returns early.
								FileUtils.copyFile(fileSdCard, backupFile);
								if(ASUSWebstorage.downloadInterface != null)
									ASUSWebstorage.downloadInterface.notifyfileopen(backupFile.getAbsolutePath());
							} catch (IOException | RemoteException e) {
								return;
							} finally {
								FolderActivity.this.finish();
							}
						}else{
							// The local copy is gone, so the file is queued for download under the
							// new name; in this branch the activity stays open.
							new AddDownloadTask(ctx , currentPath , di , apicfg.userid , newName).execute((Void) null);
						}
	
					}else{
						new AddDownloadTask(ctx , currentPath , di , apicfg.userid , newName).execute((Void) null);
					}
				}
			}
        });
        builder.setView(dl_name_et);
        AlertDialog ad = builder.create();
        ad.show();
	}

  /**
   * Each of these shortcut handlers starts its task with a freshly fetched config for key "0" and
   * true as the third argument, or opens the collaboration browser.
   */
  @Override
    public  void recentChangedBtFunction(final View view ){
    	new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void)null);
    }

    public  void  recentUploadBtFunction(final View view){
    	new GoRecentUploadFilesTask(ctx,  ASUSWebstorage.getApiCfg("0"), true).execute((Void)null);
    }
    @Override
    public  void shareCollaborationBtFunction(final View view ){
    	startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
    }
    @Override
    public void allSharesBtFunction(final View view){
    	new GoAllSharesTask(ctx,  ASUSWebstorage.getApiCfg("0"), true).execute((Void)null);
    }
    public void saveSearchBtFunction(final View view){
    	new GoSavedSearchTask(ctx,  ASUSWebstorage.getApiCfg("0"), true).execute((Void)null);
    }
	
  	@Override
  	protected void setMenuResource() {
  		this.menuResource = -1;
  	}
  	
  	/**
  	 * The base class handles the menu item first; this class adds only the jump to the storage
  	 * root.
  	 */
  	@Override
	protected void actionMenuItem(int resId){
		super.actionMenuItem(resId);
		if (resId == Res.id.menu_go_sd_root){
			goSDRootFunction(null);
		}
	}

	/**
	 * A row whose name equals "<b1>", ignoring case, browses to SDROOT, and "<b2>" browses to that
	 * row's stored path. Any other row is browsed only if it is a directory, so tapping a file
	 * does nothing.
	 */
	@Override
	public  void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String itm = items.get(position);
		if ("<b1>".equalsIgnoreCase(itm)){
			new browseTask(getSupportActionBar(), SDROOT).execute((Void) null);
		}else if ("<b2>".equalsIgnoreCase(itm)){
        	new browseTask(getSupportActionBar(), paths.get(position)).execute((Void) null);
		}else {
			File f = new File(paths.get(position));
			if (f.isDirectory() ){
				new browseTask(getSupportActionBar(), f.getAbsolutePath()).execute((Void) null);
			}
		}
	}
	/**
	 * The constructor runs on the calling thread and at once sets currentPath and replaces items
	 * and paths with new empty lists. doInBackground fills those lists, and onPostExecute binds
	 * them to a new adapter. Progress value 0 shows the wait dialog and any other value dismisses
	 * it.
	 */
	private class browseTask extends AWSBaseBaseAsynTask {
    	String path;
    	File pf;
    	ActionBar mPath = null;
        ProgressDialog _mdialog;
        AsyncTask task;
        public browseTask(ActionBar mPath, String p){
            this.path = p;
            currentPath = path;
            items = new LinkedList<String>();
            paths = new LinkedList<String>();
            this.mPath = mPath;
        }
        
		@Override
		protected Integer doInBackground(Void... params) {

		      int i = 0;
		      // The progress dialog shows the path being listed as its message.
		      publishProgress(new Integer[]{0});
		      int result = 0;
		      if (path != null ){
		          pf = new File(path);
		          if (pf.exists()){
		              // An empty directory, or a path for which listFiles returns null, still
		              // gives result 1 with empty lists; only a null or missing path gives 0.
		              if (pf.listFiles()!= null && pf.listFiles().length > 0){
		                  File[] sd = pf.listFiles(filefilter);
		                    Comparator<File> dir_alpah_sort = new DirAlphaComparator();
		                    // Directories sort before files, and each group is ordered by name
		                    // ignoring case. For example, the entries b.txt, Alpha (a folder) and
		                    // a.txt come out as Alpha, a.txt, b.txt.
		                    Arrays.sort(sd, dir_alpah_sort);
		                    if (sd != null && sd.length > 0 ){
		                    	
			                    for (File file : sd ){
			                        items.add(file.getName());
			                        paths.add(file.getAbsolutePath());
			                    }
		                    }
		              }
		              result = 1;
		          }else{
		              //error
		              result = 0;
		          }
		      }else {
		          //error
		          result = 0;
		      }
		      return result;
		}
        @Override
        protected void onCancelled() {
			super.onCancelled();
			// Any exception thrown while dismissing is ignored.
			if (_mdialog != null && _mdialog != null){
				try{
				_mdialog.dismiss();
				}catch(Exception e ){
				}
			}
        }
        @Override
		protected void onProgressUpdate(Integer... values) {
        	super.onProgressUpdate(values);
			if (values[0] == 0  ){
				try{
	                // The dialog is indeterminate and cancelable. Its cancel listener does
	                // nothing, so cancelling only hides it and the listing carries on.
	                _mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name),path, 
	                		true,true,
	                		new DialogInterface.OnCancelListener(){
	                    @Override
	                    public void onCancel(DialogInterface dialog) {
	                    }
	                });
                }catch(Exception e ){
                }
			}else {
				if (_mdialog != null){
					try{
					_mdialog.dismiss();
					}catch(Exception e ){
					}
				}
			}
		}

		@Override
        protected void onPostExecute(Integer result) {
            if (result == 1){
                // The title is the last path component, except at ROOT, where the full ROOT path
                // is shown; the comparison ignores case.
                if (!path.equalsIgnoreCase(ROOT)){
                	this.mPath.setTitle(pf.getName());
                }
                else
                {
                	this.mPath.setTitle(ROOT);
                }
                ba = new FolderAdapter(ctx, items, paths);
                listView.setAdapter(ba );
                initCreateFolderBt();
            }else{
                AWSToast.makeText(ctx.getApplicationContext(), ctx.getString(Res.string.str_err_nosd), Toast.LENGTH_LONG).show();
            }
            // Runs after both outcomes; the value 100 makes onProgressUpdate dismiss the progress
            // dialog.
            publishProgress(new Integer[]{100});
        }
    }
	/**
	 * Accepts every entry, so hidden files and folders are listed too.
	 */
	FileFilter filefilter = new FileFilter(){

        @Override
        public boolean accept(File file) {
            return true;
        }};
        

    /**
     * Longer names sort first, and names of equal length are ordered ignoring case. For example,
     * "abc" against "de" gives 2 - 3 = -1, so "abc" comes first.
     */
    class NameLengthComparator implements Comparator<File>{

        @Override
        public int compare(File fa, File fb) {
            int comp =  fb.getName().length() - fa.getName().length();
            if (comp == 0){
                comp = fa.getName().compareToIgnoreCase(fb.getName());
            }
            return comp;
        }
        
    }
    
    class DirAlphaComparator implements Comparator<File>{

        @Override
        public int compare(File fa, File fb) {
             if (fa.isDirectory() && !fb.isDirectory()){
                 return -1;
             }else if (!fa.isDirectory() && fb.isDirectory()){
                 return 1;
             }else{
                 return fa.getName().compareToIgnoreCase(fb.getName());
             }
        }
        
    }

	@Override
	protected void setOrgMenuResource() {
		this.orgMenuRes = -1;
	}

}
