/*
 * Fills a ListView of storage-account panels, one per ConsoleItem, each showing usage as a
 * progress bar, a size text, an optional expiry date and a pie chart. getView binds the fixed
 * parts at once and then starts a LoadData AsyncTask. That task works on a background thread: it
 * refreshes the item's token and config, builds a ShowData and caches it in dataMap by device
 * name. onPostExecute then hands the ShowData to setView on the UI thread. show(position) changes
 * which panel is expanded by rewriting every item's panelType and forcing a rebind, and setView
 * picks the collapsed or expanded layout from that value.
 */
package com.zallenor.asuswebstorage.view.viewadapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.brireria.webstorage.console.ConsoleItem;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.DateUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.utils.codec.Base64;
import com.zallenor.utils.crypto.AESCipher;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.home.Member;
import net.obmevia.aws.api.entity.home.response.ListattachablememberResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.ListattachablememberHelper;

public class ConsoleListAdapter extends BaseAdapter {
    /**
     * Slice colours for members in LoadAdminData, taken from the end so the member sorted last
     * gets index 0. There are ten entries, so that loop stays in range only while there are at
     * most ten members.
     */
    public static int[] HOME_COLORS = new int[]{
            Color.rgb(0x1c, 0xbc, 0x9c),
            Color.rgb(0xd2, 0x54, 0x0),
            Color.rgb(0xf2, 0xc4, 0x0f),
            Color.rgb(0x6b, 0x66, 0x9e),
            Color.rgb(0x5d, 0xca, 0xee),
            Color.rgb(0xbb, 0x90, 0xc8),
            Color.rgb(0x92, 0xe8, 0x2f),
            Color.rgb(0xf0, 0x62, 0x92),
            Color.rgb(0xe9, 0x1e, 0x63),
            Color.rgb(0xf4, 0x9b, 0x11)};
    /**
     * Colour of the used-space slice in LoadData and of the family-folder slice in LoadAdminData.
     */
    public static int FAMILY_COLOR = Color.rgb(0x32, 0x98, 0xdc);
    public static int FREE_COLOR = Color.rgb(0xb7, 0xba, 0xba);
    public static int UNLIMITED_COLOR = Color.rgb(102, 204, 0);

    private Context context;
    /**
     * Cache of computed panel data keyed by ConsoleItem.account.deviceName. Once a key is filled,
     * later binds return its value without any network call, and items that share a device name
     * share one entry. Entries are written from AsyncTask background threads.
     */
    public HashMap<String, ShowData> dataMap = new HashMap<>();

    private List<ConsoleItem> list;

    public ConsoleListAdapter(Context context, List<ConsoleItem> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The value must be 0 or 1 to fit getViewTypeCount; show() writes only those two values.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).panelType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        PanelViewHolder holder;

        // Every row inflates the same layout whatever its type. The holder keeps the looked-up
        // views in the view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new PanelViewHolder();

            convertView = View.inflate(context, R.layout.item_panel_browse, null);
            holder.layoutLoading = convertView.findViewById(R.id.layout_loading);
            holder.layoutClose = convertView.findViewById(R.id.layout_close);
            holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
            holder.title1 = (TextView) convertView.findViewById(R.id.tv_title1);
            holder.progressbar = convertView.findViewById(R.id.progressbar);
            holder.useRate = (TextView) convertView.findViewById(R.id.useRate);

            holder.layoutShow = convertView.findViewById(R.id.layout_show);
            holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
            holder.title2 = (TextView) convertView.findViewById(R.id.tv_title2);
            holder.tv_space = (TextView) convertView.findViewById(R.id.tv_space);
            holder.layoutExpireDay = convertView.findViewById(R.id.layout_expireDay);
            holder.tv_expireDay = (TextView) convertView.findViewById(R.id.tv_expireDay);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.bt_space_info_more=convertView.findViewById(R.id.bt_space_info_more);
            holder.pieChart = (PieChart) convertView.findViewById(R.id.pieChart);
            convertView.setTag(holder);
        } else {
            holder = (PanelViewHolder) convertView.getTag();
        }

        final ConsoleItem item = list.get(position);

            // The collapsed and expanded layouts each carry a title and an icon, so both are set.
            String AppTitle=context.getString(R.string.app_name);
            holder.title1.setText(AppTitle);
            holder.title2.setText(AppTitle);

            holder.icon1.setImageResource(R.drawable.logo_nav_header);
            holder.icon2.setImageResource(R.drawable.logo_nav_header);
            holder.bt_space_info_more.setVisibility(View.VISIBLE);
            holder.bt_space_info_more.setOnClickListener(v -> {
                // The payload has four newline-terminated fields: user id, hashed password,
                // current time in milliseconds and the stored password. They are read from
                // item.apicfg at click time, so a config replaced by LoadData is used.
                String plaintext = item.apicfg.userid + "\n" + item.apicfg.hashedPwd + "\n" + System.currentTimeMillis() + "\n" + item.apicfg.orgPwd + "\n";
                try {
                    // The UTF-8 bytes are encrypted with AESCipher, Base64-encoded and then
                    // URL-encoded, so the text survives as the v query value of the page opened in
                    // a browser.
                    byte[] cipherText = AESCipher.getInstance("YOUR_16_BYTE_KEY".getBytes()).encrypt(plaintext.getBytes("UTF-8"));
                    String ciphertest64 = Base64.encodeToString(cipherText);
                    plaintext = URLEncoder.encode(ciphertest64, "utf-8");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://service.storage-portal.example/history/?v=" + plaintext));
                    try {
                        this.context.startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        AlertDialogComponent.showMessage(context, this.context.getString(R.string.dialog_error), this.context.getString(R.string.cannot_open_file_format_message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // A new task starts on every bind, including the rebinds after show(); dataMap keeps
            // repeat runs from going back to the network. The holder is passed along so the result
            // lands on this row's views.
            new LoadData().execute(item, holder);
        return convertView;
    }

    /**
     * Runs on the UI thread from onPostExecute. It fills the progress, size and expiry text from
     * data, draws the pie chart and hides the loading layer. It then shows exactly one of the
     * collapsed and expanded layouts by panelType; any other panelType leaves both as they were.
     */
    private void setView(PanelViewHolder holder, ShowData data, ConsoleItem item) {

        // The cast drops the decimal, so 33.3 shows as 33 on the bar while the text keeps 33.3%.
        holder.progressbar.setProgress((int) data.useRate);
        String useRateString = "";

        // Unlimited accounts show no percentage, and the empty useRateString leaves the chart
        // centre blank.
        if (data.isUnlimitedSpace) {
            holder.useRate.setText("");
            holder.tv_space.setText(formatFileSize(data.useSpace) + " / Unlimited");
        } else {
            useRateString = data.useRate + "%";
            holder.useRate.setText(data.useRate + "%");
            holder.tv_space.setText(formatFileSize(data.useSpace) + "  /  " + formatFileSize(data.allSpace));
        }

        if (StringUtility.isEmpty(data.expireDate)) {
            holder.layoutExpireDay.setVisibility(View.GONE);
        } else {
            holder.layoutExpireDay.setVisibility(View.VISIBLE);
            holder.tv_expireDay.setText(" (" + formatDate(data.expireDate) + ")");
        }

        setPieChart(holder.pieChart, data.yDataList, data.xDataList, data.colors, useRateString);
        holder.layoutLoading.setVisibility(View.GONE);
        switch (item.panelType) {
            case 0:
                holder.layoutClose.setVisibility(View.VISIBLE);
                holder.layoutShow.setVisibility(View.GONE);
                break;
            case 1:
                holder.layoutClose.setVisibility(View.GONE);
                holder.layoutShow.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns 0 when the text is null or not a number, so a missing quota shows as 0 instead of
     * failing the task.
     */
    private float getFloatValue(String str) {
        float result = 0;
        try {
            result = Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes position the only expanded panel: it gets panelType 1 and every other item gets 0.
     * notifyDataSetChanged rebinds all rows, and the dataMap cache lets them redraw without
     * reloading. A position outside the list collapses every panel.
     */
    public void show(int position) {
        for (int i = 0; i < list.size(); i++) {
            if (i == position) {
                list.get(position).panelType = 1; // 0 = compress, 1 = expand
            } else {
                list.get(i).panelType = 0;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * yData, xData and colors are read by index in parallel, so they must have equal lengths;
     * entry i gets label i and colour i. Values are drawn as percentages of their sum, so the
     * two-slice case of 25 and 75 shows 25 % and 75 %. A null chart is ignored.
     */
    private void setPieChart(PieChart chart, List<Float> yData, List<String> xData, List<Integer> colors, String centerText) {
        if (chart != null) {
            chart.setUsePercentValues(true);
            chart.setDescription("");
            chart.setDragDecelerationFrictionCoef(0.95f);

            chart.setDrawHoleEnabled(true);
            chart.setHoleColorTransparent(true);
            chart.setTransparentCircleColor(Color.WHITE);
            chart.setHoleRadius(58);
            chart.setTransparentCircleRadius(61);

            chart.setDrawCenterText(true);
            chart.setCenterText(centerText);
            chart.setCenterTextSize(computeDIPtoPixel(context, 16));
            chart.setCenterTextColor(ContextCompat.getColor(context, R.color.piechart_centertext));

            // An angle of 270 degrees starts the first slice at the top of the circle.
            chart.setRotationAngle(270);
            // enable rotation of the chart by touch
            chart.setRotationEnabled(true);

            Legend l = chart.getLegend();
            l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            l.setXEntrySpace(7);
            l.setYEntrySpace(5);
            l.setTextSize(12);
            ArrayList<Entry> yVals1 = new ArrayList<>();
            for (int i = 0; i < yData.size(); i++) {
                yVals1.add(new Entry(yData.get(i), i));
            }
            ArrayList<String> xVals = new ArrayList<>(xData);
            PieDataSet dataSet = new PieDataSet(yVals1, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            dataSet.setColors(colors);

            PieData pieData = new PieData(xVals, dataSet);
            pieData.setValueFormatter(new PercentFormatter());
            pieData.setValueTextSize(11f);
            pieData.setValueTextColor(Color.WHITE);
            chart.setData(pieData);
            chart.animateY(1800);
            // undo all highlights
            chart.highlightValues(null);
            chart.invalidate();
        }
    }

    /**
     * Converts density-independent pixels to pixels by the screen density: 16 dip on a density 2.0
     * screen gives 32 px. With a null context the system resources are used.
     */
    private float computeDIPtoPixel(Context context, float dip) {
        Resources resource = (context == null) ? Resources.getSystem() : context.getResources();
        DisplayMetrics dm;
        dm = resource.getDisplayMetrics();
        float px = dip * dm.density;
        return px;
    }


    /**
     * Returns the percentage of allSpace that is used, rounded half-up to one decimal: 512 of 2048
     * gives 25.0, and 1 of 3 gives 33.3. It returns 0 when either value is 0, which also avoids a
     * division by zero.
     */
    private float getUseRate(float useSpace, float allSpace) {
        if (useSpace == 0 || allSpace == 0) {
            return 0;
        }

        BigDecimal b1 = new BigDecimal((useSpace / allSpace) * 100);
        float value = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return value;
    }

    /**
     * Holds a row's views, looked up once in getView and kept in the row's tag.
     */
    static class PanelViewHolder {


        public ImageView icon1, icon2;

        public TextView title1, title2;

        public ProgressBar progressbar;

        public TextView tv_home_title,tv_space, tv_expireDay, tv_status, useRate;

        public Button bt_space_info_more;
        public View layoutLoading, layoutClose, layoutShow, layoutExpireDay;

        public PieChart pieChart;
    }


    /**
     * Result of one load and the value stored in dataMap. yDataList, xDataList and colors are
     * parallel lists that feed setPieChart.
     */
    public static class ShowData {
        public String serviceName = "";
        public float useSpace = 0;
        public float allSpace = 0;
        public float useRate = 0;
        public String expireDate = "";
        public List<Float> yDataList = new ArrayList<>();
        public List<String> xDataList = new ArrayList<>();
        public boolean isUnlimitedSpace;
        public ArrayList<Integer> colors = new ArrayList<>();
    }

    /**
     * Loads one panel's data. On the background thread it returns the cached ShowData, or it
     * refreshes the token, reloads item.apicfg and builds used-versus-free figures. onPostExecute
     * then applies the result to the holder it was given.
     */
    class LoadData extends AsyncTask<Object, Void, ShowData> {

        /**
         * Set in doInBackground and read in onPostExecute, which the AsyncTask runs afterwards.
         */
        private ConsoleItem item;
        private PanelViewHolder holder;

        @Override
        protected ShowData doInBackground(Object... params) {
            item = (ConsoleItem) params[0];
            holder = (PanelViewHolder) params[1];

            ShowData showData = dataMap.get(item.account.deviceName);
            if (showData != null) {
                return showData;
            }

            showData = new ShowData();
            showData.serviceName = item.account.deviceName;

            // The config is read again after the token request. The new object replaces
            // item.apicfg on the shared item, which the click handler in getView also reads.
            LoginHandler.requestToken(item.apicfg);
            item.apicfg = AwsConfigHelper.getConfig(item.account.userId, item.account.deviceId);

            showData.expireDate = item.expireTime;


                    // A licensed capacity of -1 takes the unlimited path: one full slice in
                    // UNLIMITED_COLOR, with useRate fixed at 100 and allSpace left at 0.
                    if (item.licensedcapacity == -1) {
                        showData.isUnlimitedSpace = true;
                        // Quota values are scaled by 1024 * 1024, so 1.5 becomes 1572864 and
                        // formatFileSize shows 1.5 MB.
                        showData.useSpace = getFloatValue(item.apicfg.usedquota) * 1024 * 1024;
                        showData.useRate = 100;

                        showData.yDataList.add(100f);
                        showData.xDataList.add(context.getString(R.string.used_space));
                        showData.colors.add(UNLIMITED_COLOR);
                    } else {


                    showData.useSpace = getFloatValue(item.apicfg.usedquota) * 1024 * 1024;
                    showData.allSpace = getFloatValue(item.apicfg.capacity) * 1024 * 1024;
                    showData.useRate = getUseRate(showData.useSpace, showData.allSpace);
                    // Used and free always add up to 100; for example, 25.0 used leaves 75.0 free.
                    float freeSpaceRate = 100 - showData.useRate;

                    showData.yDataList.add(showData.useRate);
                    showData.yDataList.add(freeSpaceRate);
                    showData.xDataList.add(context.getString(R.string.used_space));
                    showData.xDataList.add(context.getString(R.string.common_availablespace));

                    showData.colors.add(FAMILY_COLOR);
                    showData.colors.add(FREE_COLOR);
                }


            // Cached only after a full build, so later binds of any row with this device name skip
            // the load.
            dataMap.put(item.account.deviceName, showData);
            return showData;
        }

        @Override
        protected void onPostExecute(ShowData showData) {
            setView(holder, showData, item);
        }
    }

    /**
     * Orders members by used space, smallest first; any exception while reading a value counts the
     * pair as equal.
     */
    public static class ComparatorMember implements Comparator<Member> {

        @Override
        public int compare(Member o1, Member o2) {
            try {
                return Float.compare(o1.getUsedspace(), o2.getUsedspace());
            } catch (Exception e) {
            }
            return 0;
        }
    }

    /**
     * A variant of LoadData that splits usage by member. It lists the attachable members and reads
     * the tree size of the entry for commercialid. It then builds one slice per member, one for
     * the family folder and one for free space.
     */
    class LoadAdminData extends AsyncTask<Object, Void, ShowData> {

        private ConsoleItem item;
        private PanelViewHolder holder;

        @Override
        protected ShowData doInBackground(Object... params) {
            item = (ConsoleItem) params[0];
            holder = (PanelViewHolder) params[1];

            ShowData showData = dataMap.get(item.account.deviceName);
            if (showData != null) {
                return showData;
            }

            showData = new ShowData();
            showData.serviceName = item.account.deviceName;

            LoginHandler.requestToken(item.apicfg);

            item.apicfg = AwsConfigHelper.getConfig(item.account.userId, item.account.deviceId);


            showData.expireDate = item.expireTime;

            BaseHelper req = new ListattachablememberHelper(item.account.accessCode);
            BaseHelper req2;

            try {
                ListattachablememberResponse response = (ListattachablememberResponse) req.process(item.apicfg);
                List<Member> memberList = response.getMember();

                // The ascending sort, together with HOME_COLORS[count - 1 - i], gives the member
                // with the most usage the first colour.
                Collections.sort(memberList, new ComparatorMember());

                // commercialid must be numeric. Otherwise parseLong throws, and the outer catch
                // returns a ShowData with no chart values.
                req2 = new GetEntryInfoHelper(true, Long.parseLong(item.apicfg.commercialid));
                GetEntryInfoResponse rsp2;
                try {
                    rsp2 = (GetEntryInfoResponse) req2.process(item.apicfg);

                    Long related_size = rsp2.getTreesize();

                    // diskFreeSpace and homecloudusedspacemb are scaled by 1024 * 1024, the same
                    // as the quotas in LoadData.
                    float freeSpace = item.apicfg.diskFreeSpace * 1024L * 1024L;

                    showData.useSpace = item.apicfg.homecloudusedspacemb * 1024L * 1024L;
                    // Total space is used plus free. When the licensed capacity is not -1, the
                    // total is cut to that capacity: 300 used and 900 free with a licence of 1000
                    // gives 1000 instead of 1200.
                    if(item.licensedcapacity==-1){
                        showData.allSpace= showData.useSpace+freeSpace;
                    }else{
                        showData.allSpace= showData.useSpace+freeSpace;
                        float move =item.licensedcapacity * 1024L * 1024L;
                        if(showData.allSpace > move){
                            // capped by the licensed capacity
                            showData.allSpace = move;
                        }
                    }

                    showData.useRate = getUseRate(showData.useSpace, showData.allSpace);

                    float fullUseRate = 0;
                    int count = memberList.size();
                    for (int i = 0; i < count; i++) {
                        Member member = memberList.get(i);
                        Float fValue = member.getUsedspace();
                        // The member whose id matches the account has the tree size taken out,
                        // because that size gets its own family-folder slice below.
                        if (member.getUserid().equals(item.account.userId))
                            fValue -= related_size;
                        float useRate = getUseRate(fValue, showData.allSpace);
                        showData.yDataList.add(useRate);
                        fullUseRate += useRate;

                        // The label is the part of the id before the first '@'. An id without '@'
                        // makes substring throw; the inner catch logs it, and the result is not
                        // cached.
                        String userId = member.getUserid().substring(0, member.getUserid().indexOf("@"));
                        showData.xDataList.add(userId);
                        showData.colors.add(HOME_COLORS[count - 1 - i]);
                    }

                    float familyUseRate = getUseRate(related_size, showData.allSpace);

                    showData.yDataList.add(familyUseRate);
                    showData.xDataList.add(context.getString(R.string.brireria_familyfolder));
                    showData.colors.add(FAMILY_COLOR);

                    // The free share is what remains of 100: members at 20 and 10 with the family
                    // folder at 5 leave 65.
                    showData.yDataList.add(100f - (fullUseRate + familyUseRate));
                    showData.xDataList.add(context.getString(R.string.common_availablespace));
                    showData.colors.add(FREE_COLOR);


                    // Stored only when every step succeeded. After a failure the partial ShowData
                    // is still shown, and the next bind tries again.
                    dataMap.put(item.account.deviceName, showData);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return showData;
        }

        @Override
        protected void onPostExecute(ShowData showData) {
            setView(holder, showData, item);
        }
    }



    /**
     * Parses and re-formats with the same DATA_DASH pattern, so a valid date comes back in that
     * format. Text that fails to parse is returned unchanged, and empty text gives an empty
     * string.
     */
    private String formatDate(String dateString) {
        try {
            if (StringUtility.isEmpty(dateString)) {
                return "";
            } else {
                Date date = DateUtility.DATA_DASH.parse(dateString);
                return DateUtility.DATA_DASH.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Picks the largest unit whose value is above 1 and shows one decimal: 1610612736 gives 1.5
     * GB. The test is strict, so exactly 1073741824 shows as 1024.0 MB, and anything up to 1048576
     * falls through to KB.
     */
    public static String formatFileSize(float value) {
        double kbSize = value / 1024d;
        double mbSize = kbSize / 1024d;
        double gbSize = mbSize / 1024d;
        double tbSize = gbSize / 1024d;

        DecimalFormat df2 = new DecimalFormat("0.0");
        if (tbSize > 1) {
            return df2.format(tbSize).concat(" TB");
        } else if (gbSize > 1) {
            return df2.format(gbSize).concat(" GB");
        } else if (mbSize > 1) {
            return df2.format(mbSize).concat(" MB");
        } else {
            return df2.format(kbSize).concat(" KB");
        }
    }
}
