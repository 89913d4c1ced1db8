/*
 * Shows the version history of one file and lets the user download and open any listed version.
 * onCreate reads fileId, area and fileName from the launching Intent, swaps in the API config for
 * that area, starts GetFileHistoryListTask and then wires the list's click handler. The task
 * answers through the AsynTaskListener callbacks: taskSuccess builds or refreshes the adapter, and
 * both failure callbacks show a server-error dialog. The area, config and fileId kept in fields
 * are shared by the list request and every per-version download, while the recent, upload,
 * all-shares and saved-search shortcuts use the area "0" config.
 */
package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;

import java.util.List;

import net.obmevia.aws.ansytask.DownloadAndOpenTask;
import net.obmevia.aws.ansytask.GetFileHistoryListTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.HistoryFileInfo;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class FileHistoryActivity extends AWSBaseSherlockActivity implements
		AsynTaskListener {
	private static final String TAG = FileHistoryActivity.class.getSimpleName();
	private Context ctx = null;
	private GetFileHistoryListTask initListTask;
	private DownloadAndOpenTask downloadAndOpenTask=null;
	private String fileId;
	private int area=0;
	private String fileName=null;
	protected ApiResponse response;

	private ListView listView;
	private FileHistoryAdapter adapter;


	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(Res.layout.s_file_history);
        getSupportActionBar().setTitle(Res.string.pagetitle_versions);
        super.setHomeIsBack(true);

        // This check reads the config the activity already holds, since apicfg is only replaced
        // with the file's area config further down.
        if(apicfg.enableCreatePublicShare==0){
            if(findViewById(Res.id.allSharesBt)!=null){
                findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
            }
        }
        
        setEmptyViewResource(Res.id.s_download_queue_empty_txt);
        
        
		ctx = this;
		Intent it = getIntent();
		fileId = it.getStringExtra("fileId");
		// area falls back to 0 when the extra is missing; it picks the config used for listing and
		// downloading and is passed to each download.
		area = it.getIntExtra("area", 0);
		fileName = it.getStringExtra("fileName");
		
		if(fileName!=null){
			if(findViewById(Res.id.filename)!=null){
				((TextView)findViewById(Res.id.filename)).setText(String.format(getString(Res.string.normal_filename),fileName));
			}else{
				findViewById(Res.id.filename).setVisibility(View.GONE);
			}
		}else{
			findViewById(Res.id.filename).setVisibility(View.GONE);
		}
		

		// Configs are looked up by the area as a string key, so area 2 looks up "2"; getList sends
		// this config, so the lookup must come first.
		this.apicfg = ASUSWebstorage.getApiCfg(String
					.valueOf(area));
		getList();
		initList();
	}
	
	@Override  
    protected void onResume() { 
		super.onResume();
		super.switchMenuSpaceDisplay();
    }

	private void getList() {
		// A previous list request that is still pending is cancelled before a new one is started,
		// so two requests do not run side by side.
		if (initListTask != null && !initListTask.isCancelled())
			initListTask.cancel(true);
		initListTask = new GetFileHistoryListTask(ctx, apicfg,
				fileId, this);
		initListTask.execute(null, (Void[]) null);

	}
	
	
	private void initList() {
		listView = (ListView) findViewById(Res.id.s_file_history_list);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items exist only after taskSuccess has set the adapter, so a click always finds
				// one; the position indexes the history entry directly.
				HistoryFileInfo one = adapter.getItem(position);
				// Only one download runs at a time: an earlier pending one is cancelled before the
				// chosen version is requested.
				if(downloadAndOpenTask!=null && !downloadAndOpenTask.isCancelled()){
					downloadAndOpenTask.cancel(true);
				}
				
				// fileId comes in as a string and is parsed to a long here; the entry's size,
				// creation time in milliseconds and version go along with the shared file name.
				downloadAndOpenTask = new DownloadAndOpenTask(ctx, area, apicfg, Long.valueOf(fileId), fileName, one.getSize(), one.getCreatedtime().getTime(), one.getVersion());
				downloadAndOpenTask.execute(null, (Void[])null);
			}
		});
		

		
	}


	@Override
	public void backFunction(View v) {
		finish();
	}

	@Override
	public void recentChangedBtFunction(View v){
		// The shortcut tasks use the area "0" config, not the area of the file shown here.
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null,(Void[])null);
	}
	
	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null,(Void[])null);
	}

	@Override
	public void shareCollaborationBtFunction(View v) {
		startActivity((new Intent().setClass(ctx,CollaborationBrowseActivity.class)));
	}
	
	@Override
	public void allSharesBtFunction(View v){
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null,(Void[])null);
	}
	
	public void saveSearchBtFunction(View v){
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null,(Void[])null);
	}
	
	@Override
	protected void setMenuResource() {
		this.menuResource = -1;

	}
	@Override
	protected void setOrgMenuResource() {
		this.orgMenuRes = -1;
	}
	@Override
	public void taskSuccess(Object tag, Object result) {
		// Results are routed by the tag the task reports; any other tag is ignored.
		if (tag.equals("GetFileHistoryListTask")) {
			this.response = (GetFileHistoryResponse) result;
			List<HistoryFileInfo> list = ((GetFileHistoryResponse) response).getFilehistory();
			// The first result creates and attaches the adapter; later results replace its public
			// list and notify it, so the same adapter stays attached.
			if (adapter == null) {
				adapter = new FileHistoryAdapter(ctx,
						Res.layout.s_file_history_item, list);

				if (listView != null)
					listView.setAdapter(adapter);
			} else {
				adapter.list = list;
				adapter.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public void taskFail(Object tag) {
		// Both failure callbacks show the same server-error dialog with just a confirm button,
		// without looking at the tag.
		PublicShareDialog psd = new PublicShareDialog(FileHistoryActivity.this);

	    psd.showDialog(getString(Res.string.dialog_svr_err), getString(Res.string.dialog_na_server_fail), getString(Res.string.Btn_confirm), 
					null,
					null);
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
		PublicShareDialog psd = new PublicShareDialog(FileHistoryActivity.this);

	    psd.showDialog(getString(Res.string.dialog_svr_err), getString(Res.string.dialog_na_server_fail), getString(Res.string.Btn_confirm),
	            null,
	            null);
	}

}
