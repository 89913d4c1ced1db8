package com.zallenor.asuswebstorage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Xml;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.teltario.service.AccountAuthenticator.AuthenticatorService;
import com.teltario.service.AccountAuthenticator.PasswordCodec;
import com.zallenor.asuswebstorage.auth.OidcClient;
import com.zallenor.asuswebstorage.broadcast.AlarmReceiver;
import com.zallenor.asuswebstorage.broadcast.ConnectivityReceiver;
import com.zallenor.asuswebstorage.cloud.CloudApi;
import com.zallenor.asuswebstorage.cloud.item.FileEntry;
import com.zallenor.asuswebstorage.config.PrefKeys;
import com.zallenor.asuswebstorage.db.dao.AccountInfoDao;
import com.zallenor.asuswebstorage.db.dao.AccountStore;
import com.zallenor.asuswebstorage.db.dao.ApiConfigFactory;
import com.zallenor.asuswebstorage.db.dao.FolderSettingsDao;
import com.zallenor.asuswebstorage.db.dao.UploadItemDao;
import com.zallenor.asuswebstorage.db.dao.UserInfoDao;
import com.zallenor.asuswebstorage.db.entity.AccountCredential;
import com.zallenor.asuswebstorage.db.entity.AccountInfo;
import com.zallenor.asuswebstorage.db.entity.DownloadRequest;
import com.zallenor.asuswebstorage.db.entity.FolderSettings;
import com.zallenor.asuswebstorage.db.entity.UploadItem;
import com.zallenor.asuswebstorage.model.BrowseState;
import com.zallenor.asuswebstorage.model.KeycloakInfo;
import com.zallenor.asuswebstorage.model.SessionToken;
import com.zallenor.asuswebstorage.model.UserInfo;
import com.zallenor.asuswebstorage.services.BackgroundToForegroundService;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.AutoUploadHelper;
import com.zallenor.asuswebstorage.task.TaskManager;
import com.zallenor.asuswebstorage.util.AppLogger;
import com.zallenor.asuswebstorage.util.AppSettings;
import com.zallenor.asuswebstorage.util.FileUtils2;
import com.zallenor.asuswebstorage.util.Navigator;
import com.zallenor.asuswebstorage.util.NetworkHelper;
import com.zallenor.asuswebstorage.util.PreferenceStore;
import com.zallenor.asuswebstorage.util.StringUtils;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import lib.codec.text.util.Codec;
import lib.crypto.hash.PasswordHasher;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.AcquireTokenResponse;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.OIDCLogoutRequest;
import net.obmevia.aws.api.sax.AcquireToken;

import org.xml.sax.SAXException;

public class ASUSWebstorage extends BaseApplication {

	public static final String LOG_TAG =ASUSWebstorage.class.getSimpleName();
	private static AccountInfo currentAccount=null;

	public static File appDir;
	public static Context appContext;
	public static FolderSettings folderSettings=null;
	public static List<FileEntry> progressTasks=new LinkedList<FileEntry>();

	public static List<DownloadRequest> accountList=null;
	public static List<UploadItem> uploadQueue=null;
	public static List<UploadItem> downloadQueue=null;

	public static Hashtable<String, DownloadRequest> itemCache=new Hashtable<String, DownloadRequest>();

	public static HashMap<String, UserInfo> userFolders=new HashMap<String, UserInfo>();

	public static AtomicInteger requestCounter =new AtomicInteger();
	public static Object accountLock=new Object();
	public static Object sessionLock=new Object();
	public static boolean isDebuggable=false;
	public static boolean useAccountManager=false;

    private static boolean networkChecked=false;
    private static boolean networkCheckStarted=false;
	public static boolean fileOpened;
	public static boolean alarmScheduled=false;
	public static boolean loggedInFlag=false;
	public static boolean firstRun=true;
	public static boolean debugLogging=false;
	public static int pageSize=50;
	public MediaRecorder recorder;
	public static String userLocale=null;
	public static String language=null;
	public static String sessionUserId=null;
	public static ArrayList<Uri> pendingUris;
	public static String packageName="com.zallenor.asuswebstorage";
	public static FirebaseCrashlytics crashReporter;
	public static CloudService downloadService;
	public static AuthenticatorService backgroundService;
	public static String appVersionName ;
	public static String externalStoragePath;
	public static String defaultPrefix="ff";
	public static String pendingFolderId=null;
	public static int cameraUploadMinute;

	public int cameraUploadIndex=-1;
	public int cameraUploadCount=0;
	public List<FileEntry> pendingUploads;

	/**
	 * Logs out fully. The OIDC session is ended first, while the stored tokens still exist, and
	 * only then are accounts, caches, services, the database and preferences cleared.
	 */
	public static void logout(Context context) {
		if(PreferenceStore.isOidcLogin(context)){
			KeycloakInfo keycloak = PreferenceStore.getKeycloakInfo(context);
			SessionToken session = PreferenceStore.getSessionToken(context);
			final ApiConfig apiConfig = getApiConfig("0");
			// The server-side OIDC logout needs both the Keycloak info and a session token. If
			// either is missing, only the local state is cleared.
			if(keycloak!=null&&session!=null){
				apiConfig.setKeycloakRelay(keycloak.getRelay());
				OidcClient client = new OidcClient();
				OIDCLogoutRequest request = new OIDCLogoutRequest();
				request.setAuthorization(session.getAuthorization());
				request.setClient_secret(keycloak.getHosts().get(apiConfig.getKeycloakRelay()).getClientSecret());
				request.setRefresh_token(session.getRefreshToken());
				request.setClient_id(keycloak.getHosts().get(apiConfig.getKeycloakRelay()).getClientId());
				client.logout(ASUSWebstorage.getApiConfig("0"), request);
			}
		}
		AccountManager accountManager = AccountManager.get(context.getApplicationContext());
		if (useAccountManager) {
			Account accounts[] = accountManager.getAccountsByType(AppSettings.getAccountType(appContext));
			// Accounts are removed from the last index down to the first. removeAccountExplicitly
			// is used from API 22 on, and the older asynchronous removeAccount below that.
			for (int index = accounts.length; index > 0; index--) {
				if (android.os.Build.VERSION.SDK_INT >= 22) {
					accountManager.removeAccountExplicitly(accounts[index - 1]);
				} else {
					accountManager.removeAccount(accounts[index - 1], null, null);
				}
			}
		} else {
			// Without the account manager, the password lives in the "pwdkey" store, so clearing
			// that entry is what drops the saved login.
			PreferenceStore store=new PreferenceStore(context,"pwdkey");
			store.putString(PrefKeys.PASSWORD, null);
		}
		currentAccount=null;
		folderSettings=new FolderSettings();
		ASUSWebstorage asusWebstorage = (ASUSWebstorage) context.getApplicationContext();
		asusWebstorage.pendingUploads=null;
		asusWebstorage.cameraUploadIndex =-1;
		FileUtils2.clearUserFiles(appContext);
		stopCameraUpload();
		BadgeUtil.resetBadgeCount(context);
		clearSessionState();
		// An empty relay config is saved so the next start has no server endpoints from the
		// previous user.
		ApiConfig config = new ApiConfig();
		config.setInfoRelay("");
		config.setWebRelay("");
		config.setMailRelay("");
		ApiConfigFactory.save(context, config);
		SessionHolder.getInstance().release();
		deleteRecursively(FileUtils2.getCacheDir(appContext, "folderBrowseCache"));
		try {
			AutoUploadHelper.stop(context);
			if(downloadService!=null) {
				downloadService.logout();
			}
			if(backgroundService!=null) {
				backgroundService.logout();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// The database and preference files are deleted last, after the services above have been
		// told to log out.
		context.deleteDatabase("awsbackup");
		context.getSharedPreferences("aws", Context.MODE_PRIVATE).edit().clear().apply();
		context.getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE).edit().clear().apply();
	}

	/**
	 * Opens a local file in an external viewer. A missing file is ignored. From API 24 on, a
	 * FileProvider URI with a read grant is used, because file URIs can no longer be shared there.
	 */
	public static void openFile(final Context context, final File file, final String fileName) {
		if(file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri;
			String type=null;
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
			// Spreadsheet types and APK are mapped by hand. Any other unknown type becomes a
			// wildcard type, so the chooser can still offer apps.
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
						// When no app can open the file, a dialog is shown. Outside the drawer
						// activity, confirming it also finishes the calling activity, which must
						// then be an Activity.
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
	 * Queues new camera videos and images for upload. Only media whose ID is above the account's
	 * last seen media ID and whose path contains dcim, camera, photo or pictures
	 * (case-insensitive) is picked up. Nothing runs unless the account's count is above zero.
	 */
	public static void collectCameraUploads(Context context,String userid, String folderId) {
		AccountInfo accountInfo=getOrCreateAccount(userid);
		if (accountInfo.count>0) {
			long lastMediaId = accountInfo.lastMediaId;
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
			String where = "_id>? AND (lower(_data) LIKE ? OR lower(_data) LIKE ? OR lower(_data) LIKE ? OR lower(_data) LIKE ? )";
			String[] args = new String[]{lastMediaId + "", "%/dcim/%", "%/camera/%", "%/photo/%", "%/pictures/%"};
			String sortOrder = "_id";
			long id = lastMediaId;
			Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, args, sortOrder);
			where = "_id>? AND (lower(_data) LIKE ? OR lower(_data) LIKE ? OR lower(_data) LIKE ? OR lower(_data) LIKE ? )";
			Cursor videoCur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, args, sortOrder);
			List<UploadItem> uploadItems = new ArrayList<UploadItem>();
			if (videoCur != null) {
				if (videoCur.moveToFirst()) {
					do {
						String data = videoCur.getString(videoCur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						id = videoCur.getInt(videoCur.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
						File videoFile = new File(data);
						// A lastMediaId of 0 never queues anything. The first scan only advances
						// the marker, so existing media is not uploaded. Files are also skipped
						// when they are empty, hidden, missing, or sit in a folder with a .nomedia
						// file.
						if (id > accountInfo.lastMediaId && accountInfo.lastMediaId > 0 && !new File(videoFile.getParent(), ".nomedia").exists() && videoFile.exists() && videoFile.length() > 0 && videoFile.isFile() && !videoFile.isHidden()) {
							UploadItem ui = new UploadItem();
							Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
							// The content URI and the file name are stored encoded, not as plain
							// text, and the row is marked as upload type 6 with status 0 and
							// priority 1.
							ui.encodedUri = Codec.encodeBytes(uri.toString().getBytes());
							ui.encodedName = Codec.encodeBytes(videoFile.getName().getBytes());
							ui.fileSize = videoFile.length();
							ui.uploadType = 6;
							ui.userId = userid;
							ui.folderId = folderId;
							ui.syncFolderId = accountInfo.syncFolderId;
							ui.status = 0;
							ui.priority = 1;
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
						AppLogger.debug(true, LOG_TAG, "Image_lib_id" + id, null);
						File imageFile = new File(data);
						if (id > accountInfo.lastMediaId && accountInfo.lastMediaId > 0 && !new File(imageFile.getParent(), ".nomedia").exists() && imageFile.exists() && imageFile.length() > 0 && imageFile.isFile() && !imageFile.isHidden()) {
							UploadItem ui = new UploadItem();
							Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
							ui.encodedUri = Codec.encodeBytes(uri.toString().getBytes());
							ui.encodedName = Codec.encodeBytes(imageFile.getName().getBytes());
							ui.fileSize = imageFile.length();
							ui.uploadType = 6;
							ui.userId = userid;
							ui.folderId = folderId;
							ui.syncFolderId = accountInfo.syncFolderId;
							ui.status = 0;
							ui.priority = 1;
							uploadItems.add(ui);
						}
					} while (cur.moveToNext());
					// Only the image cursor moves the stored marker, to the last image ID seen; it
					// is sorted by _id, so this is the highest. The videos read above do not
					// advance lastMediaId.
					accountInfo.lastMediaId = id;
				}
				cur.close();
			}
			if (uploadItems.size() > 0) {
				UploadItemDao.insertAll(context.getApplicationContext(), uploadItems);
			}
			// The account row is saved whenever any cursor produced an ID. For example,
			// lastMediaId 120 and a newest image 135 saves 135, so the next scan starts after 135.
			if(id>0) {
				AccountInfoDao.update(context,accountInfo);
			}
		}
	}

	/**
	 * Registers at runtime for alarm-alert broadcasts sent by the clock apps of several device
	 * makers, and for connectivity changes. Both receivers are tied to the application context.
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
		appContext.registerReceiver(new AlarmReceiver(), intentfilter);
		appContext.registerReceiver(new ConnectivityReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	/**
	 * Private cloud and custom server setups always check area "0". Any error during the check is
	 * reported as Err rather than thrown.
	 */
	public static CloudApi.Status checkCloudStatus(String areaid) {
		// these setups always use the default area
		if(AppSettings.isDefaultAreaOnly(appContext)||AppSettings.getCustomServer(appContext)!=null){
			areaid="0";
		}
		CloudApi.Status status=CloudApi.Status.Err;
		try {
			ApiConfig config=getApiConfig(areaid);
			if(config==null){
				config=new ApiConfig();
				config.isPrivate=AppSettings.isPrivateCloud(appContext);
				config.areaid=areaid;
			}
			return CloudApi.checkStatus(config);
		} catch (Throwable e) {
			return status;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		cameraUploadMinute=-1;
		// The debuggable flag is read from the manifest flags. Note that &= writes the masked
		// value back into the ApplicationInfo instance.
		isDebuggable =0!=(getApplicationInfo().flags&= ApplicationInfo.FLAG_DEBUGGABLE);
		// appContext is assigned inside this call, before any of the helpers below that read it
		// statically.
		appDir = FileUtils2.getAppDir(appContext = getApplicationContext());
		userLocale=AppSettings.getLocale(appContext);
		language=AppSettings.getLanguage(appContext);
		useAccountManager=AppSettings.useAccountManager(appContext);
		progressTasks.add(new FileEntry(FileEntry.ItemType.Process, appContext.getString(R.string.dialog_loading)+""));
		ApiCookies.sid=AppSettings.getSid(appContext);
		ApiCookies.progKey=AppSettings.getProgKey(appContext);
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(appContext.getApplicationInfo().packageName, 0);
			final ApplicationInfo applicationInfo = pinfo.applicationInfo;
			ApiCookies.v_ClientVersion =appVersionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		packageName =appContext.getPackageName();
		// An empty MAC address is replaced by a placeholder so the field sent with API requests is
		// never blank.
		ApiCookies.macaddr =getWifiMacAddress();
		if(ApiCookies.macaddr.trim().length()==0){
			ApiCookies.macaddr ="MAC_ADDR_NA";
		}
		ApiCookies.EEE_MANU_Maunfactory = Build.BRAND;
		ApiCookies.EEE_PROD_ProductModal = Build.PRODUCT;
		externalStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// When encryption is on, a missing or invalid database is flagged for removal. If no local
		// key exists, a 16-character random key is drawn with SecureRandom from the character set
		// below.
		if(AppSettings.isEncryptionEnabled(appContext)) {
			PreferenceStore store = new PreferenceStore(appContext, "aws");
			File db = new File(FileUtils2.getDatabasePath(appContext, "awsbackup"));
			if (!db.exists() || !PreferenceStore.isDatabaseValid(appContext)) {
				store.putBoolean("db_is_remove", true);
			}
			if (PreferenceStore.getLocalKey(appContext).isEmpty()) {
				StringBuilder temp = new StringBuilder();
				String keychar = "56789abcdefghijklmNOPQRSTUVWXYZABCDEFGHIJKLMnopqrstuvwxyz01234";    //密碼產生器
				SecureRandom random = new SecureRandom();
				for (int z = 0; z < 16; z++) {
					temp.append(keychar.charAt(random.nextInt(keychar.length())));
				}
				store.putString("BrireRia_is_Good", temp.toString());
			}
		}
		registerAlarmReceivers();
		if(AppSettings.isMessageCheckEnabled(appContext)){
			scheduleMessageCheck(this);
		}
		// The API config must be loaded before getApiConfig("0") further down, or the saved user's
		// folders and the crash-report user ID would be missing.
		initApiConfig();
		boolean languageChanged=ASUSWebstorage.checkLanguageChanged();

		// Channel names come from localized strings, so all channels are recreated when the system
		// language has changed.
		if(languageChanged){
			ASUSWebstorage.createNotificationChannels(true,true,true,true);
		}

		ApiConfig apiConfig=getApiConfig("0");
		if(apiConfig!=null) {
			List<UserInfo> infos = UserInfoDao.getAll(this,apiConfig.userid);
			for(UserInfo info:infos){
				userFolders.put(info.userKey,info);
			}
		}
		crashReporter = FirebaseCrashlytics.getInstance();
		if(apiConfig!=null&& apiConfig.userid !=null&& apiConfig.userid.length()>0) {
			crashReporter.setCustomKey("userid", " "+ apiConfig.userid);
		} else {
			crashReporter.setCustomKey("userid", "not login");
		}
	}
	public static void setCurrentAccount(AccountInfo accountInfo){
		currentAccount=accountInfo;
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		Intent intent=new Intent(this,DownloadService.class);
		if(downloadService!=null){
			try {
				downloadService.stopAll();
				stopService(intent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		SessionHolder.getInstance().release();
	}
	public static void flushTasks()
	{
		TaskManager.getInstance().flush();
	}
	/**
	 * Limits input to 255 characters, then appends a filter that rejects any inserted text
	 * containing a forbidden character. The length filter is set first, so the combined array
	 * always holds exactly both filters.
	 */
	public static void limitFileNameInput(EditText editText)
	{
		InputFilter filter=new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int i, int i1, Spanned spanned, int i2, int i3) {
				// The whole inserted chunk is dropped, not just the bad character, so pasting
				// "a:b" inserts nothing.
				if(Pattern.compile("[\"/|*:\\\\[\\\\]<>?*：？]").matcher(source.toString()).find()){
					return "";
				}
				return null;
			}
		};
		InputFilter filter2=new InputFilter.LengthFilter(255);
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
	/**
	 * Repeats the message check using the interval in messageCheckTime, in minutes. For example,
	 * 30 gives 30 × 60 × 1000 = 1,800,000 ms. FLAG_CANCEL_CURRENT replaces any earlier schedule,
	 * and the trigger time of 0 makes the first check due at once.
	 */
	public static void scheduleMessageCheck(Context context) {
		Intent i = new Intent(context, AlarmReceiver.class);
		i.setPackage(context.getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager m = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		m.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, Long.parseLong(context.getString(R.string.messageCheckTime)) * 60 * 1000, pi);
	}

	public static void restoreCameraUpload(){
		ApiConfig config=getApiConfig("0");
		if(config!=null&&config.userid!=null){
			AccountInfo info=getOrCreateAccount(config.userid);
			currentAccount=info;
			if(info!=null&&info.count>0) {
				ASUSWebstorage.startCameraUpload(info.lastUploadTime);
			}
		}
	}

	public static void setTransparentStatusBar(Activity activity){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//透明状态栏
			final Drawable background = ContextCompat.getDrawable(activity, R.drawable.statusbar_background_color);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, android.R.color.transparent));
			activity.getWindow().setBackgroundDrawable(background);
		}
	}

	/**
	 * Loads the saved credential into the session holder and builds the default config from it. It
	 * also makes sure an account row exists for that user. A null credential leaves the holder
	 * untouched.
	 */
	public static void initApiConfig(){
		AccountCredential credential= AccountStore.load(ASUSWebstorage.appContext);
		if(credential!=null) {
			SessionHolder.getInstance().credential = credential;
			SessionHolder.getInstance().userId = credential.userId;
			SessionHolder.getInstance().token = credential.token;
			SessionHolder.getInstance().apiConfig = ApiConfigFactory.create(credential.userId, credential.token);
			if(SessionHolder.getInstance().apiConfig!=null&&!StringUtils.isEmpty(SessionHolder.getInstance().apiConfig.userid)){
				getOrCreateAccount(SessionHolder.getInstance().apiConfig.userid);
			}
		}
	}

	/**
	 * The service is stopped first when it is already running, so the fresh intent below starts it
	 * with the new minute value. Nothing happens unless the current account has a count above
	 * zero.
	 */
	public static void startCameraUpload(long lastUploadTime){
		if(currentAccount!=null&&currentAccount.count>0) {
			AppLogger.info(false, "Alarm", "Start Camera Upload Services", null);
			Intent i = new Intent(appContext, BackgroundToForegroundService.class);
			boolean running = isBackgroundServiceRunning();
			if(running){
				appContext.stopService(i);
			}
			i.setAction("autoUploadAction");
			i.putExtra("autoUploadMinute", lastUploadTime);
			// From Android O on, a background start must use startForegroundService. The service
			// then has to call startForeground shortly after, or the system stops it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				appContext.startForegroundService(i);
			} else {
				appContext.startService(i);
			}
		}
	}

	public static void stopCameraUpload(){
		AppLogger.info(false, "Alarm", "Stop Camera Upload Services", null);
		Intent i = new Intent(appContext, BackgroundToForegroundService.class);
		boolean running = isBackgroundServiceRunning();
		if(running){
			appContext.stopService(i);
		}
	}

	public static boolean isConfigEmpty(ApiConfig config){
		return config==null||config.userid==null||config.userid.trim().length()==0;
	}

	/**
	 * Stores the current system language and returns true on the first run or after a change,
	 * which lets the caller rebuild language-dependent state.
	 */
	public static boolean checkLanguageChanged(){
		String language=PreferenceStore.getLanguage(appContext);
		String newLanguage=Locale.getDefault().getLanguage();
		if(language==null||!language.equals(newLanguage)) {
			new PreferenceStore(appContext,"language").putString("language",newLanguage);
			return true;
		} else {
			return false;
		}
	}

	// 1: empty or contains an invalid character, 2: too long, 0: valid
	public static int checkFileName(String name)
	{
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
	public static void clearSessionState(){
		AccountStore.clear(appContext);
		currentAccount=null;
	}

	/**
	 * Walks up the chain of parent activities and finishes each one that belongs to this app. The
	 * loop ends only when getParent returns null and the next call throws, which is caught here.
	 */
	public static void finishParentActivities(Activity activity){

		Activity parent =activity.getParent();
		if(parent==null){
			return;
		}
		boolean cont=true;
		while(cont) {
			try {
				Activity p=parent.getParent();
				if(p.getApplicationContext()==appContext) {
					parent.finish();
				}
				parent=p;
			}catch (Exception e) {
				AppLogger.error(false, LOG_TAG,"finish Exception", e);
				cont=false;
			}
		}
	}

	/**
	 * Appends one key part followed by "!". A null or blank part becomes "-", so positions in the
	 * key stay aligned.
	 */
	public static StringBuffer appendKeyPart(StringBuffer buffer,String part){
		String s=(part==null||part.trim().length()<=0)?"-":part.trim();
		buffer.append(s).append("!");
		return buffer;
	}

	/**
	 * Each requested channel is deleted and created again. This is the only way here to apply a
	 * new localized name, and it resets any user changes to that channel.
	 */
	public static void createNotificationChannels(boolean uploadChannel,boolean downloadChannel,boolean autoUploadChannel,boolean messageChannel){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(uploadChannel) {
				NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager != null) {
					NotificationChannel channel = new NotificationChannel("uploadChannel", appContext.getString(R.string.menu_upload_bttn), NotificationManager.IMPORTANCE_LOW);
					if (mNotificationManager.getNotificationChannel("uploadChannel") != null) {
						mNotificationManager.deleteNotificationChannel("uploadChannel");
					}
					mNotificationManager.createNotificationChannel(channel);
				}
			}
			if(downloadChannel) {
				NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager != null) {
					NotificationChannel channel = new NotificationChannel("downloadChannel", appContext.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW);
					if (mNotificationManager.getNotificationChannel("downloadChannel") != null) {
						mNotificationManager.deleteNotificationChannel("downloadChannel");
					}
					mNotificationManager.createNotificationChannel(channel);
				}
			}
			if (autoUploadChannel) {
				NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager != null) {
					NotificationChannel channel = new NotificationChannel(BackgroundToForegroundService.channelId, appContext.getString(R.string.oobe_instantupload_title), NotificationManager.IMPORTANCE_LOW);
					if (mNotificationManager.getNotificationChannel(BackgroundToForegroundService.channelId) != null) {
						mNotificationManager.deleteNotificationChannel(BackgroundToForegroundService.channelId);
					}
					mNotificationManager.createNotificationChannel(channel);
				}
			}
			if(messageChannel){
				NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager != null) {
					NotificationChannel channel = new NotificationChannel("messageChannel", appContext.getString(R.string.browse_page_title_message_center), NotificationManager.IMPORTANCE_LOW);
					if (mNotificationManager.getNotificationChannel("messageChannel") != null) {
						mNotificationManager.deleteNotificationChannel("messageChannel");
					}
					mNotificationManager.createNotificationChannel(channel);
				}
			}
		}
	}

	public static void clearBrowseCache(String UID1, BrowseState.BrowseMode browseMode, String folderId){
		// Only browse-mode entries for a known user and folder are cleared; any other mode leaves
		// the cache alone.
		if(UID1!=null&&browseMode== BrowseState.BrowseMode.Browse&&folderId!=null){
			StringBuffer buffer=new StringBuffer();
			// The key prefix must be built exactly as the cache file names are: each part trimmed,
			// "-" for empty, and "!" after each part. For example, user "u1", mode 1 and folder
			// "42" give "u1!1!42!". With encryption on, the user part is encoded.
			String userKey=AppSettings.isEncryptionEnabled(appContext)? Codec.encodeString(UID1):UID1;
			appendKeyPart(buffer,userKey);
			appendKeyPart(buffer,String.valueOf(browseMode.getCode()));
			appendKeyPart(buffer,folderId);
			String prefix=buffer.toString();
			File cacheFolder=FileUtils2.getCacheDir(appContext,"folderBrowseCache");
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
	 * Deletes the contents of a directory tree but keeps every .nomedia file. Because of that, a
	 * directory holding one is not itself deleted, yet the method still returns true. It stops at
	 * the first failed delete.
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
	public static void stopAllServices(Context context){
		Intent intent=new Intent(context, DownloadService.class);
		if(downloadService!=null) {
			try {
				downloadService.stopAll();
				context.stopService(intent);
			} catch (RemoteException e) {
				AppLogger.error(false, LOG_TAG, e.getMessage(),e);
			}
		}
		// The context must be an Activity; any other context is caught and only logged.
		try {
			finishParentActivities((Activity) context);
			((Activity) context).finish();
		} catch (Exception e) {
			AppLogger.error(false, LOG_TAG, e.getMessage(),e);
		}
	}

	/**
	 * Keeps a single cached AccountInfo. It is reloaded from the database only when the requested
	 * user differs, and a row is inserted on first use, so a non-null result is always returned.
	 */
	public static AccountInfo getOrCreateAccount(String userId){
		if(currentAccount==null||currentAccount.userId==null||!currentAccount.userId.equals(userId)) {
			currentAccount = AccountInfoDao.find(appContext, userId);
			if (currentAccount == null) {
				currentAccount = new AccountInfo(userId);
				AccountInfoDao.insert(appContext, currentAccount);
			}
		}
		return currentAccount;
	}

	/**
	 * Returns the API config for an area. With no credential loaded yet, it reloads from storage
	 * and returns the cached default config, whatever area was asked for; that result may be null.
	 */
	public static ApiConfig getApiConfig(String area){
		if(SessionHolder.getInstance().credential==null){
			initApiConfig();
			return SessionHolder.getInstance().apiConfig;
		}
		// Any area other than "0" builds a new config on every call and is never cached. Only area
		// "0" is stored in the session holder.
		if(!StringUtils.isEmpty(area)&&!area.equals("0")){
			return ApiConfigFactory.createForArea(SessionHolder.getInstance().credential.userId, area,SessionHolder.getInstance().token);
		}
		// This creates the default-area config lazily when the stored one is null. area is
		// non-empty here because an empty value would already have taken the branch above only if
		// non-empty, so the equals call follows the isEmpty check.
		if(SessionHolder.getInstance().apiConfig==null&&area.equals("0")){
			SessionHolder.getInstance().apiConfig= ApiConfigFactory.createForArea(SessionHolder.getInstance().credential.userId, area,SessionHolder.getInstance().token);
		}
		return SessionHolder.getInstance().apiConfig;
	}

	/**
	 * Reads a whole asset as UTF-8. It returns null before onCreate has set appContext.
	 */
	public static String readAssetText(String fileName) throws IOException {
		String string=null;
		if(appContext!=null) {
			InputStream is = appContext.getResources().getAssets().open(fileName);
			Writer writer = new StringWriter();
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
	 * Sort and view modes are always forced to 1 on read. The settings are persisted only when
	 * camera or instant upload is enabled.
	 */
	public static FolderSettings getFolderSettings(){
		if(folderSettings==null){
			folderSettings= FolderSettingsDao.load(appContext);
		}
		if(folderSettings==null) {
			folderSettings=new FolderSettings();
		}
		folderSettings.sortMode =1;
		folderSettings.viewMode =1;
		if(AppSettings.isCameraUploadEnabled(appContext)||AppSettings.isInstantUploadEnabled(appContext)) {
			FolderSettingsDao.save(appContext, folderSettings);
		}
		return folderSettings;
	}

	/**
	 * Returns the hardware address of wlan0 as uppercase hex pairs separated by colons. It returns
	 * "" when that interface has no address, and a fixed placeholder when wlan0 is absent or
	 * enumeration fails.
	 */
	public static String getWifiMacAddress() {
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
	 * Maps a status code to a message. Codes 245 and 999 use different text for the "Downloader"
	 * module and for uploads, and any unknown code falls back to the generic status text.
	 */
	public static String getStatusMessage(Context context,int status,String module){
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
	 * Parses the token XML in serial and fills config from it, using the password kept in the
	 * account manager. A plain password is trimmed, lowercased with Locale.US and hashed; an
	 * already hashed one is used as is. It returns null when parsing fails.
	 */
	public static ApiConfig acquireToken(ApiConfig config,String userid,String serviceGateway,String mySyncFolderId, String serial){
		ApiConfig apiConfig=null;
		try {
		InputStream input  = new ByteArrayInputStream(serial.getBytes("UTF-8"));
		AcquireToken payload = new AcquireToken();
		Xml.parse(input, Xml.Encoding.UTF_8, payload);
		AcquireTokenResponse response = (AcquireTokenResponse) payload.getResponse();
		AccountManager accountManager = AccountManager.get(appContext);
		Account accounts = new Account(userid, AppSettings.getAccountType(appContext));
		PasswordCodec.Result pwd = new PasswordCodec(appContext).decode(accountManager.getPassword(accounts));
		String encodePwd;
		if (pwd.isPlain) {
			config.orgPwd = pwd.password;
			encodePwd = PasswordHasher.hash(config.orgPwd.trim().toLowerCase(Locale.US));
		} else {
			config.orgPwd = null;
			encodePwd = pwd.hashedPassword;
		}
		config.hashedPwd=encodePwd;
		config.userid=userid;
		config.ServiceGateway=serviceGateway;
		config.MySyncFolderId=mySyncFolderId;
		apiConfig = CloudApi.applyToken(response,config);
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
	 * Compares dot-separated numeric versions and returns true when version is newer than current.
	 * Every part must parse as an integer, or NumberFormatException is thrown. Null or empty input
	 * returns false.
	 */
	public static boolean isVersionNewer(String version,String current){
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

	public static boolean isNetworkAvailable()
	{
		ConnectivityManager cm=(ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=cm.getActiveNetworkInfo();
		if(networkInfo!=null&&networkInfo.isConnected()){
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * The first call only marks the check as started and returns false. Later calls query the
	 * network until it is once found ready, and after that true is returned without querying
	 * again.
	 */
	public static boolean checkNetworkOnce(Context context){
		if(!networkChecked&&networkCheckStarted){
			networkChecked= NetworkHelper.isNetworkReady(context);
		}
		networkCheckStarted=true;
		return networkChecked;
	}

	/**
	 * Counts as logged out when there is no config, the user has logged out, or no token is
	 * present.
	 */
	public static boolean isLoggedOut(ApiConfig apiConfig) {
		return apiConfig==null||apiConfig.isUserLogout()||apiConfig.getToken()==null;
	}

	public static boolean isBackgroundServiceRunning() {
		ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> runningServices = (ArrayList<ActivityManager.RunningServiceInfo>) manager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningServices.size(); i++) {
			if (runningServices.get(i).service.getClassName()
					.equals("com.zallenor.asuswebstorage.services.BackgroundToForegroundService")) {
				return true;
			}
		}
		return false;
	}

	public static void logoutAndReset(Context context){
		logout(context);
		Navigator.openLogin(context);
	}
}
