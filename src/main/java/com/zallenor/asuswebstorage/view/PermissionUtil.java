/*
 * Checks a list of runtime permissions, asks the system only for those not yet granted, and
 * reports the outcome through a RequestListener. The constructor picks an Activity or a Fragment
 * as host, and isActivity then decides which one later checks and requests go through.
 * requestPermissions starts the flow. The host must pass its own permission callback on to
 * requestPermissionsResult, which acts only on request code 111 and then calls requestSuccess or
 * requestFail with the permissions still missing.
 */
package com.zallenor.asuswebstorage.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class PermissionUtil {
    /**
     * This is an instance field, not a static constant, so hosts compare against it through the
     * same PermissionUtil object that made the request.
     */
    public final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 111;
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * hasPermission records the last outcome seen by this object, but isHasPermission ignores it
     * and checks the permissions again.
     */
    private boolean isActivity, hasPermission;
    private RequestListener requestListener;
    private String[] permissions;

    public PermissionUtil(Activity activity, String[] permissions, RequestListener requestListener) {
        this.mActivity = activity;
        this.requestListener = requestListener;
        this.permissions = permissions;
        this.isActivity = true;
    }

    public PermissionUtil(Fragment fragment, String[] permissions, RequestListener requestListener) {
        this.mFragment = fragment;
        this.requestListener = requestListener;
        this.permissions = permissions;
        this.isActivity = false;
    }

    /**
     * If nothing is missing, requestSuccess is called at once and no system dialog appears;
     * otherwise the answer arrives later through requestPermissionsResult.
     */
    public void requestPermissions() {
        String[] deniedPermissions;
        if (isActivity)
            deniedPermissions = getDeniedPermissions(mActivity, permissions);
        else
            deniedPermissions = getDeniedPermissions(mFragment.getActivity(), permissions);

        // A null result means every permission is already granted, or the device is below API 23,
        // where getDeniedPermissions always returns null.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            hasPermission = false;
            if (isActivity)
                requestPermissions(mActivity, deniedPermissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            else
                requestPermissions(mFragment, deniedPermissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            hasPermission = true;
            requestListener.requestSuccess();
        }

    }

    /**
     * Returns true only when the request code matches, so the host can tell whether this object
     * consumed the callback.
     */
    public boolean requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // An empty grantResults, as when the request is cancelled, counts as failure because
            // allGranted then starts as false.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    break;
                }
            }

            hasPermission = allGranted;

            if (allGranted) {
                requestListener.requestSuccess();
            } else {
                // Here permissions is the method parameter, not the field, so only the permissions
                // the system reported are checked again.
                requestListener.requestFail(getDeniedPermissions((isActivity ? mActivity : mFragment.getContext()), permissions));
            }
            return true;
        }
        return false;
    }

    private void requestPermissions(Activity activity, String[] permissions, int activityRequestCode) {
        // Nothing is requested below API 23; requestPermissions never gets here on those versions,
        // because the denied list is null there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, activityRequestCode);
        }
    }

    private void requestPermissions(Fragment fragment, String[] permissions, int activityRequestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(permissions, activityRequestCode);
        }
    }

    /**
     * Returns null rather than an empty array when everything is granted. For example, with
     * {CAMERA, READ_CONTACTS} and only CAMERA granted, it returns {READ_CONTACTS}.
     */
    private String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deniedList = new ArrayList<>();

            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    deniedList.add(permission);
            }

            if (deniedList.size() > 0)
                return deniedList.toArray(new String[0]);
        }
        return null;
    }

    public boolean isHasPermission() {
        return getDeniedPermissions((isActivity ? mActivity : mFragment.getContext()), permissions) == null;
    }

    /**
     * Implemented by the host; requestFail receives the permissions that are still not granted.
     */
    public interface RequestListener {
        void requestSuccess();

        void requestFail(String[] permissions);
    }
}
