package com.brireria.webstorage.console;

import android.content.Context;
import android.util.Log;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.HomeIP;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.zallenor.asuswebstorage.ansytask.HomeCloudAutoUploadTask;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.vo.HomeBoxLoginModel;

import net.obmevia.aws.api.ApiConfig;

public class LanHomeCloudCallback{
    private ApiConfig apicfg;
    private final Context context;
    private String deviceId;
    public boolean isSwitch = true;
    public boolean isAutoUpload = false;
    public LanHomeCloudCallback(Context context,ApiConfig apicfg,String deviceId){
        this.context = context;
        this.apicfg = apicfg;
        this.deviceId = deviceId;
    }
    public void lanLoginSuccess(Object obj){
        HomeBoxLoginModel m = (HomeBoxLoginModel) obj;
        m.getPorts();
        m.getAreaGuid();
        m.getAccessCode();
        m.getHomeServerName();
        String lanIP = m.getLanIP();
        Log.i("HomeCloud","new Lan ip-"+lanIP+":50443");
        ApiConfig config = HomeCloudUtil.changeHomeBoxRelayByLan(context,apicfg,lanIP);
        config.deviceId = deviceId;
        AwsConfigHelper.saveConfig(context,config);//取代掉原本上雲端偵測的config
        HomeIP homeIP =  new HomeIP(lanIP, "50443");
        ASUSWebstorage.homeUrlMap.put(deviceId,homeIP);
        if(isSwitch){
            HomeCloudUtil.switchService(context,deviceId);
        }else{
            if(Res.isHomeBox(context)){
                ServiceInstance.getInstance().nowDeviceid = deviceId;
                ServiceInstance.getInstance().nowUseAccount = AwsAccountHelper.getAccountFromDeviceId(context,deviceId);
                ServiceInstance.getInstance().nowApicfg = AwsConfigHelper.getConfig(ServiceInstance.getInstance().nowUseAccount.userId,"0",ServiceInstance.getInstance().nowDeviceid);
                HomeCloudSDK.tunnel_lport_ssl = homeIP.port;
            }
        }
        
        if(isAutoUpload){
            new HomeCloudAutoUploadTask(context,config).execute();
        }
    }
    public void lanLoginError(int errorIndex){

    }

}
