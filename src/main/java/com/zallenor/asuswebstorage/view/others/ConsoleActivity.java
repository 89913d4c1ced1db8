package com.zallenor.asuswebstorage.view.others;

import android.os.Bundle;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.ServiceInfo;
import com.zallenor.asuswebstorage.v.a.AccountCredential;
import com.zallenor.asuswebstorage.v.b.AccountStore;
import com.zallenor.asuswebstorage.v.b.ApiConfigFactory;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;
import com.zallenor.asuswebstorage.view.i2.PanelAdapter;
import com.zallenor.asuswebstorage.w.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * Shows a single panel entry built from the stored account and reloads nothing after creation.
 */
public class ConsoleActivity extends BaseToolbarActivity {
    private static final String logTag = ConsoleActivity.class.getSimpleName();

    private ListView panelList;
    private List<ServiceInfo> panelItems;

    private final NavigationAction backAction = () -> finish();

    private void initContentView() {
        getSupportActionBar().setTitle(R.string.brireria_winagent_panel);

        panelItems = new ArrayList<>();
        panelList = findViewById(R.id.listView_panel);
        setNavigationAction(backAction);

    }

    /**
     * Returns an item with no credential or config when no account is stored; callers must not
     * assume apiConfig is set.
     */
    private ServiceInfo buildPanelItem() {
        ServiceInfo item = new ServiceInfo();
        AccountCredential credential = AccountStore.load(ASUSWebstorage.appContext);
        if (credential != null) {
            ApiConfig config = ApiConfigFactory.create(credential.account, credential.password);
            item.credential = credential;
            item.apiConfig = config;
        }

        return item;
    }

    private void loadPanel() {
        ServiceInfo panelItem = buildPanelItem();

        panelItem.type = 1;
        // Dereferences apiConfig, so this runs only when buildPanelItem found a stored account.
        panelItem.expiryDate = panelItem.apiConfig.expireDate;

        // A year more than 50 past 2015, for example "2066-01-01", is treated as no expiry and
        // shown blank.
        if (!StringUtils.isEmpty(panelItem.expiryDate)) {
            int dashIndex = panelItem.expiryDate.indexOf("-");
            // A dash at index 0 or no dash leaves the date unchanged, since no year prefix can be
            // read.
            if (dashIndex > 0) {
                try {
                    String yearStr = panelItem.expiryDate.substring(0, panelItem.expiryDate.indexOf("-"));
                    int year = Integer.parseInt(yearStr);
                    if (year - 2015 > 50) {
                        panelItem.expiryDate = "";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Capacity stays at its default when the config has no value; a non-numeric value throws
        // here.
        if (!StringUtils.isEmpty(panelItem.apiConfig.capacity)) {
            panelItem.capacity = Long.parseLong(panelItem.apiConfig.capacity);
        }


        panelItems.add(panelItem);


        PanelAdapter panelAdapter = new PanelAdapter(this, panelItems);
        panelList.setAdapter(panelAdapter);
        // This screen only ever adds a type 1 item, so taps on it never change the selection.
        panelList.setOnItemClickListener((parent, view, position, id) -> {
            ServiceInfo item = (ServiceInfo) parent.getItemAtPosition(position);
            // only items of type 0 can be selected
            if (item.type != 0) {
                return;
            }

            panelAdapter.selectPanel(position);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);

        initContentView();

        // Must follow initContentView, which creates panelItems and finds panelList.
        loadPanel();
    }
}
