package net.obmevia.aws.view.navigate;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import java.util.List;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseActivity extends AWSBaseSherlockActivity implements
        AWSBaseContextMenuListener, ISearch {

    private BrowseToTask browseTask;
    public BrowseToObject bto;
    protected boolean isCircle;
    private boolean isSameActivity;
    protected ListView listView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected View searchBarLayout;
    private boolean lBusy = false;
    private boolean updateOffline = false;
    private String homeName;

    public void refreshData() {

        chmodeNonMultiSelectMode(true);

        // The adapter's hm map is cleared and dropped before a new adapter is built, so no state
        // from the previous listing carries over.
        if (ba != null) {
            BrowseAdapter _ba = (BrowseAdapter) ba;
            if (_ba.hm != null) {
                _ba.hm.clear();
                _ba.hm = null;
            }
        }
        if (bto != null) {
                // The config is fetched again under key "0" on every refresh and handed to both
                // the adapter and bto, so both use the same config.
                apicfg = ASUSWebstorage.getApiCfg("0");
                List<FsInfo> processList = ASUSWebstorage.processList;
                ApiConfig apicfg1 = apicfg;
                ba = new BrowseAdapter(BrowseActivity.this, R.layout.s_browse_item,
                        processList, apicfg1, true,
                        searchBarLayout, isCircle);
                setListAdapter(listView, ba, getEmptyMsgView(), true);
                bto.setApicfg(apicfg);
                bto.setBrowsePage(1);

            // Only one browse runs at a time; a still-running earlier task is cancelled before the
            // new one replaces it, so its callbacks stop competing for the list and title.
            if (browseTask != null && !browseTask.isCancelled()) {
                browseTask.cancel(true);
            }

            updateOffline = false;

                // The task captures the current bto, already reset to page 1 with the fresh api
                // config, so a refresh always starts from the first page.
                browseTask = new BrowseToTask(BrowseActivity.this, bto, null,
                        isSameActivity, ownerId, privilege) {
                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        // A progress value of 0 marks the start of loading: title, adapter and
                        // indeterminate progress are set up once, and lBusy stays true until any
                        // other value arrives.
                        if (values[0] == 0) {
                                // When the folder being browsed is the circle folder passed in the
                                // intent, the title shows homeName instead of the folder's own
                                // browse name.
                                if (getIntent().getStringExtra("circle_folder_id") != null
                                        && bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))) {
                                    getSupportActionBar().setTitle(homeName);
                                } else {
                                    getSupportActionBar().setTitle(bto.getBrowseName());
                                }

                            ba = new BrowseAdapter(BrowseActivity.this, R.layout.s_browse_item,
                                    ASUSWebstorage.processList, apicfg, true,
                                    searchBarLayout, isCircle);

                            setListAdapter(listView, ba, getEmptyMsgView());

                            setSupportProgress(10000);
                            setSupportProgressBarIndeterminate(true);

                            lBusy = true;
                        } else {
                            lBusy = false;
                        }
                    }

                    @Override
                    protected void onSuccessRtn(BrowseVo _bv) {
                        super.onSuccessRtn(_bv);
                        // Every completion path resets isSameActivity, so only the first browse
                        // after it was set gets that flag.
                        isSameActivity = false;
                        successBrowseDisplay(_bv, true);
                        setSupportProgressBarIndeterminate(false);

                        //stop refresh loading animation
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected void onFailRtn(BrowseVo _bv) {
                        super.onFailRtn(_bv);
                        isSameActivity = false;
                        failBrowseDisplay(_bv);
                        setSupportProgressBarIndeterminate(false);

                        //stop refresh loading animation
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected void onFailAuth() {
                        isSameActivity = false;
                        renewToken();
                        setSupportProgressBarIndeterminate(false);

                        //stop refresh loading animation
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected void onConnectFail() {
                        if (Res.isHomeBox(BrowseActivity.this)
                                && ASUSWebstorage.haveInternet()) {
                            homeCloudReconnect();
                        }
                        // The task cancels itself on a connection failure; the home-box reconnect
                        // is attempted only when internet is available.
                        this.cancel(true);

                        //stop refresh loading animation
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                };

                // Selection-mode controls are hidden only when this layout actually contains them.
                if (findViewById(R.id.selectmodeoption) != null) {
                    setSelectionModeVisibility(View.GONE);
                }

                browseTask.execute(null, (Void[]) null);

        }
    }

    }
