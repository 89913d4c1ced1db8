/*
 * Shows a toolbar search field for finding members to share with and runs SearchMemberListTask
 * when a query is submitted. onCreate turns on the options menu, so onCreateOptionsMenu builds the
 * menu and wires the SearchView. A query of two or more characters is stored in searchText, a
 * progress dialog is shown, and the task starts with this fragment as listener. On success the
 * query is added to the argument bundle under "search_key" and passed with the result list to the
 * activity; on failure an error dialog is shown. Both callbacks dismiss the progress dialog first
 * and stop if the fragment is detached.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.SearchMemberListTask;
import com.zallenor.asuswebstorage.view.AWSSearchItemHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SearchMemberListResponse;

public class SearchMemberFragment extends Fragment implements SearchMemberListTask.TaskListener {
    private ShareSettingActivity activity;
    private SearchView searchView;
    private String searchText;
    private ApiConfig apiConfig;
    /**
     * Holds the progress dialog of the latest submitted search so either task callback can dismiss
     * it.
     */
    protected AlertDialog alertDialog;

    public static SearchMemberFragment newInstance(Bundle args) {
        SearchMemberFragment fragment = new SearchMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ShareSettingActivity, because hideKeyBoard and goSearchMemberResults
        // are called on it; any other host fails at attach time.
        if (context instanceof ShareSettingActivity) {
            activity = (ShareSettingActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ShareSettingActivity");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked and no search
        // field appears.
        setHasOptionsMenu(true);
        apiConfig = ASUSWebstorage.getApiCfg("0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_member, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that task callbacks arriving after detach return early instead of using a
        // dead host.
        activity = null;
    }

    //for ToolBar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already placed in the menu so only the search menu is shown while this
        // fragment is active.
        menu.clear();
        inflater.inflate(R.menu.search_result_menu, menu);
        initSearchView(menu);
    }

    private void initSearchView(final Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_search_view);
        final SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menuItem.getActionView();

        // set hint and text color
        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(ContextCompat.getColor(activity,R.color.card_background));
        editText.setTextColor(ContextCompat.getColor(activity,R.color.card_background));
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(ContextCompat.getColor(activity, R.color.card_background));
        // only clear the query when no search is running
        closeButton.setOnClickListener((v)->{
            if (!AWSSearchItemHelper.getInstance().isRunning) {
                EditText et = searchView.findViewById(R.id.search_src_text);
                et.setText("");
            }
        });
        // reset the cursor drawable via reflection
        try {
            // Looks up a private TextView field by name; if it is missing or inaccessible, the
            // exception is swallowed and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchView.findViewById(R.id.search_src_text), 0); //sets the cursor resource ID to 0
        } catch (Exception e) {
        }

        // Opens the search field straight away and asks for focus so the user can type at once;
        // the unlimited max width lets it fill the toolbar.
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_member_input_hint));

        final SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to the default handling, so no search runs until
                // submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                activity.hideKeyBoard();
                // Queries shorter than two characters only show a warning; for example "a" has
                // length 1, so no task is started and no progress dialog appears.
                if(s.length()<2){
                    MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(activity);
                    materialDialogComponent.showMessage(getString(R.string.search_too_short_title),
                            getString(R.string.search_too_short_messahe),
                            getString(R.string.app_yes),
                            view -> {
                                materialDialogComponent.dismiss();
                            });
                    materialDialogComponent.show();
                }else {
                    alertDialog = AlertDialogComponent.showProgressDialog(activity, R.layout.dialog_progress,
                            getString(R.string.app_name),
                            false,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                }
                            });
                    // Stored before the task starts so taskSuccess can put the query into the
                    // bundle it forwards.
                    setSearchText(s);
                    new SearchMemberListTask(apiConfig, SearchMemberFragment.this).execute(s);
                }
                // Both branches report the submit as handled.
                return true;
            }
        };
        searchView.setOnQueryTextListener(mOnQueryTextListener);
    }
    public void setSearchText(String s){
        this.searchText = s;
    }
    @Override
    public void taskFail() {
        // A failure while dismissing is printed and ignored so the rest of the callback still
        // runs.
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (activity == null) {
            return;
        }
        MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(activity);
        materialDialogComponent.showMessage(
                getString(R.string.dialog_error),
                getString(R.string.dialog_svr_err)
        );
        materialDialogComponent.show();
    }

    @Override
    public void taskSuccess(SearchMemberListResponse searchMemberListResponse) {
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (activity == null) {
            return;
        }
        // Writes "search_key" into the fragment's own argument bundle, which is then handed on to
        // the results screen.
        Bundle bundle = getArguments();
        bundle.putString("search_key", searchText);
        // A null data list is replaced with an empty one, so the results screen always receives a
        // list.
        if(searchMemberListResponse.getData() != null) {
            activity.goSearchMemberResults(bundle, searchMemberListResponse.getData());
        }else {
            activity.goSearchMemberResults(bundle, new ArrayList<>());
        }
    }
}
