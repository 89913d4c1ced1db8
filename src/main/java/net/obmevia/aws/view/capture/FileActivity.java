/*
 * Lets the user browse folders on local storage, tick files and hand the ticked set to an upload
 * task. Every navigation (start, row tap, back, root, refresh) builds an InitListTask, which sets
 * currentPath as soon as it is constructed. It then lists and sorts the folder in the background
 * into a new FileAdapter stored in ba, and attaches that adapter and an action bar title. The
 * selection lives in ba.hm; backFunction and okClick read it to offer saving or to start
 * AddUploadTask. Static fields on ASUSWebstorage carry the last upload folder and the active page
 * name across screens.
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
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.AddUploadTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class FileActivity extends AWSBaseSherlockActivity {
	private static final String TAG ="FileActivity";
	private final boolean isTest=true;
	/**
	 * Read once when the class loads; the root-jump, refresh and "<b1>" row paths all list this
	 * folder.
	 */
	private static String SDROOT=ExternalStorageHandler.getSdRoot();
	/**
	 * Comes from the "uploadFolder" intent extra, with -999 when absent, and is passed unchanged
	 * into every FileAdapter built here.
	 */
	private long uploadFolder=-999;
	public int isGroupware;
	/**
	 * Set by a long press on the save button so that the okClick that follows it only clears the
	 * flag instead of uploading or finishing.
	 */
	private boolean isLongClick;

	private Context ctx=null;
	private int uploadCount=0;

	/**
	 * Overwritten by each InitListTask constructor, before the listing has run, so it names the
	 * folder most recently requested rather than the one shown. Back, OK and folder creation all
	 * work from it.
	 */
	private String currentPath;

	private ListView listView;
	/**
	 * Adapter for the folder shown; replaced on every listing. Its hm map holds the ticked files
	 * keyed by Integer.
	 */
	private FileAdapter ba=null;
	
	public final static int PERMISSIONS_WRITE = 0;

	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        isLongClick = false;
        ctx=this;
        
        setContentView(Res.layout.s_sd);
		this.setHomeIsBack(true);

		listView=(ListView)findViewById(Res.id.s_sd_list);
		
		if(Res.isHomeBox(this)){
			((Button)findViewById(Res.id.rulesave)).setOnLongClickListener(longListener);
		}
		
		// Both extras must be read before initList and the first InitListTask, because the adapter
		// built there takes uploadFolder and isGroupware.
		uploadFolder=getIntent().getLongExtra("uploadFolder", -999);
		isGroupware = getIntent().getIntExtra("isGroupWare", 0);
		initList();
		// Opens the folder used by the last upload. If lastUploadPath is null, doInBackground
		// returns 0 and the no-storage toast is shown instead of a list.
		new InitListTask(ctx, ASUSWebstorage.lastUploadPath, getSupportActionBar()).execute((Void[])null);
		
		if((selectAllCB = (CheckBox)findViewById(Res.id.btn_check_all))!=null)
		{
			selectAllCB.setVisibility(View.VISIBLE);
		}
		
		// Runtime permission is only requested on API 23 and above; the answer arrives in
		// onRequestPermissionsResult under PERMISSIONS_WRITE.
		if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        PERMISSIONS_WRITE);
            }
		}
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	    case PERMISSIONS_WRITE:
	    	// An empty grantResults array counts as a denial, so the permission dialog is shown
	    	// and its button calls IntentUtil.getDetail and then finishes the activity.
	    	if (grantResults.length > 0
		            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

		    } else {
		    	ADialog.showMessage(this, getString(Res.string.app_permissions_title), getString(Res.string.app_permissions_message), getString(Res.string.app_permissions_go), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						IntentUtil.getDetail(FileActivity.this);
						FileActivity.this.finish();
					}
				});
		    }
            break;

	    default:
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    
	@Override
	protected void onResume() {
		super.onResume();
		super.switchMenuSpaceDisplay();
		// Publishes the caller's "parent_page" extra globally; cancel, back at root and okClick
		// reset it to null when leaving.
		ASUSWebstorage.nowActName = getIntent().getExtras().getString("parent_page");
	}
	
    /**
     * Orders a listing with directories before files, then names compared case-insensitively. For
     * example, a file "a.txt", a folder "Zoo" and a file "B.txt" sort as Zoo, a.txt, B.txt.
     */
    class DirAlphaComparator implements Comparator<File>
    {
    	public int compare(File filea, File fileb)
    	{
    		if (filea.isDirectory() && !fileb.isDirectory()) {
                    // Directories go first
                    return -1;
            } else if (!filea.isDirectory() && fileb.isDirectory()) {
                    // Files go after directories
                    return 1;
            } else {
                    // Alphabetical order otherwise
                    return filea.getName().compareToIgnoreCase(fileb.getName());
            }
    	}
    }
    
    /**
     * Sorts longer names first by subtracting lengths, with ties broken case-insensitively. For
     * "ab" against "abc" the result is 2 - 3 = -1, so "abc" comes first.
     */
    class NameLengthComparator implements Comparator<File>
    {
    	public int compare(File filea, File fileb)
    	{
    		int comp = fileb.getName().length() - filea.getName().length();
    		if(comp == 0) comp = filea.getName().compareToIgnoreCase(fileb.getName());
            return comp;
            }
    	}

	private void initList(){
		listView.setTextFilterEnabled(true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row index indexes items and paths in parallel; both lists come from the same
				// loop in doInBackground.
				String itm=ba.items.get(position);
				// A row click starts an empty selection map on the current adapter when it has none.
				if(ba.hm==null)
					ba.hm=new HashMap<Integer, File>();
				
				// Rows named "<b1>" jump to SDROOT and rows named "<b2>" open that row's stored
				// path. Any other row is treated as a real path on disk.
				if("<b1>".equalsIgnoreCase(itm)){
					new InitListTask(ctx, SDROOT, getSupportActionBar()).execute((Void[])null);
				}else if("<b2>".equalsIgnoreCase(itm)){
					new InitListTask(ctx, ba.paths.get(position), getSupportActionBar()).execute((Void[])null);
				}else{
					File f=new File(ba.paths.get(position));
					if(f.isDirectory()){
						new InitListTask(ctx, f.getAbsolutePath(), getSupportActionBar()).execute((Void[])null);
					}else{
						// A file row toggles its check box
						ba.holderClick((FileAdapter.ViewHolder)view.getTag());
					}
				}
			}
		});
		
		// While the list is touched or flung, mBusy is set on the adapter. When scrolling stops,
		// each visible row is re-bound through displayItem.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(ba!=null){
					switch(scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						ba.mBusy = false;
						// Child views are numbered from the first visible row. With first = 10 and
						// 5 children, displayItem gets positions 10 to 14.
						int first = view.getFirstVisiblePosition();
						int count = view.getChildCount();
						for (int i = 0; i < count; i++) {
							View ve = view.getChildAt(i);
							FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder) ve.getTag();
							if (holder != null) {
								ba.displayItem(holder, first + i);
							}
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						if (ba != null)
							ba.mBusy = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						if (ba != null)
							ba.mBusy = true;
						break;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	public class InitListTask extends AWSBaseBaseAsynTask{
		File pf=null;
		List<String> checkedList = new LinkedList<String>();
		AsyncTask task=this;
		List<String> items=null;
		List<String> paths=null;
		String path;
		ActionBar mPath;
		Context ctx;
		ProgressDialog _mdialog;
		public InitListTask(Context ctx, String path, ActionBar mPath){
			// Setting currentPath here, ahead of execution, means a folder that fails to list
			// still becomes currentPath.
			currentPath=path;
			this.path=path;
			this.items=new LinkedList<String>();
			this.paths=new LinkedList<String>();
			this.mPath=mPath;
			task=this;
			this.ctx=ctx;
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Value 0 makes onProgressUpdate open the progress dialog on the UI thread; any other
			// value dismisses it.
			publishProgress(0);
			if(path!=null){
				pf=new File(path);
				if(pf.exists()){
					// An empty or unreadable folder still gets a new empty adapter and returns 1.
					// Only a missing path, or a null one, returns 0.
					if(pf.listFiles()!=null && pf.listFiles().length>0){
						File[] SDF=pf.listFiles();
                        Comparator<File> byDirThenAlpha = new DirAlphaComparator();
                        Arrays.sort(SDF, byDirThenAlpha);
						for(File ff : SDF){
							items.add(ff.getName());
							paths.add(ff.getAbsolutePath());
						}
					}
					// The shared ba is replaced here, before onPostExecute attaches it, which also
					// drops any earlier hm selection. The select-all box is cleared to match, and
					// any exception from that step is ignored.
					ba=new FileAdapter(ctx, items, paths, uploadFolder, isGroupware);
					try {
						if(((FileActivity)ctx).selectAllCB != null)
							((FileActivity)ctx).selectAllCB.setChecked(false);
					} catch (Exception e) {
					}
					
					return 1;
				}else{
					return 0;
				}
			}else{
				return 0;
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(_mdialog!=null)
				if(_mdialog!=null)
					try {
						_mdialog.dismiss();
					}catch (Exception e){

					}

		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==0){
				try {
					// The dialog shows the path being listed and can be cancelled. Cancelling only
					// closes it; the listing task keeps running.
					_mdialog=ProgressDialog.show(ctx, ctx.getString(Res.string.app_name), path, true, true, new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
				}catch (Exception e){

				}
			}else{
				if(_mdialog!=null)
					try {
						_mdialog.dismiss();
					}catch (Exception e){

					}
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Closes the progress dialog opened at the start of doInBackground.
			publishProgress(100);
			if(result==1){
				// The title is the folder name, except at the filesystem root "/", whose File name
				// is empty, so ROOT itself is shown.
				if(!path.equalsIgnoreCase(ROOT)){
					mPath.setTitle(pf.getName());
				}else{
					mPath.setTitle(ROOT);
				}
				listView.setAdapter(ba);
			}else{
				AWSToast.makeText(ctx.getApplicationContext(), ctx.getString(Res.string.str_err_nosd), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        //检测屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
        	if(ba!=null)
        		ba.notifyDataSetChanged();
        }
        super.switchMenuSpaceDisplay();       
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back is routed to backFunction, which may climb a level or finish; the method then
		// returns false.
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			((Activity)ctx).finish();
			break;
		default:
			return super.onKeyLongPress(keyCode, event);
		}
		return false;
	}
	
	@Override
	protected void setMenuResource() {
		menuResource = -1;
	}
	
	@Override
	protected void setOrgMenuResource() {
		menuResource = -1;
	}
    
	@Override
	protected void actionMenuItem(int itemId) {
		super.actionMenuItem(itemId);
		// Only the go-to-root item is handled here; all other ids are left to the superclass.
		if(itemId==Res.id.menu_go_sd_root){
			goSDRootFunction(null);
		}
	}
	
	private void initCreateFolderBt()
	{
		ImageButton createFolderBt=(ImageButton)findViewById(Res.id.CreateFolderBt);
		Button rulesave=(Button)findViewById(Res.id.rulesave);
		if(createFolderBt!=null && currentPath!=null){
			File currentPathFolder=new File(currentPath);
			// The create-folder and save buttons are shown only when the current folder exists, is
			// a directory, and can be read and written.
			if(currentPathFolder.exists() && currentPathFolder.isDirectory() && currentPathFolder.canWrite() && currentPathFolder.canRead()){
				createFolderBt.setVisibility(View.VISIBLE);
				rulesave.setVisibility(View.VISIBLE);
			}else{
				createFolderBt.setVisibility(View.GONE);
				rulesave.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Also called from the long-press listener with a null view.
	 */
	public void switchSelectAll(View v){
			// switchSelectAll is also reached from the long-press listener with a null view. It
			// does nothing while ba is unset.
			if(ba==null)
				return;
			ba.selectAll();
			ba.notifyDataSetChanged();
	}
	
	public void createFolderFunction(View v){
		createNewFolderFunction(v);
	}
	
	/**
	 * Does nothing when currentPath is null or the folder fails the exists, directory, read and
	 * write checks, so no dialog appears.
	 */
	public void createNewFolderFunction(View v){
		if(currentPath!=null){
			File currentPathFolder=new File(currentPath);
			if(currentPathFolder.exists() && currentPathFolder.isDirectory() && currentPathFolder.canWrite() && currentPathFolder.canRead()){
				showCreateFolderDialog(ctx, ba);
			}
    	}
	}
	/**
	 * The optional oldName prefills the field, so a rejected name can be edited instead of
	 * retyped.
	 */
	private void showCreateFolderDialog(final Context ctx, final FileAdapter ba, String... oldName){
		final EditText editName=new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		editName.setHint(Res.string.hint_msg);
		if(oldName!=null && oldName.length>0)
			editName.setText(oldName[0]);
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(Res.string.dialog_create_new_title).setNegativeButton(ctx.getResources().getText(Res.string.dialog_create_new_retake_butt), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(ctx.getResources().getText(Res.string.dialog_create_new_create_butt), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editName.getEditableText().toString().trim();
				
				// A result of 0 means the name is accepted. A result of 1 shows the keyword
				// message, and any other nonzero result shows the cloud_status_213 text.
				int chkNameRtn=ASUSWebstorage.chkName(newName);
    			
		        if(chkNameRtn!=0){
		        	// Invalid name: explain and reopen the dialog with the typed name
		        	final String reWriteName=newName;
		        	AlertDialog.Builder builder=new AlertDialog.Builder(ctx);
					builder.setTitle(Res.string.dialog_create_new_title).setPositiveButton(ctx.getResources().getText(Res.string.app_ok), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Pressing OK on the error reopens the create dialog with the rejected
							// name.
							showCreateFolderDialog(ctx, ba, reWriteName);
						}
					});
					
					if(chkNameRtn==1)
		        		builder.setMessage(Res.string.please_enter_correct_keyword);
					else
						builder.setMessage(Res.string.cloud_status_213);
					
					builder.create().show();
		        }else{
		        	if(currentPath!=null){
						File currentPathFolder=new File(currentPath);
						// The folder is checked again because currentPath can change while the
						// dialog is open.
						if(currentPathFolder.exists() && currentPathFolder.isDirectory() && currentPathFolder.canWrite() && currentPathFolder.canRead()){
							File createFolder=new File(currentPath, newName);
							try{
								// The list is refreshed only when mkdirs reports a new directory;
								// an existing name or a failure changes nothing on screen.
								if(createFolder.mkdirs())
									refreshData(null);
							}catch(Exception e){
							}
						}
	            	}
		        }
			}
		});
		
		builder.setView(editName);
		builder.create().show();
	}
	/**
	 * Lists SDROOT rather than currentPath, so after creating a folder the view returns to the
	 * storage root.
	 */
	public void refreshData(View v){
		if(currentPath!=null){
			new InitListTask(ctx, SDROOT, getSupportActionBar()).execute((Void[])null);
		}
	}
	public void okFunction(View v){
		okClick(v);
	}
	public void cancelFunction(View v){
		ASUSWebstorage.nowActName = null;
		((Activity)ctx).finish();
	}
	
	@Override
	public void backFunction(View v){
		// With at least one ticked file, the user is asked whether to save. Yes runs okClick; No
		// behaves like an unticked Back.
		if(ba!=null && ba.hm!=null && ba.hm.size()>0){
			final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(Res.string.capture_SD_file_save_or_not)
				    .setPositiveButton(Res.string.app_yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
							okClick(null);
				        }
				    })
				    .setNegativeButton(Res.string.app_no, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				        	if(currentPath!=null){
				        		File currentPathFile=new File(currentPath);
				        		File rootFile=new File(ROOT);
				        		// Comparing absolute Files rather than strings makes "/" match
				        		// ROOT however it was written. At "/" the screen closes; elsewhere
				        		// the parent folder is listed, so "/sdcard/DCIM" goes to
				        		// "/sdcard".
				        		if(currentPathFile.getAbsoluteFile().equals(rootFile.getAbsoluteFile())){
									ASUSWebstorage.nowActName = null;
									((Activity)ctx).finish();
				        		}else{
				        			 new InitListTask(ctx, currentPathFile.getParent(), getSupportActionBar()).execute((Void[])null);
				        		}
							}else{
								ASUSWebstorage.nowActName = null;
								((Activity)ctx).finish();
							}
				        }
				    }).show();
			 }else{
				 if(currentPath!=null){
			    		File currentPathFile=new File(currentPath);
			    		File rootFile=new File(ROOT);
			    		
			    		if(currentPathFile.getAbsoluteFile().equals(rootFile.getAbsoluteFile())){
				    		ASUSWebstorage.nowActName = null;
							((Activity)ctx).finish();
			    		}else{
			    			new InitListTask(ctx, currentPathFile.getParent(), getSupportActionBar()).execute((Void[])null);
			    		}
					}else{
						ASUSWebstorage.nowActName = null;
						((Activity)ctx).finish();
					}
				 
			 }
	}
	
	public void goSDRootFunction(View v){
		new InitListTask(ctx, SDROOT, getSupportActionBar()).execute((Void[])null);
	}

	public void okClick(View v){
		if(isLongClick)
		{
			isLongClick =false;
		}
		else
		{
			// An upload needs a path, an adapter and a selection map. The map exists once any row
			// has been clicked or select-all has filled it, and it may still be empty.
			if(currentPath!=null && ba!=null && ba.hm!=null)
			{
				// Remembered so the next visit opens this folder first, as onCreate does.
				ASUSWebstorage.lastUploadPath = currentPath;
				// The task receives the adapter's own map, so later edits to ba.hm before it runs
				// are shared with it.
				AddUploadTask au=new AddUploadTask(ctx, ba.hm);
				au.execute((Void [])null);
				AWSToast.makeText(ctx.getApplicationContext(), Res.string.dialog_upload_waiting, Toast.LENGTH_LONG).show();
			} else
				((Activity)ctx).finish();
			ASUSWebstorage.nowActName = null;
		}
	}
	
	@Override
	public void recentChangedBtFunction(View v){
	    // The remaining button handlers each start a navigation task with the configuration
	    // returned for "0", or open the collaboration browser.
	    new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void[])null);
	}
	
	public void recentUploadBtFunction(View v){
	    new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void[])null);
	}
	
	@Override
	public void shareCollaborationBtFunction(View v){
		startActivity(new Intent().setClass(ctx,CollaborationBrowseActivity.class));
	}
	
	@Override
	public void allSharesBtFunction(View v){
	    new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void[])null);
	}
	
	public void saveSearchBtFunction(View v){
	    new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void[])null);
	}
	
	public CheckBox selectAllCB = null;
	
	/**
	 * Marks the top of the folder tree for the title and for where Back stops climbing.
	 */
	public static String ROOT="/";
	
	private View.OnLongClickListener longListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			isLongClick = true;
			switchSelectAll(null);
			// Returning false leaves the click after a long press to be delivered; isLongClick
			// makes the okClick it triggers do nothing beyond clearing the flag.
			return false;
		}
	};
}
