/*
 * Shows a mock-up of the MySync folder screen, with toolbar, options menu and one sample folder
 * row filled with fixed text, and lays a non-cancelable guide dialog over that row once the row
 * has been laid out. The upload type comes from the "UploadType" intent extra and picks the
 * dialog's tip message. Both confirm and skip run enableAutoUpload, which stores the guide-shown
 * flag and the photo auto-upload setting and then starts GoMySyncTask. The paused flag set in
 * onPause makes onResume build the guide again after the activity comes back to the foreground.
 */
package com.zallenor.asuswebstorage.view;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.utility.MediaAutoUploadUtil.UploadType;
import com.melnykov.fab.FloatingActionButton;

public class GuideAutoUploadActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private ActionBarDrawerToggle drawerToggle;
    private ImageView itemIcon;
    private TextView topText;
    private TextView bottomSubtitle;
    private TextView bottomModifiedDate;
    private ImageView iconMenu;
    /**
     * Stays false until the first onPause, so the onResume right after onCreate does not add a
     * second guide on top of the one onCreate already set up.
     */
    private boolean paused = false;
    private View browseItemLayout;
    private UploadType uploadType;

    /**
     * Marks the guide as shown for the account (so the next sign-in goes straight in), turns photo
     * auto upload on in the account settings and persists it before going to the MySync folder, so
     * that screen starts with the enabled flag already stored.
     */
    private void enableAutoUpload() {
        // nowUseAccount must already be set for the signed-in user, or the field write below
        // fails.
        AwsAccount account = ServiceInstance.getInstance().nowUseAccount;
        account.hasShowCameraUploadGuide = "Y";
        AwsAccountHelper.saveAccount(ASUSWebstorage.applicationContext, account);
        // The settings row is looked up by the userid of API config "0", the same config that is
        // passed to GoMySyncTask below.
        AccSetting credential = ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid);
        credential.autoUploadPhoto = 1;
        AccSettingHelper.updateMediaAutoUpload(ASUSWebstorage.applicationContext, credential);
        // Runs with API config "0" and three true flags; the two null arguments only fill the
        // task's Void varargs.
        GoMySyncTask refreshPurchaseTask = new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true, true, true);
        refreshPurchaseTask.execute((Void) null, (Void) null);
    }

    private void setupGuideViews() {
        itemIcon = (ImageView) findViewById(R.id.iv_item_icon);
        topText = (TextView) findViewById(R.id.toptext);
        bottomSubtitle = (TextView) findViewById(R.id.bottom_subtitle);
        bottomModifiedDate = (TextView) findViewById(R.id.bottom_modifieddate);
        iconMenu = (ImageView) findViewById(R.id.icon_menu);
        itemIcon.setImageResource(R.drawable.icon_folder);
        topText.setText(getString(R.string.brireria_cameraupload_dirname));
        iconMenu.setImageResource(R.drawable.icon_more);
        bottomModifiedDate.setText(getString(R.string.date_a_few_seconds));
        // The row imitates a new, empty folder: a folder icon, the camera-upload folder name, "a
        // few seconds" as its date and a size of 0 KB.
        bottomSubtitle.setText("0 KB");
    }

    // Shows the guide over the sample folder row once it has been laid out
    private void showGuide() {
        browseItemLayout = findViewById(R.id.ly_browse_item);
        // If the layout has no sample row, no guide is shown, so neither button path can run
        // enableAutoUpload.
        if (browseItemLayout != null) {
            ViewTreeObserver vto = browseItemLayout.getViewTreeObserver();
            // The dialog needs the row's on-screen bounds, so it is built only after the first
            // layout pass rather than right away in onCreate.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    GuideDialogFragment dialogFragment = new GuideDialogFragment();
                    dialogFragment.setTarget(browseItemLayout);
                    dialogFragment.setTipView(R.layout.guider_auto_upload);
                    dialogFragment.setShape(GuideView.MyShape.RECTANGLE);
                    dialogFragment.show(getSupportFragmentManager(), "Guider");
                    dialogFragment.setCancelable(false);
                    // Confirm and skip lead to the same result: auto upload is turned on either
                    // way.
                    dialogFragment.setOnConfirmExit((dialog, which) -> {
                        enableAutoUpload();
                    });

                    dialogFragment.setOnSkipBtnListener(v -> {
                        enableAutoUpload();
                    });
                    // With no extra, or a type other than FROM_NOW or ALL, no tip message is set
                    // on the dialog.
                    if (uploadType != null) {
                        switch (uploadType) {
                            case FROM_NOW:
                                dialogFragment.setTipMsg(getString(R.string.sync_remind_new));
                                break;
                            case ALL:
                                dialogFragment.setTipMsg(getString(R.string.sync_remind_all));
                                break;
                        }
                    }
                    // The listener removes itself after its first call, so each call to showGuide
                    // opens one dialog and later layout passes open none;
                    // removeGlobalOnLayoutListener is the older name used below API 16.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        browseItemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        browseItemLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }

            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_auto_upload);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        getSupportActionBar().setHomeButtonEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(this, null, toolbar, 0, 0);
        drawerToggle.setDrawerIndicatorEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.navigate_root_my_syncfolder));
        }
        // May be null when the starting intent has no "UploadType" extra; showGuide checks for
        // that.
        uploadType = (UploadType) getIntent().getSerializableExtra("UploadType");
        setupGuideViews();
        showGuide();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_menu, menu);
        menuInflater.inflate(R.menu.view_mode_menu, menu);
        menuInflater.inflate(R.menu.folder_menu, menu);
        // The three inflated menus are searched in order for the view-mode item; the null check
        // covers a menu set without it, and the grid icon matches the mock-up shown in list mode.
        MenuItem item = menu.findItem(R.id.list_view_mode);
        if (item != null)
            item.setIcon(ContextCompat.getDrawable(this, R.drawable.icon_gridview));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return from the background registers a new layout listener, so the guide appears
        // again, and paused is cleared so it appears only once per return.
        if (paused) {
            showGuide();
            paused = false;
        }
    }

}
