/*
 * Static entry point that owns a single TradeManager. start creates and starts it once, isStarted
 * asks whether it is running, and execute forwards actions to it. Every execute call must come
 * after a successful start, or it throws.
 */
package com.cytedor.trade;

import android.app.Application;
import android.os.Bundle;

import com.cytedor.trade.impl.TradeManager;
import com.tradebase.util.Logger;

public abstract class TradeService {
	
	/**
	 * Mutable, unlike the other flags, and read only in start, so it must be set before the first
	 * start to keep logging on.
	 */
	public static boolean DEBUG = false;
	public static final String VERSION = "2.2";
	public static final String BUILD = "2015.11.24.1";
	public static final boolean BASE_DOMAIN_AS = true;
	
	public static final String PARAM_TRENDMICRO_OFFERWALL_BASE_URL = "TrendmicroOfferwallBaseUrl";
	public static final String PARAM_CHANNEL = "Channel";
	public static final String PARAM_OFFERWALL_URL_BASE = "OfferwallDataUrlBase";
	public static final String PARAM_OFFER_URL_BASE = "OfferUrlBase";
	
	public static final String PARAM_TITLE_TEXT = "titletext";
	public static final String PARAM_TITLE_ICON = "titleicon";
	
	public static final String PARAM_LOADING_TITLE = "LoadingTitle";
	public static final String PARAM_LOADING_MESSAGE = "LoadingMessage";
	
	public static final int TB_CAPTURE = 1;
	public static final int TB_CUSTOM_SERVICE = 2;
	
	private static TradeManager tradeManager = null;
	
    public static void start(Application application, Bundle options){
    	// A manager that exists but reports not running is replaced by a new one here.
    	if (isStarted()) {
    		Logger.debug("TradeService is already running.");
    	} else {
    		// Turns Logger off unless DEBUG was set to true before this call.
    		if (!DEBUG) Logger.setEnabled(false);
    		tradeManager = new TradeManager();
        	tradeManager.start(application, options);
    	}
    }
    
    public static boolean isStarted() {
    	return tradeManager != null && tradeManager.isRunning();
    }
    
    public static void execute(String action, ICallback callback, Bundle options) {
    	if (isStarted()) {
    		tradeManager.execute(action, callback, options);
    	} else
    		throw new RuntimeException("TradeService has not been started!");
    }
    
    /**
     * Returns the manager typed as Object, or null before the first start.
     */
    public static Object getInstance() {
    	return tradeManager;
    }
    
}
