/*
 * Builds and drives the slide-out navigation menu. onCreateView inflates the layout and, when the
 * API config carries package attributes, picks banners and sell buttons from the account's
 * activation date and fixed event windows, then shows or hides menu buttons by device type, local
 * settings and resource flags. onActivityCreated fills the account switcher from the
 * ServiceInstance singleton, whose full account list, shown list, current and clicked account and
 * fetch flag are shared with other screens. Picking an account starts an account-change task; for
 * isHomeCloud items this fragment is the NAT listener, so SDK events return through callback,
 * which posts EventBus events that the handlers below turn into toasts, menu refreshes and service
 * switches.
 */
package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.brireria.webstorage.db.ConfigHelper;
import com.brireria.webstorage.event.LoadingEvent;
import com.brireria.webstorage.event.MessageEvent;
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

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import net.obmevia.aws.ansytask.AccountChangeTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.OmniutilsApi;
import net.obmevia.aws.api.entity.Addressinfo;
import net.obmevia.aws.api.entity.GetnetaddrinfoRequest;
import net.obmevia.aws.api.entity.GetnetaddrinfoResponse;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.view.search.SavedSearchAction;
import net.obmevia.aws.view.snowwidget.SnowingView;

public class SlideMenuFragment extends Fragment implements AWSConst, NatListener {
    private static final String TAG = "SlideMenuFragment";

    private int layoutRes;
    private View myFragmentView;
    /**
     * Static, so the last EditText passed to newInstance is shared by every instance; it is handed
     * to the saved-search action.
     */
    private static EditText searchEdit;
    private ListView accountListView;
    private AccountAdapter adapter;
    private View layout_switch;
    private View layoutMenu;
    private ImageView iv_panel;
    private ImageView iv_switch;
    private ImageView iv_service;
    private TextView tv_serviceName;
    private View layout_console;
    private Button mSellBt;
    private Button mSellBt_christmas;
    private SnowingView snowingView;
    private SavedSearchAction sAction;
    Timer snowTimer;
    int snowCount = 0;
    int layoutWidth = 0;
    int layoutHeight = 0;

    /**
     * Set by the one-argument constructor; stays null after the no-argument constructor until
     * onCreateView falls back to the host activity.
     */
    private Context context;

    public static int[] CONSOLE_BACKGRAOUNDS = new int[] {
            Res.drawable.navslide_bg_01,
            Res.drawable.navslide_bg_02,
            Res.drawable.navslide_bg_03,
    };

    /**
     * Stores the layout and search field straight on the fields rather than in an arguments
     * bundle, so a fragment the framework recreates through the no-argument constructor starts
     * with layoutRes 0 and no context; onCreateView covers both with defaults.
     */
    public final static SlideMenuFragment newInstance(Context context,
            int layoutRes, EditText sEdit) {
        SlideMenuFragment fragment = new SlideMenuFragment(context);
        fragment.layoutRes = layoutRes;
        searchEdit = sEdit;
        return fragment;
    }

    /**
     * Needed by the framework to recreate the fragment; leaves context null.
     */
    public SlideMenuFragment() {}

    public SlideMenuFragment(Context context) {
        this.context = context;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes only while resumed, so events posted while paused or stopped are not
        // delivered to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 0 means no layout was supplied, as after recreation, so the default slide menu layout is
        // used.
        if (0 == layoutRes)
            layoutRes = Res.layout.new_slidemenu;
        this.myFragmentView = inflater.inflate(layoutRes, container, false);

        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        if (context == null && getActivity() != null)
            context = getActivity();

		snowingView = (SnowingView) myFragmentView.findViewById(Res.id.snowing_view);

        accountListView = (ListView) myFragmentView.findViewById(Res.id.list_account);
        layout_console = myFragmentView.findViewById(Res.id.layout_console);
        layout_switch = myFragmentView.findViewById(Res.id.layout_siwtch);
        layoutMenu = myFragmentView.findViewById(Res.id.layout_menu);
        iv_service = (ImageView) myFragmentView.findViewById(Res.id.iv_service);
        iv_switch = (ImageView) myFragmentView.findViewById(Res.id.iv_switch);
        iv_panel = (ImageView) myFragmentView.findViewById(Res.id.iv_panel);
        tv_serviceName = (TextView) myFragmentView.findViewById(Res.id.tv_serviceName);

        // Both flags are set only inside the package-attributes branch below.
        boolean Reciprocal30day,christmas_day;

        String startTimeString_christmas = "12/13/2017 00:00:00";
        String finishTimeString_christmas = "01/24/2018 23:59:59";

        // 目前時間
        SimpleDateFormat nowdate = new SimpleDateFormat("yyyy/MM/dd");
        // Today's date in yyyy/MM/dd, the same pattern isOnEventTime parses in mode 0, so it reads
        // back as midnight today.
        String startTimeString = nowdate.format(new java.util.Date());

		// With no package attributes the whole setup block is skipped and every button keeps the
		// visibility its layout gives it. A non-null value implies apicfg is non-null, which later
		// steps rely on; the string must have at least three characters for the substrings below.
		String packageattrs = apicfg != null ? apicfg.packageAttrs : null;
		if (packageattrs != null) {

			// 第一碼收費方案
			String packageattrs_1 = packageattrs.substring(0, 1);
			// 第三碼教育用demo v2
			String packageattrs_3 = packageattrs.substring(2, 3);

		    // 使用者註冊日期
			String activatedDate_all = apicfg.activatedDate;
			// Takes the first ten characters as a year-month-day date with dashes; the stored
			// value must have at least ten characters or substring throws.
			String activatedDate_day = activatedDate_all.substring(0, 10);

			// Slashes give the yyyy/MM/dd form that datedeffday splits and isOnEventTime parses.
			String activatedDate_day_final = activatedDate_day.replaceAll("-", "/");
            String finishTimeString = activatedDate_day_final;

			// True when the activation date is today or up to 29 days ago; an activation 5 days
			// ago gives -5 from datedeffday and so true.
			Reciprocal30day = ReciprocalDay(activatedDate_day_final);
			// Mode 0 compares midnight today with midnight of the activation date, so this is true
			// only when the activation date lies after today.
			christmas_day = isOnEventTime(startTimeString, finishTimeString,0);

            // Each setBanner call overwrites the console background, so the last call made in this
            // block decides it.
            setBanner(Reciprocal30day);

            setBanner(christmas_day);

            // Negative for a past activation; the button text shows 30 minus its magnitude, so an
            // activation 5 days ago reads 25.
            long day = datedeffday(activatedDate_day_final);
            mSellBt = (Button) myFragmentView.findViewById(Res.id.mSellBt);

            ((Button)myFragmentView.findViewById(Res.id.mSellBt)).setText(getResources().getString(R.string.new_user_promote,30-Math.abs(day)));

            mSellBt_christmas = (Button) myFragmentView.findViewById(Res.id.mSellBt_christmas);

            // For these two country codes the sell buttons are left as the layout defines them.
            if(getResources().getConfiguration().locale.getCountry().equals("VN") || getResources().getConfiguration().locale.getCountry().equals("TR")) {

            }else {
                // First attribute character "0" with third "C" inside the 30-day window shows the
                // new-user button. Otherwise, unless the third character is "F", an account past
                // the window is tested against the fixed christmas window in mode 1, and that
                // result sets the banner, the second button and, at the end of the block, the snow
                // animation.
                if(packageattrs_1.equals("0")&&packageattrs_3.equals("C")&&Reciprocal30day){
                    setSellBt(Reciprocal30day,mSellBt);
                }
                else if(!packageattrs_3.equals ("F") && !Reciprocal30day){
                    christmas_day = isOnEventTime(startTimeString_christmas, finishTimeString_christmas,1);
                    setBanner(christmas_day);
                    setSellBt(christmas_day, mSellBt_christmas);
                }
            }

            Resources resource = getResources();
            // A false show_advance_search flag hides the advanced-search entry when the layout has
            // one.
            boolean showAdvSearch = resource.getBoolean(R.bool.show_advance_search);
            if (!showAdvSearch && myFragmentView.findViewById(R.id.stp) != null) {
                myFragmentView.findViewById(R.id.stp).setVisibility(View.GONE);
            }

            Button mSyncBt = (Button) myFragmentView.findViewById(Res.id.mSyncBt);
            Button mBackupBt = (Button) myFragmentView.findViewById(Res.id.mBackupBt);
            Button mCollectionBt = (Button) myFragmentView.findViewById(Res.id.mCollectionBt);
            Button mSettingBt = (Button) myFragmentView.findViewById(Res.id.menu_setting_btn);

            // Each of these lookups can be null because layouts differ, hence the checks; on a
            // home box device sync and settings are hidden.
            if (mSyncBt != null) {
                if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                    mSyncBt.setVisibility(View.GONE);
                }
            }

            if (mSettingBt != null) {
                if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                    mSettingBt.setVisibility(View.GONE);
                }
            }

            if (mBackupBt != null) {
                // showmybackup 0 in the local settings hides backup; otherwise it is made visible
                // except on a home box.
                if (ASUSWebstorage.getLocalSetting().showmybackup == 0 || Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                    mBackupBt.setVisibility(View.GONE);
                } else {
                    mBackupBt.setVisibility(View.VISIBLE);
                }
            }

            if (mCollectionBt != null) {
                // On a home box the collection button is reused as the my-folder entry with its
                // own label and icon; elsewhere the showmycollection setting decides.
                if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                    mCollectionBt.setText(getString(Res.string.navigate_root_homecloud_myfolder));

                    mCollectionBt.setCompoundDrawablesWithIntrinsicBounds(Res.drawable.nav_myfolder, 0, 0, 0);

                    mCollectionBt.setVisibility(View.VISIBLE);
                } else {
                    if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
                        myFragmentView.findViewById(R.id.mCollectionBt).setVisibility(View.GONE);
                    } else {
                        myFragmentView.findViewById(R.id.mCollectionBt).setVisibility(View.VISIBLE);
                    }
                }
            }

            // enableCreatePublicShare 0 hides the all-shares entry.
            if (myFragmentView.findViewById(R.id.allSharesBt) != null && apicfg != null && apicfg.enableCreatePublicShare == 0) {
                myFragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
            }

            // The saved-search action is built only when the layout has its list;
            // doAdvSearchAction relies on it.
            if (myFragmentView.findViewById(R.id.menu_adv_search_list) != null) {
                sAction = new SavedSearchAction(context, myFragmentView, searchEdit);
                sAction.exeSavedSearchList();
            }

            Button mCircleBt = (Button) myFragmentView.findViewById(Res.id.mCircleBt);
            if (mCircleBt != null) {
                // On a home box the circle button becomes the family-folder entry; otherwise it is
                // hidden, together with its tag view, when isAdministrator is -1 or the
                // enable_team flag is off.
                if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                    mCircleBt.setVisibility(View.VISIBLE);
                    mCircleBt.setText(getResources().getString(Res.string.navigate_root_homecloud_familyfolder));

                    mCircleBt.setCompoundDrawablesWithIntrinsicBounds(Res.drawable.nav_familyfolder, 0, 0, 0);
                } else {
                    if ((apicfg != null && apicfg.isAdministrator == -1) || !getResources().getBoolean(Res.bool.enable_team)) {
                        mCircleBt.setVisibility(View.GONE);
                        myFragmentView.findViewById(Res.id.ref_menu_circle_tag).setVisibility(View.GONE);
                    }
                }
            }

            if (myFragmentView.findViewById(R.id.shareCollectionBt) != null) {
                if (!context.getResources().getBoolean(Res.bool.share_collection_menu_visible)) {
                    myFragmentView.findViewById(R.id.shareCollectionBt).setVisibility(View.GONE);
                }
            }

            // Home box devices drop the whole share block and its tag button.
            if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                if (myFragmentView.findViewById(R.id.menu_share_block) != null) {
                    myFragmentView.findViewById(R.id.menu_share_block).setVisibility(View.GONE);
                }

                if (myFragmentView.findViewById(R.id.menu_share_tag_btn) != null) {
                    myFragmentView.findViewById(R.id.menu_share_tag_btn).setVisibility(View.GONE);
                }
            }

            // Any exception here, such as one from a missing view, is printed and skips the rest
            // of this block, but the snow animation check after it still runs.
            try {
                boolean showRecommend = context.getResources().getBoolean(Res.bool.enable_recommend);
                boolean showFans = context.getResources().getBoolean(Res.bool.enable_fans);
                ApiConfig oemapicfg = apicfg;
                boolean isTaiwan = false;
                // A gateway containing the fixed marker sets isTaiwan; together with the device
                // language and a non-home-box device this leads to showRecommendView.
                if (!StringUtil.isEmpty(oemapicfg.ServiceGateway) && oemapicfg.ServiceGateway.contains("sgb01")) {
                    isTaiwan = true;
                }

                View recommendLayout = myFragmentView.findViewById(Res.id.recommendLayout);
                final Button goFansBt = (Button) myFragmentView.findViewById(Res.id.goFacebook);

                // These flags only ever reveal the views; a false flag leaves the layout's own
                // visibility.
                if (showRecommend) {
                    recommendLayout.setVisibility(View.VISIBLE);
                }

                if (showFans) {
                    goFansBt.setVisibility(View.VISIBLE);
                }

                if (isTaiwan && AppUtil.isTaiwanLanguage(context) && !Res.isHomeBox(context)) {
                    showRecommendView();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

            // Holds the mode 1 result only when that branch ran; otherwise it is the mode 0 result
            // from above.
            if (christmas_day) {
                showEventAnimation();
            }
		}

        return myFragmentView;
    }
    /**
     * true selects the event background, false the second default console background.
     */
    private void setBanner(boolean event){
        if(event){
            layout_console.setBackgroundResource(Res.drawable.market20151101);
            return;
        }
        layout_console.setBackgroundResource(Res.drawable.navslide_bg_02);

    }
    private void setSellBt(boolean OnEvent,Button btn){
        if(OnEvent) {
            btn.setVisibility(View.VISIBLE);
        }
        else{
            btn.setVisibility(View.GONE);
        }
    }
	/**
	 * datedeffday returns 0 for today and negative whole days for past dates, so -29 through 0
	 * counts as within 30 days; -30 or below, or any future date, gives false.
	 */
	private boolean ReciprocalDay(String activatedDate_day_final){
		boolean datevalue = false;

	    long day = 0;
	    day = datedeffday(activatedDate_day_final);

        // 註冊後 30 天內
        if ((day <= 0) && (day > -30)) {

		}
        else{
            datevalue = false;
            return datevalue;
        }

		datevalue = true;
		return datevalue;
	}
    /**
     * Mode 1 parses the strings as MM/dd/yyyy hh:mm:ss and mode 0 as yyyy/MM/dd; any other mode
     * value returns false. Both bounds are exclusive, and a string that fails to parse is printed
     * and leaves the result false.
     */
    private boolean isOnEventTime(String startTimeString, String finishTimeString,int christmas) {
    	boolean christmasday = false;
        if(christmas==1) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");

            Date startTime;
            Date finishTime;
            Date nowTime;
            startTime = new Date();
            finishTime = new Date();
            nowTime = new Date();
            try {
                startTime = dateFormat.parse(startTimeString);
                finishTime = dateFormat.parse(finishTimeString);
                if (nowTime.after(startTime) && nowTime.before(finishTime)) {
                    //Event is in progress
                    christmasday = true;

                } else {
                    //Event has ended or hasn't started
                    christmasday = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(christmas==0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

            Date startTime;
            Date finishTime;
            Date nowTime;
            startTime = new Date();
            finishTime = new Date();
            nowTime = new Date();
            try {
                startTime = dateFormat.parse(startTimeString);
                finishTime = dateFormat.parse(finishTimeString);
                if (nowTime.after(startTime) && nowTime.before(finishTime)) {
                    //Event is in progress
                    christmasday = true;

                } else {
                    //Event has ended or hasn't started
                    christmasday = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return christmasday;
    }
    /**
     * Runs after onCreateView, so the views it touches exist. For a logged-in user whose area list
     * has not been fetched, and for a missing user id, the full list is reset to a single default
     * web storage entry that also becomes the current account. Once fetched, the shown list fills
     * the switcher and the label and icon follow the current account's isHomeCloud flag.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        if (apicfg != null && !StringUtil.isEmpty(apicfg.userid)) {
            if (!ServiceInstance.getInstance().hasGetHomecloudList) {
                // Index 0 of the full list is this default entry; browseattacheablearea appends
                // areas after it and copies from index 1.
                ServiceInstance.getInstance().accountMenulists = new ArrayList<AccountItem>();
                AccountItem aws = new AccountItem(Res.drawable.ic_logo_aws_56dp, getString(Res.string.brireria_webstorage), "", null, false, AccountItem.ServiceStatus.OK);
                ServiceInstance.getInstance().nowMenuAccount = aws;
                ServiceInstance.getInstance().accountMenulists.add(aws);
                tv_serviceName.setText(aws.name);
            } else {
                // A null shown list means no switch has happened yet, so every account is listed.
                if (ServiceInstance.getInstance().showAccountMenulists == null) {
                    ServiceInstance.getInstance().showAccountMenulists = ServiceInstance.getInstance().accountMenulists;
                }
                setAccount(ServiceInstance.getInstance().showAccountMenulists);
                tv_serviceName.setText(ServiceInstance.getInstance().nowMenuAccount.name);
                if (ServiceInstance.getInstance().nowMenuAccount.isHomeCloud) {
                    iv_service.setImageResource(Res.drawable.ic_logo_homecloud_64dp);
                } else {
                    iv_service.setImageResource(Res.drawable.ic_logo_aws_64dp);
                }
            }
        } else {
            ServiceInstance.getInstance().accountMenulists = new ArrayList<AccountItem>();
            AccountItem aws = new AccountItem(Res.drawable.ic_logo_aws_56dp, getString(Res.string.brireria_webstorage), "", null, false, AccountItem.ServiceStatus.OK);
            ServiceInstance.getInstance().nowMenuAccount = aws;
            ServiceInstance.getInstance().accountMenulists.add(aws);
            tv_serviceName.setText(aws.name);
        }
        iv_panel.setVisibility(View.VISIBLE);
    }
    
    /**
     * Fetches the user's attachable areas with a blocking call and logs the outcome. On success
     * each area is appended to the shared full list as an isHomeCloud item, repeated names get the
     * owner id prefix added, and every entry after the default one is copied into homeCloudlist,
     * which becomes the shown list and marks the list as fetched. On failure the shared state is
     * untouched and homeCloudlist returns as passed.
     */
    private List<AccountItem> browseattacheablearea(ApiConfig apicfg, List<AccountItem> homeCloudlist) {
        String inTime = Utils.createOmniUtilsTime();
        HomeCloudApi.BrowseattacheableareaReturn ret = HomeCloudApi.do_browseattacheablearea(apicfg.userid, apicfg.orgPwd);
        OmniLogHandler.homecloudLog(inTime, "browseattachablearea", ret.response_status, apicfg.deviceId, apicfg.userid);
        boolean success = ret.success;
        if (success) {
            if (ret.attachAreaList != null && ret.attachAreaList.size() > 0) {
                List<String> compareList = new ArrayList<String>();
                List<String> duplicateList = new ArrayList<String>();
                for (AttachArea area : ret.attachAreaList) {
                    AccountItem homecloud = new AccountItem(Res.drawable.ic_logo_homecloud_56dp, area.attachableareaname, area.areaguid, area, true, AccountItem.ServiceStatus.OK);
                    ServiceInstance.getInstance().accountMenulists.add(homecloud);
                    // The first occurrence of a name goes to compareList; each later one lands in
                    // duplicateList, so a name seen three times is listed twice there.
                    if (!compareList.contains(area.attachableareaname)) {
                        compareList.add(area.attachableareaname);
                    } else {
                        duplicateList.add(area.attachableareaname);
                    }
                }

                // Disambiguate duplicate area names with the owner's id
                if (duplicateList.size() > 0) {
                    for (String dup : duplicateList) {
                        List<AccountItem> accountLists = ServiceInstance.getInstance().accountMenulists;
                        for (int i = 0; i < accountLists.size(); i++) {
                            // Renames every entry with that name, so two areas named Home owned by
                            // ids starting u1@ and u2@ become Home(u1) and Home(u2); the owner id
                            // must contain "@" or substring throws. Once renamed, the names no
                            // longer match, so a repeated entry in duplicateList changes nothing.
                            if (accountLists.get(i).name.equals(dup)) {
                                String ownerid = accountLists.get(i).area.owneruserid;
                                accountLists.get(i).name = accountLists.get(i).name + "(" + ownerid.substring(0, ownerid.indexOf("@"))+ ")";
                            }
                        }
                    }
                }

                // Starts at 1 to leave out the default entry at index 0.
                if (ServiceInstance.getInstance().accountMenulists.size() > 1) {
                    for (int i = 1; i < ServiceInstance.getInstance().accountMenulists.size(); i++) {
                        homeCloudlist.add(ServiceInstance.getInstance().accountMenulists.get(i));
                    }
                }
            }

            ServiceInstance.getInstance().showAccountMenulists = homeCloudlist;
            ServiceInstance.getInstance().hasGetHomecloudList = true;
        }
        return homeCloudlist;
    }
    
    /**
     * Works on a new copy of the given list. An empty list only makes the switch arrow invisible,
     * which keeps its space, and sets no listeners or adapter.
     */
    private void setAccount(List<AccountItem> accountMenulists) {
    	List<AccountItem> list = new ArrayList<AccountItem>(accountMenulists);

        if (list.size() > 0) {
            iv_switch.setVisibility(View.VISIBLE);
            adapter = new AccountAdapter(context, list);
            accountListView.setAdapter(adapter);
            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Records the pick so the SwitchEvent handler can refresh the menu with it
                    // once the switch succeeds.
                    AccountItem item = (AccountItem) parent.getItemAtPosition(position);
                    ServiceInstance.getInstance().clickAccountItem = item;
                    ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
                    LanHomeCloudCallback lanCallback = null;
                    NatHomecloudCallback natCallback = null;
                    if(item.isHomeCloud){
                    	// A stored config for this user and area replaces the current one and
                    	// takes the area's access code; an empty stored user id means none is
                    	// kept, so the current config is used.
                    	ApiConfig cfgfromdb = ConfigHelper.getConfig(apicfg.userid, item.area.areaguid);
                    	if(StringUtil.isEmpty(cfgfromdb.userid)){
                    		//no stored login for this area, keep the current config
                    	}else{
                    		apicfg = cfgfromdb;
                    		apicfg.accessCode = item.area.accesscode;
                    	}

                    	lanCallback = new LanHomeCloudCallback(context, apicfg, item.id);
                    	// This fragment is the NAT listener, so SDK progress comes back through
                    	// callback.
                    	natCallback = new NatHomecloudCallback(SlideMenuFragment.this, item.area.accesscode,
                    			apicfg.userid, item.area.areaguid, item.area.attachableareaname);
                    }
                    AccountChangeTask task = new AccountChangeTask(context, apicfg, item, lanCallback, natCallback);
                    task.execute(null, (Void[]) null);
                }
            });
            // Toggles between the account list and the menu, flipping the arrow icon; resetMenu
            // restores the collapsed state.
            layout_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountListView.getVisibility() == View.GONE) {
                        accountListView.setVisibility(View.VISIBLE);
                        layoutMenu.setVisibility(View.GONE);
                        iv_switch.setImageResource(Res.drawable.ic_arrow_drop_up_white_48dp);
                    } else {
                        accountListView.setVisibility(View.GONE);
                        layoutMenu.setVisibility(View.VISIBLE);
                        iv_switch.setImageResource(Res.drawable.ic_arrow_drop_down_white_48dp);
                    }
                }
            });
        } else {
            iv_switch.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows every account except the chosen one and makes it current. Needs the adapter, which
     * setAccount creates only for a non-empty list; remove drops the first element equal to item.
     * An empty name keeps the old label.
     */
    public void refreshMenu(AccountItem item) {
        if (item != null && ServiceInstance.getInstance().accountMenulists != null) {
            List<AccountItem> list = new ArrayList<AccountItem>(ServiceInstance.getInstance().accountMenulists);
            list.remove(item);
            adapter.setAccountList(list);
            adapter.notifyDataSetChanged();
            ServiceInstance.getInstance().showAccountMenulists = list;
            ServiceInstance.getInstance().nowMenuAccount = item;
            if (!StringUtil.isEmpty(item.name)) {
                tv_serviceName.setText(item.name);
            }
        }
    }
    
    /**
     * Only true collapses the list; false does nothing.
     */
    public void resetMenu(boolean isReset){
        if(isReset){
            accountListView.setVisibility(View.GONE);
            layoutMenu.setVisibility(View.VISIBLE);
            iv_switch.setImageResource(Res.drawable.ic_arrow_drop_down_white_48dp);
        }
    }

    public View getUseView(int id) {
        return myFragmentView.findViewById(id);
    }
    public View getMyFragmentView() {
        return myFragmentView;
    }
    /**
     * sAction exists only when onCreateView found the saved-search list with package attributes
     * present, so call this only then.
     */
    public void doAdvSearchAction() {
    	sAction.doAdvSearch();
    }

    /**
     * Outside a private cloud with no cached address info, the lookup runs in the background only
     * when a connection exists, and the view updates on the main thread only if it produced a
     * result; with no connection nothing happens. A private cloud or a cached result updates the
     * view at once.
     */
    private void showRecommendView() {
        if (Res.isPrivateCloud(context) == false && ASUSWebstorage.addressinfo == null) {
            if (ASUSWebstorage.addressinfo == null && ASUSWebstorage.haveInternet()) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        addressinfo(context);
                        return null;
                    }
                    
                    @Override
                    protected void onPostExecute(Void result) {
                        if (ASUSWebstorage.addressinfo != null) {
                            setRecommendView();
                        }
                    }

                }.execute();
            }
        } else {
            setRecommendView();
        }
    }

    /**
     * Performs a blocking network request, so it must run off the main thread, as
     * showRecommendView arranges. Only a non-null result replaces the shared cached value;
     * failures are printed and leave it as it was.
     */
    public void addressinfo(Context context) {
        OmniutilsApi omniutilsApi = new OmniutilsApi("utils.service.example", true);
        GetnetaddrinfoRequest req = new GetnetaddrinfoRequest("");
        try {
            GetnetaddrinfoResponse response = omniutilsApi.getNetAddrInfo(req);
            Addressinfo addressinfo = response.getAddressinfo();
            if (addressinfo != null) {
                ASUSWebstorage.addressinfo = addressinfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the apps button only when its resource flag is on and the app is either a private
     * cloud or the cached country is Taiwan; it never hides the button.
     */
    private void setRecommendView() {
        if (context != null) {
            boolean enableAsusApps = context.getResources().getBoolean(Res.bool.enable_asus_apps);
            Button goAppsBt = (Button) myFragmentView.findViewById(Res.id.goAppsBt);
            if (Res.isPrivateCloud(context) || isTaiwanIp()) {
                if (enableAsusApps) {
                    goAppsBt.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private boolean isTaiwanIp() {
        // Case-insensitive match on the cached country; false while nothing is cached.
        return ASUSWebstorage.addressinfo != null
                && ASUSWebstorage.addressinfo.getCountry().equalsIgnoreCase("Taiwan");
    }

    /**
     * Receives NAT SDK events for the instance started by an account switch. The NAT and tunnel
     * types are stored in the shared log handler before dispatch, and codes other than the four
     * below are ignored.
     */
    @Override
    public void callback(NatHomecloudCallback callback) {
        int event_code = callback.event_code;
    	Log.i("event_code", "inst_id:"+callback.inst_id+" ,event_code:"+event_code);
        int status_code = callback.status_code;

        String session_id = callback.session_id;
        String event_text = callback.event_text;
        String deviceId = callback.deviceId;

        OmniLogHandler.SKUNUmber = callback.nat_type + "";
        OmniLogHandler.X_Ver = callback.tnl_type + "";

        String log_info = "[][" + deviceId +"]" + "[" + callback.status_code +"]" + "[" + callback.status_text +"]";
        switch (event_code) {
        case 60100:
            // init done, place the call
            OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "natinit", event_code, callback.deviceId, callback.userId, log_info);
            HomeCloudSDK.sdk_makecall(callback.userId, callback.deviceId, callback.inst_id);
            break;
        case 60101:
            // init failed
            OmniLogHandler.login_finish_return = 7;
            OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "natinit", event_code, callback.deviceId, callback.userId, log_info);
            // login_finish_return 7 marks init failure in the finish log; the loading indicator is
            // then hidden and the code and text go to the MessageEvent handler.
            OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, callback.userId, log_info);
            EventBus.getDefault().post(new LoadingEvent(false));
            EventBus.getDefault().post(new MessageEvent(event_code + " " + event_text));
            break;
        case 60104:
            // call established, switch to the device
            OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "makecall", event_code, callback.deviceId, callback.userId, log_info);
            SwitchEvent switchEvent = new SwitchEvent();
            switchEvent.userId = callback.userId;
            switchEvent.deviceId = callback.deviceId;
            switchEvent.deviceName = callback.deviceName;
            switchEvent.accessCode = callback.accessCode;
            // inst_id is 1-based, so instance 2 takes its port from LOCAL_PORTS[1][0].
            switchEvent.port = HomeCloudSDK.LOCAL_PORTS[callback.inst_id - 1][0];
            // isNew makes the SwitchEvent handler run the login step and write the finish log.
            switchEvent.isNew = true;
            EventBus.getDefault().post(switchEvent);
            break;
        case 60105:
            // call failed, release the SDK instance
            OmniLogHandler.login_finish_return = 8;
            OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "makecall", event_code, callback.deviceId, callback.userId, log_info);
            OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, callback.userId, log_info);
            Log.i("nat", "deinit inst_id:" + callback.inst_id);
            // Only this failure path deinitializes the SDK instance before reporting.
            HomeCloudSDK.sdk_deinit(callback.inst_id);
            EventBus.getDefault().post(new LoadingEvent(false));
            EventBus.getDefault().post(new MessageEvent(event_code + " " + event_text));
            break;
        default:
            break;
        }
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so the runOnUiThread post runs straight
     * away there; the activity check skips the toast once the fragment is detached. The message,
     * such as the code and text from callback, is placed into a localized error template.
     */
    public void onEventMainThread(final MessageEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = String.format(getResources().getString(R.string.msg_hc_error_wi_number),  event.message);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Delivered on the main thread with the chosen account; needs the adapter, as refreshMenu
     * does.
     */
    public void onEventMainThread(RefreshMenuEvent event) {
        refreshMenu(event.selectAccount);
    }

    /**
     * onEvent runs on the posting thread, which may be an SDK thread when posted from callback.
     * For a new connection the background step runs the login through HomeCloudUtil.callSuccess;
     * otherwise it counts as OK at once. Afterwards the loading indicator is always hidden,
     * success refreshes the menu with the clicked account and switches to the device, and failure
     * shows a server error toast.
     */
    public void onEvent(final SwitchEvent event) {
        final String deviceId = event.deviceId;
        final boolean isNew = event.isNew;
        final SwitchEvent sEvent = event;
        new AsyncTask<Void, Void, LoginHandler.AAAStatus>() {
            @Override
            protected LoginHandler.AAAStatus doInBackground(Void... params) {
                if (!isNew) {
                    return LoginHandler.AAAStatus.OK;
                }
                return HomeCloudUtil.callSuccess(context, sEvent);
            }

            @Override
            protected void onPostExecute(LoginHandler.AAAStatus result) {
                EventBus.getDefault().post(new LoadingEvent(false));
                if (result == LoginHandler.AAAStatus.OK) {
                    refreshMenu(ServiceInstance.getInstance().clickAccountItem);
                    HomeCloudUtil.switchService(context, deviceId);
                } else {
                    Toast.makeText(context, getString(Res.string.dialog_svr_err), Toast.LENGTH_LONG).show();
                }

                // The finish log is written only for new connections.
                if (isNew) {
                    String log_info = "[][" + deviceId +"]";
                    OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, sEvent.userId, log_info);
                }
            }
        }.execute();
    }

	/**
	 * Only a BrowseActivity host reloads its data; other hosts ignore the event.
	 */
	public void onEventMainThread(RefreshListEvent event) {
		if (getActivity() instanceof BrowseActivity) {
			BrowseActivity tmpActivity = (BrowseActivity) getActivity();
			tmpActivity.refreshData();
		}
	}

	/**
	 * Only makes the view visible; nothing in this class hides it again.
	 */
	private void showEventAnimation() {
		snowingView.setVisibility(View.VISIBLE);
	}


    /**
     * Returns whole days from today to godate, negative for past dates; godate must be
     * year/month/day separated by slashes. Both dates are formatted with a pattern that has no
     * time fields and parsed back, which puts them at midnight, and the millisecond difference is
     * divided by one day, so yesterday gives -1 and 30 days ago gives -30.
     */
    public long datedeffday(String godate){
        long dayeff = 0;

		String[] temp = godate.split("/");
		int mYear = Integer.parseInt(temp[0]);
		int mMonth = Integer.parseInt(temp[1])-1;
		int mDay = Integer.parseInt(temp[2]);



		Date fdate = null;
        Date ndate = null;

        SimpleDateFormat dateFull = new SimpleDateFormat("yyyy/MMMM/dd-E");



        // This Date constructor takes years since 1900 and a 0-based month, hence the adjustments
        // to mYear and mMonth.
        Date ifd = new Date(mYear-1900, mMonth, mDay);
        Date nfd = new Date();





        String youdate = dateFull.format(ifd);
        String nowdate = dateFull.format(nfd);


        try {
            fdate = dateFull.parse(youdate);
            ndate = dateFull.parse(nowdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dayeff =(fdate.getTime() - ndate.getTime()) / (1000 * 60 * 60 * 24);

        return dayeff;

    }
}
