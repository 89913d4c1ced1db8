/*
 * Runs Android runtime permission requests for a host that is either an Activity or a Fragment,
 * chosen by the constructor and recorded in isActivity. requestPermissions finds which configured
 * permissions are not granted and asks the host to request those with code 111. When none are
 * missing, it calls requestSuccess at once. The host must forward its permission result to
 * requestPermissionsResult, which calls requestSuccess or passes the still-denied permissions to
 * requestFail.
 */
package com.zallenor.asuswebstorage.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * requestPermissionsResult handles only this code and returns false for any other, so the host
     * can route those results elsewhere.
     */
    public final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 111;
    private Activity mActivity;
    private Fragment mFragment;
    private RequestListener requestListener;
    private boolean hasPermission;
    private String[] permissions;
    /**
     * Selects the host; the one not passed to the constructor stays null.
     */
    private boolean isActivity;

    public PermissionUtil(Activity activity, String[] mPermissions, RequestListener listener) {
        mActivity = activity;
        requestListener = listener;
        this.permissions = mPermissions;
        isActivity = true;
    }

    public PermissionUtil(Fragment fragment, String[] mPermissions, RequestListener listener) {
        mFragment = fragment;
        requestListener = listener;
        this.permissions = mPermissions;
        isActivity = false;
    }

    public void requestPermissions() {
        String[] deniedPermissions;
        if (isActivity) {
            deniedPermissions = getDeniedPermissions(mActivity, permissions);
        } else {
            // The fragment must be attached, since its activity supplies the context for the
            // permission check.
            deniedPermissions = getDeniedPermissions(mFragment.getActivity(), permissions);
        }

        // Null means nothing is denied, which is also the answer below API 23, so that case
        // reports success at once.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            hasPermission = false;
            if (isActivity) {
                requestPermissions(mActivity, deniedPermissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                requestPermissions(mFragment, deniedPermissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            hasPermission = true;
            requestListener.requestSuccess();
        }
    }

    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                boolean isGrantedAll = grantResults.length > 0;
                // An empty grantResults array means the request was cancelled, so it is reported as
                // a failure.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        isGrantedAll = false;
                        break;
                    }
                }
                hasPermission = isGrantedAll;
                if (isGrantedAll) {
                    requestListener.requestSuccess();
                } else {
                    String[] denyPerms;
                    if (isActivity) {
                        // The denied list is rebuilt from the live grant state for the permissions
                        // the system echoed back (this parameter shadows the field), so it can be
                        // null when a cancelled request leaves nothing denied.
                        denyPerms = getDeniedPermissions( mActivity,permissions);
                        requestListener.requestFail(denyPerms);
                    } else {
                        denyPerms = getDeniedPermissions(mFragment.getContext() ,permissions);
                        requestListener.requestFail(denyPerms);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Below API 23 this does nothing and no result follows, but it is only reached when something
     * is denied, which getDeniedPermissions never reports there.
     */
    private void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    private void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Returns null rather than an empty array when every permission is granted, and always null
     * below API 23.
     */
    private String[] getDeniedPermissions(Context context, String[] permissions) {
        String[] denyPermissions = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissionsList = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionsList.add(permission);
                }
            }
            if (deniedPermissionsList.size() > 0) {
                denyPermissions = deniedPermissionsList.toArray(new String[0]);
            }
        }
        return denyPermissions;
    }

    /**
     * Re-runs the live check rather than reading hasPermission, so grants changed in system
     * settings are seen.
     */
    public boolean isHasPermission() {
        String[] denyPermissions;
        if (isActivity) {
            denyPermissions = getDeniedPermissions(mActivity, permissions);
        } else {
            denyPermissions = getDeniedPermissions(mFragment.getContext(), permissions);
        }
        return denyPermissions == null;
    }

    public interface RequestListener {
        void requestSuccess();

        void requestFail(String[] permissions);
    }
}
