/*
 * Builds the app's slide-out navigation menu. onCreateView inflates the layout and fills the
 * account name and storage quota from the shared API config. It also hides menu entries according
 * to resources, local settings, device type and config flags. onActivityCreated fills the account
 * switcher, fetching the shareable home-cloud areas once on a worker thread and caching them in
 * the ServiceInstance singleton, which later refreshes read and update. Picking an account runs an
 * AccountChangeTask; NAT tunnel progress comes back through callback, whose success case posts a
 * SwitchEvent that onEvent turns into a login check and a service switch. EventBus and the badge
 * receiver are registered only between onResume and onPause, so refresh events and badge
 * broadcasts are handled only while the fragment is resumed.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.homecloud.AttachArea;
import com.brireria.homecloud.HomeCloudApi;
import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.homecloud.NatListener;
import com.brireria.homecloud.OmniLogHandler;
import com.brireria.homecloud.Utils;
import com.brireria.webstorage.console.AccountAdapter;
import com.brireria.webstorage.console.AccountItem;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.brireria.webstorage.event.RefreshListEvent;
import com.brireria.webstorage.event.RefreshMenuEvent;
import com.brireria.webstorage.event.SwitchEvent;
import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSConst;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.zallenor.asuswebstorage.ansytask.AccountChangeTask;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;
import com.zallenor.asuswebstorage.view.util.UnitConversionUtil;
import com.jauker.widget.BadgeView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.OmniUtilsApi;
import net.obmevia.aws.api.entity.Addressinfo;
import net.obmevia.aws.api.entity.GetnetaddrinfoRequest;

/**
 * 主選單
 */
public class SlideMenuFragment extends Fragment implements AWSConst, NatListener {
    private static final String TAG = SlideMenuFragment.class.getSimpleName();
    /**
     * Action the badge receiver listens for; a broadcast with it makes the menu re-read the stored
     * badge count.
     */
    public static final String BROADCAST_ACTION = "net.obmevia.utility.receiver.BroadcastReceiver";


    /**
     * Layout resource to inflate; 0 means onCreateView uses the default slide_menu layout.
     */
    private int layoutRes;

    /**
     * Set only by the one-argument constructor; when the fragment is built with the empty
     * constructor it stays null until onCreateView takes the hosting activity.
     */
    private Context context;
    private View myFragmentView;
    /* 收合選單 */
    private View layout_console, layout_switch, layoutMenu;
    private TextView tv_userName;
    private ImageView iv_service, iv_switch, iv_panel;
    private ProgressBar pb_disk;
    private TextView tv_useSpace, tv_serviceName;
    private Button mSellBt;
    /* 帳號列表 */
    private ListView accountListView;
    private AccountAdapter adapter;

    Timer snowTimer;
    int snowCount = 0;
    int layoutWidth = 0;
    int layoutHeight = 0;

    public static int[] CONSOLE_BACKGRAOUNDS = {R.drawable.navslide_bg_01, R.drawable.navslide_bg_02, R.drawable.navslide_bg_03};

    /**
     * The same instance must be passed to both registerReceiver in onResume and unregisterReceiver
     * in onPause.
     */
    private MyBroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();
    /**
     * Badge drawn over the message-center button; stays null until onCreateView builds it.
     */
    protected BadgeView badgeView;

    /**
     * Reacts to BROADCAST_ACTION by reading badge_num from the PREF_SESSION preferences, 0 if
     * absent, and pushing it to both the menu badge and BadgeUtil.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the context handed to onReceive rather than the fragment's field.
            SharedPreferences sp = context.getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);
            int number = sp.getInt("badge_num", 0);
            if (badgeView != null) {
                badgeView.setBadgeCount(number);
            }
            BadgeUtil.setBadgeCount(context, number);
        }
    }

    /**
     * Used when the framework recreates the fragment; layoutRes then stays 0 and context null, and
     * onCreateView falls back to defaults for both.
     */
    public SlideMenuFragment() {
    }

    public SlideMenuFragment(Context context) {
        this.context = context;
    }

    /**
     * The layout id is kept only in the field, not in fragment arguments.
     */
    public static final SlideMenuFragment newInstance(Context context, int layoutRes) {
        SlideMenuFragment fragment = new SlideMenuFragment(context);
        fragment.layoutRes = layoutRes;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        // Paired with the calls in onPause, so the receiver and the EventBus subscription are
        // active only while the fragment is resumed.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        EventBus.getDefault().register(this);
        //init
        SharedPreferences sp = getActivity().getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);
        // Read once on resume, because broadcasts sent while the fragment was paused were not
        // received.
        int number = sp.getInt("badge_num", 0);
        if (badgeView != null) {
            badgeView.setBadgeCount(number);
        }
        BadgeUtil.setBadgeCount(context, number);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mBroadcastReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment made by the empty constructor arrives here with layoutRes 0.
        if (layoutRes == 0) {
            layoutRes = R.layout.slide_menu;
        }
        myFragmentView = inflater.inflate(layoutRes, container, false);
        // The config for key "0" is read once here and reused for the quota text and every
        // visibility decision below.
        ApiConfig config = ASUSWebstorage.getApiCfg("0");

        // Falls back to the hosting activity when no context was passed to the constructor.
        if (context == null) {
            if (getActivity() != null) {
                context = getActivity();
            }
        }
        accountListView = (ListView) myFragmentView.findViewById(R.id.list_account);
        layout_console = myFragmentView.findViewById(R.id.layout_console);
        layoutMenu = myFragmentView.findViewById(R.id.layout_menu);
        layout_switch = myFragmentView.findViewById(R.id.layout_siwtch);
        iv_service = (ImageView) myFragmentView.findViewById(R.id.iv_service);
        iv_switch = (ImageView) myFragmentView.findViewById(R.id.iv_switch);
        iv_panel = (ImageView) myFragmentView.findViewById(R.id.iv_panel);
        tv_serviceName = (TextView) myFragmentView.findViewById(R.id.tv_serviceName);
        tv_userName = (TextView) myFragmentView.findViewById(R.id.tv_userName);
        tv_useSpace = (TextView) myFragmentView.findViewById(R.id.tv_useSpace);
        pb_disk = (ProgressBar) myFragmentView.findViewById(R.id.progress_disk);
        // Must come after the views above are bound, because setDiskSpace writes into tv_userName,
        // tv_useSpace and pb_disk.
        setDiskSpace(config);


        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // Today in the same yyyy/MM/dd form the activated date is converted to, so one pattern
        // parses both.
        final String nowDate = sdf.format(new Date());
        final String servicegateway = config.packageAttrs;
        // Everything below, including building the badge, runs only when the config has
        // packageAttrs; otherwise the menu keeps the layout defaults.
        if (servicegateway != null) {
            servicegateway.substring(0, 1);
            servicegateway.substring(2, 3);
            // Takes the first ten characters of the activated date and swaps dashes for slashes,
            // turning a year-month-day value into the slash form that datedeffday splits and
            // isOnEventTime parses; a string shorter than ten characters throws here.
            String nowActivatedDate = config.activatedDate.substring(0, 10).replaceAll("-", "/");
            //餘下31天顯示紅色
            boolean enableExpire = ReciprocalDay(nowActivatedDate);
            //到期日與活動時間
            boolean enablEvent = isOnEventTime(nowDate, nowActivatedDate);

            setBanner(enableExpire);
            setBanner(enablEvent);

            datedeffday(nowActivatedDate);
            if (getResources().getConfiguration().locale.getCountry().equals("VN") || getResources().getConfiguration().locale.getCountry().equals("TR")) {
            }
            // The advanced-search entry is hidden when the show_advance_search resource is false;
            // the null check allows layouts without it.
            if (!getResources().getBoolean(R.bool.show_advance_search)) {
                if (myFragmentView.findViewById(R.id.stp) != null) {
                    myFragmentView.findViewById(R.id.stp).setVisibility(View.GONE);
                }
            }

            //check sync, backup, circle, setting
            Button mSync = (Button) myFragmentView.findViewById(R.id.mSyncBt);
            Button mBackup = (Button) myFragmentView.findViewById(R.id.mBackupBt);
            Button mCollectionBt = (Button) myFragmentView.findViewById(R.id.mCollectionBt);
            Button mSetting = (Button) myFragmentView.findViewById(R.id.menu_setting_btn);
            if (mSync != null) {
                // Home box devices hide the sync entry; the same check hides settings, backup and
                // the share block below.
                if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                    mSync.setVisibility(View.GONE);
                }
            }
            if (mSetting != null) {
                if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                    mSetting.setVisibility(View.GONE);
                }
            }
            if (mBackup != null) {
                // Backup shows only when the local setting showmybackup is non-zero and the device
                // is not a home box.
                if (ASUSWebstorage.getLocalSetting().showmybackup == 0 || Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                    mBackup.setVisibility(View.GONE);
                } else {
                    mBackup.setVisibility(View.VISIBLE);
                }
            }
            if (mCollectionBt != null) {
                // Collection visibility follows showmycollection: 0 hides it, any other value
                // shows it.
                if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
                    myFragmentView.findViewById(R.id.mCollectionBt).setVisibility(View.GONE);
                } else {
                    myFragmentView.findViewById(R.id.mCollectionBt).setVisibility(View.VISIBLE);
                }
            }
            if (myFragmentView.findViewById(R.id.allSharesBt) != null) {
                if (config != null) {
                    // Public shares are hidden only when enableCreatePublicShare is exactly 0.
                    if (0 == config.enableCreatePublicShare) {
                        myFragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
                    }
                }
            }

            if (myFragmentView.findViewById(R.id.mCircleBt) != null) {
                if (config != null) {
                    // The team entry is hidden when isAdministrator is -1 or the enable_team
                    // resource is false.
                    if (config.isAdministrator == -1 || !getResources().getBoolean(R.bool.enable_team))
                        myFragmentView.findViewById(R.id.mCircleBt).setVisibility(View.GONE);
                }
            }


            if (myFragmentView.findViewById(R.id.shareCollectionBt) != null) {
                // Visibility comes from a boolean resource, so it can differ per resource set.
                if (!context.getResources().getBoolean(R.bool.share_collection_menu_visible)) {
                    myFragmentView.findViewById(R.id.shareCollectionBt).setVisibility(View.GONE);
                }
            }

            if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                if (myFragmentView.findViewById(R.id.menu_share_block) != null) {
                    myFragmentView.findViewById(R.id.menu_share_block).setVisibility(View.GONE);
                }
                if (myFragmentView.findViewById(R.id.menu_share_tag_btn) != null) {
                    myFragmentView.findViewById(R.id.menu_share_tag_btn).setVisibility(View.GONE);
                }
            }

            //rcmd only service gateway sgb01 and taiwan language and not home box
            //show recommend `VIEW`
            try {
                boolean enableEnhancedSearch;
                // The try block keeps a failure in these checks or in starting the recommend fetch
                // from stopping the rest of onCreateView, such as building the badge.
                if (!StringUtil.isEmpty(config.ServiceGateway) && config.ServiceGateway.contains("sgb01")) {
                    enableEnhancedSearch = true;
                } else {
                    enableEnhancedSearch = false;
                }
                if (enableEnhancedSearch && (AppUtil.isTaiwanLanguage(context))
                        && !Res.isHomeBox(context)) {
                    showRecommendView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (enablEvent == true) {
                showEventAnimation();
            }
            // badgeView is created only inside the packageAttrs != null branch, so onResume and
            // MyBroadcastReceiver skip it while it is null.
            if (badgeView == null) {
                // Attached to the message-center button, vertically centred at its right edge with
                // a right margin of 20, no shadow, and a background built from 12 and the
                // badge_number_background colour.
                badgeView = new BadgeView(getActivity());
                badgeView.setTargetView(myFragmentView.findViewById(R.id.menu_message_center_btn));
                badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                badgeView.setBadgeMargin(0, 0, 20, 0);
                badgeView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                badgeView.setBackground(12, ContextCompat.getColor(context, R.color.badge_number_background));
            }
        }
        return myFragmentView;
    }

    /**
     * Does nothing on a null config. Both quota strings are parsed to float and multiplied by
     * 1024*1024 before the rate and size text are computed; for example usedquota "512" and
     * capacity "1024" become 536870912 and 1073741824. The integer rate goes to both the label,
     * followed by %, and the progress bar.
     */
    public void setDiskSpace(ApiConfig config) {
        if (config != null) {
            float used = UnitConversionUtil.stringToFloatFunction(config.usedquota) * 1024f * 1024f;
            float available = UnitConversionUtil.stringToFloatFunction(config.capacity) * 1024f * 1024f;
            int used_rate = (int) UnitConversionUtil.getUsedRateFunction(used, available);
            tv_userName.setText(String.format(getString(R.string.account_id) + ":%s", config.userid));
            tv_useSpace.setText(getString(R.string.used_space) + ":" + UnitConversionUtil.getFileSizeFormatFunction(used) + " (" + used_rate + "%)" + " / " + getString(R.string.total_space) + UnitConversionUtil.getFileSizeFormatFunction(available));
            pb_disk.setProgress(used_rate);
        }
    }

    /**
     * VISIBLE when b is true, GONE otherwise, so a hidden button takes no layout space.
     */
    private void setSellBt(boolean b, Button mSellBt) {
        if (b == true) {
            mSellBt.setVisibility(View.VISIBLE);
        } else {
            mSellBt.setVisibility(View.GONE);
        }
    }

    /**
     * True when datedeffday gives a day count from 0 down to -29, meaning the given date is today
     * or up to 29 days past; for example -5 gives true, while 1 and -30 give false.
     */
    private boolean ReciprocalDay(String enddate) {
        boolean enableExpire = false;
        long dateEffective = datedeffday(enddate) + 0;
        if (dateEffective <= 0 && dateEffective > -30) {
            enableExpire = true;
        }
        return enableExpire;
    }

    /**
     * Both strings are parsed as yyyy/MM/dd midnights. Returns true when the current moment is
     * after the nowDate midnight and before the enddate midnight, which, with nowDate being today,
     * means the end date is strictly later than today: an end date of today gives false because
     * now is already past that midnight. A parse error is printed and yields false.
     */
    private boolean isOnEventTime(String nowDate, String enddate) {
        boolean enableExpire = false;
        SimpleDateFormat format;
        format = new SimpleDateFormat("yyyy/MM/dd");
        Date beginTime = new Date();
        Date endTime = new Date();
        Date nowTime = new Date();
        try {
            beginTime = format.parse(nowDate);
            endTime = format.parse(enddate);
            boolean effectiveDate = nowTime.after(beginTime) && nowTime.before(endTime);
            if (effectiveDate) {
                enableExpire = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return enableExpire;
    }

    /**
     * Refreshes the quota text, then fills the account switcher. The first call builds the shared
     * list with the default web-storage item at index 0, makes it the current account, and fetches
     * home-cloud areas on a worker thread; later calls reuse the cached showAccountMenulists and
     * the current account's name.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.onCreate(savedInstanceState);
        setDiskSpace(ASUSWebstorage.getApiCfg("0"));
        final ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        if (!ServiceInstance.getInstance().hasGetHomecloudList) {
            ServiceInstance.getInstance().accountMenulists = new ArrayList<AccountItem>();
            AccountItem aws = new AccountItem(R.drawable.ic_logo_aws_56dp, getString(R.string.brireria_webstorage), "", null, false, AccountItem.ServiceStatus.OK);
            ServiceInstance.getInstance().nowMenuAccount = aws;
            ServiceInstance.getInstance().accountMenulists.add(aws);
            new Thread(new Runnable() {
                public void run() {
                    // The network fetch stays off the UI thread; its result is applied through
                    // runOnUiThread, and dropped if the fragment has already lost its activity.
                    final List<AccountItem> list = browseattacheablearea(apicfg, new ArrayList<AccountItem>());
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        public void run() { setAccount(list); }
                    });
                }
            }).start();
        } else {
            setAccount(ServiceInstance.getInstance().showAccountMenulists);
            tv_serviceName.setText(ServiceInstance.getInstance().nowMenuAccount.name);
        }
    }

    /**
     * 取得分享至我的服務
     */
    private List<AccountItem> browseattacheablearea(ApiConfig config, final List<AccountItem> menulists) {
        // Blocking network call, so it must run off the UI thread. Each area is appended to the
        // shared accountMenulists after the default item, and names seen more than once are
        // collected for renaming.
        final String logStartTime = Utils.createOmniUtilsTime();
        HomeCloudApi.BrowseattacheableareaReturn attachableareaReturn = HomeCloudApi.do_browseattacheablearea(config.userid, config.orgPwd);
        OmniLogHandler.homecloudLog(logStartTime, "browseattachablearea", attachableareaReturn.response_status, config.deviceId, config.userid);
        // On failure nothing is cached and hasGetHomecloudList stays false, so the next
        // onActivityCreated fetches again; the empty list is still returned.
        if (attachableareaReturn.success) {
            if (attachableareaReturn.attachAreaList != null && attachableareaReturn.attachAreaList.size() > 0) {
                List<String> tempString = new ArrayList<String>();
                List<String> sameNameString = new ArrayList<String>();
                for (AttachArea attachArea : attachableareaReturn.attachAreaList) {
                    AccountItem menuItem = new AccountItem(R.drawable.ic_logo_homecloud_56dp, attachArea.attachableareaname, attachArea.areaguid, attachArea, true, AccountItem.ServiceStatus.OK);
                    ServiceInstance.getInstance().accountMenulists.add(menuItem);
                    // A name is recorded as a duplicate from its second appearance on.
                    if (tempString.contains(attachArea.attachableareaname)) {
                        sameNameString.add(attachArea.attachableareaname);
                    } else {
                        tempString.add(attachArea.attachableareaname);
                    }
                }

                // Every item whose name was duplicated gets the part of its owner id before @
                // appended, including the first occurrence; for example two areas named Photos
                // owned by ids starting ann@ and bob@ become Photos(ann) and Photos(bob).
                if (sameNameString.size() > 0) {
                    for (String item : sameNameString) {
                        final List<AccountItem> attachList = ServiceInstance.getInstance().accountMenulists;
                        for (int i = 0; i < attachList.size(); i++) {
                            if (attachList.get(i).name.equals(item)) {
                                String owneruserId = attachList.get(i).area.owneruserid;
                                AccountItem accountItem = attachList.get(i);
                                accountItem.name = accountItem.name + "(" + owneruserId.substring(0, owneruserId.indexOf("@")) + ")";
                            }
                        }
                    }
                }

                // Copies everything after index 0 into the result, so the default web-storage
                // item, the current account at first load, is left out of the switcher list.
                if (ServiceInstance.getInstance().accountMenulists.size() > 1) {
                    for (int i = 1; i < ServiceInstance.getInstance().accountMenulists.size(); i++) {
                        menulists.add(ServiceInstance.getInstance().accountMenulists.get(i));
                    }
                }
            }
            // Cached for later onActivityCreated calls, together with the flag that stops a second
            // fetch.
            ServiceInstance.getInstance().showAccountMenulists = menulists;
            ServiceInstance.getInstance().hasGetHomecloudList = true; //標記只取一次分享空間列表
        }
        return menulists;
    }


    /**
     * Works on a copy so the adapter does not share the caller's list. With no entries the switch
     * arrow is made INVISIBLE, keeping its space, and no listeners are set.
     */
    private void setAccount(final List<AccountItem> accountlists) {
        final List<AccountItem> menuAccountItems = new ArrayList<AccountItem>(accountlists);
        if (menuAccountItems.size() > 0) {
            iv_switch.setVisibility(View.VISIBLE);
            adapter = new AccountAdapter(context, menuAccountItems);
            accountListView.setAdapter(adapter);
            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    // Remembered in the singleton so that onEvent can refresh the menu around this
                    // item once the switch succeeds.
                    AccountItem item = (AccountItem) arg0.getItemAtPosition(position);
                    ServiceInstance.getInstance().clickAccountItem = item;
                    ApiConfig config = ASUSWebstorage.getApiCfg("0");
                    LanHomeCloudCallback callback = null;
                    NatHomecloudCallback natCallback = null;
                    if (item.isHomeCloud) {
                        // A stored per-area config replaces the main one only when it has a
                        // non-empty userid, and then takes the area's access code; otherwise the
                        // main config goes with the area's callbacks.
                        ApiConfig homecloudconfig = AwsConfigHelper.getConfig(config.userid, item.area.areaguid);
                        if (!StringUtil.isEmpty(homecloudconfig.userid)) {
                            homecloudconfig.accessCode = item.area.accesscode;
                            config = homecloudconfig;
                        }
                        // The LAN callback and the NAT callback, which reports back to this
                        // fragment's callback method, are built only for home-cloud items; the
                        // default item passes both as null.
                        callback = new LanHomeCloudCallback(context, config, item.id);
                        natCallback = new NatHomecloudCallback(SlideMenuFragment.this, item.area.accesscode, config.userid, item.area.areaguid, item.area.attachableareaname);
                    }
                    final AccountChangeTask changeTask = new AccountChangeTask(context, config, item, callback, natCallback);
                    changeTask.execute(null, (Void[]) null);
                }
            });

            layout_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between the account list and the menu body, showing the up arrow
                    // while the list is open.
                    if (accountListView.getVisibility() == View.GONE) {
                        accountListView.setVisibility(View.VISIBLE);
                        layoutMenu.setVisibility(View.GONE);
                        iv_switch.setImageResource(R.drawable.ic_arrow_drop_up_white_48dp);
                    } else {
                        accountListView.setVisibility(View.GONE);
                        layoutMenu.setVisibility(View.VISIBLE);
                        iv_switch.setImageResource(R.drawable.ic_arrow_drop_down_white_48dp);
                    }
                }
            });
        } else {
            iv_switch.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 選單刷新
     *
     * @param nowMenuAccount 當前選單帳號資訊
     */
    public void refreshMenu(AccountItem nowMenuAccount) {
        // Does nothing when the account or the shared list is null. Otherwise the switcher shows
        // every account except the current one, removed by equality, and the adapter must already
        // exist from setAccount.
        if (nowMenuAccount == null || ServiceInstance.getInstance().accountMenulists == null) {
            //NG
        } else {
            List<AccountItem> newlist = new ArrayList<AccountItem>(ServiceInstance.getInstance().accountMenulists);
            newlist.remove(nowMenuAccount);
            adapter.setAccountList(newlist);
            adapter.notifyDataSetChanged();
            // The filtered list becomes the cached list used when the view is rebuilt, and the
            // current account is saved with it.
            ServiceInstance.getInstance().showAccountMenulists = newlist;
            ServiceInstance.getInstance().nowMenuAccount = nowMenuAccount;
            // An empty name leaves the previous service title in place.
            if (!StringUtil.isEmpty(nowMenuAccount.name)) {
                tv_serviceName.setText(nowMenuAccount.name);
            }
        }
    }

    /**
     * 選單刷新
     *
     * @param isClickAccountItem 是否點擊了帳號item
     */
    public void resetMenu(final boolean isClickAccountItem) {
        // Only collapses the account list back to the menu after an item was picked; false changes
        // nothing.
        if (isClickAccountItem) {
            accountListView.setVisibility(View.GONE);
            layoutMenu.setVisibility(View.VISIBLE);
            iv_switch.setImageResource(R.drawable.ic_arrow_drop_down_white_48dp);
        }
    }

    /**
     * Valid only after onCreateView, since myFragmentView is null before then.
     */
    public View getUseView(int id) {
        return myFragmentView.findViewById(id);
    }

    public View getMyFragmentView() {
        return myFragmentView;
    }

    /**
     * 顯示推薦畫面，必要時先取得位址資訊
     */
    private void showRecommendView() {
        // Uses cached address info when present; otherwise fetches it in the background, only when
        // there is internet, and continues in onPostExecute on the UI thread if the fetch stored a
        // result.
        if (ASUSWebstorage.addressinfo != null) {
            setRecommendView();
        } else {
            if (ASUSWebstorage.addressinfo == null && ASUSWebstorage.haveInternet()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        addressinfo(context);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (ASUSWebstorage.addressinfo != null) {
                            setRecommendView();
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Blocking network call that must run off the UI thread. The global addressinfo is overwritten
     * only by a non-null result; any exception is printed and leaves it unchanged, so callers
     * check for null afterwards.
     */
    public void addressinfo(Context context) {
        boolean useSSL = true;
        String domain = "omniutils.storage.example";
        OmniUtilsApi omniUtilsApi = new OmniUtilsApi(domain, useSSL);


        //getnetaddrinfo Get real client IP information
        String clientAppKey = "";
        GetnetaddrinfoRequest getnetaddrinfoRequest = new GetnetaddrinfoRequest(clientAppKey);
        try {
            Addressinfo addressinfo = omniUtilsApi.getNetAddrInfo(getnetaddrinfoRequest).getAddressinfo();
            if (addressinfo != null) {
                ASUSWebstorage.addressinfo = addressinfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setRecommendView() {
        if (context != null) {
            //判斷IP是否在台灣
            if (isTaiwanIp()) {
            }
        }
    }

    /**
     * 是否在台灣內
     */
    private boolean isTaiwanIp() {
        // Compares the country text ignoring case; false when no address info has been fetched.
        if (ASUSWebstorage.addressinfo != null && ASUSWebstorage.addressinfo.getCountry().equalsIgnoreCase("Taiwan")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void callback(NatHomecloudCallback callback) {
        // Handles NAT progress reported through NatHomecloudCallback. The NAT and tunnel types are
        // copied into OmniLogHandler fields before logging, and detailParams bundles device id,
        // status code and status text for the log entries below; codes other than the four cases
        // are only written to Log.
        int inst_id = callback.inst_id;
        int event_code = callback.event_code;
        Log.i("event_code", "inst_id:" + inst_id + " ,event_code:" + event_code);
        int status_code = callback.status_code;
        String event_text = callback.event_text;
        String deviceId = callback.deviceId;
        OmniLogHandler.SKUNUmber = callback.nat_type + "";
        OmniLogHandler.X_Ver = callback.tnl_type + "";
        String detailParams = "[][" + deviceId + "][" + callback.status_code + "][" + callback.status_text + "]";
        switch (event_code) {
            case 60100:
                OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "natinit", 60100, callback.deviceId, callback.userId, detailParams);
                // Starts the call on the same instance id that finished initialising.
                HomeCloudSDK.sdk_makecall(callback.userId, callback.deviceId, callback.inst_id);
                break;
            case 60101:
                // Records 7 as the login-finish result before writing the finish entry.
                OmniLogHandler.login_finish_return = 7;
                OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "natinit", 60101, callback.deviceId, callback.userId, detailParams);
                OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, callback.userId, detailParams);
                break;
            case 60104:
                OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "makecall", 60104, callback.deviceId, callback.userId, detailParams);
                String sessionId = callback.session_id;
                // This SwitchEvent is filled in with the tunnel's SSL local port and posted.
                SwitchEvent sEvent = new SwitchEvent();
                sEvent.userId = callback.userId;
                sEvent.deviceId = callback.deviceId;
                sEvent.deviceName = callback.deviceName;
                sEvent.accessCode = callback.accessCode;
                // inst_id is 1-based here: instance 1 reads row 0 of LOCAL_PORTS, and the first
                // column of that row is used.
                sEvent.port = HomeCloudSDK.LOCAL_PORTS[callback.inst_id - 1][0];
                sEvent.isNew = true;
                // EventBus delivers this to onEvent, which checks the login and switches service.
                EventBus.getDefault().post(sEvent);
                break;
            case 60105:
                // Records 8 as the result, logs the finish, and shuts down the NAT instance.
                OmniLogHandler.login_finish_return = 8;
                OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "makecall", 60105, callback.deviceId, callback.userId, detailParams);
                OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, callback.userId, detailParams);
                String session_id = callback.session_id;
                Log.i("nat", "deinit inst_id:" + callback.inst_id);
                HomeCloudSDK.sdk_deinit(callback.inst_id);
                break;
        }
    }

    /**
     * Runs on the main thread because refreshMenu updates views.
     */
    public void onEventMainThread(RefreshMenuEvent rme) {
        refreshMenu(rme.selectAccount);
    }

    //切換服務
    public void onEvent(final SwitchEvent sEvent) {
        // Copied into finals for the AsyncTask. An event with isNew false skips the login check
        // and counts as OK; a new one runs HomeCloudUtil.callSuccess in the background.
        final String deviceId = sEvent.deviceId;
        final boolean isNew = sEvent.isNew;
        AsyncTask<Void, Void, LoginHandler.AAAStatus> task = new AsyncTask<Void, Void, LoginHandler.AAAStatus>() {
            @Override
            protected LoginHandler.AAAStatus doInBackground(Void... voids) {
                LoginHandler.AAAStatus aaaStatus;
                if (!isNew) {
                    aaaStatus = LoginHandler.AAAStatus.OK;
                } else {
                    aaaStatus = HomeCloudUtil.callSuccess(context, sEvent);
                }
                return aaaStatus;
            }

            @Override
            protected void onPostExecute(LoginHandler.AAAStatus aaaStatus) {
                // On OK the menu is refreshed around the clicked account and the service is
                // switched to the device; any other status shows a server error toast. Only new
                // connections write the login-finish log entry.
                if (aaaStatus == LoginHandler.AAAStatus.OK) {
                    refreshMenu(ServiceInstance.getInstance().clickAccountItem);
                    HomeCloudUtil.switchService(context, deviceId);
                } else {
                    Toast.makeText(context, getString(R.string.dialog_svr_err), Toast.LENGTH_LONG).show();
                }
                if (isNew) {
                    String detailParams = "[][" + deviceId + "]";
                    OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, sEvent.userId, detailParams);
                }
            }

        };
        task.execute();
    }

    public void onEventMainThread(RefreshListEvent rle) {
        // Only a BrowseActivity host is asked to reload its data; other hosts ignore the event.
        if (getActivity() instanceof BrowseActivity) {
            ((BrowseActivity) getActivity()).refreshData();
        }
    }

    private void setBanner(final boolean enableBanner) {
    }

    private void showEventAnimation() {
    }

    public void doAdvSearchAction() {
    }

    /**
     * Splits a yyyy/MM/dd string and builds a Date (years since 1900, 0-based month), then formats
     * and reparses it and now with a day-level pattern so the time of day is dropped. The
     * millisecond difference divided by 86400000 gives whole days; for example an end date ten
     * days ahead gives 10, one five days past gives -5. Input without three numeric
     * slash-separated parts throws.
     */
    public long datedeffday(String enddate) {
        String dateString = enddate;
        String[] parts = dateString.split("/");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]) - 1;
        int day = Integer.parseInt(parts[2]);
        String pattern = "yyyy/MMMM/dd-E";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date d1 = new Date(year - 1900, month, day);

        Date d2 = new Date();
        String str_ed = dateFormat.format(d1);
        String str_cy = dateFormat.format(d2);
        try {
            d1 = dateFormat.parse(str_ed);
            d2 = dateFormat.parse(str_cy);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //in milliseconds
        long diff = d1.getTime() - d2.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return diffDays;
    }
}
