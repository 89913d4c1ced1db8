/*
 * Serves as the app's Application object and as a store of process-wide static state and helpers
 * shared by every screen and service. onCreate sets applicationContext first, then fills device
 * and client details used by API requests, registers broadcast receivers, loads the saved account
 * into the ServiceInstance singleton and fills the offline-item map. getApiCfg and getAccSetting
 * cache the current API config and account settings, which logout later undoes in a fixed order
 * along with stored files and preferences. Other helpers open files, queue new camera-roll media
 * for upload, run notification channels and background services, and map status codes to messages.
 */
package com.zallenor.asuswebstorage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Xml;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brireria.homecloud.HomeIP;
import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.teltario.service.AccountAuthenticator.ASUSAccountInterface;
import com.zallenor.asuswebstorage.ansytask.BindOfflineServiceTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.KeycloakInfo;
import com.zallenor.asuswebstorage.model.SessionToken;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.entity.LocalSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.sqlite.helper.EmailAutoCompleteHelper;
import com.zallenor.asuswebstorage.sqlite.helper.LocalSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StorageUtility;
import com.brireria.webstorage.util.NetworkUtil;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.entity.OfflineObject;
import com.zallenor.asuswebstorage.view.entity.PwdConst;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;
import com.zallenor.asuswebstorage.view.message.MessageInfoList;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.utility.receiver.ConnectionChangeReceiver;
import com.zallenor.utility.receiver.MessageAlarmReceiver;
import com.zallenor.utility.service.BackgroundToForegroundService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.AcquireTokenResponse;
import net.obmevia.aws.api.entity.Addressinfo;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.OIDCLogoutRequest;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.OIDCLogoutHelper;
import net.obmevia.aws.api.sax.AcquireToken;
import net.obmevia.utility.AlarmReceiver;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import org.xml.sax.SAXException;

public class ASUSWebstorage extends Application {

	public static final String LOG_TAG =ASUSWebstorage.class.getSimpleName();
	/**
	 * Cached settings of one user; getAccSetting reloads it when another user ID is asked for, and
	 * logout, clearAccountAndApiCfg and setWebstorageDefaultConfig set it back to null.
	 */
	public static AccSetting accSetting=null;

	/**
	 * The app's private files directory, set once in onCreate.
	 */
	public static File appDir;
	/**
	 * Set at the start of onCreate; nearly every static helper here reads it, so none of them may
	 * run before the Application has been created.
	 */
	public static Context applicationContext;
	/**
	 * Loaded lazily by getLocalSetting; logout replaces it with fresh defaults rather than null,
	 * so getLocalSetting then returns those defaults without reading the database again.
	 */
	public static LocalSetting localSetting=null;
	/**
	 * onCreate adds a single loading placeholder entry to it.
	 */
	public static List<FsInfo> processList=new LinkedList<FsInfo>();

	public static List<DownloadItem> downloadList=null;
	public static List<UploadItem> uploadList=null;
	public static List<UploadItem> autoUploadList=null;

	public static Hashtable<String, DownloadItem> offlineDownloadItems=new Hashtable<String, DownloadItem>();

	public static HashMap<String, HomeIP> homeUrlMap=new HashMap<String, HomeIP>();

	public static AtomicInteger atomicInteger =new AtomicInteger();
	public static Object uploadTaskLock=new Object();
	public static Object serviceLock=new Object();
	public static boolean DEBUG=false;
	/**
	 * Read from a boolean resource in onCreate; when true, logout removes the platform accounts of
	 * the app's account type, otherwise it blanks the stored password preference.
	 */
	public static boolean enableAccountMgr=false;

    /**
     * Used only by checkNetworkOnce: the first call sets the started flag, and a successful check
     * sets the checked flag, which then stays true for the life of the process.
     */
    private static boolean networkChecked=false;
    private static boolean networkCheckStarted=false;
	/**
	 * Set to true by openFile once a viewer activity has been started.
	 */
	public static boolean fileOpened;
	public static boolean alarmScheduled=false;
	public static boolean loggedInFlag=false;
	public static boolean isFirstTimeToUse=true;
	public static int fbPageSize=50;
	public MediaRecorder recorder;
	public MediaPlayer mp;
	public static String userLocale=null;
	public static String language=null;
	public static String sessionUserId=null;
	public static ArrayList<Uri> pendingUris;
	public static String servicePackageName="com.zallenor.asuswebstorage";
	public static FirebaseCrashlytics crashReporter;
	/**
	 * Bound download service interface; null while unbound, so logout, onTerminate and exitAp
	 * check it before calling it.
	 */
	public static DownloadServiceInterface downloadInterface;
	/**
	 * Set and cleared by awsConnection as the upload service binds and disconnects.
	 */
	public static AWSServiceInterface awsInterface;
	public static String clientversion ;
	public static String externalStoragePath;
	public static String defaultPrivilege="ff";
	public static String pendingFolderId=null;
	/**
	 * Reset to -1 in onCreate.
	 */
	public static int cameraUploadMinute;

	/**
	 * Index into playList; -1 means nothing is being played, and logout resets it while clearing
	 * playList.
	 */
	public int playIdx=-1;
	public int playArea=0;
	public List<FsInfo> playList=new ArrayList<FsInfo>();
	public List<FsInfo> offlinePlayList;

	public static boolean fbPageEnable=true;
	public static boolean isPrivateCloud=false;
	public static boolean isFirstTimeToAp=true;
	public static boolean clearBackgroundState=false;
	public static boolean uploadTasking=false;
	public static boolean serviceBinding=false;
	public static boolean photoReceivering=false;
	public static boolean loginByMyCloud=false;
	public static boolean isOpenMpm=false;
	public static boolean showRegisterSwitch=true;
	public static boolean isRememberLogin=false;
	public static boolean logoutflg=false;
	public static boolean isCollaborationBrowse=false;
	public static boolean isAsusTransformer=false;
	public static Object photoReceiverLock=new Object();
	public static String lastDownloadPath=null;
	public static String lastUploadPath=null;
	public static String nowActName=null;
	public static String brand=null;
	public static String domain=null;
	public static String homeCloudIP=null;
	public static String homeServerName=null;
	public static String homeAccessCode=null;
	public static int homeConnectType=0;
	public static String areaGUID=null;
	public static HashMap<String, String> homeBoxPorts=null;
	public static int closePid=0;
	public static ArrayList<Long> medias=null;
	public static OfflineObject offlineObj=null;
	public static MessageInfoList entryInfoList=null;
	public static MessageInfoModel nowUseInfoModel=null;
	/**
	 * Offline items keyed by file-system item ID, filled in onCreate from the stored offline list
	 * of the default area's user.
	 */
	public static HashMap<String, OfflineItem> offlineItemModelMap=new HashMap<String, OfflineItem>();
	public static Addressinfo addressinfo=null;
	public static ContentObserver photoObserver=null;
	public static OfflineServiceInterface offlineInterface=null;
	public static ASUSAccountInterface asusAccountInterface=null;
	public static NetworkUtil.IP nowIP=null;
	public static String HOME_ERR_LOG_PATH;
	public static String HOME_CONN_CHG_LOG_PATH;

	public static void logout(Context context) {
		// The remote OIDC logout is attempted only for OIDC sign-ins with both the stored client
		// info and the session token present; the local clean-up below runs in every case.
		if(SharedPreferencesUtility.isOidcLogin(context)){
			KeycloakInfo keycloak = SharedPreferencesUtility.getKeycloakInfo(context);
			SessionToken session = SharedPreferencesUtility.getSessionToken(context);
			final ApiConfig apiConfig = getApiCfg("0");
			if(keycloak!=null&&session!=null){
				apiConfig.setKeycloakRelay(keycloak.getRelay());
				final OIDCLogoutRequest request = new OIDCLogoutRequest();
				request.setAuthorization(session.getAccessToken());
				// The client secret and ID come from the host-mapping entry of the relay set two
				// lines above, so the relay must be set on the config first.
				request.setClient_secret(keycloak.getHostMapping().get(apiConfig.getKeycloakRelay()).getClientSecret());
				request.setRefresh_token(session.getRefreshToken());
				request.setClient_id(keycloak.getHostMapping().get(apiConfig.getKeycloakRelay()).getClientId());
				// The request holds its values already, so it is sent off the calling (UI) thread
				// while the local state is cleared below.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							new OIDCLogoutHelper(request).process(apiConfig);
						} catch (APIException e) {
							AccessLogUtility.showErrorMessage(false, LOG_TAG, "OIDC logout", e);
						}
					}
				}).start();
			}
		}
		AccountManager accountManager = AccountManager.get(context.getApplicationContext());
		if (enableAccountMgr) {
			Account accounts[] = accountManager.getAccountsByType(ConfigUtility.getAccountType(applicationContext));
			// Accounts are removed from the last to the first; API 22 and later remove each at
			// once with no callback, while older versions use the asynchronous removeAccount.
			for (int index = accounts.length; index > 0; index--) {
				if (android.os.Build.VERSION.SDK_INT >= 22) {
					accountManager.removeAccountExplicitly(accounts[index - 1]);
				} else {
					accountManager.removeAccount(accounts[index - 1], null, null);
				}
			}
		} else {
			SharedPreferencesUtility store=new SharedPreferencesUtility(context,"pwdkey");
			store.setStringValue(PwdConst.SETTING_PWD_KEY, null);
		}
		// In-memory state is cleared first: the settings, the play list and index, then the cache
		// directory, the camera-upload service and the badge count.
		accSetting=null;
		localSetting=new LocalSetting();
		ASUSWebstorage asusWebstorage = (ASUSWebstorage) context.getApplicationContext();
		asusWebstorage.playList=null;
		asusWebstorage.playIdx =-1;
		deleteRecursively(StorageUtility.getCacheFile(applicationContext));
		stopUploadAlarm();
		BadgeUtil.resetBadgeCount(context);
		// The stored account is removed and an ApiConfig with empty info, web and mail relays is
		// saved as the default config, then ServiceInstance is reset so its cached account and
		// config are not reused.
		clearAccountAndApiCfg();
		ApiConfig config = new ApiConfig();
		config.setInfoRelay("");
		config.setWebRelay("");
		config.setMailRelay("");
		AwsConfigHelper.saveConfig(context, config);
		ServiceInstance.getInstance().reset();
		// Cached folder listings are deleted; deleteRecursively keeps any .nomedia files and the
		// folders themselves.
		deleteRecursively(StorageUtility.getInternalFilesFile(applicationContext, "folderBrowseCache"));
		try {
			// The uploader and the two bound services are told to log out; a RemoteException from
			// one service skips the rest of this block but not the clean-up after it.
			AWSUploader.logout(context);
			if(downloadInterface!=null) {
				downloadInterface.logout();
			}
			if(awsInterface!=null) {
				awsInterface.logout();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Last, the backup database and the aws and PREF_SESSION preference files are cleared;
		// apply writes the cleared preferences in the background.
		context.deleteDatabase("awsbackup");
		context.getSharedPreferences("aws", Context.MODE_PRIVATE).edit().clear().apply();
		context.getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE).edit().clear().apply();
	}

	public static void openFile(final Context context, final File file, final String fileName) {
		// A missing file opens nothing and shows no message.
		if(file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri;
			String type=null;
			// The extension is the lowercased text after the last dot, and stays empty when there
			// is no dot or the only dot is the first character: Report.XLSX gives xlsx and .hidden
			// gives the empty string.
			int index=fileName.lastIndexOf(".");
			String fileExt="";
			if(index>0) {
				fileExt=fileName.substring(index+1).toLowerCase();
			}
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uri = FileProvider.getUriForFile(context, "com.zallenor.asuswebstorage.fileProvider", file);
			} else {
				uri = Uri.fromFile(file);
			}
			MimeTypeMap map = MimeTypeMap.getSingleton();
			if(fileExt.equals("xls") || fileExt.equals("xlsx") || fileExt.equals("xlsm")) {
				type = "application/vnd.ms-excel";
			} else if(fileExt.equals("apk")) {
				type = "application/vnd.android.package-archive";
			} else {
				type = map.getMimeTypeFromExtension(fileExt);
			}
			intent.setDataAndType(uri,
					type == null || type.length() <= 0 ? "awsunknown/*" : type);
			try {
				context.startActivity(intent);
				fileOpened = true;
			} catch(ActivityNotFoundException exception) {
						DialogHelper.showConfirmDialog(context,
								context.getString(R.string.cannot_open_file_format_title),
								context.getString(R.string.cannot_open_file_format_message),
								context.getString(R.string.Btn_confirm),
								context instanceof BaseDrawerActivity ? null : new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((Activity)context).finish();
									}
								});
			}
		}
	}

	/**
	 * Queues camera-roll photos and videos added since the stored marker ID photoEndUploadId as
	 * auto-upload items for the user, then moves the marker forward. Only paths containing /dcim/,
	 * /camera/, /photo/ or /pictures/, in any case, are queried; files that are missing, empty,
	 * hidden, not regular files or in a folder holding a .nomedia file are skipped.
	 */
	public static void photoAutoUpload(Context context,String userid, String folderId) {
		AccSetting accountInfo=getAccSetting(userid);
		// Nothing happens unless auto upload is switched on for this user.
		if (accountInfo.autoUploadPhoto>0) {
			long lastMediaId = accountInfo.photoEndUploadId;
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
			String where = "_id>? AND (lower(_data) LIKE ? OR lower(_data) LIKE ? OR lower(_data) LIKE ? OR lower(_data) LIKE ? )";
			// The same ID bound and path patterns are used for both the image query and the video
			// query.
			String[] args = new String[]{lastMediaId + "", "%/dcim/%", "%/camera/%", "%/photo/%", "%/pictures/%"};
			String sortOrder = "_id";
			long id = lastMediaId;
			long maxId = lastMediaId;
			Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, args, sortOrder);
			where = "_id>? AND (lower(_data) LIKE ? OR lower(_data) LIKE ? OR lower(_data) LIKE ? OR lower(_data) LIKE ? )";
			Cursor videoCur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, args, sortOrder);
			List<UploadItem> uploadItems = new ArrayList<UploadItem>();
			if (videoCur != null) {
				if (videoCur.moveToFirst()) {
					do {
						String data = videoCur.getString(videoCur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						id = videoCur.getInt(videoCur.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
						maxId = Math.max(maxId, id);
						File videoFile = new File(data);
						// A marker of 0 queues nothing, so that run only records the highest
						// current ID as a starting point: with a marker of 0 and media IDs up to
						// 57, no item is queued and the marker becomes 57, and only media added
						// later get uploaded.
						if (id > accountInfo.photoEndUploadId && accountInfo.photoEndUploadId > 0 && !new File(videoFile.getParent(), ".nomedia").exists() && videoFile.exists() && videoFile.length() > 0 && videoFile.isFile() && !videoFile.isHidden()) {
							UploadItem ui = new UploadItem();
							Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
							// The path holds the Base64 form of the media's content URI and the
							// upload name the Base64 form of the file name, not the raw file path.
							ui.path = Base64.encodeBase64String(uri.toString().getBytes());
							ui.uploadFileName = Base64.encodeBase64String(videoFile.getName().getBytes());
							ui.size = videoFile.length();
							ui.uptype = 6;
							ui.userid = userid;
							ui.homeid = folderId;
							ui.uploadFolder = accountInfo.photoUploadFolder;
							ui.status = 0;
							ui.isAutoUpload = 1;
							uploadItems.add(ui);
						}
					} while (videoCur.moveToNext());
				}
				videoCur.close();
			}
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						String data = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						id = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
						AccessLogUtility.showDebugMessage(true, LOG_TAG, "Image_lib_id" + id, null);
						File imageFile = new File(data);
						if (id > accountInfo.photoEndUploadId && accountInfo.photoEndUploadId > 0 && !new File(imageFile.getParent(), ".nomedia").exists() && imageFile.exists() && imageFile.length() > 0 && imageFile.isFile() && !imageFile.isHidden()) {
							UploadItem ui = new UploadItem();
							Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
							ui.path = Base64.encodeBase64String(uri.toString().getBytes());
							ui.uploadFileName = Base64.encodeBase64String(imageFile.getName().getBytes());
							ui.size = imageFile.length();
							ui.uptype = 6;
							ui.userid = userid;
							ui.homeid = folderId;
							ui.uploadFolder = accountInfo.photoUploadFolder;
							ui.status = 0;
							ui.isAutoUpload = 1;
							uploadItems.add(ui);
						}
					} while (cur.moveToNext());
					// The last image ID seen is the highest image ID, as the cursor is sorted by
					// _id.
					maxId = Math.max(maxId, id);
				}
				cur.close();
			}
			// The stored marker moves to the highest ID seen among both videos and images.
			accountInfo.photoEndUploadId = maxId;
			// Items go into the upload queue only after both cursors are closed.
			for (UploadItem item : uploadItems) {
				UploadQueueHelper.insertUploadItem(context.getApplicationContext(), item);
			}
			// id is the last ID read, or the old marker when both cursors are empty, so the save
			// is skipped only when nothing was read and the marker was 0; accountInfo is the
			// cached AccSetting, so the in-memory marker moves either way.
			if(id>0) {
				AccSettingHelper.updateMediaAutoUpload(context,accountInfo);
			}
		}
	}

	/**
	 * Registers two receivers on the application context for the life of the process:
	 * AlarmReceiver for the alarm-alert broadcasts of the listed clock apps, and
	 * ConnectionChangeReceiver for connectivity changes. Nothing here unregisters them, and
	 * onCreate calls this once.
	 */
	private void registerAlarmReceivers()
	{
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.android.deskclock.ALARM_ALERT");
		intentfilter.addAction("com.android.alarmclock.ALARM_ALERT");
		intentfilter.addAction("com.lge.clock.alarmclock.ALARM_ALERT");
		intentfilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
		intentfilter.addAction("com.sonyericsson.alarm.ALARM_ALERT");
		intentfilter.addAction("com.htc.android.worldclock.ALARM_ALERT");
		intentfilter.addAction("com.htc.worldclock.ALARM_ALERT");
		intentfilter.addAction("com.htc.android.worldclock.intent.action.ALARM_ALERT");
		intentfilter.addAction("com.lenovomobile.deskclock.ALARM_ALERT");
		intentfilter.addAction("com.lenovo.deskclock.ALARM_ALERT");
		intentfilter.addAction("com.cn.google.AlertClock.ALARM_ALERT");
		intentfilter.addAction("com.oppo.alarmclock.alarmclock.ALARM_ALERT");
		intentfilter.addAction("com.zdworks.android.zdclock.ACTION_ALARM_ALERT");
		applicationContext.registerReceiver(new AlarmReceiver(), intentfilter);
		applicationContext.registerReceiver(new ConnectionChangeReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	/**
	 * Validates the stored API config of an area through LoginHandler and returns its status; any
	 * Throwable raised while doing so yields Err.
	 */
	public static LoginHandler.AAAStatus checkCloudStatus(String areaid) {
		// these setups always use the default area
		if(ConfigUtility.isPrivateCloud(applicationContext)||ConfigUtility.getConfigServiceGateway(applicationContext)!=null){
			areaid="0";
		}
		LoginHandler.AAAStatus status=LoginHandler.AAAStatus.Err;
		try {
			ApiConfig config=getApiCfg(areaid);
			// Without a stored config, a blank one carrying only the area and the SSL-bypass flag
			// is validated.
			if(config==null){
				config=new ApiConfig();
				config.isPrivate=ConfigUtility.bypassSSL(applicationContext);
				config.areaid=areaid;
			}
			return LoginHandler.validateApiCfg(config);
		} catch (Throwable e) {
			return status;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		cameraUploadMinute=-1;
		// The debuggable flag is read from the manifest flags.
		DEBUG =0!=(getApplicationInfo().flags& ApplicationInfo.FLAG_DEBUGGABLE);
		// applicationContext is assigned inside this call, before any of the helpers below that read it
		// statically.
		appDir = (applicationContext = getApplicationContext()).getFilesDir();
		// The locale string keeps the country, for example en_US, while language keeps only the
		// language code, en.
		userLocale=Locale.getDefault().toString();
		language=Locale.getDefault().getLanguage();
		enableAccountMgr=applicationContext.getResources().getBoolean(R.bool.enable_account_mgr);
		isPrivateCloud=ConfigUtility.isPrivateCloud(applicationContext);
		offlineObj=new OfflineObject(applicationContext);
		processList.add(new FsInfo(FsInfo.EntryType.Process, applicationContext.getString(R.string.dialog_loading)+""));
		// the previews and thumbnails load through the image loader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(applicationContext));
		// Identifiers sent with API requests are set on the static ApiCookies before any request
		// can be made: sid and program key from the config, then client version, MAC address,
		// device brand and product.
		ApiCookies.sid=ConfigUtility.getSid(applicationContext);
		ApiCookies.progKey=ConfigUtility.getProgKey(applicationContext);
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(applicationContext.getApplicationInfo().packageName, 0);
			final ApplicationInfo applicationInfo = pinfo.applicationInfo;
			ApiCookies.v_ClientVersion =clientversion = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		servicePackageName =applicationContext.getPackageName();
		ApiCookies.macaddr =getMacAddress();
		// getMacAddress returns an empty string when wlan0 has no hardware address; a blank result
		// is replaced by MAC_ADDR_NA.
		if(ApiCookies.macaddr.trim().length()==0){
			ApiCookies.macaddr ="MAC_ADDR_NA";
		}
		ApiCookies.EEE_MANU_Maunfactory = Build.BRAND;
		ApiCookies.EEE_PROD_ProductModal = Build.PRODUCT;
		externalStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// In the security build, the db_is_remove flag is set when the backup database file is
		// missing or already marked removed, and when no cloud key is stored a 16-character key is
		// drawn with SecureRandom from the letter-and-digit alphabet below.
		if(ConfigUtility.isSecurityApp(applicationContext)) {
			SharedPreferencesUtility store = new SharedPreferencesUtility(applicationContext, "aws");
			File db = applicationContext.getDatabasePath("awsbackup");
			if (!db.exists() || SharedPreferencesUtility.isRemoveDB(applicationContext)) {
				store.setBooleanValue("db_is_remove", true);
			}
			if (SharedPreferencesUtility.getCloudKey(applicationContext).isEmpty()) {
				StringBuilder temp = new StringBuilder();
				String keychar = "56789abcdefghijklmNOPQRSTUVWXYZABCDEFGHIJKLMnopqrstuvwxyz01234";    //密碼產生器
				SecureRandom random = new SecureRandom();
				for (int z = 0; z < 16; z++) {
					temp.append(keychar.charAt(random.nextInt(keychar.length())));
				}
				store.setStringValue("BrireRia_is_Good", temp.toString());
			}
		}
		registerAlarmReceivers();
		// The periodic message check is scheduled only when the config_message_check resource is
		// true.
		if(applicationContext.getResources().getBoolean(R.bool.config_message_check)){
			scheduleMessageCheck(this);
		}
		// The API config must be loaded before getApiCfg("0") further down, or the saved user's
		// offline items and the crash-report user ID would be missing.
		initApiConfig();
		// On first start or after a system language change, all four notification channels are
		// recreated so their names follow the new language.
		boolean languageChanged=ASUSWebstorage.checkSystemLanguage();

		if(languageChanged){
			ASUSWebstorage.createNotificationChannel(true,true,true,true);
		}

		ApiConfig apiConfig=getApiCfg("0");
		if(apiConfig!=null) {
			List<OfflineItem> infos = OfflineFileListHelper.getAllOfflineList(this,apiConfig.userid);
			for(OfflineItem info:infos){
				offlineItemModelMap.put(info.fsItemId,info);
			}
		}
		crashReporter = FirebaseCrashlytics.getInstance();
		// The crash report carries the default-area user ID, or not login when there is no config
		// or it has no user ID.
		if(apiConfig!=null&& apiConfig.userid !=null&& apiConfig.userid.length()>0) {
			crashReporter.setCustomKey("userid", " "+ apiConfig.userid);
		} else {
			crashReporter.setCustomKey("userid", "not login");
		}
	}
	public static void setAccSetting(AccSetting setting){
		accSetting=setting;
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		// The download is paused and its service stopped only while the download interface is
		// bound; ServiceInstance is reset either way.
		Intent intent=new Intent(this,DownloadService.class);
		if(downloadInterface!=null){
			try {
				downloadInterface.pauseDownload();
				stopService(intent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		ServiceInstance.getInstance().reset();
	}
	/**
	 * Starts the work that waits for a session (the offline file-list service), as after a login.
	 */
	public static void flushTasks()
	{
		setBindOfflineServiceTask();
	}
	/**
	 * Limits an EditText to 255 characters and rejects input that holds characters not allowed in
	 * file names.
	 */
	public static void setEditTextInhibitInputSpeChat(EditText editText)
	{
		InputFilter filter=new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int i, int i1, Spanned spanned, int i2, int i3) {
				// If the typed or pasted text contains any listed character, the whole insertion
				// is dropped by returning an empty string; returning null keeps the input as
				// typed, so pasting a/b inserts nothing.
				if(Pattern.compile("[\"/|*:\\\\[\\\\]<>?*：？]").matcher(source.toString()).find()){
					return "";
				}
				return null;
			}
		};
		InputFilter filter2=new InputFilter.LengthFilter(255);
		// Setting only the length filter first replaces any filters the field had, so afterwards
		// the field has exactly two: the 255-character limit, then the character filter.
		editText.setFilters(new InputFilter[]{filter2});
		InputFilter[] org = editText.getFilters();
		InputFilter[] newFilter = new InputFilter[org.length+1];
		int counter = 0;
		if (org.length > 0) {
			System.arraycopy(org,0,newFilter,0,org.length);
			counter = org.length;
		}
		newFilter[counter] = filter;
		editText.setFilters(newFilter);
	}
	public static void scheduleMessageCheck(Context context) {
		Intent i = new Intent(context, MessageAlarmReceiver.class);
		i.setPackage(context.getPackageName());
		// FLAG_CANCEL_CURRENT cancels a pending intent from an earlier call, so rescheduling
		// replaces the earlier alarm rather than adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager m = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// A start time of 0 lies in the past, so the first check fires right away; the interval is
		// messageCheckTime read as minutes and turned into milliseconds, so 30 gives 1,800,000 ms,
		// and a value that is not a whole number makes parseLong throw.
		m.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, Long.parseLong(context.getString(R.string.messageCheckTime)) * 60 * 1000, pi);
	}

	/**
	 * Reloads the default user's settings into the cache and starts the camera-upload service,
	 * with the configured minute value, when auto upload is on.
	 */
	public static void setPhotoAutoUploadReceiver(){
		ApiConfig config=getApiCfg("0");
		if(config!=null&&config.userid!=null){
			AccSetting info=getAccSetting(config.userid);
			accSetting=info;
			if(info!=null&&info.autoUploadPhoto>0) {
				ASUSWebstorage.startUploadAlarm(info.autoUploadTimeMinute);
			}
		}
	}

	public static void setTransparentStatusBar(Activity activity){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//透明状态栏
			final Drawable background = ContextCompat.getDrawable(activity, R.drawable.statusbar_background_color);
			// Drawing the system bar backgrounds is needed for setStatusBarColor to take effect;
			// with a transparent bar, the window background drawable shows behind it.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, android.R.color.transparent));
			activity.getWindow().setBackgroundDrawable(background);
		}
	}

	/**
	 * Loads the saved account into the ServiceInstance singleton with its user, device and
	 * default-area config, and warms the AccSetting cache for that user; with no saved account the
	 * singleton is left unchanged.
	 */
	public static void initApiConfig(){
		AwsAccount credential= AwsAccountHelper.getWebstorageAccount(ASUSWebstorage.applicationContext);
		if(credential!=null) {
			ServiceInstance.getInstance().nowUseAccount = credential;
			ServiceInstance.getInstance().nowUserid = credential.userId;
			ServiceInstance.getInstance().nowDeviceid = credential.deviceId;
			ServiceInstance.getInstance().nowApicfg = AwsConfigHelper.getConfig(credential.userId, credential.deviceId);
			if(ServiceInstance.getInstance().nowApicfg!=null&&!TextUtils.isEmpty(ServiceInstance.getInstance().nowApicfg.userid)){
				getAccSetting(ServiceInstance.getInstance().nowApicfg.userid);
			}
		}
	}

	/**
	 * Starts the camera-upload service with the given value as the autoUploadMinute extra, only
	 * while the cached settings have auto upload on. A running instance is stopped first, so the
	 * service starts over with the new extras.
	 */
	public static void startUploadAlarm(long lastUploadTime){
		if(accSetting!=null&&accSetting.autoUploadPhoto>0) {
			AccessLogUtility.showInfoMessage(false, "Alarm", "Start Camera Upload Services", null);
			Intent i = new Intent(applicationContext, BackgroundToForegroundService.class);
			boolean running = isBackgroundServiceRunning();
			if(running){
				applicationContext.stopService(i);
			}
			i.setAction("autoUploadAction");
			i.putExtra("autoUploadMinute", lastUploadTime);
			// From API 26 a background app must use startForegroundService, and the service must
			// then call startForeground within a short time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				applicationContext.startForegroundService(i);
			} else {
				applicationContext.startService(i);
			}
		}
	}

	/**
	 * Stops the camera-upload service only if it is running; logout calls this.
	 */
	public static void stopUploadAlarm(){
		AccessLogUtility.showInfoMessage(false, "Alarm", "Stop Camera Upload Services", null);
		Intent i = new Intent(applicationContext, BackgroundToForegroundService.class);
		boolean running = isBackgroundServiceRunning();
		if(running){
			applicationContext.stopService(i);
		}
	}

	public static boolean userIdIsEmpty(ApiConfig config){
		return config==null||config.userid==null||config.userid.trim().length()==0;
	}

	/**
	 * Compares the stored language with the current system language and stores the new one. It
	 * returns true on first run, when nothing is stored, and after any change: stored en with the
	 * system set to de gives true, and the next call gives false.
	 */
	public static boolean checkSystemLanguage(){
		String language=SharedPreferencesUtility.getSystemLanguage(applicationContext);
		String newLanguage=Locale.getDefault().getLanguage();
		if(language==null||!language.equals(newLanguage)) {
			new SharedPreferencesUtility(applicationContext,"language").setStringValue("language",newLanguage);
			return true;
		} else {
			return false;
		}
	}

	// 1: empty or contains an invalid character, 2: too long, 0: valid
	public static int chkName(String name)
	{
		// Invalid characters are checked before length: a:b gives 1, the empty string gives 1, a
		// 255-character name gives 2 and report.txt gives 0. A null name throws.
		if(name.contains("\\")||
				name.contains("/")||
				name.contains(":")||
				name.contains("*")||
				name.contains("?")||
				name.contains(">")||
				name.contains("|")||
				name.contains("<")||
				name.contains("\"")||
				name.length()==0){
			return 1;
		}
		if(name.length()>=255){
			return 2;
		}
		return 0;
	}
	/**
	 * Removes the stored account and drops the cached settings; the config cached in
	 * ServiceInstance stays, and clearApiCfgPreferences also resets that.
	 */
	public static void clearAccountAndApiCfg(){
		AwsAccountHelper.removeAccount(applicationContext);
		accSetting=null;
	}

	public static void closeAllBelowActivities(Activity activity){

		// Walks up the parent chain of a child activity, and returns at once for an activity with
		// no parent. Each parent is finished only when its own parent belongs to this app's
		// context; the walk ends when a parent has no parent, as the call on the null result
		// throws and is caught and logged.
		Activity parent =activity.getParent();
		if(parent==null){
			return;
		}
		boolean cont=true;
		while(cont) {
			try {
				Activity p=parent.getParent();
				if(p.getApplicationContext()==applicationContext) {
					parent.finish();
				}
				parent=p;
			}catch (Exception e) {
				AccessLogUtility.showErrorMessage(false, LOG_TAG,"finish Exception", e);
				cont=false;
			}
		}
	}

	/**
	 * Appends one part and a ! separator to a cache file name; a null or blank part becomes -, so
	 * appending u1 and then a blank part gives u1!-!.
	 */
	public static StringBuffer concatenateFileName(StringBuffer buffer,String part){
		String s=(part==null||part.trim().length()<=0)?"-":part.trim();
		buffer.append(s).append("!");
		return buffer;
	}

	public static void createNotificationChannel(boolean uploadChannel,boolean downloadChannel,boolean autoUploadChannel,boolean messageChannel){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(uploadChannel) {
				NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager != null) {
					NotificationChannel channel = new NotificationChannel("uploadChannel", applicationContext.getString(R.string.menu_upload_bttn), NotificationManager.IMPORTANCE_LOW);
					if (mNotificationManager.getNotificationChannel("uploadChannel") != null) {
						mNotificationManager.deleteNotificationChannel("uploadChannel");
					}
					mNotificationManager.createNotificationChannel(channel);
				}
			}
			if(downloadChannel) {
				NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager != null) {
					NotificationChannel channel = new NotificationChannel("downloadChannel", applicationContext.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW);
					if (mNotificationManager.getNotificationChannel("downloadChannel") != null) {
						mNotificationManager.deleteNotificationChannel("downloadChannel");
					}
					mNotificationManager.createNotificationChannel(channel);
				}
			}
			if (autoUploadChannel) {
				NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager != null) {
					NotificationChannel channel = new NotificationChannel(BackgroundToForegroundService.CHANNEL_ID, applicationContext.getString(R.string.oobe_instantupload_title), NotificationManager.IMPORTANCE_LOW);
					if (mNotificationManager.getNotificationChannel(BackgroundToForegroundService.CHANNEL_ID) != null) {
						try {
							mNotificationManager.deleteNotificationChannel(BackgroundToForegroundService.CHANNEL_ID);
						} catch (SecurityException e) {
							// The channel is in use by a running foreground service and cannot be
							// deleted; creating it below updates its name in place.
						}
					}
					mNotificationManager.createNotificationChannel(channel);
				}
			}
			if(messageChannel){
				NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager != null) {
					NotificationChannel channel = new NotificationChannel("messageChannel", applicationContext.getString(R.string.browse_page_title_message_center), NotificationManager.IMPORTANCE_LOW);
					if (mNotificationManager.getNotificationChannel("messageChannel") != null) {
						mNotificationManager.deleteNotificationChannel("messageChannel");
					}
					mNotificationManager.createNotificationChannel(channel);
				}
			}
		}
	}

	/**
	 * Deletes the cached listings of one folder for one user in Browse mode; any other mode or a
	 * null user or folder does nothing.
	 */
	public static void delFolderCacheStartWithName(String UID1, BrowseToObject.BrowseType browseMode, String folderId){
		if(UID1!=null&&browseMode== BrowseToObject.BrowseType.Browse&&folderId!=null){
			StringBuffer buffer=new StringBuffer();
			String userKey=ConfigUtility.isSecurityApp(applicationContext)? Base64.encodeBase64String(UID1.getBytes()):UID1;
			concatenateFileName(buffer,userKey);
			concatenateFileName(buffer,String.valueOf(browseMode.getInt()));
			concatenateFileName(buffer,folderId);
			// The prefix is user!mode!folder!, with the user ID Base64-encoded in the security
			// build; the closing ! keeps folder f9 from matching the entries of folder f90, whose
			// names continue with f90!.
			String prefix=buffer.toString();
			File cacheFolder=StorageUtility.getInternalFilesFile(applicationContext,"folderBrowseCache");
			if(cacheFolder.isDirectory()) {
				for (String s : cacheFolder.list()) {
					if (s.startsWith(prefix)) {
						new File(cacheFolder, s).delete();
					}
				}
			}
		}
	}

	/**
	 * Deletes the files below a path but keeps every directory, the given one included, and every
	 * .nomedia file. It returns false at the first file that cannot be deleted, leaving the rest
	 * in place, and a missing path returns false since delete fails on it.
	 */
	public static boolean deleteRecursively(File file) {
		if (file.isDirectory()) {
			String[] children = file.list();
			if(children!=null) {
				for (String child : children) {
					if (!child.equals(".nomedia")){
						boolean success = deleteRecursively(new File(file, child));
						if (!success) {
							return false;
						}
					}
				}
			}
			return true;
		} else {
			return file.delete();
		}
	}
	/**
	 * Pauses downloads and stops the download service while it is bound, then finishes the calling
	 * activity and its parents. A context that is not an Activity throws a ClassCastException,
	 * which is caught and logged, and nothing is finished.
	 */
	public static void exitAp(Context context){
		Intent intent=new Intent(context, DownloadService.class);
		if(downloadInterface!=null) {
			try {
				downloadInterface.pauseDownload();
				context.stopService(intent);
			} catch (RemoteException e) {
				AccessLogUtility.showErrorMessage(false, LOG_TAG, e.getMessage(),e);
			}
		}
		try {
			closeAllBelowActivities((Activity) context);
			((Activity) context).finish();
		} catch (Exception e) {
			AccessLogUtility.showErrorMessage(false, LOG_TAG, e.getMessage(),e);
		}
	}

	/**
	 * Keeps a single cached AccSetting. It is reloaded from the database only when the requested
	 * user differs, and a row is inserted on first use, so a non-null result is always returned.
	 */
	public static AccSetting getAccSetting(String userId){
		// With settings cached for user A, asking for A returns the cache, while asking for B
		// reads B's row or saves a new default row for B and caches that.
		if(accSetting==null||accSetting.userid==null||!accSetting.userid.equals(userId)) {
			accSetting = AccSettingHelper.getSetting(applicationContext, userId);
			if (accSetting == null) {
				accSetting = new AccSetting(userId);
				AccSettingHelper.saveSetting(applicationContext, accSetting);
			}
		}
		return accSetting;
	}

	/**
	 * Returns the API config for an area. With no credential loaded yet, it reloads from storage
	 * and returns the cached default config, whatever area was asked for; with no saved account
	 * that is an empty config, which callers read as signed out.
	 */
	public static ApiConfig getApiCfg(String area){
		if(ServiceInstance.getInstance().nowUseAccount==null){
			initApiConfig();
			if(ServiceInstance.getInstance().nowApicfg==null){
				ServiceInstance.getInstance().nowApicfg=new ApiConfig();
			}
			return ServiceInstance.getInstance().nowApicfg;
		}
		// Any non-empty area other than 0 is read from storage on every call and not cached;
		// checkCloudStatus handles a null result.
		if(!TextUtils.isEmpty(area)&&!area.equals("0")){
			return AwsConfigHelper.getConfig(ServiceInstance.getInstance().nowUseAccount.userId, area,ServiceInstance.getInstance().nowDeviceid);
		}
		// The default config is read once and then kept in ServiceInstance until it is reset or
		// replaced by saveApiCfg.
		if(ServiceInstance.getInstance().nowApicfg==null&&area.equals("0")){
			ServiceInstance.getInstance().nowApicfg= AwsConfigHelper.getConfig(ServiceInstance.getInstance().nowUseAccount.userId, area,ServiceInstance.getInstance().nowDeviceid);
		}
		return ServiceInstance.getInstance().nowApicfg;
	}

	/**
	 * Reads a whole asset as UTF-8. It returns null before onCreate has set applicationContext.
	 */
	public static String readAssetText(String fileName) throws IOException {
		String string=null;
		if(applicationContext!=null) {
			InputStream is = applicationContext.getResources().getAssets().open(fileName);
			Writer writer = new StringWriter();
			// The asset is copied in 2048-character chunks; only the input stream is closed, in
			// finally, so it is closed even when a read fails.
			char[] buffer = new char[2048];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			string = writer.toString();
		}
		return string;

	}

	/**
	 * Loads the stored local settings once; without a stored row the defaults are used.
	 */
	public static LocalSetting getLocalSetting(){
		if(localSetting==null){
			localSetting= LocalSettingHelper.getSetting(applicationContext);
		}
		if(localSetting==null) {
			localSetting=new LocalSetting();
		}
		return localSetting;
	}

	/**
	 * Only the interface named wlan0 is looked at. Its address is written as two upper-case hex
	 * digits per byte joined by colons, so bytes 0x0A and 0x1B give 0A:1B. An interface without a
	 * hardware address gives an empty string; when no wlan0 exists or listing the interfaces
	 * fails, the fixed default string below is returned.
	 */
	public static String getMacAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
				byte[] mac = intf.getHardwareAddress();
				if (mac == null){
					return "";
				}
				StringBuilder buf = new StringBuilder();
				for (byte aMac : mac) buf.append(String.format("%02X:",aMac));
				if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
				return buf.toString();
			}
		} catch (Exception ex) { ex.printStackTrace(); }
		return "02:00:00:00:00:00";
	}

	/**
	 * Maps an upload or download status code to a message string; any code not listed falls back
	 * to the text of cloud_status_999.
	 */
	public static String getProcessStatus(Context context,int status,String module){
		int resId;
		String out = context.getString(R.string.cloud_status_999);
		switch(status)
		{

			case -2:
				resId = R.string.queue_stop;
				break;

			case -1:
				resId = R.string.dialog_waiting;
				break;

			case 0:
				resId = R.string.cloud_status_0;
				break;

			case 2:
				resId = R.string.cloud_status_2;
				break;

			case 211:
				resId = R.string.cloud_status_211;
				break;

			case 213:
				resId = R.string.cloud_status_213;
				break;

			case 214:
				resId = R.string.cloud_status_214;
				break;

			case 218:
				resId = R.string.cloud_status_218;
				break;

			case 219:
				resId = R.string.cloud_status_219;
				break;

			case 220:
				resId = R.string.cloud_status_220;
				break;

			case 221:
				resId = R.string.cloud_status_221;
				break;

			case 224:
				resId = R.string.cloud_status_224;
				break;

			case 226:
				resId = R.string.cloud_status_226;
				break;

			// 245 and 999 depend on the module: Downloader gets the download messages and any
			// other module the upload-failure title, so module must not be null for these two
			// codes.
			case 245:
				if(!module.equals("Downloader")) {
					return context.getString(R.string.dialog_upload_fail_title)+", "+ context.getString(R.string.access_file_permission_denied);
				}
				return context.getString(R.string.download_failed_no_permission);

			case 250:
				resId = R.string.cloud_status_250;
				break;

			case 253:
				resId = R.string.cloud_status_253;
				break;

			case 302:
				resId = R.string.package_not_allow_download_message;
				break;

			case 414:
				resId = R.string.error_status_414;
				break;

			case 415:
				resId = R.string.error_status_415;
				break;

			case 999:
				if(!module.equals("Downloader")) {
					return context.getString(R.string.dialog_upload_fail_title);
				}
				return context.getString(R.string.fail_msg);

			case 9866:
				resId = R.string.doenload_queue_sensitive_msg;
				break;

			default:
				return out;
		}
		out = context.getString(resId);
		return out;
	}

	/**
	 * Builds an API config from an XML token response for a user whose password is stored in the
	 * platform AccountManager. It fills the passed config in place and returns LoginHandler's
	 * result, or null when the response cannot be encoded, read or parsed.
	 */
	public static ApiConfig acquireToken(ApiConfig config,String userid,String serviceGateway,String mySyncFolderId, String serial){
		ApiConfig apiConfig=null;
		try {
		InputStream input  = new ByteArrayInputStream(serial.getBytes("UTF-8"));
		AcquireToken payload = new AcquireToken();
		Xml.parse(input, Xml.Encoding.UTF_8, payload);
		AcquireTokenResponse response = (AcquireTokenResponse) payload.getResponse();
		AccountManager accountManager = AccountManager.get(applicationContext);
		Account accounts = new Account(userid, ConfigUtility.getAccountType(applicationContext));
		String storedPwd = accountManager.getPassword(accounts);
		AESEncryptor.DecryptInfo pwd = new AESEncryptor(applicationContext).decryption(storedPwd);
		String encodePwd;
		// A password that decrypts is kept as orgPwd and hashed as the MD5 hex of its trimmed text
		// lower-cased in the US locale, so " Secret " is hashed as secret; a stored value that
		// does not decrypt is used as the hash itself and orgPwd is cleared.
		if (pwd.isDecryptOk) {
			config.orgPwd = pwd.decryptText;
			encodePwd = DigestUtils.md5Hex(config.orgPwd.trim().toLowerCase(Locale.US));
		} else {
			config.orgPwd = null;
			encodePwd = storedPwd;
		}
		config.hashedPwd=encodePwd;
		config.userid=userid;
		config.ServiceGateway=serviceGateway;
		config.MySyncFolderId=mySyncFolderId;
		apiConfig = LoginHandler.genApiConfig(response,config);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return apiConfig;
	}

	/**
	 * Compares dotted numeric versions part by part and returns true when version is newer than
	 * current, or equal with the same part count. Examples: 1.3 vs 1.2 true, 1.2 vs 1.3 false, 1.2
	 * vs 1.2 true, 1.2.1 vs 1.2 true, 2.1 vs 2 false, 1.2 vs 1.2.1 false. Null or empty input
	 * gives false, and a part that is not a number throws NumberFormatException.
	 */
	public static boolean getVersionCode(String version,String current){
		if (version!=null&& !TextUtils.equals(version, "") && current != null && !TextUtils.equals(current, "")) {
			String[] newVersionArray = version.split("\\.");
			String[] verisonArray = current.split("\\.");
			if (newVersionArray.length == verisonArray.length) {
				for (int i = 0; i < newVersionArray.length; i++) {
					if (Integer.parseInt(newVersionArray[i]) > Integer.parseInt(verisonArray[i])) {
						return true;
					} else if (Integer.parseInt(newVersionArray[i]) < Integer.parseInt(verisonArray[i])) {
						return false;
					} else if (Integer.parseInt(newVersionArray[i]) == Integer.parseInt(verisonArray[i]) && i == newVersionArray.length - 1) {
						return true;
					}
				}
			} else if (newVersionArray.length > verisonArray.length) {
				for (int i = 0; i < verisonArray.length; i++) {
					if (Integer.parseInt(newVersionArray[i]) > Integer.parseInt(verisonArray[i])) {
						return true;
					} else if (Integer.parseInt(newVersionArray[i]) < Integer.parseInt(verisonArray[i])) {
						return false;
					} else if (Integer.parseInt(newVersionArray[i]) == Integer.parseInt(verisonArray[i])&& verisonArray.length!=1 && i == verisonArray.length - 1) {
						for(int j=i;j<newVersionArray.length;j++){
							if(Integer.parseInt(newVersionArray[j])>=0) {
								return true;
							} else if(j==newVersionArray.length-1){
								return false;
							}
						}
						return true;
					}
				}
			} else {
				for (int i = 0; i < newVersionArray.length; i++) {
					if (Integer.parseInt(newVersionArray[i]) > Integer.parseInt(verisonArray[i])) {
						return true;
					} else if (Integer.parseInt(newVersionArray[i]) < Integer.parseInt(verisonArray[i])) {
						return false;
					} else if (Integer.parseInt(newVersionArray[i]) == Integer.parseInt(verisonArray[i]) && newVersionArray.length!=1 &&i == newVersionArray.length - 1) {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True only when an active network exists and reports itself both connected and available.
	 */
	public static boolean haveInternet()
	{
		ConnectivityManager cm=(ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=cm.getActiveNetworkInfo();
		if(networkInfo!=null&&networkInfo.isConnected()){
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * The first call only marks the check as started and returns false without testing. Later
	 * calls test the network until a test passes; from then on true is returned without testing
	 * again. The context argument is not used.
	 */
	public static boolean checkNetworkOnce(Context context){
		if(!networkChecked&&networkCheckStarted){
			networkChecked= haveInternet();
		}
		networkCheckStarted=true;
		return networkChecked;
	}

	/**
	 * A new config is needed when there is none, the user has logged out, or no token is held.
	 */
	public static boolean isNeed2ReGetApiconfig(ApiConfig apiConfig) {
		return apiConfig==null||apiConfig.isUserLogout()||apiConfig.getToken()==null;
	}

	/**
	 * Searches the running services for the camera-upload service by class name; from API 26
	 * getRunningServices lists only the caller's own services, which is enough here since that
	 * service is this app's.
	 */
	public static boolean isBackgroundServiceRunning() {
		ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = manager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningServices.size(); i++) {
			if (runningServices.get(i).service.getClassName()
					.equals(BackgroundToForegroundService.class.getName())) {
				return true;
			}
		}
		return false;
	}

	public static void logoutAndThenLogin(Context context){
		logout(context);
		GoPageUtil.goLoginPage(context);
	}
	public static void logoutFunction(Context context){
		logout(context);
	}

	/**
	 * Logs out and opens the intro screen, the first screen of a fresh start.
	 */
	public static void logoutAndGoIntro(Context context){
		logout(context);
		GoPageUtil.goIntroPage(context);
	}

	public static void goSplash(Context context){
		GoPageUtil.goSplashPage(context);
	}

	public static void goLogin(Context context){
		GoPageUtil.goLoginPage(context);
	}

	public static void goLoginSwitch(Context context){
		GoPageUtil.goLoginSwitch(context);
	}

	public static void goRegister(Context context){
		context.startActivity(new Intent(context, com.zallenor.asuswebstorage.view.common.RegisterActivity.class));
	}

	public static void goSearch(Context context){
		context.startActivity(new Intent(context, com.zallenor.asuswebstorage.view.search.SearchActivity.class));
	}

	/**
	 * Opens the main screen on top of a cleared back stack.
	 */
	public static void goHome(Context context){
		Intent intent=new Intent(context, BaseDrawerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void goSetting(Context context){
		GoPageUtil.goSettingPage(context, 0);
	}

	/**
	 * Whether the vendor's on-device account service is installed.
	 */
	public static boolean isAsusServiceExist(Context context){
		try {
			context.getPackageManager().getPackageInfo(AWSFunction.ASUS_SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Runs the offline-service binding task with false as its flag; flushTasks calls it after a
	 * login.
	 */
	public static void setBindOfflineServiceTask(){
		new BindOfflineServiceTask(applicationContext, false).execute((Void[]) null);
	}

	/**
	 * Binds the upload service; the connection stores its interface in awsInterface.
	 */
	public void doBindAWSService(){
		Intent intent=new Intent(this, AWSService.class);
		intent.setPackage(getPackageName());
		bindService(intent, awsConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Keeps awsInterface in step with the binding: set when the service connects, null again when
	 * its process goes away, until the system reconnects it.
	 */
	private final ServiceConnection awsConnection=new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			awsInterface=AWSServiceInterface.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			awsInterface=null;
		}
	};

	/**
	 * Creates one DefaultHttpClient per Application instance on first use and returns that same
	 * client afterwards.
	 */
	public HttpClient getAndroidHttpClient(){
		if(httpClient==null){
			httpClient=new DefaultHttpClient();
		}
		return httpClient;
	}
	private HttpClient httpClient;

	/**
	 * Saves the config of an area; the one of area "0" also becomes the current config.
	 */
	public static void saveApiCfg(String area, ApiConfig config){
		// An empty area counts as the default area.
		if(TextUtils.isEmpty(area)||area.equals("0")){
			AwsConfigHelper.saveConfig(applicationContext, config);
			ServiceInstance.getInstance().nowApicfg=config;
		}else{
			AwsConfigHelper.saveConfig(applicationContext, config, area);
		}
	}

	/**
	 * Gets the service gateway and a shared token for another area; the area's config is saved
	 * by LoginHandler, so getApiCfg(areaid) finds it afterwards.
	 */
	public static LoginHandler.AAAStatus requestAreaToken(String areaid){
		// The new config carries only the area and the SSL-bypass flag; LoginHandler fills in the
		// rest.
		ApiConfig config=new ApiConfig();
		config.areaid=areaid;
		config.isPrivate=ConfigUtility.bypassSSL(applicationContext);
		return LoginHandler.doGetShareToken(config);
	}

	/**
	 * Switches back from a home-cloud device to the web storage account.
	 */
	public static void setWebstorageDefaultConfig(){
		ServiceInstance.getInstance().reset();
		accSetting=null;
	}

	/**
	 * Whether the user has a password typed in (not only its hash).
	 */
	public static boolean isUserPwdExist(ApiConfig config){
		return config!=null&&!TextUtils.isEmpty(config.orgPwd);
	}

	/**
	 * Unlike clearAccountAndApiCfg alone, this also resets ServiceInstance, dropping the cached
	 * current config.
	 */
	public static void clearApiCfgPreferences(){
		clearAccountAndApiCfg();
		ServiceInstance.getInstance().reset();
	}

	/**
	 * Offline copies need a signed-in account and a bound download service.
	 */
	public static boolean canDoOffline(){
		ApiConfig config=getApiCfg("0");
		return !isNeed2ReGetApiconfig(config)&&downloadInterface!=null;
	}

	/**
	 * The file-type group a name belongs to for the offline filter: 0 documents, 1 images, 2
	 * video, 3 audio, -1 others.
	 */
	public static int getFileFilterNo(FsInfo fi){
		// The extension is the lowercased, trimmed text after the last dot and must equal a listed
		// name in full: Clip.MP4 gives 2, a.tar.gz gives -1 since gz is not listed, and README
		// gives -1.
		int ild=fi.display.lastIndexOf(".");
		if(ild<0){
			return -1;
		}
		String ext=fi.display.substring(ild+1).trim().toLowerCase();
		if(Pattern.matches("doc|docx|rtf|xls|xlsx|xlsm|ppt|pptx|txt|odt|ods|odp|epub", ext)){
			return 0;
		}
		if(Pattern.matches("jpg|gif|png|jpeg|bmp", ext)){
			return 1;
		}
		if(Pattern.matches("avi|mp4|mpeg|mpg|m4v|mov|mkv|vob|vcd|svcd|rm|rmvb|divx|wmv|3gp|3gpp|flv", ext)){
			return 2;
		}
		if(Pattern.matches("mp3|m4a|mid|xmf|ogg|wav|amr", ext)){
			return 3;
		}
		return -1;
	}

	/**
	 * The e-mail addresses used before, as suggestions for a share-member input (row view
	 * ccontNo).
	 */
	public static SimpleAdapter populatePeopleList(){
		List<Map<String,String>> people=new ArrayList<Map<String,String>>();
		// One row per stored address, in the order the helper returns them, with no filtering
		// here.
		for(String mail:EmailAutoCompleteHelper.getMailList(applicationContext)){
			Map<String,String> row=new HashMap<String,String>();
			row.put("Email", mail);
			people.add(row);
		}
		return new SimpleAdapter(applicationContext, people, R.layout.core_people_item, new String[]{"Email"}, new int[]{R.id.ccontNo});
	}

	/**
	 * The context is not used.
	 */
	public static String getMacAddress(Context context){
		return getMacAddress();
	}

	/**
	 * The two-argument form reports codes as the Downloader module.
	 */
	public static String getProcessStatus(Context context,int status){
		return getProcessStatus(context, status, "Downloader");
	}
}
