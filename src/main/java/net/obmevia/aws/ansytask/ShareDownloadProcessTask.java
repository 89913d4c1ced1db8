/*
 * Gathers download items for a shared folder tree and hands them to the download service.
 * doInBackground opens a dialog with progress 0 and calls browseShare, which lists the shared
 * entry, queues each file and descends into subfolders through browseFolder. Both add to one
 * dlList and build each child's save path as the parent path plus the entry name. The flags
 * isCancel and isFail, set by onCancelled or by a null listing, stop every traversal loop, and
 * onPostExecute then either enqueues and starts the downloads or shows a failure toast.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.AWSToast;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.DownloadItem;

public class ShareDownloadProcessTask  extends AWSBaseBaseAsynTask{


	Context ctx;
    AsyncTask<?, ?, ?> task ;
    ProgressDialog _mdialog;
    boolean isCancel = false;
    /**
     * Set only when a listing comes back null; it selects the failure toast in onPostExecute.
     */
    boolean isFail = false;
    /**
     * Set from the constructor argument.
     */
    int area = 0;
    boolean isgroupware=false;
	FsInfo.EntryType entryType;
	/**
	 * One list instance is passed down through every recursion level and filled in place, so the
	 * browse methods' return values add nothing new.
	 */
	List<DownloadItem> dlList;
    String savePath;
    long entryId;

    public ShareDownloadProcessTask(Context ctx,int area,long entryId,FsInfo.EntryType et, String savePath){
        this.area = area;
        this.entryId = entryId;
		this.entryType = et;
        this.ctx = ctx;
        this.savePath = savePath;

        dlList = new LinkedList<DownloadItem>();
        this.task = this;
    }
    /**
     * Same as the other constructor but sets isgroupware, otherwise false, which is forwarded to
     * getSharedBrowseReturn.
     */
    public ShareDownloadProcessTask(Context ctx,int area,long entryId,FsInfo.EntryType et, String savePath,boolean isgroupware){
        this.area = area;
        this.entryId = entryId;
		this.entryType = et;
        this.ctx = ctx;
        this.savePath = savePath;

        dlList = new LinkedList<DownloadItem>();
        this.task = this;
        this.isgroupware = isgroupware;

    }

    @Override
    protected Integer doInBackground(Void... params) {
        int rtn = 0;

        try{
            publishProgress(0);
            // The area is also the key for the API config, e.g. area 2 looks up "2". Exceptions
            // are swallowed, yet items added before one stay in dlList and are still enqueued by
            // onPostExecute.
            dlList = browseShare(ASUSWebstorage.getApiCfg(String.valueOf(area)),entryId,savePath,dlList);
        }catch(Exception e){

        }

        return (Integer) rtn;
    }

    protected void onCancelled(){
        super.onCancelled();
        isCancel = true;
        if(_mdialog != null && _mdialog != null)
            try{
                _mdialog.dismiss();
            }catch(Exception e){}
    };


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // -1 (null listing) and 100 (finished) both dismiss the dialog; any other value creates it
        // on first use and afterwards only refreshes its message, which always shows the root
        // savePath.
        if(values[0] == -1){
            if(_mdialog != null)
                try{
                    _mdialog.dismiss();
                }catch(Exception e){}
        }else{
            if(values[0] == 100 ){
                if(_mdialog != null)
                    try{
                        _mdialog.dismiss();
                    }catch(Exception e){}
            }else{
                if(_mdialog == null)
                    _mdialog = ProgressDialog.show(ctx, savePath, ctx.getString(R.string.system_in_processing_msg), true, true,
                            new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Backing out of the dialog cancels the task, so onCancelled
                                    // sets isCancel and the browse loops stop at their next check.
                                    task.cancel(true);
                                }
                            });
                else
                    _mdialog.setMessage(String.format(ctx.getString(R.string.system_in_processing_msg), savePath));
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        try{
            // isCancel reaches here as true after a null listing, since a task stopped by
            // cancel(true) gets onCancelled instead of onPostExecute.
            if(!isCancel){
                onGetAllDownloadList(dlList);
            }else{
                if(isFail){
                    AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_download_failed, Toast.LENGTH_LONG).show();

                }
            }
            // Runs after either branch so onProgressUpdate closes the dialog.
            publishProgress(100);

        }catch(Exception e){

        }
    }
    /**
     * Adds the whole list, possibly empty, before starting the service; a RemoteException from the
     * add is printed and skips startDownload.
     */
    protected void onGetAllDownloadList(List<DownloadItem> dlList) {
        try {
            ASUSWebstorage.downloadInterface.addDownloadItemList(dlList);

            ASUSWebstorage.downloadInterface.startDownload();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    private List<DownloadItem> browseShare(ApiConfig apicfg,long folderId,String savePath,List<DownloadItem>dlList)	{

        FolderBrowseHandler fbHandler = new FolderBrowseHandler(ctx, apicfg);
        BrowseToObject bto =	new BrowseToObject(apicfg, BrowseToObject.BrowseType.Browse, String.valueOf(folderId), new File(savePath).getName(),false,false);
        if(area != 0)
            bto = new BrowseToObject(area,BrowseToObject.BrowseType.ShareDataBrowse, String.valueOf(folderId) , new File(savePath).getName(),false,true,FsInfo.EntryType.Folder);

        // One call fetches the listing, sorted by the user's browse settings; the loop below walks
        // only the entries of this single result.
        FolderBrowseReturn fbRtn = fbHandler.getSharedBrowseReturn(isgroupware,folderId, area, entryType, ASUSWebstorage.getAccSetting(apicfg.userid).browseSort, ASUSWebstorage.getAccSetting(apicfg.userid).browseSortByDesc, false, 5000, 1,false);

        int i = 0;
        // Index i walks the entries: with three entries, i runs 0 to 2 and i = 3 hits the break. A
        // null result sets both flags and posts -1 to close the dialog.
        while(!isCancel && !isFail){
            if(null == fbRtn){
                isFail = true;
                isCancel = true;
                publishProgress(-1);
                break;
            }
            if(null != fbRtn.getFsInfos()){
                if(i < fbRtn.getFsInfos().size()){
                    FsInfo fsItem = fbRtn.getFsInfos().get(i);

                    // isPlainName keeps a display name from adding path parts, so each joined save
                    // path stays a direct child of savePath; entries failing it are skipped
                    // silently.
                    if(fsItem.entryType == FsInfo.EntryType.File && isPlainName(fsItem.display)){

                        // Long.valueOf throws on a non-numeric id, which ends the whole traversal
                        // through doInBackground's catch.
                        DownloadItem dlItem = new DownloadItem
                                (apicfg.userid, apicfg.deviceId, area, Long.valueOf( fsItem.id), savePath, fsItem.display, fsItem.fsize, fsItem.fileUploadTime,1,1);

                        dlList.add(dlItem);
                    }else if(fsItem.entryType == FsInfo.EntryType.Folder && isPlainName(fsItem.display)){
                        File saveDir = new File(savePath, fsItem.display);



                        // The dialog already exists by now, so this only refreshes its message.
                        publishProgress(0);
                        browseFolder(apicfg, fsItem .id, saveDir.getAbsolutePath(), dlList );
                    }
                }else
                    break;
            }else
                break;
            i++;
        }

        return dlList;
    }

    private List<DownloadItem> browseFolder(ApiConfig apicfg,String folderId,String savePath,List<DownloadItem>dlList)	{

        FolderBrowseHandler fbHandler = new FolderBrowseHandler(ctx, apicfg);
        BrowseToObject  bto =  new BrowseToObject(apicfg, BrowseToObject.BrowseType.Browse, folderId, new File(savePath).getName(),false,false);
        if(area != 0)
            bto = new BrowseToObject(area,BrowseToObject.BrowseType.ShareDataBrowse, folderId , new File(savePath).getName(),false,true,FsInfo.EntryType.Folder);

        // Paging and the cache file path below come from this object; the area decides whether it
        // describes a normal or a shared-data browse.
        bto.setBrowsePaging(false, 1, 5000);
        FolderBrowseReturn fbRtn = 	fbHandler.getFolderBrowseReturn(folderId, 0, 1,0,false, 5000, 1, false, getSavePath(bto.toString()));

        int i = 0;
        while(!isCancel && !isFail){
            if(null == fbRtn){
                isFail = true;
                isCancel = true;
                publishProgress(-1);
                break;
            }
            if(null != fbRtn.getFsInfos()){
                if(i < fbRtn.getFsInfos().size()){

                    FsInfo fsItem = fbRtn.getFsInfos().get(i);

                    if(fsItem.entryType == FsInfo.EntryType.File && isPlainName(fsItem.display)){
                        DownloadItem dlItem = new DownloadItem
                                (apicfg.userid, apicfg.deviceId, area, Long.valueOf( fsItem.id), savePath, fsItem.display, fsItem.fsize, fsItem.fileUploadTime,1,1);

                        dlList.add(dlItem);
                    }else if(fsItem.entryType == FsInfo.EntryType.Folder && isPlainName(fsItem.display)){
                        File saveDir = new File(savePath, fsItem.display);


                        publishProgress(0);
                        // Each level runs its own loop and index; flags set at any depth also end
                        // every enclosing loop at its next check.
                        browseFolder(apicfg, fsItem.id, saveDir.getAbsolutePath(), dlList );
                    }
                }else
                    break;
            }else
                break;
            i++;
        }

        return dlList;
    }
    /**
     * Rejects null, empty, "." and ".." and any name with a slash or backslash: "a/b" fails,
     * "report.pdf" passes.
     */
    private static boolean isPlainName(String name) {
        return name != null && name.length() > 0
                && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Maps a browse key to an XML file in the browse cache root, e.g. "k" becomes <cache
     * root>/k.xml.
     */
    private String getSavePath(String fileName) {
        return (new File(ExternalStorageHandler.getBrowseCacheRoot(), fileName + ".xml")).getAbsolutePath();
    }
}
