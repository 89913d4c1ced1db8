/*
 * Holds the share state of one entry while its share pages are shown. onCreate copies the launch
 * extras into fields, and only on a first creation, not a restore, puts ShareSettingFragment into
 * the container. The go methods swap the container's page and push the swap on the back stack, so
 * Back or the Up arrow returns to the page before. The pages read and write the ACL list through
 * getAcls and setAcls, so every page sees the same list for as long as the activity lives.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SearchMember;

/**
 * Share settings of one file or folder: hosts ShareSettingFragment (the main page) and the pages it
 * opens (members, add member, member search and results, security), which read the entry from here.
 * Started with the extras entryId, isFolder, isBackup, isProjectSpaceFolder, ParentId, displayName,
 * owner_id, contributor_id and fiSize.
 */
public class ShareSettingActivity extends AppCompatActivity {
    public String entryId;
    public boolean isFolder;
    public boolean isBackup;
    public String displayName;
    public String ownerId;
    public String contributorId;
    public long fiSize;
    private String parentId;
    /**
     * Stays null unless the entry is a project-space folder; the pages read it through
     * getClientSet.
     */
    private String clientSet;
    /**
     * Starts empty rather than null, so a page may read it before any ACL has been loaded; setAcls
     * replaces the list object itself, not its contents.
     */
    private ArrayList<Acl> acls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewsa_activity_share_setting);
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default (null, false or 0), and the main page is
        // still created with the null extras.
        if (extras != null) {
            entryId = extras.getString("entryId");
            isFolder = extras.getBoolean("isFolder");
            isBackup = extras.getBoolean("isBackup");
            displayName = extras.getString("displayName");
            ownerId = extras.getString("owner_id");
            contributorId = extras.getString("contributor_id");
            fiSize = extras.getLong("fiSize");
            parentId = extras.getString("ParentId");
            // project-space folders read their ACL with the "projectspace" client set
            if (extras.getBoolean("isProjectSpaceFolder"))
                clientSet = "projectspace";
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a restore the fragment manager brings back the page stack itself; replacing the
        // container again would throw away the restored page for a fresh main page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.viewsa_share_setting_container, ShareSettingFragment.newInstance(extras))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves as Back: it pops the last page pushed by goPage, or leaves the activity
            // when the main page is showing.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goPage(Fragment fragment) {
        // Without the back-stack entry, Back would close the whole activity instead of returning
        // to the previous page.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewsa_share_setting_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void goManageMember(Bundle bundle) {
        goPage(ShareMembersFragment.newInstance(bundle));
    }

    public void goSettingSecurity(Bundle bundle) {
        goPage(ShareSecurityFragment.newInstance(bundle));
    }

    public void goAddMember(Bundle bundle) {
        goPage(AddMemberFragment.newInstance(bundle));
    }

    public void goSearchMember(Bundle bundle) {
        goPage(SearchMemberFragment.newInstance(bundle));
    }

    public void goSearchMemberResults(Bundle bundle, List<SearchMember> memberList) {
        goPage(SearchMemberResultsFragment.newInstance(bundle, memberList));
    }

    public void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public ArrayList<Acl> getAcls() {
        return acls;
    }

    public void setAcls(ArrayList<Acl> acls) {
        this.acls = acls;
    }

    public String getClientSet() {
        return clientSet;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
