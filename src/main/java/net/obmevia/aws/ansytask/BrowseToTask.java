/*
 * Loads one page of a folder-like listing in the background and passes the result as a BrowseVo to
 * callbacks that subclasses can override. doInBackground picks a source by the request's browse
 * type: a folder, all shares, the share collection, recent changes or uploads, a shared folder, or
 * collaborations. It fills fbRtn and reduces the outcome to an integer code. onPostExecute turns
 * that code into success or failure callbacks, merging new entries into the caller's fsInfos list
 * with date separators and a trailing "more" placeholder where needed. publishProgress(0) opens an
 * optional progress dialog and publishProgress(100) closes it.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;
import android.widget.Toast;

import com.brireria.webstorage.db.ConfigHelper;
import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.api.helper.GetMySyncFolderHelper;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.model.CreateFolderModel;
import net.obmevia.aws.model.FindPropfindModel;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.aws.vo.BrowseVo.BrowseStatus;

/**
 * Subclasses react through onSuccessRtn, onFailRtn, onConnectFail, onNullInput and onBack;
 * onSuccessRtn, onNullInput and onConnectFail do nothing here.
 */
public class BrowseToTask extends AWSBaseBaseAsynTask {
	/**
	 * Result object handed to every callback; on success its browse type is overwritten with the
	 * request's type.
	 */
	private BrowseVo bv = new BrowseVo(BrowseType.Browse);
	/**
	 * Listing from whichever source doInBackground used; it is null when no source answered, and
	 * onPostExecute reads it again.
	 */
	private FolderBrowseReturn fbRtn;
	private FolderBrowseHandler fbHandler;
	/**
	 * Created only when isDialog is true and stays null otherwise, so each dismiss is guarded.
	 */
	ProgressDialog _mdialog;
	private BrowseToObject bto;
	Context ctx;
	/**
	 * Entries the caller already shows; page 1 or a null list starts a fresh list, and later pages
	 * append to it.
	 */
	private List<FsInfo> fsInfos;
	private ApiConfig apicfg;
	/**
	 * Set in the background only when saving a share code into the share collection succeeds.
	 */
	public boolean saveSharedSuccess=false;
	/**
	 * Self reference used by the dialog's cancel listener to cancel this task.
	 */
	AsyncTask task;
	/**
	 * True only through the owner/privilege constructor or setDialog; decides whether a progress
	 * dialog appears.
	 */
	private boolean isDialog;
	private String owner;
	private String privilege;
	public int dateSeperate=-1;	//用以區別最近變動星期、月份或更久的時間段
	/**
	 * When true, the offline cache is read before the server instead of after it.
	 */
	private boolean browseCacheFirst=false;
	private boolean isgroupware=false;
	/**
	 * Midnight at the end of the current day, fixed at construction. Recent-change ages are
	 * measured back from it, so anything created today is under one day old.
	 */
	private Date nowDate;
	private String clientSet;
	
	/**
	 * Every constructor stamps nowDate; only the owner/privilege variant without the cache flag
	 * turns the dialog on.
	 */
	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
	}
	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos, String owner,
			String privilege) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.owner = owner;
		this.privilege = privilege;
		isDialog = true;
	}
	
	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos, boolean browseCacheFirst) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.browseCacheFirst = browseCacheFirst;
	}
	
	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos, boolean browseCacheFirst, String owner,
			String privilege) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.browseCacheFirst = browseCacheFirst;
		this.owner = owner;
		this.privilege = privilege;
	}
	
	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos, boolean browseCacheFirst, boolean isgroupware) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.browseCacheFirst = browseCacheFirst;
		this.isgroupware = isgroupware;
	}

	/**
	 * Delegates to the groupware constructor, then keeps the client setting that the collaboration
	 * lookup receives.
	 */
	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos, boolean browseCacheFirst, boolean isgroupware, String clientSet) {
		this(ctx, bto, fsInfos, browseCacheFirst, isgroupware);
		this.clientSet = clientSet;
	}
	
	public BrowseToTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos, boolean browseCacheFirst, boolean isgroupware, String owner,
			String privilege) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.browseCacheFirst = browseCacheFirst;
		this.isgroupware = isgroupware;
		this.owner = owner;
		this.privilege = privilege;
	}

	/**
	 * Codes: 2 means null request, 1 success, -10 no connection or no cache, -2 expired token
	 * (status 2 or 252), and -245 and -219 mirror those listing statuses. Any other failure or
	 * thrown exception gives 0. A listing succeeds only with a non-null entry list, except
	 * ShareCollection, which returns 1 as soon as its folder exists.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		task = BrowseToTask.this;
		try {
			if (bto == null) {
				return 2;// null input
			}
			try {
				// Asks for the progress dialog before any network work starts.
				publishProgress(0);
				// Without a config, the request's area picks one; an area of 0 or below falls back
				// to the "0" config.
				if (bto.getApicfg() == null) {
					if(bto.getArea() > 0){
						bto.setApicfg(ASUSWebstorage.getApiCfg(bto.getArea()+""));	
					}else{
						bto.setApicfg(ASUSWebstorage.getApiCfg("0"));
					}
				}
				
				fbHandler = new FolderBrowseHandler(ctx, bto.getApicfg(), owner, privilege);
				bv.setBrowsePage(bto.getBrowsePage());
				apicfg = bto.getApicfg();
				if (bto.getBrowseType() == BrowseType.Browse) {
					
					if (bto.getBrowseId() != null
							&& bto.getBrowseId().length() > 0 
							) {
						// Both "0" and the home-root system id are normalized to "0" so later
						// calls see one form; the root is writable and is not a backup.
						if (bto.getBrowseId().equals("0")||bto.getBrowseId().equals("system."+apicfg.packageDisplay+".home.root")) {
							bto.setBrowseId("0");
							bv.setBrowseFolderId("0");
							String display = ctx.getString(R.string.navigate_root_my_collections);
							if(Res.isHomeBox(ctx)){
								display = ctx.getString(R.string.navigate_root_homecloud_myfolder);
							}
							bv.setBrowseFolderName(display);
				
							bto.setBackup(false);
							bto.setReadOnly(false);

						}else if(bto.getBrowseId().equals("-3")||bto.getBrowseId().equals("system.backup.root")){
							bto.setBrowseId("-3");
							bv.setBrowseFolderId("-3");
							bv.setBrowseFolderName(ctx
									.getString(R.string.navigate_root_my_backups));
						
							bto.setBackup(true);
							bto.setReadOnly(true);
							
						}else if (apicfg != null
								&& apicfg.MySyncFolderId != null
								&& apicfg.MySyncFolderId.equals(bto
										.getBrowseId())) {
							bv.setBrowseFolderId(bto.getBrowseId());
							bv.setBrowseFolderName(ctx
									.getString(R.string.navigate_root_my_syncfolder));
							
							bto.setBackup(false);
							bto.setReadOnly(false);
						} else {
							bv.setBrowseFolderId(bto.getBrowseId());
							bv.setBrowseFolderName(bto.getBrowseName());
						}
					}
					// Cache first. In the target-folder picker, an empty browse id is first
					// resolved to the user's sync folder from the server, and that id is saved
					// into the config.
					if(browseCacheFirst){//離線快取優先
						if(ctx instanceof SelectTargetFolderActivity){
							Log.i("201408","here");
							if(bto.getBrowseId()==null||bto.getBrowseId().length()<=0||bto.getBrowseId().equals("")){//使用根同步資料夾
								BaseHelper apihelper = new GetMySyncFolderHelper();
								GetMySyncFolderResponse mySyncFolderRspFolderResponse = (GetMySyncFolderResponse)apihelper.process(apicfg);
								 
								apicfg.MySyncFolderId = mySyncFolderRspFolderResponse.getId();
								bto.setBrowseId(apicfg.MySyncFolderId);
								bv.setBrowseFolderId(apicfg.MySyncFolderId);
								ConfigHelper.saveConfig(apicfg);
							}
						}
						// A missing cache result, or one with non-zero status, sends the request
						// to the server. A server result is then used whatever its status; only a
						// null one gives -10.
						fbRtn = fbHandler.getOffLineFolderBrowseReturn(
								bto.getBrowseId(), bto.getSortBy().getInt(),
								bto.getSortDirection().getInt(),
								bto.isPageEnable(), bto.getPageSize(),
								bto.getBrowsePage(), false,getSavePath(bto.toString()));
						if(fbRtn==null||fbRtn.getStatus()!=0){//沒有快取時改從伺服器讀取
							FolderBrowseReturn _fbRtn = fbHandler
									.getFolderBrowseReturn(bto.getBrowseId(),
											0,
											bto.getSortBy().getInt(),
											bto.getSortDirection().getInt(),
											bto.isPageEnable(),
											bto.getPageSize(),
											bto.getBrowsePage(), false,getSavePath(bto.toString()));
							if (_fbRtn == null) {
								return -10;
							}else{
								fbRtn=_fbRtn;
							}
						}
					}else{
						// Server first: only a null server result falls back to the cache. If the
						// cache has nothing usable, this folder's cache entries are deleted, fbRtn
						// stays null and the task ends with code 0.
						fbRtn = fbHandler.getFolderBrowseReturn(
								bto.getBrowseId(),
								0,
								bto.getSortBy().getInt(),
								bto.getSortDirection().getInt(),
								bto.isPageEnable(), bto.getPageSize(),
								bto.getBrowsePage(), false,getSavePath(bto.toString()));
						if (fbRtn == null) {
							// fall back to the offline cache
							FolderBrowseReturn _fbRtn = fbHandler.getOffLineFolderBrowseReturn(
									bto.getBrowseId(), bto.getSortBy().getInt(),
									bto.getSortDirection().getInt(),
									bto.isPageEnable(), bto.getPageSize(),
									bto.getBrowsePage(), false,getSavePath(bto.toString()));
							if (_fbRtn == null) {
								return -10;
							}else{
								//若離線的狀況無檔案可讀
								if (_fbRtn.getStatus() != 0) {
									bv.setCachData(false);
									
									ASUSWebstorage.delFolderCacheStartWithName(apicfg.userid, bto.getBrowseType(), bto.getBrowseId());
								}
								else{
									fbRtn=_fbRtn;
									bv.setCachData(true);
								}
							}
						}
					}
				
				} else if (bto.getBrowseType() == BrowseType.AllShares) {
					bv.setBrowseFolderName(ctx.getString(R.string.home_all_shares));
					// Called with fixed arguments; the request's sort and paging settings are not
					// passed here.
					fbRtn = fbHandler.getSharedEntries(
							0, 1, 100, "");
				}
				
				else if(bto.getBrowseType() == BrowseType.ShareCollection){
					bv.setBrowseFolderName(ctx.getString(R.string.saved_share));
					
					// Returns 1 even when the listing comes back null, and onPostExecute then
					// reports the invalid-share message. With no collection folder, fbRtn stays
					// null and the result is 0.
					long _id = AWSUtil.getShareCollectionFolder(ctx);
					
					if( _id > 0){
						fbRtn = fbHandler.getShareCollectionList( false);
						return 1;
					}
					
				}

				else if (bto.getBrowseType() == BrowseType.RecentChanges) {
					bv.setBrowseFolderName(ctx.getString(R.string.home_recent_changes));
					
					// Server first, then the cache. If both are null, -10 is returned only without
					// internet; otherwise the null listing ends as code 0.
					fbRtn = fbHandler.getRecentChanges(20, 1,false,getSavePath(bto.toString()));
					if(fbRtn == null){
						fbRtn = fbHandler.getOfflineRecentChanges(20, 1,false,getSavePath(bto.toString()));
						
						if(fbRtn == null){
							if(ASUSWebstorage.haveInternet() == false){
								return -10;
							}
						}
						
					}
					
				} else if (bto.getBrowseType() == BrowseType.RecentUpload) {
					bv.setBrowseFolderName(ctx.getString(R.string.home_recent_uploads));
					fbRtn = fbHandler.getRecentUploads(20, 1);
				}
				
				else if(bto.getBrowseType() == BrowseType.ShareDataBrowse){
					// A non-numeric browse id throws here, and the outer catch turns it into code
					// 0.
					fbRtn = fbHandler.getSharedBrowseReturn(isgroupware,Long.parseLong(bto.getBrowseId()),
							bto.getArea(),bto.getEntryType(),
							bto.getSortBy().getInt(),
							bto.getSortDirection().getInt(), bto.isPageEnable(),
							bto.getPageSize(), bto.getBrowsePage(), false,getSavePath(bto.toString()));
					
					if (fbRtn != null && fbRtn.getStatus() == 0) {
						bv.setBrowseFolderId(bto.getBrowseId());
						// The caller's name wins; a blank one falls back to the name stored with
						// the share.
						if(bto!=null&&bto.getBrowseName()!=null&&bto.getBrowseName().trim().length()>0){
							bv.setBrowseFolderName(bto.getBrowseName());
						}else{
							bv.setBrowseFolderName(fbRtn.getShareSavedStr());
						}
						
						
						// Timestamps are whole seconds since the epoch, e.g. 1700000000123 ms
						// becomes "1700000000".
						Attribute at = new Attribute();
						String currentM = ""+new Date().getTime()/1000;
						at.setCreationtime(currentM);
						at.setLastaccesstime(currentM);
						at.setLastwritetime(currentM);
						at.setxMachinename("android");
						
						//要存取分享代碼不為空
						if(bto.getNeedToSaveShareCode()!=null){
							// The folder is created with the default config, under the share
							// collection folder, named share code, colon, saved share name.
							// Statuses 0 and 214, or an APIException with status 60, all count as
							// saved. Other exceptions are only logged in debug builds and do not
							// fail the browse.
							ApiConfig userApicfg = ASUSWebstorage.getApiCfg("0");
							long _id = AWSUtil.getShareCollectionFolder(this.ctx);
							if (_id > 0) {
								FolderCreateHelper _helper = new FolderCreateHelper(_id + "", 
										bto.getNeedToSaveShareCode()+":"+fbRtn.getShareSavedStr(), at, false);
								try {
									FolderCreateResponse _rsp = (FolderCreateResponse)_helper.process(userApicfg);
									if( _rsp.getStatus() == 0 || _rsp.getStatus() == 214){
										saveSharedSuccess=true;
									}
								} catch(APIException aex){
									if(aex.status == 60){
										saveSharedSuccess=true;
									} else {
										if(ASUSWebstorage.DEBUG){Log.d(getClass().getName(), aex.getMessage());}
									}
								}
							}
						}
						
					}
				}
				
				else if(bto.getBrowseType() == BrowseType.CollDataBrowse){
				
					bv.setBrowseFolderName(ctx.getString(R.string.home_share_Joined_collaboration));
					// clientSet is null unless the constructor that takes it was used.
					fbRtn = fbHandler.getCollaborationInfos(clientSet);
					if(fbRtn==null){
						// connect fail
						return -10;
					}
				}
			} catch (Exception ex) {
				// Any exception while choosing the source, such as a failed sync-folder lookup,
				// becomes code 0.
				return 0;
			}
			
			if(fbRtn != null){
				Log.d("BrowseStatus", " " + fbRtn.getStatus() );
			}
			
			// Status checks run before the success check, so a listing with status 2 or 252 is
			// reported as -2 even if it carries entries.
			if (fbRtn != null
					&& (fbRtn.getStatus() == 2||fbRtn.getStatus() == 252)) {// token
																	// expire
				return -2;
			} else if (fbRtn != null && fbRtn.getStatus() == 245 ) {
				return -245;	
			}else if (fbRtn != null && fbRtn.getStatus() == 219 ) {
				return -219;

			} else if (fbRtn != null && fbRtn.getFsInfos() != null) {// success
				return 1;
			} else {
				return 0;
			}
		} catch (Exception ex) {
			return 0;
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
    	if ( _mdialog != null && _mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values == null) {
			try{if (isDialog) {
					_mdialog = ProgressDialog.show(
									ctx,
									ctx.getString(R.string.app_name),
									 ctx.getString(R.string.dialog_conn_svr),
									true, true,
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											task.cancel(true);
											onBack();
										}
									});
				}
			} catch(Exception ex){
			}
		} else {
			if ( values[0] == 0) {
				try{if (isDialog) {
					_mdialog = ProgressDialog.show(
									ctx,
									ctx.getString(R.string.app_name),
									 ctx.getString(R.string.dialog_conn_svr),
									true, true,
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											task.cancel(true);
											onBack();
										}
									});
				}
				} catch(Exception ex){
				}
			} else {
				if(_mdialog != null){
					try{_mdialog.dismiss();
					} catch(Exception ex){
						
					}
				}
				
				
			}
		}

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {// success
			// Page 1 replaces whatever list the caller passed, so reloading the first page never
			// duplicates entries.
			if (fsInfos == null || bto.getBrowsePage() == 1) {
				fsInfos = new LinkedList<FsInfo>();
			}
			// Reached only through the ShareCollection early return with a null listing.
			if (fbRtn == null) {
				bv.setFsInfos(fsInfos);
				bv.setBrowseTotal(0);
				bv.setStatus(BrowseStatus.GeneralErr);
				bv.setErrMsg(ctx.getString(R.string.invalid_share_msg));

				onFailRtn(bv);
			} else {
				try {
					// When a later page is appended, the old trailing "more" placeholder is
					// removed so it can be re-added after the new entries if needed.
					if (bto.getBrowsePage() > 1&&fsInfos.size()>0) { 
						if(fsInfos.get(fsInfos.size()-1).entryType==EntryType.SearchMore||fsInfos.get(fsInfos.size()-1).entryType==EntryType.BrowseMore)
							fsInfos.remove(fsInfos.size() - 1);
					}
					
					if(fbRtn!=null&&fbRtn.getDisplay()!=null){
						String display=fbRtn.getDisplay();
						if(display!=null&&display.trim().length()>0){
							bv.setBrowseFolderName(display);
						}
					}
					if(fbRtn.getIspublic()){
						bv.setPublic(true);
					}
					
					bv.setBrowseTotal(fbRtn.getFbTotal());
					bv.setParentFolderId(fbRtn.getParentFolderId());
					bv.setBrowsePage(bto.getBrowsePage());
					bv.setBrowseType(bto.getBrowseType());
					bv.setOwner(fbRtn.getOwner());
					bto.setCollOwnerId(fbRtn.getOwner());
					
					// Recent lists get separator rows. The first entry picks its bucket by seconds
					// before nowDate: an item from 10:00 today is 50400 s old, under 86400, so
					// "today"; one from 10:00 yesterday is 136800 s, under 172800, so "yesterday".
					// Each later entry goes through compareDateAndProcessFsInfo with its
					// predecessor.
					if(bv.getBrowseType() == BrowseType.RecentChanges||bv.getBrowseType()==BrowseType.RecentMusic){// recent entries are grouped by date
						List<FsInfo> _tmpfsInfos=new LinkedList<FsInfo>();
						for(int i=0;fbRtn.getFsInfos()!=null&&i<fbRtn.getFsInfos().size();i++){
								FsInfo _tmpItem=fbRtn.getFsInfos().get(i);
								if(i==0){
									long creationT=Long.parseLong(_tmpItem.attribute.getCreationtime())*1000;
									Date _pewDate=new Date(creationT);
									long difference=(nowDate.getTime()-_pewDate.getTime())/1000;
									if(difference<86400){//today
										fsInfos.add(new FsInfo(EntryType.Separate,ctx.getString(R.string.home_recent_changes_today)));
										fsInfos.add(_tmpItem);
										dateSeperate=0;
									}else if(difference<86400*2){//yesterday
										fsInfos.add(new FsInfo(EntryType.Separate,ctx.getString(R.string.home_recent_changes_yesterday)));
										fsInfos.add(_tmpItem);
										dateSeperate=1;										
									}else if(difference<604800){//one week
										fsInfos.add(new FsInfo(EntryType.Separate,ctx.getString(R.string.home_recent_changes_week)));
										fsInfos.add(_tmpItem);
										dateSeperate=2;
									}else if(difference>=2592000){//more than one month
										dateSeperate=4;
										fsInfos.addAll(fbRtn.getFsInfos());
										break;
									}else{//one month
										fsInfos.add(new FsInfo(EntryType.Separate,ctx.getString(R.string.home_recent_changes_month)));
										fsInfos.add(_tmpItem);
										dateSeperate=3;
									}
								}else if(i>0){
									fsInfos=compareDateAndProcessFsInfo(fsInfos,fbRtn.getFsInfos().get(i-1),_tmpItem);
								}
						}
					}else{
						fsInfos.addAll(fbRtn.getFsInfos());
					}
					
					// Adds a "more" placeholder while entries remain. Page 2 of size 50 with 130
					// in total gives 100 < 130, so one is added; page 3 gives 150, so none is
					// added.
					if(bto.isPageEnable()&& bto.getBrowsePage()*bto.getPageSize() < fbRtn.getFbTotal()){
						
						bv.setBrowseTotal(fbRtn.getFbTotal());
						fsInfos.add(new FsInfo(EntryType.BrowseMore,
								ctx.getString(R.string.common_more)));
					}
					bv.setFsInfos(fsInfos);

					bv.setStatus(BrowseStatus.Success);
					bv.setParentFolderName(fbRtn.getParentFolderName());
					bv.setBackup(bto.isBackup());
					bv.setReadOnly(bto.isReadOnly());
					
					bv.setGroup(bto.isGroupAware());
					onSuccessRtn(bv);
				} catch (Exception ex) {
					bv.setFsInfos(fsInfos);
					bv.setBrowseTotal(0);
					bv.setStatus(BrowseStatus.GeneralErr);
					bv.setErrMsg(ex.getMessage());
					onFailRtn(bv);
				}
			}

			publishProgress(100);
		} else if (result == 2) {// null input
			onNullInput();
		} else if (result == -2) {// token err
			onFailAuth();
		} else if (result == -10) {
			// connect fail
			onConnectFail();
			publishProgress(100);
			AWSToast.makeText(ctx.getApplicationContext(), R.string.error_msg_folder_open, Toast.LENGTH_LONG).show();
		} else if (result == -219) {
			publishProgress(100);
			
			bv.setFsInfos(fsInfos);
			bv.setBrowseTotal(0);
			bv.setStatus(BrowseStatus.GeneralErr);
			bv.setErrMsg(ctx.getString(R.string.invalid_share_msg));

			onFailRtn(bv);
		}else if (result == -245) {
			Log.d("BrowseStatus", "245");
			on245Status();
			publishProgress(100);
		}else { // general error
			bv.setFsInfos(fsInfos);
			bv.setBrowseTotal(0);
			bv.setStatus(BrowseStatus.GeneralErr);
			bv.setErrMsg("");
			onFailRtn(bv);
			
			publishProgress(100);
		}
	}
	
	
	/**
	 * Appends nFsInfo, first adding one separator when it is past a boundary that pFsInfo was not.
	 * Boundaries are tested from oldest to newest, so at most one separator goes in per pair: with
	 * pFsInfo 50000 s old and nFsInfo 700000 s old, the 30-day test fails and the 7-day test
	 * matches, giving the "month" header. The same list instance is returned; if a creation time
	 * fails to parse, nFsInfo is not added.
	 */
	private List<FsInfo> compareDateAndProcessFsInfo(List<FsInfo> fsInfos,FsInfo pFsInfo,FsInfo nFsInfo){
		try{
			Date _preDate=new Date(Long.parseLong(pFsInfo.attribute.getCreationtime())*1000);
			Date _nextDate=new Date(Long.parseLong(nFsInfo.attribute.getCreationtime())*1000);
			long preDifference=(nowDate.getTime()-_preDate.getTime())/1000;
			long nextDifference=(nowDate.getTime()-_nextDate.getTime())/1000;
			
			
			if(preDifference<2592000&&nextDifference>=2592000){//more than one month
				dateSeperate=4;
				fsInfos.add(new FsInfo(EntryType.Separate,ctx.getString(R.string.home_recent_changes_month_ago)));
			}else if(preDifference<604800&&nextDifference>=604800){//one month
				dateSeperate=3;
				fsInfos.add(new FsInfo(EntryType.Separate,ctx.getString(R.string.home_recent_changes_month)));
			}else if(preDifference<86400*2&&nextDifference>=86400*2){//week
				dateSeperate=2;
				fsInfos.add(new FsInfo(EntryType.Separate,ctx.getString(R.string.home_recent_changes_week)));
			}else if(preDifference<86400&&nextDifference>=86400){//yesterday
				dateSeperate=1;
				fsInfos.add(new FsInfo(EntryType.Separate,ctx.getString(R.string.home_recent_changes_yesterday)));
			}
			fsInfos.add(nFsInfo);
		} catch(Exception ex){
		} finally{
			return fsInfos;
		}
		
	}

	/**
	 * Closes the activity only when cancelling the first page of a folder browse or the first
	 * search batch, so an already-shown list stays on later pages. If ctx is not an Activity, the
	 * cast fails and the error is ignored.
	 */
	protected void onBack() {

		try {
			if ((bto.getBrowseType() == BrowseType.Browse && bto
					.getBrowsePage() == 1)
					|| (bto.getBrowseType() == BrowseType.Search && bto
							.getSearchOffset() == 0)) {
				((Activity) ctx).finish();
			}
		} catch (Exception ignored) {
		}
	}

	protected void onNullInput() {

	}

	/**
	 * Receives the filled BrowseVo on success; empty here so subclasses decide how to show it.
	 */
	protected void onSuccessRtn(BrowseVo _bv) {
	}

	protected void onConnectFail(){
		
	}
	
	/**
	 * Shows a long toast only when the error message is non-empty.
	 */
	protected void onFailRtn(BrowseVo _bv) {
		if(!StringUtil.isEmpty(_bv.getErrMsg())){
			AWSToast.makeText(ctx.getApplicationContext(), _bv.getErrMsg(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clears the stored token so it is not reused. A config for a non-blank area other than "0" is
	 * saved under that area id; others are saved under the default.
	 */
	protected void onFailAuth() {
		bv.setFsInfos(fsInfos);
		bv.setBrowseTotal(0);
		bv.setStatus(BrowseStatus.GeneralErr);

		apicfg.setToken(null);// reset token
		if(apicfg.areaid!=null&&!apicfg.areaid.equals("0")&&apicfg.areaid.trim().length()>0){
			ConfigHelper.saveConfig(apicfg, apicfg.areaid);
		}else{
			ConfigHelper.saveConfig(apicfg);
		}

		if(bto.getBrowseType() == BrowseType.ShareDataBrowse){
			bv.setErrMsg(ctx.getString(R.string.invalid_share_msg));	
		}
		
		onFailRtn(bv);

		publishProgress(100);
	}
	
	/**
	 * Only shows a toast; no BrowseVo reaches onFailRtn for this status.
	 */
	protected void on245Status() {
		AWSToast.makeText(ctx.getApplicationContext(), R.string.sharing_245status,
				Toast.LENGTH_LONG).show();
	}
	
	public boolean isDialog() {
		return isDialog;
	}

	public void setDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}

	/**
	 * Returns the id of the folder named fname under pfid: it looks the folder up by propfind
	 * first and creates it only when none is found. Gives -99999 when there is no config, user id
	 * or info relay.
	 */
	private long createfolder( long pfid, String fname, String attr ){
		long fid = -99999;
		if(apicfg!=null&&apicfg.userid != null && apicfg.getInfoRelay() != null){
			FindPropfindModel findpropfind = new FindPropfindModel(ctx, apicfg);
			String _fid = findpropfind.propfind(pfid+"", fname, "system.folder");
			
			if( _fid != null && _fid.trim().length() > 0){
				fid = Long.parseLong(_fid);
			} else {
				CreateFolderModel createfoldermodel = new CreateFolderModel(ctx, apicfg);
				fid = createfoldermodel.create(pfid, fname, attr);
			}
			
		}
		return fid;
	}
	
	/**
	 * Setting HOUR_OF_DAY to 24 rolls the calendar to 00:00:00 of the next day, the end of the
	 * given day. Milliseconds are kept from source, and a null source gives null.
	 */
	private Date getDayEndTime(Date source) {  
        Date des = null;  
        if (source != null) {  
            Calendar c = Calendar.getInstance();  
            c.setTime(source);  
            c.set(Calendar.HOUR_OF_DAY, 24);  
            c.set(Calendar.MINUTE, 0);  
            c.set(Calendar.SECOND, 0);  
            des = c.getTime();  
        }  
        return des;  
    }  		
	/**
	 * Cache file for a request, named from the BrowseToObject's string form plus ".xml" under the
	 * browse cache root; online and offline reads of the same request get the same path.
	 */
	private String getSavePath(String fileName){
		return new File(ExternalStorageHandler.getBrowseCacheRoot(),fileName+".xml").getAbsolutePath();
	}
	
    
}
