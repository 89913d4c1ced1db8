/*
 * Builds Gson instances that write Date values through GsonDateTimeTypeAdapter; each call returns
 * a new instance.
 */
package com.intel.ctgathering.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class CtGson {
	
	public static Gson createGson(){
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new GsonDateTimeTypeAdapter());
		Gson gson =gsonBuilder.create();
		return gson;
	}
}
