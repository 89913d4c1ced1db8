/*
 * Shows one read-only panel entry built from the stored web storage account and its API config.
 * onCreate inflates the layout, initContentView sets the title, back action and list, and
 * loadPanel then fills and binds the list. So initContentView must run first, because loadPanel
 * writes into panelItems and panelList.
 */
package com.zallenor.asuswebstorage.view.others;

import android.os.Bundle;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.brireria.webstorage.console.ConsoleItem;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;
import com.zallenor.asuswebstorage.view.viewadapter.ConsoleListAdapter;
import com.zallenor.asuswebstorage.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class ConsoleActivity extends BaseToolbarActivity {
    private static final String logTag = ConsoleActivity.class.getSimpleName();

    private ListView panelList;
    private List<ConsoleItem> panelItems;

    /**
     * The toolbar's navigation button simply closes this screen.
     */
    private final NavigationAction backAction = () -> finish();

    private void initContentView() {
        getSupportActionBar().setTitle(R.string.brireria_winagent_panel);

        panelItems = new ArrayList<>();
        panelList = findViewById(R.id.listView_panel);
        setNavigationAction(backAction);

    }

    /**
     * Returns an item with account and apicfg left unset when no web storage account is stored.
     */
    private ConsoleItem buildPanelItem() {
        ConsoleItem item = new ConsoleItem();
        AwsAccount credential = AwsAccountHelper.getWebstorageAccount(ASUSWebstorage.applicationContext);
        if (credential != null) {
            ApiConfig config = AwsConfigHelper.getConfig(credential.userId, credential.deviceId);
            item.account = credential;
            item.apicfg = config;
        }

        return item;
    }

    /**
     * Builds a single type-1 entry, trims its expiry and capacity from the config, and binds it
     * through ConsoleListAdapter.
     */
    private void loadPanel() {
        ConsoleItem panelItem = buildPanelItem();

        panelItem.panelType = 1;
        panelItem.expireTime = panelItem.apicfg.expireDate;

        // Only the part before the first dash is read as the year; an expiry with no dash, or a
        // leading dash, is kept unchanged.
        if (!StringUtility.isEmpty(panelItem.expireTime)) {
            int dashIndex = panelItem.expireTime.indexOf("-");
            if (dashIndex > 0) {
                try {
                    String yearStr = panelItem.expireTime.substring(0, panelItem.expireTime.indexOf("-"));
                    int year = Integer.parseInt(yearStr);
                    // For example, "2100-01-01" gives 2100 - 2015 = 85, which is over 50, so the
                    // expiry is cleared; "2030-05-01" gives 15 and is kept.
                    if (year - 2015 > 50) {
                        panelItem.expireTime = "";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Capacity arrives as a string and is parsed only when non-empty, so licensedcapacity
        // otherwise keeps its default.
        if (!StringUtility.isEmpty(panelItem.apicfg.capacity)) {
            panelItem.licensedcapacity = Long.parseLong(panelItem.apicfg.capacity);
        }


        panelItems.add(panelItem);


        ConsoleListAdapter panelAdapter = new ConsoleListAdapter(this, panelItems);
        panelList.setAdapter(panelAdapter);
        // Tapping a row passes that position to the adapter's show method.
        panelList.setOnItemClickListener((parent, view, position, id) -> {
            ConsoleItem item = (ConsoleItem) parent.getItemAtPosition(position);
            // only items of type 0 can be selected
            if (item.panelType != 0) {
                return;
            }

            panelAdapter.show(position);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);

        initContentView();

        loadPanel();
    }
}
