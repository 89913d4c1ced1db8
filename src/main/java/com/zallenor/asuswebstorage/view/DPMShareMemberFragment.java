/*
 * Shows the members of a DPM share. The list given to the constructor is split into the entry
 * whose userId matches the signed-in account, which is shown in a header text view, and the other
 * entries, which are shown in a RecyclerView through DPMShareMemberAdapter. onActivityCreated sets
 * up the drawer activity, separates the applicant, binds the list and then starts GetNicknamesTask
 * for every ID. When nicknames arrive, taskSuccess puts them on screen. The list passed in is
 * changed in place.
 */
package com.zallenor.asuswebstorage.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetNicknamesTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.BrowseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.entity.DPMUser;

public class DPMShareMemberFragment extends BrowseFragment implements AsyncTaskListener {
    public static final String TAG = DPMShareMemberFragment.class.getSimpleName();

    /**
     * This is the same list object the caller passed in. setInitContentView removes the applicant
     * from it, and taskSuccess overwrites each remaining entry's userId with its nickname.
     */
    private List<DPMUser> users;
    /**
     * Holds the entry that matches the signed-in account. It stays null when users is null or
     * empty, or when no entry matches.
     */
    private DPMUser applicantUser;
    private TextView tvApplicant;
    private RecyclerView rvShareMembers;
    private DPMShareMemberAdapter adapter;

    /**
     * Handler for the toolbar back arrow, registered on the activity in onActivityCreated. It goes
     * through backProcess, so this fragment is popped.
     */
    public BaseDrawerToolbarInterface.BackClickListener backClickListener = () -> {
        backProcess(null);
    };

    public DPMShareMemberFragment(List<DPMUser> users) {
        this.users = users;
    }

    public static DPMShareMemberFragment newInstance(Bundle bundle, List<DPMUser> users){
        DPMShareMemberFragment fragment = new DPMShareMemberFragment(users);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The inflated view is kept and reused when the fragment comes back. The view lookups
        // below still run on every call.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_dpm_share_member, container, false);
        }
        tvApplicant = (TextView) fragmentView.findViewById(R.id.tv_applicant);
        rvShareMembers = (RecyclerView) fragmentView.findViewById(R.id.rv_share_members);
        context = getActivity();
        baseDrawerActivity = (BaseDrawerActivity)getActivity();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(true);
        baseDrawerActivity.getSupportActionBar().setTitle(getString(R.string.file_approval_management_menu1));
        baseDrawerActivity.nowBrowseType = -531;
        // apiConfig must be set before setInitContentView, which compares each user against
        // apiConfig.userid.
        baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
        baseDrawerActivity.setBackClickListener(backClickListener);
        // The order matters. The applicant is removed from users before the adapter is built from
        // that list, and before the nickname ID list is put together with the applicant first.
        setInitContentView();
        setInitShareMemberList();
        getUserNickNameFunction();
    }

    private void setInitContentView(){
        if(users != null && users.size() > 0) {
            for(DPMUser user : users) {
                if(user.userId.equals(baseDrawerActivity.apiConfig.userid)) {
                    applicantUser = user;
                    // Removing inside the for-each works only because the loop breaks right after;
                    // another iteration would throw ConcurrentModificationException. Only the
                    // first matching entry is taken.
                    users.remove(user);
                    break;
                }
            }
            if (applicantUser != null) {
                // The raw user ID is shown until the nickname lookup replaces it.
                tvApplicant.setText(applicantUser.userId);
            }
        }
    }

    private void setInitShareMemberList() {
        rvShareMembers.setLayoutManager(new LinearLayoutManager(baseDrawerActivity));
        RecyclerView.ItemDecoration divider = new DividerItemDecoration(
                baseDrawerActivity,
                DividerItemDecoration.VERTICAL);
        // 設置分隔線 Drawable
        ((DividerItemDecoration) divider).setDrawable(ContextCompat.getDrawable(context, R.drawable.line_very_light_pink));
        rvShareMembers.addItemDecoration(divider);
        adapter = new DPMShareMemberAdapter(users);
        rvShareMembers.setAdapter(adapter);
    }

    private void getUserNickNameFunction(){
        // IDs are added applicant first, then members. If both are absent, the task still starts
        // with an empty list.
        List<String> userIds = new ArrayList<>();
        if (applicantUser != null) {
            userIds.add(applicantUser.userId);
        }
        if(users != null && users.size() > 0) {
            for (DPMUser user : users ) {
                userIds.add(user.userId);
            }
        }

        GetNicknamesTask getNicknamesTask = new GetNicknamesTask(baseDrawerActivity, baseDrawerActivity.apiConfig, userIds);
        getNicknamesTask.setAsyncTaskInterface(this);
        // Results come back through taskSuccess, because this fragment is the task's listener.
        getNicknamesTask.execute(null, (Void[]) null);
    }

    @Override
    public void taskSuccess(Object tag, Object result) {
        if (tag.equals(GetNicknamesTask.TAG))
        {
            // The result is a map keyed by user ID.
            Map<String, String> objs = (Map<String, String>) result;
            String title = applicantUser != null ? objs.get(applicantUser.userId) : null;
            if (title != null) {
                tvApplicant.setText(title);
            }
            if (users != null && users.size() > 0) {
                for (DPMUser dpmUser : users) {
                    String str = objs.get(dpmUser.userId);
                    // A missing or blank nickname keeps the existing ID. After this step the
                    // entry's userId holds the nickname, so a later lookup by the original ID
                    // would not match it.
                    if (str != null && !str.trim().equals("") ) {
                        dpmUser.userId = str;
                    }
                }
                if (adapter != null) {
                    adapter.setUsers(users);
                    adapter.notifyDataSetChanged();
                } else {
                    // If no adapter exists yet, the list is bound from scratch instead of
                    // refreshed.
                    setInitShareMemberList();
                }
            }
        }
    }

    @Override
    public void taskFail(Object tag) {

    }

    @Override
    public void taskOtherProblem(Object tag, Object from) {

    }

    /**
     * Runs the base back handling, then pops this fragment off the activity's back stack.
     */
    protected void backProcess(View view) {
        super.backProcess(view);
        baseDrawerActivity.getSupportFragmentManager().popBackStack();
    }
}
