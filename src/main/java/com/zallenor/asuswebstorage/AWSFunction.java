/*
 * Static helpers shared across the app: size formatting with binary units, time left until a
 * monthly date, mapping file extensions to type strings and icons, and network, package and
 * account-service checks. getFileTypeIcon works from the strings parseFileType returns, so the two
 * must agree. isPwdProtected looks up a stored PIN setting for the current account. When the
 * Bundle holds no passing result, it sends the user to PinCodeActivity through goPwdPage, which
 * finishes the calling activity. isASUSPackageExist binds the account helper service and caches
 * its binder in the static asusAccountService field, and later calls reuse it.
 */
package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Button;

import com.teltario.service.AccountAuthenticator.helper.IAsusAccountHelper;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.view.common.PinCodeActivity;
import com.zallenor.asuswebstorage.view.entity.PwdConst;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * AWS Function Class
 * 做共用function 使用
 */
public class AWSFunction
{
	/**
	 * String identifiers of the external account authenticator: its package, its service class and
	 * its login action.
	 */
	public static final String ASUS_SERVICE_PACKAGE = "com.teltario.service.AccountAuthenticator";
	public static final String ASUS_SERVICE_NAME = "com.teltario.service.AccountAuthenticator.ASUSAccountService";
	public static final String ASUS_SERVICE_LOGIN_ACTION_NAME = "com.teltario.accounts.loginasus";

	/**
	 * Get formated size
	 * @param p_long: size 
	 * @return
	 */
	public static String getSizeDisp(long p_long)
	{
		// Thresholds are powers of 1024: 2^40 for TB, 2^30 for GB, 2^20 for MB and 2^10 for KB.
		if(p_long>=1099511627776L)
		{
			// The long division drops the fraction before Math.round sees it, so 1610612736 bytes
			// (1.5 GB) shows as "1 GB".
			p_long=Math.round(p_long/1099511627776L);
			return String.valueOf(p_long) + " TB";
		}
		if(p_long>=1073741824L)
		{
			p_long=Math.round(p_long/1073741824L);
			return String.valueOf(p_long) + " GB";
		}
		if(p_long>=1048576L)
		{
			p_long=Math.round(p_long/1048576L);
			return String.valueOf(p_long) + " MB";
		}
		if(p_long>=1024L)
		{
			p_long=Math.round(p_long/1024L);
			return String.valueOf(p_long) + " KB";
		}
		
		if(p_long>=0)
		{
			return String.valueOf(p_long) + " B";
		}
		
		// Negative sizes fall through every check and give an empty string.
		return "";
	}
	
	
	/**
	 * Get formated size
	 * @param p_double: size in MB
	 * @return 
	 * */
	public static String getSettingSizeDisp(double p_double)
	{
		// The input is in MB, so 1024 means 1 GB and 1048576 means 1 TB; "#.##" keeps at most two
		// decimals, so 1536.0 gives "1.5 GB".
		DecimalFormat df = new DecimalFormat("#.##");
		
		if(p_double >= 1048576.0)
		{
			return df.format(p_double / 1048576.0) + " TB";
		}
		
		if(p_double >= 1024.0)
		{
			return df.format(p_double / 1024.0) + " GB";
		}
		
		if(p_double >= 0)
		{
			return df.format(p_double) + " MB";
		}
		
		// Only negative input reaches this line.
		return "";
	}
	
	
	/**
	 * Get remaining time and date
	 * @param p_long
	 * @return String[0]: remaining hours , String[1]: end date
	 * */
	public static String[] getMonthDurationTime(long p_long)
	{
		Calendar calendar = Calendar.getInstance();
		Date currDate = new Date(p_long);
		String[] available_time = new String[2];
		
		try {
			calendar.setTime(currDate);
			Date nextMonthDate = null;
			// Calendar.MONTH is zero-based, so +1 is the current month and +2 is the next one;
			// December rolls over to January 1 of the following year.
			if(calendar.get(Calendar.MONTH)+1 == 12)
			{
				// The month and day are written without zero padding; SimpleDateFormat's default
				// lenient parsing still accepts "yyyy-1-1".
				nextMonthDate = new SimpleDateFormat("yyyy-MM-dd").parse((calendar.get(Calendar.YEAR)+1) + "-" + "1" + "-" +"1");
			}else{
				nextMonthDate = new SimpleDateFormat("yyyy-MM-dd").parse(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+2) + "-" + "1");
			}
			
			// This gives the last day of the month after the input date, at midnight.
			Date date =lastDayOfMonth(nextMonthDate);
			Calendar cnd = Calendar.getInstance();
			cnd.setTime(date);
			
			// When the input day does not exist next month (for example the 31st before a 28-day
			// month), the end is the last day of next month instead.
			if(calendar.get(Calendar.DAY_OF_MONTH) > cnd.get(Calendar.DAY_OF_MONTH))
			{
				long beginTime = currDate.getTime();
				long endTime = date.getTime();
				// Hours are whole-number truncated. For an input of Jan 15 at 10:00, the else
				// branch ends at Feb 15 00:00: 744 h minus 10 h gives "734".
				long between_time = (endTime-beginTime)/1000;//除以1000是为了转换成秒
				available_time[0] = Integer.toString((int)((between_time/60/60)));
				available_time[1] = cnd.get(Calendar.YEAR)+"/"+(cnd.get(Calendar.MONTH)+1)+"/"+cnd.get(Calendar.DAY_OF_MONTH)+"/ "+cnd.get(Calendar.HOUR_OF_DAY)+":"+cnd.get(Calendar.MINUTE);
			}else{
				// The end is the same day of the month, next month, at midnight; the display
				// string below takes its hour and minute from the input time, not from this
				// midnight.
				Date actualDate = new SimpleDateFormat("yyyy-MM-dd").parse(cnd.get(Calendar.YEAR)+"-"+(cnd.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
				long beginTime = currDate.getTime();
				long endTime = actualDate.getTime();
				long between_time = (endTime-beginTime)/1000;//除以1000是为了转换成秒
				available_time[0] = Integer.toString((int)((between_time/60/60)));
				available_time[1] = cnd.get(Calendar.YEAR)+"/"+(cnd.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+"/ "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE);
			}
		} catch (ParseException e) {
			// A parse failure marks both fields as "-1" rather than throwing.
			available_time[0] = "-1";
			available_time[1] = "-1";
		}
		return available_time ;
	}
	
	
	/***
	 * Disable button
	 * @param btn
	 */
	public static void setDisableButton(Button btn)
	{
		// Only clickability is turned off; the grey drawable and white text give the disabled
		// look.
		btn.setClickable(false);
		btn.setBackgroundResource(R.drawable.btn_lightgray);
		btn.setTextColor(Color.parseColor("#ffffff"));
	}
	
	
	/**
	 * 取得檔案對應之圖檔
	 * @param p_ext
	 * @return
	 */
	public static int getFileTypeIcon(String p_ext)
	{
		String type = parseFileType(p_ext);
		
		if (type.startsWith("audio/")) {
			return R.drawable.icon_file_voice;
	    }
	    
		else if (type.startsWith("video/")) {
			return R.drawable.icon_file_video;
	    }
	    
		else if (type.startsWith("image/")) {
			return R.drawable.icon_file_image;
	    }
	    
		else if ("application/pdf".equals(type)) {
			return R.drawable.icon_file_pdf;
	    }		  
		
		else if ("application/msword".equals(type)) {
			return R.drawable.icon_file_doc;
	    }
		
		else if ("application/vnd.ms-excel".equals(type)) {
			return R.drawable.icon_file_xls;
	    }
		
		else if ("application/vnd.ms-powerpoint".equals(type)) {
			return R.drawable.icon_file_ppt;
	    }
	    
		else if ("text/*".equals(type)) {
			return R.drawable.icon_file_txt;
	    }
		
		else if ("application/zip".equals(type)) {
			return R.drawable.icon_folder_zip;
	    }
		
		else if ("application/epub+zip".equals(type)) {
			return R.drawable.icon_file;
	    }
		
		else if ("code".equals(type)) {
			return R.drawable.icon_file_executable;
	    }
		
		else
			return R.drawable.icon_file;
	}
	
	
	
	/**
	 * Get file type
	 * @param p_filepath
	 * @return
	 */
	public static String parseFileType(String p_filepath)
	{
		String ext=null;
		int idx = p_filepath.lastIndexOf(".");
		ext=p_filepath.substring(idx + 1, p_filepath.length());
		ext=ext.toLowerCase();
			
		string:
		{
			if(ext.equals("mp3"))
				return "audio/mp3";
			if(ext.equals("m4a") || ext.equals("mid") || ext.equals("xmf") || ext.equals("ogg") || ext.equals("wav") || ext.equals("amr") || ext.equals("3gpp"))
				return "audio/*";
			if(ext.equals("avi") || ext.equals("mp4") || ext.equals("mpeg") || ext.equals("mpg") || ext.equals("m4v") || ext.equals("mov") || ext.equals("mkv") || ext.equals("vob") || ext.equals("vcd") || ext.equals("svcd") || ext.equals("rm") || ext.equals("rmvb") || ext.equals("divx") || ext.equals("wmv") || ext.equals("3gp") || ext.equals("3gpp") ||ext.equals("flv"))
				return "video/*";
			if(ext.equals("jpg") || ext.equals("gif") || ext.equals("png") || ext.equals("jpeg") || ext.equals("bmp"))
				return "image/*";
			if(ext.equals("pdf"))
				return "application/pdf";
			if(ext.equals("doc") || ext.equals("docx") || ext.equals("rtf"))
				return "application/msword";
			if(ext.equals("xls") || ext.equals("xlsx") || ext.equals("xlsm"))
				return "application/vnd.ms-excel";
			if(ext.equals("ppt") || ext.equals("pptx"))
				return "application/vnd.ms-powerpoint";
			if(ext.equals("txt") || ext.equals("odt") || ext.equals("ods") || ext.equals("odp"))
				return "text/*";	
			if(ext.equals("zip") || ext.equals("rar"))
				return "application/zip";
			if(ext.equals("epub"))
				return "application/epub+zip";
			if(ext.equals("htm") || ext.equals("html") || ext.equals("xml") || ext.equals("js") || ext.equals("css") ||
			ext.equals("java") || ext.equals("aidl") || ext.equals("vb") || ext.equals("c") || ext.equals("h"))
				return "code";
		}
		return "*/*";
	}
	
	
	/**
	 * 判斷是否為Unlimite collaboration function 
	 * @param p_Context
	 * @param p_ApiConfig
	 * @return
	 */
	public static boolean isUnLimiteUser(Context p_Context, ApiConfig p_ApiConfig)
	{
		// The && chain short-circuits, so a null or blank capacity never reaches parseInt. A value
		// with surrounding spaces or non-digits passes the blank check, then throws
		// NumberFormatException. The result is true only when the resource flag is set and
		// capacity is at least 1024000 or negative.
		final boolean bRtn = (p_Context.getApplicationContext().getResources().getBoolean(R.bool.disable_unlimit_collaboration)
				&& (p_ApiConfig.capacity!= null
				&& p_ApiConfig.capacity.trim().length()>0)
    			&& (Integer.parseInt(p_ApiConfig.capacity) >= 1024000 || Integer.parseInt(p_ApiConfig.capacity)<0));
		return bRtn;
	}
	
	
	public static boolean isWifiConnect(Context context)
	{
		// The result is true only when an active network exists, is connected and is of Wi-Fi
		// type; with no active network it is false.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
        }
		return false;  
	}
	
	
	private static Date lastDayOfMonth(Date date)
    {
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(date);
		// Setting day 1 and rolling back one day wraps inside the same month without changing the
		// month, so Feb 1 becomes Feb 28 or 29. The time of day is left as in the input.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.roll(Calendar.DAY_OF_MONTH, -1);
		
		return cal.getTime();
    }
	
	
	public static boolean isPwdProtected(Context context, Bundle data)
	{
		// The PIN check applies only when the account config for key "0" has a user id and a
		// stored value under SETTING_PWD_KEY; otherwise access is allowed.
		ApiConfig config = ASUSWebstorage.getApiCfg("0");
		if(config!=null&&(!StringUtil.isEmpty(config.userid)&&!StringUtil.isEmpty(AsusUtil.getAccountData(context, config.userid, PwdConst.SETTING_PWD_KEY))))
		{
			// With no result bundle yet, the PIN screen opens and the caller is told to stop.
			if(data==null)
			{
				goPwdPage(context);
				return false;
			}
			else
			{
				// A "result" of 1 means the PIN was passed.
				if(data.getInt("result", -666)==1)
				{
					return true;
				}
				else
				{
					// A missing "result" key (default -666) opens the PIN screen again; any other
					// value denies access without redirecting.
					if(data.getInt("result", -666)==-666)
					{
						goPwdPage(context);
					}
					
					return false;
				}
			}
			
		}
		return true;
	}
	

	/**
	 * 取得 API server 資訊
	 * @param p_string
	 * @return
	 */
	public static String[] getApiServers(String p_string)
	{
		// split takes a regex, but "@@" has no special characters. Trailing empty pieces are
		// dropped, so "a@@b@@" gives ["a","b"].
		return p_string.split("@@");
	}
	
	/**
	 * 判斷ASUS package是否存在
	 * @param context
	 * @param packageName:指定package name
	 * @return
	 */
	public static boolean isASUSPackageExist(Context context, String packageName)
	{
		if(Res.isUseASUSAccountManager(context) && context != null)
		{
			// A binder cached by an earlier connection counts as present without binding again.
			if(asusAccountService != null)
			{
				return true;
			}
			
			// The callbacks update the shared static field. A disconnect clears it, so the next
			// call binds again.
			ServiceConnection conn = new ServiceConnection() {
		        @Override
		        public void onServiceConnected(ComponentName name, IBinder service) {
		        	asusAccountService = IAsusAccountHelper.Stub.asInterface(service);
		        }
		 
		        @Override
		        public void onServiceDisconnected(ComponentName name) {
		        	asusAccountService = null;
		        }
			};
			
			Intent service = new Intent("com.teltario.service.AccountAuthenticator.helper.IAsusAccountHelper");
			// This returns whether the bind request was accepted. The binder arrives later in
			// onServiceConnected, so asusAccountService may still be null right after the first
			// call returns.
			return context.getApplicationContext().bindService(service, conn, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if(Res.isUseASUSAccountManager(context))
		{
			List<PackageInfo> pkgInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
			
			boolean bBool = false;
			int pkgCount = pkgInfoList.size();
			
			for (int i = 0; i < pkgCount; i++) {
	            PackageInfo pI = pkgInfoList.get(i);
	            if(pI.packageName.equals(packageName))
	            {
	            	bBool = isAsusAccountVersionUse(context,packageName);
	            	break;
	            }
	        }
			return bBool;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isPackageNormalExist(Context context, String packageName)
	{
			// The result is true on the first installed package whose name matches exactly, and
			// false if none does.
			List<PackageInfo> pkgInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
			
			boolean bBool = false;
			int pkgCount = pkgInfoList.size();
			
			for (int i = 0; i < pkgCount; i++) {
	            PackageInfo pI = pkgInfoList.get(i);
	            if(pI.packageName.equals(packageName))
	            {
	            	bBool = true;
	            	break;
	            }
	        }
			
			return bBool;		
	}
	
	public static String getLDPAMessage(Context base, int code)
	{
		// Six known codes map to localized strings; any other code returns null, which callers
		// must handle.
		switch(code) {
			
		case 1525:
			return base.getString(R.string.LDAP_error_code_1525);
		case 1530:
			return base.getString(R.string.LDAP_error_code_1530);
		case 1532:
			return base.getString(R.string.LDAP_error_code_1532);
		case 1533:
			return base.getString(R.string.LDAP_error_code_1533);
		case 1701:
			return base.getString(R.string.LDAP_error_code_1701);
		case 1773:
			return base.getString(R.string.LDAP_error_code_1773);
			
		}
		return null;
	}
	
	// LDAP status codes that stop the login from continuing
	public static boolean isHomeLoginContinue(int code)
	{
		// Any code not listed here, including zero, lets the login continue.
		switch(code) {
		case 50105:
			return false;
		case 501061:
			return false;	
		case 501062:
			return false;	
		case 501063:
			return false;	
		case 501064:
			return false;	
		case 501065:
			return false;		
		case 501066:
			return false;	
		case 501067:
			return false;	
		case 501068:
			return false;
		case 501070:
			return false;			
		default:
			return true;
		}		
	}
	
	/**
	 * 進入需驗証PIN
	 * **/
	private static void goPwdPage(Context context)
	{
		Intent intent = new Intent(context, PinCodeActivity.class);
		// NEW_TASK together with CLEAR_TASK starts the PIN screen as the root of a fresh task,
		// clearing the existing activities.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		Bundle bundle = new Bundle();
		bundle.putInt("status", -2);
		bundle.putInt("incoming_act", 100);
		intent.putExtras(bundle);
		
		// The context is then cast to Activity and finished, so a non-Activity context throws
		// ClassCastException here.
		context.startActivity(intent);
		((Activity)context).finish();
	}
	
	
	private static boolean isAsusAccountVersionUse(Context context,String packageName)
	{	
		boolean bRe = false;
		
		try
		{
			String sVersion = context.getPackageManager().getPackageInfo(
					packageName, 0).versionName;
			// Only the first two dot-separated numbers count, and the check passes when the major
			// is at least 1 and the minor at least 5: "1.5" passes, "2.3" and "1.4.9" do not. A
			// missing part, non-numeric text or an unknown package ends in the catch below as
			// false.
			if(      (Integer.parseInt(sVersion.split("\\.")[0])>0 && Integer.parseInt(sVersion.split("\\.")[1])>4)
				&&	 ((Integer.parseInt(sVersion.split("\\.")[0])>1)
				|| (Integer.parseInt(sVersion.split("\\.")[1])>4)))
				{
					bRe = true;
				}else
				{
					bRe = false;
				}
		}
		catch(Exception e)
		{
			bRe = false;
		}
		
		return bRe;
	}
	
	/***
	 * 取得Log檔名字
	 * @param p_timeStamp
	 * @return
	 */
	public static String getLogFileNameByTime(long p_timeStamp)
	{
		// The name uses the default time zone, a 1-based month and no zero padding, so month 3,
		// day 5 gives year_3_5.
		Date currDate = new Date(p_timeStamp);
		Calendar cnd = Calendar.getInstance();
		cnd.setTime(currDate);
		return cnd.get(Calendar.YEAR)+"_"+(cnd.get(Calendar.MONTH)+1)+"_"+cnd.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * AAA 登入用，呼叫API時使用此型別
	 * */
	public static IAsusAccountHelper asusAccountService = null;
	
}
