package com.brireria.webstorage.console;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brireria.webstorage.util.AndroidUtil;
import com.brireria.webstorage.util.DateUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.home.Member;
import net.obmevia.aws.api.entity.home.response.ListattachablememberResponse;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.ListattachablememberHelper;

public class ConsoleListAdapter extends BaseAdapter {

    private List<ConsoleItem> list;
    private Context context;
    public  HashMap<String, ShowData> dataMap = new HashMap<>();

    public ConsoleListAdapter(Context cxt, List<ConsoleItem> list) {
        super();
        this.context = cxt;
        this.list = list;
    }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        PanelViewHolder holder;
        if (convertView == null) {
            holder = new PanelViewHolder();
            convertView = View.inflate(context, R.layout.item_panel_browse, null);
            holder.layoutLoading = convertView.findViewById(R.id.layout_loading);
            holder.layoutClose = convertView.findViewById(R.id.layout_close);
            holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
            holder.title1 = (TextView) convertView.findViewById(R.id.tv_title1);
            holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.useRate = (TextView) convertView.findViewById(R.id.useRate);

            holder.layoutShow = convertView.findViewById(R.id.layout_show);
            holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
            holder.title2 = (TextView) convertView.findViewById(R.id.tv_title2);
            holder.tv_space = (TextView) convertView.findViewById(R.id.tv_space);
            holder.layoutExpireDay = convertView.findViewById(R.id.layout_expireDay);
            holder.tv_expireDay = (TextView) convertView.findViewById(R.id.tv_expireDay);

            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.bt_space_info_more = (Button) convertView.findViewById(R.id.bt_space_info_more);
            holder.pieChart = (PieChart) convertView.findViewById(R.id.pieChart);
            convertView.setTag(holder);
        } else {
            holder = (PanelViewHolder) convertView.getTag();
        }

        final ConsoleItem item = list.get(position);
        if(item.account.isHomeCloud()){
            holder.title1.setText(item.account.deviceName);
            holder.title2.setText(item.account.deviceName);
            holder.icon1.setImageResource(R.drawable.ic_logo_homecloud_56dp);
            holder.icon2.setImageResource(R.drawable.ic_logo_homecloud_56dp);
            holder.bt_space_info_more.setVisibility(View.GONE);
        }else{
            String cloudName = context.getString(R.string.app_name);
            holder.title1.setText(cloudName);
            holder.title2.setText(cloudName);
            holder.icon1.setImageResource(R.drawable.logo_nav_header);
            holder.icon2.setImageResource(R.drawable.logo_nav_header);
            holder.bt_space_info_more.setVisibility(View.VISIBLE);
        }
        holder.bt_space_info_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String key = "AES_KEY_PLACEHOLDER";
                String value = item.apicfg.userid + "\n"
                    + item.apicfg.hashedPwd + "\n"
                    + System.currentTimeMillis() + "\n"
                    + item.apicfg.orgPwd + "\n";

                try {
                    byte[] enc = AESCipher.getInstance(key.getBytes()).encrypt(value.getBytes("UTF-8"));
                    String encString = Base64.encodeToString(enc);
                    String params = URLEncoder.encode(encString, "utf-8");
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(
                        Uri.parse("https://cloud-portal.example/history/?v=" + params));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.cannot_open_file_format_message));
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
            if(item.account.isHomeCloud()&&item.isAdmin){ //ASUS cloud + HomeCloud模式 
                new LoadAdminData().execute(item,holder);
            }else{
                new LoadData().execute(item,holder);
            }
        
        return convertView;

    }
    private void setView(PanelViewHolder holder,ShowData showData,ConsoleItem item){
        holder.progressbar.setProgress((int)showData.useRate);
        String rate = "";
        if(showData.isUnlimitedSpace){
            rate = "";
            holder.useRate.setText(rate);
            holder.tv_space.setText(formatFileSize(showData.useSpace)+" / Unlimited");
        }else{
            rate = showData.useRate+"%";
            holder.useRate.setText(showData.useRate+"%");
            holder.tv_space.setText(formatFileSize(showData.useSpace)+"  /  "+formatFileSize(showData.allSpace));
        }
        if(StringUtil.isEmpty(showData.expireDate)){
            holder.layoutExpireDay.setVisibility(View.GONE);
        }else{
            holder.layoutExpireDay.setVisibility(View.VISIBLE);
            holder.tv_expireDay.setText(" ("+DateUtil.FormatDate(context,showData.expireDate)+")");
        }
        setPieChart(holder.pieChart,showData.yDataList,showData.xDataList, showData.colors, rate);
        holder.layoutLoading.setVisibility(View.GONE);
        int type = item.panelType;
        switch(type){
            case ConsoleType.TYPE_CLOSE:
                holder.layoutClose.setVisibility(View.VISIBLE);
                holder.layoutShow.setVisibility(View.GONE);
                break;
            case ConsoleType.TYPE_OPEN:
                holder.layoutClose.setVisibility(View.GONE);
                holder.layoutShow.setVisibility(View.VISIBLE);
                break;
        }
    }
    class LoadData extends AsyncTask<Object,Void,ShowData> {

        private ConsoleItem item;
        private PanelViewHolder holder;
        boolean isHomecloud;
        @Override
        protected ShowData doInBackground(Object... params) {
            item = (ConsoleItem)params[0];
            holder = (PanelViewHolder)params[1];
            isHomecloud = item.account.isHomeCloud();
            ShowData showData = dataMap.get(item.account.deviceName);
            if(showData!=null){
                return showData;
            }
            showData = new ShowData();
            showData.serviceName = item.account.deviceName;
            LoginHandler.requestToken(item.apicfg);
            item.apicfg =  AwsConfigHelper.getConfig(item.account.userId,item.account.deviceId);
            showData.expireDate = item.expireTime;
            if(item.licensedcapacity==-1){
                showData.isUnlimitedSpace = true;
                showData.useSpace = getFloatValue(item.apicfg.usedquota)*1024f*1024f;
                showData.useRate = 100f;
                showData.yDataList.add(100f);
                showData.xDataList.add(context.getString(R.string.used_space));
                showData.colors.add(UNLIMITED_COLOR);
            }else{
                showData.useSpace = getFloatValue(item.apicfg.usedquota)*1024f*1024f;
                showData.allSpace = getFloatValue(item.apicfg.capacity)*1024f*1024f;
                showData.useRate = getUseRate(showData.useSpace, showData.allSpace);
                float availableSpace = 100 - showData.useRate;
                
                showData.yDataList.add(showData.useRate);
                showData.yDataList.add(availableSpace); //剩餘容量
                showData.xDataList.add(context.getString(R.string.used_space));
                showData.xDataList.add(context.getString(R.string.common_availablespace));
                showData.colors.add(FAMILY_COLOR);
                showData.colors.add(FREE_COLOR);
            }
            dataMap.put(item.account.deviceName,showData);
            return showData;
        }
        
        @Override
        protected void onPostExecute(ShowData res) {
            setView(holder,res,item);
        }
    }
    class LoadAdminData extends AsyncTask<Object,Void,ShowData> {

        private ConsoleItem item;
        private PanelViewHolder holder;
        ShowData showData;
        @Override
        protected ShowData doInBackground(Object... params) {
            item = (ConsoleItem)params[0];
            holder = (PanelViewHolder)params[1];
            showData = dataMap.get(item.account.deviceName);
            if(showData!=null){
                return showData;
            }
            showData = new ShowData();
            showData.serviceName = item.account.deviceName;
                LoginHandler.requestToken(item.apicfg);
            item.apicfg = AwsConfigHelper.getConfig(item.account.userId,item.account.deviceId);
            showData.expireDate = item.expireTime;
            ListattachablememberHelper adminMemberHelper = new ListattachablememberHelper(item.account.accessCode);
            try{
                ListattachablememberResponse response = (ListattachablememberResponse) adminMemberHelper.process(item.apicfg);
                List<Member> memberList = response.getMember();
                Collections.sort(memberList, new ComparatorMember());
                GetEntryInfoHelper getEntryHelper = new GetEntryInfoHelper(true, Long.parseLong(item.apicfg.commercialid));
                try{
                    GetEntryInfoResponse getEntryResponse = (GetEntryInfoResponse) getEntryHelper.process(item.apicfg);
                    Long familyFolderSpace = getEntryResponse.getTreesize(); //家庭雲空間
                    float homeCloudAvailableSpace = item.apicfg.diskFreeSpace * 1024l * 1024l;
                    showData.useSpace = item.apicfg.homecloudusedspacemb * 1024l * 1024l;
                    if(item.licensedcapacity==-1){ //ASUS cloud + HomeCloud模式 無限
                        showData.allSpace = showData.useSpace+homeCloudAvailableSpace;
                    }else{
                        showData.allSpace = showData.useSpace+homeCloudAvailableSpace;
                        float licensedcapacity = item.licensedcapacity * 1024l * 1024l;
                        if(showData.allSpace>licensedcapacity){
                            showData.allSpace = licensedcapacity;
                        }
                    }
                    showData.useRate = getUseRate(showData.useSpace, showData.allSpace);
                    float allUseRate = 0f;

                    int memberSize = memberList.size();
                    for (int i = 0; i < memberSize; i++) {
                        Member member = memberList.get(i);
                        float used = member.getUsedspace();
                        if (member.getUserid().equals(item.account.userId)) {
                            used = used-familyFolderSpace; //排除掉家庭雲
                    }
                        float yuseRate = getUseRate(used, showData.allSpace);
                        showData.yDataList.add(yuseRate);
                        allUseRate+=yuseRate;
                        String showName = member.getUserid().substring(0, member.getUserid().indexOf("@"));
                        showData.xDataList.add(showName);
                        showData.colors.add(HOME_COLORS[memberSize-1-i]);
                }
                    float familyAvailableUseRate = getUseRate(familyFolderSpace, showData.allSpace);
                    showData.yDataList.add(familyAvailableUseRate);
                    showData.xDataList.add(context.getString(R.string.brireria_familyfolder));
                    showData.colors.add(FAMILY_COLOR);

                    float usageAvailableSpace =  100 - (allUseRate+familyAvailableUseRate); //除開成員與家庭雲剩餘空間
                    showData.yDataList.add(usageAvailableSpace); 
                    showData.xDataList.add(context.getString(R.string.common_availablespace));
                    showData.colors.add(FREE_COLOR);

                    dataMap.put(item.account.deviceName,showData);
                }catch(Exception e2){
                    e2.printStackTrace();
                }
            }catch(Exception e1){
                e1.printStackTrace();
            }
            return showData;
        }

        @Override
        protected void onPostExecute(ShowData res) {
            setView(holder,res,item);
        }
    }
    private float getFloatValue(String value){
        float result = 0f;
        try{
            result = Float.parseFloat(value);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
    public void show(int p){
        for(int i = 0;i<list.size();i++){
            if(i==p){
                list.get(p).panelType = ConsoleType.TYPE_OPEN;
            }else{
                list.get(i).panelType = ConsoleType.TYPE_CLOSE;
            }
        }
        this.notifyDataSetChanged();
    }
    private void setPieChart(PieChart pieChart, List<Float> yDataList, List<String> xDataList,List<Integer> colors,String rate) {
        if (pieChart != null) {
            pieChart.setUsePercentValues(true);
            pieChart.setDescription("");
            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColorTransparent(true);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setHoleRadius(58);
            pieChart.setTransparentCircleRadius(61);
            pieChart.setDrawCenterText(true);
            pieChart.setCenterText(rate);
            pieChart.setCenterTextSize(AndroidUtil.computeDIPtoPixel(context, 16));
            pieChart.setCenterTextColor(ContextCompat.getColor(context,R.color.piechart_centertext));
            pieChart.setRotationAngle(270);
            pieChart.setRotationEnabled(true);
            Legend l = pieChart.getLegend();
            l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            l.setXEntrySpace(7);
            l.setYEntrySpace(5);
            l.setTextSize(12f);

            ArrayList<Entry> yVals = new ArrayList<>();
            for (int i = 0; i < yDataList.size(); i++) {
                yVals.add(new Entry(yDataList.get(i), i));
            }
            ArrayList<String> xVals = new ArrayList<>();
            for (int i = 0; i < xDataList.size(); i++) {
                xVals.add(xDataList.get(i));
            }
            PieDataSet dataSet = new PieDataSet(yVals, "");
            dataSet.setSliceSpace(3);
            dataSet.setSelectionShift(5);
            dataSet.setColors(colors);

            PieData data = new PieData(xVals, dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);
            pieChart.setData(data);
            pieChart.animateY(1800);
// undo all highlights
            pieChart.highlightValues(null);

            pieChart.invalidate();
        }
    }
    public String displayUsage(float usageSpace){
        String rateString = String.format("%3.1f", usageSpace);
        return " ("+rateString+"%"+")";
    }
    public float getUseRate(float used, float quota){
        float a = 0l;
        if(used==0||quota==0){
            return 0f;
        }
        a = used/quota*100;

        BigDecimal b = new BigDecimal(a);
        float f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        return f1;
    }
    public static String formatFileSize(float size) {
        Double kb = size / 1024D;
        Double mb = kb / 1024D;
        Double gb = mb / 1024D;
        Double tb = gb / 1024D;

        DecimalFormat df = new DecimalFormat("0.0");
        String format_size = null;

        if (tb > 1) format_size = df.format(tb)+" TB";
        else if (gb > 1) format_size = df.format(gb)+" GB";
        else if (mb > 1) format_size = df.format(mb)+" MB";
        else format_size = df.format(kb)+" KB";

        return format_size;
    }
    public static int[] HOME_COLORS = {Color.rgb(28, 188, 156),Color.rgb(210, 84, 0),Color.rgb(242,196,15),Color.rgb(107,102,158),
        Color.rgb(93,202, 238),Color.rgb(187, 144, 200), Color.rgb(146, 232, 47),Color.rgb(240, 98, 146),
        Color.rgb(233,30,99),Color.rgb(244,155,17)};
    public static int FAMILY_COLOR = Color.rgb(50,152,220);
    public static int FREE_COLOR = Color.rgb(183,186,186);
    public static int UNLIMITED_COLOR = Color.rgb(102,204,0);
    public static class ComparatorMember implements Comparator<Member> {
        @Override
        public int compare(Member arg0, Member arg1) {
            int result = 0;
            try {
                float used1 = arg0.getUsedspace();
                float used2 = arg1.getUsedspace();
                if (used1 > used2) {
                    result = 1;
                } else if (used1 < used2) {
                    result = -1;
                } else {
                    result = 0;
                }
            } catch (Exception e) {
                result = 0;
            }
            return result;
        }
    }
    static class PanelViewHolder {
        public View layoutLoading;
        public View layoutClose;
        public View layoutShow;
        public ImageView icon1;
        public ImageView icon2;
        public TextView title1;
        public TextView title2;
        public TextView tv_space;
        public TextView tv_expireDay;
        public View layoutExpireDay;
        public TextView tv_home_title;
        public TextView tv_status;
        public ProgressBar progressbar;
        public TextView useRate;
        public Button bt_space_info_more;
        public PieChart pieChart;
    }
    public static class ShowData{
        public String serviceName="";
        public float useSpace=0l;
        public float allSpace=0l;
        public float useRate=0l;
        public boolean isUnlimitedSpace;
        public String expireDate="";
        public List<Float> yDataList = new ArrayList<>();
        public List<String> xDataList = new ArrayList<>();
        public ArrayList<Integer> colors = new ArrayList<>();
    }
}
