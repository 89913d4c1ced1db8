/*
 * Lets the user browse local storage folders, check files and queue the checked ones for upload.
 * Each InitListTask is built on the caller's thread, where it sets currentPath at once. In the
 * background it lists the folder with folders first, builds a new FileAdapter and replaces
 * fileAdapter, and then installs that adapter in the list view. Row clicks either start another
 * listing or toggle a file through the adapter, whose hm map holds the selection that okClick
 * hands to AddUploadTask. Back moves up one folder until ROOT, asking first whether to upload when
 * files are checked.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.AddUploadTask;
import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FileActivity extends AWSBaseSherlockActivity {

    private static final String TAG = "FileActivity";
	/**
	 * Read once when the class loads; it is the target of refreshData, of goSDRootFunction and of
	 * the "<b1>" row.
	 */
	private static String SDROOT = ExternalStorageHandler.getSdRoot();
    /**
     * Back finishes the activity at this path instead of moving up, and it is shown verbatim as
     * the title when listed.
     */
    public static String ROOT = "/";
    /**
     * Constant true, so the select-all checkbox is made visible whenever the layout has one.
     */
    private final boolean isTest = true;
    private ListView listView;
    private Context ctx = null;
    /**
     * Set by each InitListTask constructor before its listing runs, so it holds the requested
     * folder even when that listing fails.
     */
    private String currentPath;

    private int uploadCount = 0;
    /**
     * Replaced by a new instance on every successful listing; its hm map is the selection that
     * okClick uploads and backFunction checks.
     */
    private FileAdapter fileAdapter = null;
    /**
     * Falls back to -999 when the intent has no uploadFolder extra; it is passed into every
     * FileAdapter built here.
     */
    private long uploadFolder = -999;
    public CheckBox selectAllCB = null;
    public int isGroupware = 0;
    /**
     * Set by a long press on the save button so that okClick skips the click that follows it; a
     * long-click listener returning false lets the platform still deliver that click.
     */
    private boolean isLongClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLongClick = false;
        ctx = this;
        setContentView(R.layout.activity_sd_file_select);
        super.setHomeIsBack(true);
        listView = (ListView) findViewById(R.id.s_sd_list);
        // The long-press select-all shortcut is attached only when Res.isHomeBox returns true.
        if(Res.isHomeBox(this)) ((Button)findViewById(R.id.rulesave)).setOnLongClickListener(longListener);
        // Both extras must be read before the first InitListTask runs, because its background step
        // builds the adapter from them.
        uploadFolder = getIntent().getLongExtra("uploadFolder", -999);
        isGroupware = getIntent().getIntExtra("isGroupWare", 0);
        // Listeners go on the list before the first listing starts, so the adapter installed in
        // onPostExecute is clickable at once.
        initList();
        // Opens the folder used by the last upload; doInBackground ignores the execute arguments.
        new InitListTask(ctx,ASUSWebstorage.lastUploadPath,this.getSupportActionBar()).execute(null,(Void)null);

        selectAllCB = (CheckBox)findViewById(R.id.btn_check_all);
        if(selectAllCB!=null){
        	if (isTest){
        		selectAllCB.setVisibility(View.VISIBLE);
        	}
        }

        // Runtime permissions exist only from API 23, so older devices skip the request entirely.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(permissionCheck != PackageManager.PERMISSION_GRANTED){

                // The request code routes the user's answer to the PERMISSIONS_WRITE case of
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_WRITE);
            }
        }
    }

    public static final int PERMISSIONS_WRITE = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_WRITE:{
                // An empty result array, as with a cancelled request, is treated like a denial.
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                }else{
                    // On denial the dialog's button opens the screen given by IntentUtil.getDetail
                    // and then finishes this activity.
                    AlertDialogComponent.showMessage(this, getString(R.string.app_permissions_title),
                            getString(R.string.app_permissions_message),
                            getString(R.string.app_permissions_go),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    IntentUtil.getDetail(FileActivity.this);
                                    finish();
                                }
                            }
                    );
                }
            }
            break;
            default:{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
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
        // Records the calling page from the parent_page extra; cancelFunction, backFunction and
        // okClick set it back to null before leaving.
        ASUSWebstorage.nowActName = this.getIntent().getExtras().getString("parent_page");
    }

    private void initList() {
        listView .setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> argl, View arg1, int arg2, long arg3)
            {
                // arg2 indexes the items and paths lists of the adapter built by the latest
                // listing, which hold the name and absolute path of the same row.
                String item = fileAdapter.items.get(arg2);
                // Opening a folder row clears the selection map, so checked files are lost when
                // changing folder.
                if("<b1>".equalsIgnoreCase(item) || "<b2>".equalsIgnoreCase(item) || new File(fileAdapter.paths.get(arg2)).isDirectory()){
                    // A fresh map is set before navigating, so checks made in one folder do not
                    // carry into the next.
                    fileAdapter.hm = new HashMap<>();
                }
                // "<b1>" rows list SDROOT, "<b2>" rows list the path stored at that position,
                // other folders are opened, and plain files are toggled through the row's view
                // holder.
                if("<b1>".equalsIgnoreCase(item)){
                    new InitListTask(ctx,SDROOT,getSupportActionBar()).execute(null,(Void)null);
                }else if("<b2>".equalsIgnoreCase(item)){
                    new InitListTask(ctx,fileAdapter.paths.get(arg2),getSupportActionBar()).execute(null,(Void)null);
                }else{
                    File fileTmp = new File(fileAdapter.paths.get(arg2));
                    if(fileTmp.isDirectory()){
                        new InitListTask(ctx,fileTmp.getAbsolutePath(),getSupportActionBar()).execute(null,(Void)null);
                    }else{
                        fileAdapter.holderClick((FileAdapter.ViewHolder)arg1.getTag());
                    }
                }
            }});
        listView .setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view,int scrollState)
            {

                // Scroll events can arrive before the first listing has installed an adapter.
                if (fileAdapter == null)
                {
                    return;
                }

                switch (scrollState)
                {
                    // While flinging or dragging, mBusy is true so the adapter can defer row work;
                    // at idle it is cleared and every visible child is redrawn with its absolute
                    // position, e.g. first visible 20 and 6 children redraw positions 20 to 25.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (fileAdapter != null)
                        {
                            fileAdapter.mBusy = false;
                        }

                        int first = view.getFirstVisiblePosition();
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++)
                        {
                            FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder)view.getChildAt(i).getTag();
                            if (holder != null)
                            {
                                fileAdapter.displayItem(holder, first + i);
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (fileAdapter != null)
                        {
                            fileAdapter.mBusy = true;
                        }

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (fileAdapter != null)
                        {
                            fileAdapter.mBusy = true;
                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount)
            {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rows are redrawn only for landscape or portrait, but switchMenuSpaceDisplay runs on
        // every configuration change.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
            || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            if(fileAdapter != null){
                fileAdapter.notifyDataSetChanged();
            }
        }
        super.switchMenuSpaceDisplay();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        switch(keyCode){
            // Back is sent to backFunction instead of super, so it steps up a folder or asks about
            // the selection rather than closing the screen directly.
            case KeyEvent.KEYCODE_BACK:{
                backFunction(null);
                return false;
            }
            default:
                return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode,KeyEvent event)
    {
        switch(keyCode){
            // A long press on back skips folder navigation and the save prompt and closes the
            // screen.
            case KeyEvent.KEYCODE_BACK:{
                ((Activity)ctx).finish();
                return false;
            }
            default:
                return super.onKeyLongPress(keyCode,event);
        }
    }

    @Override
    protected void actionMenuItem(int itemId) {
        super.actionMenuItem(itemId);
    }

    /**
     * Shows the create-folder and save buttons only when currentPath is an existing folder that
     * can be read and written, and hides them otherwise; nothing changes when the image button or
     * currentPath is null.
     */
    private void initCreateFolderBt(){
        ImageButton im = (ImageButton)findViewById(R.id.CreateFolderBt);
        Button rs = (Button)findViewById(R.id.rulesave);
        if(im!=null && currentPath!=null){
            File file = new File(currentPath);
            if(file.exists() && file.isDirectory() && file.canWrite() && file.canRead()){
                im.setVisibility(View.VISIBLE);
                rs.setVisibility(View.VISIBLE);
            }else{
                im.setVisibility(View.GONE);
                rs.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lets the adapter toggle all rows, then redraws so the checkboxes match.
     */
    public void switchSelectAll(View view) {
            if(fileAdapter==null)
                return;
            fileAdapter.selectAll();
            fileAdapter.notifyDataSetChanged();
    }

	public void createFolderFunction(View view)
	{
		createNewFolderFunction(view);
	}
    public void createNewFolderFunction(View view)
    {
        // The same read and write check as the dialog's create step; without a usable folder no
        // dialog opens.
        if(currentPath!=null){
            File file = new File(currentPath);
            if(file.exists() && file.isDirectory() && file.canWrite() && file.canRead()){
                showCreateFolderDialog(ctx,fileAdapter);
            }
        }
    }

    /**
     * restoreName lets the dialog reopen with the rejected name filled in, so the user can edit it
     * rather than retype it.
     */
    private void showCreateFolderDialog(final Context ctx,FileAdapter fa,String... restoreName) {
        final EditText editName = new EditText(ctx);
        editName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        editName.setHint(R.string.hint_msg);
        if(restoreName!=null && restoreName.length>0){
            editName.setText(restoreName[0]);
        }

        MaterialDialogComponent dialigImpl = new MaterialDialogComponent(ctx);
        dialigImpl.showView(editName, ctx.getString(R.string.dialog_create_new_title),ctx.getString(R.string.dialog_create_new_create_butt),new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                dialigImpl.dismiss();
                // The trimmed name is checked by chkName: 0 creates the folder, 1 shows the
                // keyword message, any other non-zero value shows the cloud_status_213 message,
                // and either message reopens this dialog.
                final String reWriteName = editName.getEditableText().toString().trim();
                int chkName = ASUSWebstorage.chkName(reWriteName);
                if(chkName != 0){
					AlertDialogComponent.showMessage(
							ctx,
							ctx.getString(R.string.dialog_create_new_title),
							(chkName == 1) ? ctx.getString(R.string.please_enter_correct_keyword)
									: ctx.getString(R.string.cloud_status_213),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showCreateFolderDialog(ctx, fa, reWriteName);
								}
							});
                }else{

                    // The folder is checked again because it may have changed while the dialog was
                    // open.
                    if(currentPath!=null){
                        File file = new File(currentPath);
                        if(file.exists() && file.isDirectory() && file.canWrite() && file.canRead()){
                            File now = new File(currentPath,reWriteName);
                            try{
                                // mkdirs returns false when the folder already exists or cannot be
                                // made, and then the list is not refreshed; exceptions are
                                // dropped.
                                if(now.mkdirs()){
                                    refreshData(null);
                                }
                            }catch(Exception e){
                            }
                        }
                    }

                }
            }
        },ctx.getString(R.string.dialog_create_new_retake_butt),null);
        dialigImpl.show();
    }

    /**
     * Lists SDROOT, not currentPath, and does nothing while currentPath is null.
     */
    public void refreshData(View view){
        if(currentPath!=null){
           new InitListTask(ctx,SDROOT,getSupportActionBar()).execute(null,(Void)null);
        }
    }

    public void okFunction(View view){
        okClick(view);
    }

    public void cancelFunction(View view){
        // Clears the calling page name before closing without uploading.
        ASUSWebstorage.nowActName = null;
        ((Activity)ctx).finish();
    }

    @Override
    public void backFunction(View view){
        // With at least one file checked, Yes runs okClick and No does the plain back step below.
        if(fileAdapter!=null && fileAdapter.hm!=null && fileAdapter.hm.size()>0){
            AlertDialogComponent.showMessage(ctx,null,ctx.getString(R.string.capture_SD_file_save_or_not),ctx.getString(R.string.app_yes),new DialogInterface.OnClickListener(){
                public void onClick(final DialogInterface dialog, int which){
                    okClick(null);
                }
            },ctx.getString(R.string.app_no),new DialogInterface.OnClickListener(){
                public void onClick(final DialogInterface dialog, int which){
                    if(currentPath!=null){
                        File now = new File(currentPath);
                        File f=new File(ROOT);
                        // Absolute File forms are compared, so only the filesystem root closes the
                        // screen; from /storage/emulated/0/DCIM the parent /storage/emulated/0 is
                        // listed.
                        if(now.getAbsoluteFile().equals(f.getAbsoluteFile())){
                            ASUSWebstorage.nowActName = null;
                            ((Activity)ctx).finish();
                        }else{
                            new InitListTask(ctx,now.getParent(),getSupportActionBar()).execute(null,(Void)null);
                        }
                    }else{
                        ASUSWebstorage.nowActName = null;
                        ((Activity)ctx).finish();
                    }
                }
            });
        }else{
            if(currentPath!=null){
                File now = new File(currentPath);
                File f=new File(ROOT);
                if(now.getAbsoluteFile().equals(f.getAbsoluteFile())){
                    ASUSWebstorage.nowActName = null;
                    ((Activity)ctx).finish();
                }else{
                    new InitListTask(ctx,now.getParent(),getSupportActionBar()).execute(null,(Void)null);
                }
            }else{
                // With no folder set there is nothing to step up to, so the screen closes.
                ASUSWebstorage.nowActName = null;
                ((Activity)ctx).finish();
            }
        }
    }

    public void goSDRootFunction(View view)
    {
        new InitListTask(ctx,SDROOT,getSupportActionBar()).execute(null,(Void)null);
    }

    /**
     * Folders before files, then names ignoring case within each group: b.txt, Zed/ and a/ sort as
     * a/, Zed/, b.txt.
     */
    class DirAlphaComparator implements Comparator<File>
    {
        public int compare(File filea,File fileb)
        {
            if (filea.isDirectory() && !fileb.isDirectory())
            {
                // Directories go first
                return -1;
            }
            else if (!filea.isDirectory() && fileb.isDirectory())
            {
                // Files go after directories
                return 1;
            }
            else
            {
                // Otherwise compare by name
                return filea.getName().compareToIgnoreCase(fileb.getName());
            }
        }
    }

    /**
     * Longer names first, ties ignoring case: "de", "xy" and "abc" sort as abc, de, xy, since "de"
     * against "abc" gives 3 - 2 = 1.
     */
    class NameLengthComparator implements Comparator<File>
    {
        public int compare(File filea,File fileb)
        {
            int sizediff = fileb.getName().length() - filea.getName().length();

            if (sizediff != 0)
            {
                // Longer names go first
                return sizediff;
            }
            else
            {
                // Same length sort alphabetically
                return filea.getName().compareToIgnoreCase(fileb.getName());
            }
        }
    }

    /**
     * Toggles select-all and sets isLongClick so the save action that follows this long press does
     * not start an upload.
     */
    private View.OnLongClickListener  longListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            isLongClick = true;
            switchSelectAll(null);
            return false;
        }
    };

    public void okClick(View view) {
        // The flag is reset here, so only one click is skipped per long press.
        if(isLongClick) {
            isLongClick = false;
            return;
        }
        // Saving currentPath as lastUploadPath makes the next onCreate open this folder; the map
        // goes to AddUploadTask even when empty, and this branch does not finish the activity.
        if(currentPath!=null && fileAdapter!=null && fileAdapter.hm!=null){
            ASUSWebstorage.lastUploadPath=currentPath;
            new AddUploadTask(ctx,fileAdapter.hm).execute(null,(Void)null);
            Toast.makeText(ctx.getApplicationContext(),R.string.dialog_upload_waiting,Toast.LENGTH_LONG).show();
        }else{
            ((Activity)ctx).finish();
        }
        // Cleared on both branches, after the upload has been started or the screen has been
        // closed.
        ASUSWebstorage.nowActName = null;
   }


    @Override
    public void recentChangedBtFunction(View v) {
        // Each navigation task gets the configuration returned by getApiCfg for "0".
        new GoRecentChangesTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute((Void)null,(Void)null);
    }

    public void recentUploadBtFunction(View v)
    {
        new GoRecentUploadFilesTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute(null,(Void)null);
    }

    @Override
    public void shareCollaborationBtFunction(View v)
    {
        // Opens the collaboration browser on top of this screen without finishing it.
        Intent intent = new Intent().setClass(ctx, CollaborationBrowseActivity.class);
        startActivity(intent);
    }

    @Override
    public void allSharesBtFunction(View v) {
        new GoAllSharesTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute(null,(Void)null);
    }

    public void saveSearchBtFunction(View v)
    {
        new GoSavedSearchTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute(null,(Void)null);
    }


    @Override
    protected void setMenuResource()
    {
        // Both menu hooks store -1 in menuResource.
        super.menuResource = -1;
    }

    @Override
    protected void setOrgMenuResource()
    {
        super.menuResource = -1;
    }

    /**
     * Builds a folder listing off the main thread; the constructor runs on the caller's thread and
     * sets currentPath at once.
     */
    public class InitListTask extends BaseAsyncTask {

        List<String> items = null;
        List<String> paths = null;
        String path = null;
        File pathFile = null;
        ActionBar actionBar;

        public InitListTask(Context context,String path,ActionBar actionBar)
        {
            this.context = context;
            this.usedDialog = false;
            currentPath = path;
            this.path = path;
            items = new LinkedList<String>();
            paths = new LinkedList<String>();
            this.actionBar = actionBar;
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            // status stays 0 for a null or missing path, which makes onPostExecute show the error
            // toast.
            status = 0;
            if(path!=null) {
                pathFile = new File(path);
                if(pathFile.exists()) {
                    // listFiles returns null for a path that is not a readable folder; an empty or
                    // unreadable folder that exists still gets an empty adapter and status 1.
                    if (pathFile.listFiles()!=null && pathFile.listFiles().length>0) {
                        File[] filesFilter = pathFile.listFiles();
                        Arrays.sort(filesFilter, new DirAlphaComparator());

                        for (File file : filesFilter) {
                                items.add(file.getName());
                                paths.add(file.getAbsolutePath());
                        }
                    }
                    // The field is replaced here on the background thread, and the list view is
                    // given the new adapter only in onPostExecute.
                    fileAdapter =  new FileAdapter(ctx,items,paths,uploadFolder,isGroupware);
                    try {
                        // Each new listing starts with select-all unchecked; any exception is
                        // printed and ignored.
                        if (((FileActivity)ctx).selectAllCB != null) {
                            ((FileActivity)ctx).selectAllCB.setChecked(false);
                        }
                    }catch (Exception e) {e.printStackTrace();}
                    status = 1;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if(status==1) {
                // The title is the last path segment, e.g. /storage/emulated/0/DCIM shows "DCIM",
                // or "/" when the path equals ROOT ignoring case.
                if(!path.equalsIgnoreCase(ROOT)){
                    actionBar.setTitle(pathFile.getName());
                }else{
                    actionBar.setTitle(ROOT);
                }
                // Installing the adapter here, on the main thread, is what makes the new rows
                // appear.
                listView.setAdapter(fileAdapter);
            } else {
                // Any failed listing, not only a missing card, shows the str_err_nosd message and
                // keeps the previous rows.
                Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.str_err_nosd), Toast.LENGTH_LONG).show();
            }
        }
    }
}
