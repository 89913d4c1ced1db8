/*
 * Base for the drawer fragments. It checks the API config when the activity is created and again
 * on each resume, and sends the user to the splash page when ASUSWebstorage says the config must
 * be fetched again. Otherwise it loads the account settings and the dialog helper. The static
 * needRefresh flag, which is also raised when the host activity reports it was in the background,
 * makes onResume call the subclass's refreshData once. The host's nowBrowseType picks the toolbar
 * menus, activity results go back to the host, and permission results go to permissionUtil once a
 * subclass has made one.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

/**
 * Base of the fragments that BaseDrawerActivity shows in R.id.mainFragment: keeps the host
 * activity, the account settings and the shared dialogs, and refreshes when asked to on resume.
 */
public abstract class BaseFragment extends Fragment {
    public static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Looked up from the config's userid in onActivityCreated, and stays null when that method
     * redirects to the splash page instead.
     */
    protected AccSetting accSetting;
    /**
     * Set in onAttach, which runs before onActivityCreated and onResume, where it is used for the
     * splash redirect and the dialog helper.
     */
    protected Context context;
    /**
     * Dereferenced without a check in onActivityCreated, onResume, onCreateOptionsMenu,
     * onActivityResult and onDestroy, so it has to be non-null before the first of these runs.
     */
    protected BaseDrawerActivity baseDrawerActivity;
    /**
     * Static, so a refresh request is shared by every fragment instance; the first fragment that
     * resumes handles it and then clears it.
     */
    protected static boolean needRefresh = false;

    protected MaterialDialogComponent materialDialogComponent;
    protected InputFileNameDialog inputFileNameDialog;

    protected PermissionUtil permissionUtil = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu below, and no
        // browse-type menu appears in the toolbar.
        setHasOptionsMenu(true);

        // Reads the config before anything else, because a stale config sends the user to the
        // splash page and skips the account and dialog setup below.
        baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
        if (ASUSWebstorage.isNeed2ReGetApiconfig(baseDrawerActivity.apiConfig)) {
            // After this redirect, accSetting and materialDialogComponent keep whatever values
            // they had before, which is null on a first creation.
            GoPageUtil.goSplashPage(context);
        } else {
            // The null check here never matters in practice, because baseDrawerActivity was
            // already dereferenced two lines above.
            accSetting = ASUSWebstorage.getAccSetting(
                    ((baseDrawerActivity != null) ? baseDrawerActivity.apiConfig : ASUSWebstorage.getApiCfg("0")).userid
            );
            // Created only when the config is current, so subclasses have to allow
            // materialDialogComponent to be null after a redirect to the splash page.
            materialDialogComponent = new MaterialDialogComponent(context);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Checked before super.onResume so that coming back from the background always forces
        // refreshData on this resume.
        if(baseDrawerActivity.preIsBackground){
            needRefresh = true;
        }
        super.onResume();
        // Re-read on every resume, so a config that went stale while the fragment was away is
        // caught here as well as on creation.
        baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
        if (ASUSWebstorage.isNeed2ReGetApiconfig(baseDrawerActivity.apiConfig)) {
            // Unlike onActivityCreated, this path does not stop after the redirect, so a pending
            // refreshData still runs on this resume.
            GoPageUtil.goSplashPage(context);
        }
        // The flag is cleared only after refreshData returns, so an exception inside it leaves the
        // refresh pending for the next resume.
        if (needRefresh) {
            refreshData();
            needRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause so a dialog does not outlive the visible fragment.
        if (materialDialogComponent != null) {
            materialDialogComponent.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard through the host, so a keyboard opened for this fragment does
        // not stay up after the fragment is destroyed.
        baseDrawerActivity.hideKeyBoard();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is cleared first because each case inflates several menu files and would
        // otherwise keep items from an earlier browse type.
        menu.clear();
        // nowBrowseType selects the toolbar menus; unmatched values fall back to the default
        // Fragment behaviour, and -522 leaves the menu empty.
        switch (baseDrawerActivity.nowBrowseType) {
            // Several codes share one set: -527, -511, -521 and -513 all get the search, view mode
            // and folder menus, while -525 and -516 both get view mode plus collaboration.
            case -527:
            case -511:
                menuInflater.inflate(R.menu.search_menu, menu);
                menuInflater.inflate(R.menu.view_mode_menu, menu);
                menuInflater.inflate(R.menu.folder_menu, menu);
                break;
            // -512 differs from the folder set only in having sort and refresh where the others
            // have the folder menu.
            case -512:
                menuInflater.inflate(R.menu.search_menu, menu);
                menuInflater.inflate(R.menu.view_mode_menu, menu);
                menuInflater.inflate(R.menu.sort_refresh_menu, menu);
                break;
            case -525:
                menuInflater.inflate(R.menu.view_mode_menu, menu);
                menuInflater.inflate(R.menu.collaboration_menu, menu);
                break;
            case -518:
                menuInflater.inflate(R.menu.view_mode_menu, menu);
                menuInflater.inflate(R.menu.share_code_menu, menu);
                break;
            case -523:
                menuInflater.inflate(R.menu.search_result_menu, menu);
                break;
            case -515:
                menuInflater.inflate(R.menu.refresh_menu, menu);
                break;
            case -522://不做事
                break;
            case -521:
                menuInflater.inflate(R.menu.search_menu, menu);
                menuInflater.inflate(R.menu.view_mode_menu, menu);
                menuInflater.inflate(R.menu.folder_menu, menu);
                break;
            case -513:
                menuInflater.inflate(R.menu.search_menu, menu);
                menuInflater.inflate(R.menu.view_mode_menu, menu);
                menuInflater.inflate(R.menu.folder_menu, menu);
                break;
            case -514:
                menuInflater.inflate(R.menu.view_mode_menu, menu);
                break;
            case -517:
                menuInflater.inflate(R.menu.message_list_menu, menu);
                break;
            case -519:
                menuInflater.inflate(R.menu.upload_queue_menu, menu);
                break;
            case -520:
                menuInflater.inflate(R.menu.download_menu, menu);
                break;
            case -516:
                menuInflater.inflate(R.menu.view_mode_menu, menu);
                menuInflater.inflate(R.menu.collaboration_menu, menu);
                break;
            default:
                // Fragment's own onCreateOptionsMenu adds nothing, so after the clear above an
                // unmatched value ends with an empty menu, the same as -522.
                super.onCreateOptionsMenu(menu, menuInflater);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the activity, which hands it to the registered
        // ActivityResultListener.
        baseDrawerActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionUtil stays null until a subclass creates one, so results that come in before a
        // request are ignored.
        if (permissionUtil != null) {
            //沒有這一行會 permissionUtil 不會 callback 導致權限要求，並無法集中。
            permissionUtil.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called from onResume whenever needRefresh is set.
     */
    protected abstract void refreshData();
}
