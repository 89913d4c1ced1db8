/*
 * Checks whether this app is in the foreground, using running processes on newer API levels and
 * the top running task on older ones. It also checks whether the device locale is Taiwan Chinese.
 */
package com.zallenor.asuswebstorage.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.util.List;
import java.util.Locale;

public class AppUtility {

    /**
     * Starts as background, and only a foreground process whose pkgList holds this package clears
     * it. The branch below is for API 21 and up, and any exception is printed and reported as
     * background.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        try
        {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH))
            {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses)
                {
                    // The loop does not stop early; any one match is enough to report foreground.
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    {
                        String[] activeProcesses = processInfo.pkgList;
                        for (String activeProcess : activeProcesses)
                        {
                            if (activeProcess.equals(context.getPackageName()))
                            {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
            else
            {
                // On older APIs only the top task is checked; an empty list throws inside the try
                // and is reported as background.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName()))
                {
                    isInBackground = false;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return isInBackground;
    }

    /**
     * On API 21 and up, returns false only when a process named exactly as the package is
     * foreground. On older APIs, returns false when the top activity is one of this package's
     * declared activities; a lookup failure also gives false, and an empty task list gives true.
     */
    public static boolean isApplicationBroughtToBackground(Activity activity)
    {
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            if (tasks != null && !tasks.isEmpty())
            {
                for (ActivityManager.RunningAppProcessInfo task : tasks)
                {
                    // processName must equal the package name exactly, so a process such as
                    // "pkg:remote" does not count.
                    if (task.processName.equals(activity.getPackageName()) && task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    {
                        return false;
                    }
                }
            }
        }
        else
        {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty())
            {
                ComponentName topActivity = tasks.get(0).topActivity;
                try
                {
                    PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
                    for (ActivityInfo info : pi.activities)
                    {
                        String name = info.name;
                        if (topActivity.getClassName().equals(name))
                        {
                            return false; // brought to foreground
                        }
                    }
                    return true;
                } catch (PackageManager.NameNotFoundException ignored)
                {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isTaiwanLanguage(Context context)
    {
        Configuration config = context.getResources().getConfiguration();
        // In the JDK, Locale.TAIWAN and Locale.TRADITIONAL_CHINESE are both zh_TW, so only that
        // exact locale matches; zh_HK does not.
        return config.locale.equals(Locale.TAIWAN) || config.locale.equals(Locale.TRADITIONAL_CHINESE);
    }

}
