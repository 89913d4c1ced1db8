/*
 * Runs a check every 60 seconds that, while on Wi-Fi with internet, compares the phone's first
 * non-loopback IP address with the one last recorded. When they differ, it runs a UDP exchange
 * through HomeBoxUDPHandler for the given host GUID, then records the current address. start
 * launches the single thread once, and stop clears the flag the loop tests. The check runs inside
 * the class-wide runnableLock, waiting while the static runnableUse flag is set, so all instances
 * share one gate.
 */
package com.zallenor.asuswebstorage.homecloudconnect;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import com.zallenor.asuswebstorage.handler.udphandler.HomeBoxUDPHandler;

public class HomeCloudHandleRunnable implements Runnable {
    public static final Object runnableLock = new Object();
    /**
     * Read and written only under runnableLock. run waits while it is true, then clears it and
     * wakes one waiter after each check.
     */
    public static boolean runnableUse = false;
    
    private final Context context;
    private Thread task;
    private HomeBoxUDPHandler udpListener;
    private boolean isRun;
    private String nowIP;
    private final String hostGuid;
    
    public HomeCloudHandleRunnable(Context con, String hostGuid){
        context = con;
        this.hostGuid = hostGuid;
        task = new Thread(this);
        isRun = false;
        nowIP = null;
    }
    
    // 開始檢查
    public void start(){
        // The thread object is created once in the constructor, and a Thread can be started only
        // once, so checking again after stop needs a new instance.
        if(!isRun){
            isRun = true;
            task.start();
        }
    }
    
    // 停止
    public void stop(){
        // The sleep is not interrupted, so after stop one more check may still run up to 60
        // seconds later before the loop ends.
        if(isRun)
            isRun = false;
    }
    
    // 檢查目前手機使用的IP位址
    public String getPhoneUseIP(){
        // Returns the first non-loopback address in interface enumeration order, which may be IPv6
        // or belong to any interface. Returns null when there is none or the interfaces cannot be
        // listed.
        String ip = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while(en.hasMoreElements()){
               NetworkInterface intf = en.nextElement();
               for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();){
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress())
                        return inetAddress.getHostAddress().toString();
               }
            }
        } catch (SocketException ex) {
           return ip;
        }
        
        return ip;
    }
    
    public String getNowIP(){
        return nowIP;
    }
    
    // UDP 連線，最多嘗試三次
    private void udpConnect(){
        int status = 1;
        // Up to three attempts; a status of 0 stops early, and a failed exchange counts as an
        // attempt. The IP is refreshed whichever way it ends.
        for(int i = 0; i < 3; i++){
            try {
                udpListener = new HomeBoxUDPHandler(hostGuid);
                status = udpListener.udpExecute();
            } catch (Exception e) {
                status = HomeBoxUDPHandler.STATE_ERROR;
            }
            if(status == 0)
                break;
        }
        // Called once after the attempts, however they ended, so nowIP is refreshed even if every
        // exchange failed.
        udpEnd(udpListener);
    }
    
    // UDP接收完成
    private void udpEnd(HomeBoxUDPHandler Object){
        // 更新現在的IP資訊
        nowIP = getPhoneUseIP();
    }
    
    public void run() {
        while(isRun){
            try{
                // Sleeping comes first, so the first check happens 60 seconds after start.
                Thread.sleep(60000);
                synchronized (runnableLock) {
                    while(runnableUse)
                        runnableLock.wait();
                    
                    // 當在WiFi狀態時，並且目前已可以連接，才需要檢查
                    if(ASUSWebstorage.haveInternet() && AWSFunction.isWifiConnect(context)) {
                        // nowIP starts null, so the first check that finds an address always runs
                        // udpConnect.
                        if(!getPhoneUseIP().equals(nowIP))
                            udpConnect();
                    }
                    
                    runnableUse = false;
                    runnableLock.notify();
                }
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
    }
}
