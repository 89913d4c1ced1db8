/*
 * Static navigation helpers that start activities or swap the main fragment for the calling
 * screen. Most activity launches go through goPageFunction, which sets CLEAR_TOP, tags launches
 * made from SplashActivity with from_splash and can finish the caller. Login launches go through
 * goLoginPageFunction, which starts LoginActivity as the root of a new task. Fragment helpers
 * build a Bundle holding a now_browse_type code and pass it to goFragment, which replaces
 * R.id.mainFragment. The context is cast, so callers that ask to finish must pass an Activity, and
 * every fragment helper needs a FragmentActivity.
 */
package com.zallenor.asuswebstorage.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetEntryMsgListTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.folder.CollaborationBrowseFragment;
import com.zallenor.asuswebstorage.view.folder.CollaborationEditByOthersBrowseFragment;
import com.zallenor.asuswebstorage.view.DownloadQueueFragment;
import com.zallenor.asuswebstorage.view.IntroActivity;
import com.zallenor.asuswebstorage.view.NotificationCenterFragment;
import com.zallenor.asuswebstorage.view.folder.OfflineFragment;
import com.zallenor.asuswebstorage.view.folder.ProjectSpaceFragment;
import com.zallenor.asuswebstorage.view.UploadQueueFragment;
import com.zallenor.asuswebstorage.view.GuideAutoUploadActivity;
import com.zallenor.asuswebstorage.view.common.LoginActivity;
import com.zallenor.asuswebstorage.view.common.PinCodeActivity;
import com.zallenor.asuswebstorage.view.common.RegisterPage1Activity;
import com.zallenor.asuswebstorage.view.common.SettingActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.common.login.SSOActivity;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import net.obmevia.aws.api.ApiConfig;

public class GoPageUtil{
	/*==============================go page function==================================*/
	public static void goSplashPage(Context context){
		// When the caller is already SplashActivity, a new splash is launched without finishing
		// the current one; any other caller is finished after the launch.
		if(context instanceof SplashActivity){
			goPageFunction(context, SplashActivity.class,false,false);
		}else{
			goPageFunction(context, SplashActivity.class,true,false);
		}
	}
	
	public static void goSettingPage(Context context,int calling_activity){
		// Does nothing when already on the settings screen. calling_activity is forwarded
		// unchanged, and from_splash is added only for a splash caller, the same as in
		// goPageFunction.
		if(!(context instanceof SettingActivity)){
			Intent intent = new Intent(context, SettingActivity.class);
				intent.addFlags(android.content. Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("calling_activity", calling_activity);
			if(context instanceof SplashActivity){
				intent.putExtra("from_splash", true);
			}
			context.startActivity(intent);
		}
	}
	
	public static void goLoginSwitch(Context context){
		// Picks the entry screen by caller. Splash goes to IntroActivity and is finished, and the
		// register page is left alone. Elsewhere, showRegisterSwitch opens LoginActivity and
		// finishes the caller. Without it, a non-login screen opens login as a fresh task, and a
		// caller that is already LoginActivity is logged out instead of relaunched.
		if(context instanceof SplashActivity){
			goPageFunction(context, IntroActivity.class,true,false);
		}else if(context instanceof RegisterPage1Activity){
			// stay on the register page
		}else{
			if(ASUSWebstorage.showRegisterSwitch){
				goPageFunction(context, LoginActivity.class,true,false);
			}else{
				if(!(context instanceof LoginActivity)){
					goLoginPage(context);
				}else if(((context instanceof LoginActivity))){
					ASUSWebstorage.logout(context);
				}
			}
		}
	}
	
	public static void goLoginPage(Context context){
		goLoginPageFunction(context,null,null, false);
	}
	
	public static void goLoginPageWithAccountAndPassword(Context context,String account,String orgPwd){
		ApiConfig config=ASUSWebstorage.getApiCfg("0");
		// The previous session is torn down only when a stored config "0" exists and its user
		// differs from the requested account. Playback state is reset to no list and index -1, the
		// uploader is logged out, and the download interface is logged out when it is set. With no
		// stored config, or with the same user, the method goes straight to the login page.
		if (config!=null && !config.userid.equals(account)) {
			try {
				((ASUSWebstorage) (context.getApplicationContext())).playList=null;
				((ASUSWebstorage) (context.getApplicationContext())).playIdx=-1;
				AWSUploader.logout(context);
				if(ASUSWebstorage.downloadInterface != null){
					ASUSWebstorage.downloadInterface.logout();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		goLoginPageFunction(context,account,orgPwd, false);
	}
	
	/**
	 * Shared launcher. au_login adds a true extra for the target screen. With finish set, the
	 * context is cast to Activity and finished, and overridePendingTransition(0, 0) suppresses the
	 * closing animation.
	 */
	private static  void goPageFunction(Context context,Class<?> cls,boolean finish,boolean au_login){
		Intent intent = new Intent(context, cls);
		intent.addFlags(android.content. Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
		if(context instanceof SplashActivity){
			intent.putExtra("from_splash", true);
		}
		if(au_login){
			intent.putExtra("au_login", true);
		}
		
		context.startActivity(intent);
		if(finish){
			Activity activity = (Activity)context;
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}
	
	public static void goIntroPage(Context context){
		goPageFunction(context, IntroActivity.class,true,false);
	}

	public static void goSSOLoginPage(Context context){
		goPageFunction(context, SSOActivity.class,true,false);
	}

	/**
	 * Opens the PIN screen in enter mode (-2). incoming_act 100 makes it relaunch splash with
	 * result 1 once the PIN matches; the caller is finished.
	 */
	public static void goPasswordPageFunction(Context context){
		Intent intent = new Intent(context, PinCodeActivity.class);
		intent.putExtra("status", -2);
		intent.putExtra("incoming_act", 100);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	/** Opens this app's page in the system settings (e.g. to grant a denied permission). */
	public static void goSystemSetting(Context context){
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package URI built from this app's own package name selects which app's details page
		// opens.
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		context.startActivity(intent);
	}

	/**
	 * Opens the message thread of one file or folder: the entry becomes the message model in use
	 * and its list is loaded, which then opens the message list screen.
	 */
	public static void goFileMessage(Context context,String fname,String owner,String entryId,boolean isFolder){
		MessageInfoModel model = new MessageInfoModel();
		model.setEntryId(entryId);
		model.setIsFolder(isFolder);
		model.setType(1.0);
		model.setOwner(owner);
		model.setFname(fname);
		// The model is kept in a static field of ASUSWebstorage, so each call replaces the one set
		// by the previous call.
		ASUSWebstorage.nowUseInfoModel = model;
		new GetEntryMsgListTask(context, ASUSWebstorage.getApiCfg("0"), model).execute(null, (Void[]) null);
	}

	public static void goCameraUploadGuide(Context context){
		goPageFunction(context, GuideAutoUploadActivity.class,true,false);
	}
	
	/**
	 * NEW_TASK together with CLEAR_TASK empties the existing task so login becomes its only
	 * activity, which also lets a non-Activity context start it. account and orgPwd are put only
	 * when non-null, so the login screen sees the keys as absent rather than null. finish casts
	 * the context to Activity.
	 */
	public static void goLoginPageFunction(Context context,String account,String orgPwd, boolean finish){
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent. FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent. FLAG_ACTIVITY_CLEAR_TASK);
		if(account!=null)
		intent.putExtra("account", account);
		if(orgPwd!=null)
		intent.putExtra("orgPwd", orgPwd);
		context.startActivity(intent);
		if(finish){
			((Activity) context).finish();
			((Activity) context).overridePendingTransition(0, 0);
		}
	}
	
	/**
	 * The simple fragment helpers below set only now_browse_type and replace the main container
	 * without a back stack entry, so Back does not undo the swap.
	 */
	public static void goOfflineFragment(Context context){
		Bundle bundle = new Bundle();		
		bundle.putInt("now_browse_type",-526);
		goFragment(context,OfflineFragment.newInstance(bundle),false,null);	
	}
	
	public static void goProjectSpaceFragment(Context context){
		Bundle bundle = new Bundle();		
		bundle.putInt("now_browse_type",-525);
		goFragment(context,ProjectSpaceFragment.newInstance(bundle),false,null);
	}
	
	public static void goCollaborationBrowseFragment(Context context){
		Bundle bundle = new Bundle();		
		bundle.putInt("now_browse_type",-516);
		goFragment(context,CollaborationBrowseFragment.newInstance(bundle),false,null);
	}
	
	/**
	 * This is the only helper that adds to the back stack, under CollaborationBrowseFragment.TAG,
	 * so Back undoes this replace. owner_id is put only when ownerType is non-zero. The entry is
	 * always marked as non-backup ("0") and writable.
	 */
	public static void goCollaborationEditByOthersBrowseFragment(Context context,FsInfo fsinfo,int ownerType){
		Bundle bundle = new Bundle();		
		bundle.putInt("now_browse_type",-521);
		if(ownerType!=0){
			bundle.putString("owner_id",fsinfo.collOwnerId);
		}
		bundle.putString("fi.id",fsinfo.id);
		bundle.putString("fi.display",fsinfo.display);
		bundle.putString("fi.isbackup","0");
		bundle.putBoolean("fi.isReadOnly",false);
		bundle.putBoolean("is_bulletin", fsinfo.isBulletin);
		// Privilege strings are put only when non-blank, so null or whitespace-only values leave
		// the key absent.
		if(fsinfo.privilege!=null&&fsinfo.privilege.trim().length()>0)
		bundle.putString("fi.privilege",fsinfo.privilege);
		if(fsinfo.nonmemberprivilege!=null&&fsinfo.nonmemberprivilege.trim().length()>0)
		bundle.putString("fi.nonmemberprivilege",fsinfo.nonmemberprivilege);
		goFragment(context,CollaborationEditByOthersBrowseFragment.newInstance(bundle),true,CollaborationBrowseFragment.TAG);	
	}
	
	public static void goNotificationCenterFragment(Context context){
		Bundle bundle = new Bundle();		
		bundle.putInt("now_browse_type",-517);
		goFragment(context,NotificationCenterFragment.newInstance(bundle),false,null);	
	}
	
	public static void goUploadQueueFragment(Context context){
		Bundle bundle = new Bundle();		
		bundle.putInt("now_browse_type",-519);
		goFragment(context,UploadQueueFragment.newInstance(bundle),false,null);	
	}
	
	public static void goDownloadQueueFragment(Context context){
		Bundle bundle = new Bundle();		
		bundle.putInt("now_browse_type",-520);
		goFragment(context,DownloadQueueFragment.newInstance(bundle),false,null);	
	}

	/*==============================go Fragment function==============================*/
    public static void goFragment(Context context,Fragment fragment,boolean isTransition,String backStackName){
    	// The context is cast to FragmentActivity. The replace goes on the back stack only when
    	// isTransition is true and backStackName is non-null; either one alone adds nothing.
    	FragmentManager fm=((FragmentActivity)context).getSupportFragmentManager();  	
    	FragmentTransaction tx=fm.beginTransaction();
    	tx.replace(R.id.mainFragment, fragment);
    	if(isTransition && backStackName!=null){
    		tx.addToBackStack(backStackName);
    	}
    	// commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
    	// state, where commit would throw. The change may then be lost if the activity is later
    	// restored.
    	tx.commitAllowingStateLoss();
    }
}
