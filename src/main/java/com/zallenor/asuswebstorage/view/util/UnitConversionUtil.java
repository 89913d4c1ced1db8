/*
 * Static helpers that parse numbers, compute a usage percentage and format byte counts for
 * display.
 */
package com.zallenor.asuswebstorage.view.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class UnitConversionUtil{
	
	//==========================字串轉float
	public static float stringToFloatFunction(String num){
		// Returns 0 for null or unparsable text, since every exception is caught and only printed.
		float number = 0;
		try {
			number = Float.parseFloat(num);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}
	
	//=========================//取已使用率 
	public static float getUsedRateFunction(float used, float total){
		// Rounds half up to one decimal; for example, used 1 and total 3 give 33.3. A zero in
		// either argument gives 0.
		if(used == 0 || total == 0){
			return 0f;
		}
		BigDecimal bd = new BigDecimal(100f * (used / total));
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}
	
	//========================格式化容量大小
	public static String getFileSizeFormatFunction(float fileSize) {
		// Divides by 1024 at each step and takes the largest unit whose value exceeds 1. So 1536
		// gives "1.5 KB", and exactly 1048576 gives "1024.0 KB".
		double d_kb,d_mb,d_gb,d_tb;
		d_kb = fileSize;
		d_kb = d_kb / 1024;
		d_mb = d_kb;
		d_mb = d_mb / 1024;
		d_gb = d_mb;
		d_gb = d_gb / 1024;
		d_tb = d_gb;
		d_tb = d_tb / 1024;
		
		DecimalFormat df = new DecimalFormat("0.0");

		if(d_tb > 1)
			return df.format(d_tb).concat(" TB");
		else if(d_gb > 1)
			return df.format(d_gb).concat(" GB");
		else if(d_mb > 1)
			return df.format(d_mb).concat(" MB");
		else 
			return df.format(d_kb).concat(" KB");
			}
	
}
