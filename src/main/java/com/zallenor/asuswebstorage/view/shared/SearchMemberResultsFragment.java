/*
 * Shows a list of member-search results inside ShareSettingActivity. When the toolbar add item is
 * pressed, it merges the selected members into the activity's ACL list and submits that list with
 * SetAclTask. The fragment is also the task's listener: on success it stores the server's ACLs on
 * the activity, warns about unknown user ids and pops back to the ShareMembersFragment entry; on
 * failure it shows an error dialog. Sharing settings come from the arguments read in onCreate, and
 * apiConfig is loaded in onCreateView, so both must run before any add action. Task callbacks that
 * arrive after onDetach are ignored because onDetach clears activity.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.ShareDataModel;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.shared.adapter.SearchMemberResultAdapter;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SearchMember;
import net.obmevia.aws.api.entity.SetAclResponse;

public class SearchMemberResultsFragment extends Fragment implements AsyncTaskListener {

    TextView tvNoResult;
    RecyclerView rvSearchResults;

    private ShareSettingActivity activity;
    /**
     * Set only by the one-argument constructor; a fragment built with the no-argument constructor
     * keeps it null, and initList then shows the no-result text.
     */
    private List<SearchMember> memberList;
    /**
     * Rebuilt on each add action and holds only the Acl entries newly created for selected
     * members.
     */
    private List<Acl> needSendShareMailMembers;
    SearchMemberResultAdapter adapter;
    /**
     * Read from the arguments and passed unchanged to SetAclTask.
     */
    private int nonMemPrivilege;
    private long folderQuota;
    private boolean isGroup;
    private String searchText;
    private ApiConfig apiConfig;

    private MaterialDialogComponent materialDialogComponent;

    public SearchMemberResultsFragment(List<SearchMember> memberList) {
        this.memberList = memberList;
    }

    public SearchMemberResultsFragment() {
    }

    /**
     * The bundle should carry the keys read in onCreate: non_member_privilege, folderquota,
     * isgroupaware and search_key.
     */
    public static SearchMemberResultsFragment newInstance(Bundle arg, List<SearchMember> memberList) {
        SearchMemberResultsFragment fragment = new SearchMemberResultsFragment(memberList);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast is needed because later code calls activity members such as getAcls, setAcls,
        // entryId and getClientSet.
        if (context instanceof ShareSettingActivity) {
            this.activity = (ShareSettingActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ShareSettingActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to the Bundle defaults: 0, 0L, false and null.
            this.nonMemPrivilege = bundle.getInt("non_member_privilege");
            this.folderQuota = bundle.getLong("folderquota");
            this.isGroup = bundle.getBoolean("isgroupaware");
            this.searchText = bundle.getString("search_key");
        }
        // This runs after onAttach, so activity is already set for the dialog component.
        this.materialDialogComponent = new MaterialDialogComponent(activity);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // clickedAddMembers reads apiConfig, so an add action works only after the view has been
        // created.
        apiConfig = ASUSWebstorage.getApiCfg("0");
        View view = inflater.inflate(R.layout.fragment_search_member_results, container, false);
        this.tvNoResult = view.findViewById(R.id.tv_search_member_no_result);
        this.rvSearchResults = view.findViewById(R.id.rv_search_member_results);
        // With a null or empty search text, the layout's own no-result text stays.
        if(searchText!=null && searchText.length()>0)
            this.tvNoResult.setText(String.format(getString(R.string.aty_search_result_null), searchText));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        initList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, the three task callbacks return early and touch no UI.
        this.activity = null;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.share_member_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_add) {
            if (adapter != null) {
                // An empty selection does nothing, but the click is still consumed by returning
                // true.
                if (!adapter.getSelectedItem().isEmpty()) {
                    clickedAddMembers();
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Called from onViewCreated, so tvNoResult and rvSearchResults are already bound.
     */
    private void initList() {
        if (memberList != null && memberList.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
            rvSearchResults.setVisibility(View.VISIBLE);
            this.adapter = new SearchMemberResultAdapter(this.activity, memberList);
            rvSearchResults.addItemDecoration(new DividerItemDecoration(this.activity, DividerItemDecoration.VERTICAL));
            rvSearchResults.setLayoutManager(new LinearLayoutManager(activity));
            rvSearchResults.setAdapter(this.adapter);

        } else {
            tvNoResult.setVisibility(View.VISIBLE);
            rvSearchResults.setVisibility(View.GONE);
        }
    }

    private void clickedAddMembers() {
        ArrayList<Acl> acls = activity.getAcls();
        this.needSendShareMailMembers = new ArrayList<>();

        // A negative shareGroup means no limit. For example, with shareGroup 5 and five existing
        // entries, only the warning is shown and nothing is sent.
        if (apiConfig.shareGroup >= 0 && acls.size() >= apiConfig.shareGroup) {
            AlertDialogComponent.showMessage(activity, activity.getString(R.string.dialog_warning), activity.getString(R.string.collaborators_reach_maximun), activity.getString(R.string.Btn_confirm), null);
        } else {
            List<String> sharMailList = new ArrayList<>();
            // A selected member is skipped when an existing entry has an exactly equal
            // shareForUserid. Every other member gets a new entry with fixed privilege and mode
            // strings.
            for (Integer key : adapter.getSelectedItem().keySet()) {
                SearchMember member = adapter.getSelectedItem().get(key);
                boolean isContain = false;
                if (member != null) {
                    for (Acl acl : acls) {
                        if (acl.shareForUserid.equals(member.getUserId())) {
                            isContain = true;
                            break;
                        }
                    }
                }

                if (!isContain) {
                    Acl acl = new Acl();
                    acl.shareForUserid = member.getUserId();
                    acl.privilege = "44";
                    acl.entityModeContributor = "20";
                    acl.entityModeTeamMember = "20";

                    acls.add(acl);
                    // sharMailList receives the raw user id, before any suffix is added in
                    // shareSettingAction.
                    sharMailList.add(member.getUserId());
                    needSendShareMailMembers.add(acl);
                }
            }

            // The whole list is sent, both existing and new entries, while sharMailList holds only
            // the newly added ids.
            shareSettingAction(acls, nonMemPrivilege, sharMailList);
        }
    }

    private void shareSettingAction(ArrayList<Acl> acls, int nonMemberPri, List<String> sharMailList) {
        if (ConfigUtility.getAccountRegular(activity) != null) {
            for (int i = 0; i < acls.size(); i++) {
                Acl acl = acls.get(i);
                // An id without "@" gets "@" plus the account value appended; for example, "alice"
                // with value "corp" becomes "alice@corp". This rewrites pre-existing entries as
                // well as new ones.
                if (!acl.shareForUserid.contains("@")) {
                    acls.get(i).shareForUserid = acl.shareForUserid + "@" + ConfigUtility.getAccountRegular(activity);
                }
            }
        }

        ShareDataModel model = new ShareDataModel(activity.isFolder, activity.entryId, false, false, false, null, null, isGroup, acls, folderQuota);
        SetAclTask setAclTask = new SetAclTask(activity, apiConfig, model, nonMemberPri, 0,
                activity.getClientSet(), activity.getParentId(), activity.getDisplayName(), sharMailList, this);
        // The task runs asynchronously and reports back through taskSuccess, taskFail or
        // taskOtherProblem on this fragment.
        setAclTask.execute(null, (Void[]) null);
    }

    @Override
    public void taskSuccess(Object TAG, Object result) {
        if (activity == null) {
            return;
        }
        // Only results tagged by SetAclTask are handled; other tags are ignored.
        if (TAG.equals(SetAclTask.TAG)) {
            SetAclResponse setAclResponse = (SetAclResponse) result;
            ArrayList<Acl> acls = setAclResponse.getAcls();
            // The server's list replaces the activity's ACLs, so other screens see the stored
            // state rather than the local merge.
            activity.setAcls(acls);

            ArrayList<String> invalidUserIds = setAclResponse.getInvalidUserId();
            if (invalidUserIds != null && invalidUserIds.size() > 0) {
                AlertDialogComponent.showMessage(activity, activity.getString(R.string.dialog_collaboratedsharing_id_unexist_title), activity.getString(R.string.dialog_collaboratedsharing_id_unexist_mesg));
            }
            // Flag 0 pops every entry above the named ShareMembersFragment entry but keeps that
            // entry itself, leaving it on top.
            getParentFragmentManager().popBackStack(ShareMembersFragment.TAG, 0);
        }
    }

    @Override
    public void taskFail(Object TAG) {
        if (activity == null) {
            return;
        }
        // Every plain failure shows the same generic server-failure message.
        materialDialogComponent.showMessage(activity.getString(R.string.dialog_error), activity.getString(R.string.dialog_na_server_fail), activity.getString(R.string.Btn_confirm));
        materialDialogComponent.show();
    }

    @Override
    public void taskOtherProblem(Object TAG, Object result) {
        if (activity == null) {
            return;
        }
        // The result is unboxed as an int. Code 245 shows the permission-denied message, and any
        // other code shows the generic server-failure message.
        if ((int) result == 245) {
            materialDialogComponent.showMessage(activity.getString(R.string.dialog_error), activity.getString(R.string.access_file_permission_denied), activity.getString(R.string.Btn_confirm), null);
        } else {
            materialDialogComponent.showMessage(activity.getString(R.string.dialog_error), activity.getString(R.string.dialog_na_server_fail), activity.getString(R.string.Btn_confirm));
        }
        materialDialogComponent.show();
    }
}
