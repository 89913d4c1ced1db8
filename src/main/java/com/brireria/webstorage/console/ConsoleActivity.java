/*
 * Shows a single-entry panel describing the stored web storage account. onCreate sets up the
 * toolbar and the ListView, then initData loads the account and its ApiConfig through
 * getWebstorageItem, cleans up the expiry date and capacity, and binds the item to
 * ConsoleListAdapter. Taps are forwarded to the adapter only for items with panelType 0, and the
 * toolbar back button finishes the activity.
 */
package com.brireria.webstorage.console;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount2;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class ConsoleActivity extends BaseToolbarActivity {

    private static final String TAG = ConsoleActivity.class.getSimpleName();
    
    private List<ConsoleItem> list;
    private ListView listView;

    private BaseToolbarActivity.ToolbarNavigationClickListener backListener = new BaseToolbarActivity.ToolbarNavigationClickListener() {
        @Override
        public void onClick() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);

        initContentView();
        // Must follow initContentView, which creates the list and the ListView that initData
        // fills.
        initData();
    }

    private void initContentView() {
        getSupportActionBar().setTitle(R.string.brireria_winagent_panel);

        list = new ArrayList<ConsoleItem>();
        listView = (ListView) findViewById(R.id.listView_panel);

        setToolbarNavigationClickListener(backListener);
    }

    /**
     * Expects getWebstorageItem to have found an account, because apicfg is read without a null
     * check.
     */
    private void initData() {

        ConsoleItem webstorage = getWebstorageItem();
        webstorage.panelType = 1;
        webstorage.expireTime =  webstorage.apicfg.expireDate;
        
        // The expiry is expected to start with a year followed by "-". A year more than 50 past
        // 2015 counts as no real expiry and is cleared: "2099-12-31" gives 84, so the text becomes
        // empty, while "2030-01-01" gives 15 and is kept. A year that fails to parse is logged and
        // the text is left unchanged.
        if(!StringUtil.isEmpty(webstorage.expireTime ) && webstorage.expireTime.indexOf("-") > 0){
			try {
				int year = Integer.parseInt(webstorage.expireTime.substring(0, webstorage.expireTime.indexOf("-")));
				int c_year = year - 2015;
				if(c_year > 50){
					webstorage.expireTime = "";
				}
 
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
        
        // Capacity arrives as text and is parsed when present; otherwise the -1 default stays. A
        // non-numeric value throws NumberFormatException here, outside the try block above.
        if(!StringUtil.isEmpty(webstorage.apicfg.capacity)){
        	webstorage.licensedcapacity = Long.parseLong(webstorage.apicfg.capacity);
        }

        list.add(webstorage);

        final ConsoleListAdapter adapter = new ConsoleListAdapter(this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ConsoleItem item = (ConsoleItem) adapterView.getItemAtPosition(position);
                
                // The one item added above has panelType 1, so tapping it does nothing.
                if(item.panelType == 0) {
                	adapter.show(position);
                }
            }
        });
    }

    /**
     * Returns an item even when no account is stored, with account and apicfg left null.
     */
    private ConsoleItem getWebstorageItem() {
        ConsoleItem item = new ConsoleItem();

        AwsAccount2 account =  AwsAccountHelper.getWebstorageAccount(ASUSWebstorage.applicationContext);
        if (account != null) {
        	   
        	ApiConfig apicfg = AwsConfigHelper.getConfig(account.userId, account.deviceId);
			
			item.account = account;
			item.apicfg = apicfg;
		}

        return item;
    }
}
