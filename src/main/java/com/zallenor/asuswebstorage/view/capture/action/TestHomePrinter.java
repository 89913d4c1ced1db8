/*
 * Appends lines of text, each with a timestamp, to a file at a path fixed in the constructor.
 * Every call opens the file, writes one line and closes it, so each line reaches the file at once.
 * Any exception is printed and swallowed, so callers never see a failure.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;

/**
 * 內部資料提供 print log 錄檔到檔案 , 以供開發中 , 不定期觀察使用
 */
public class TestHomePrinter {
	String filePath;
	byte buffer[]= new byte[8192];
	public TestHomePrinter(String mFilePath){
		filePath = mFilePath;
	}
	public void insertLog(String msg){
		try {
			  // Append mode keeps earlier lines. FileWriter creates the file if it does not exist
			  // yet.
			  BufferedWriter writer = new BufferedWriter(new FileWriter(filePath,true));
	             // 寫入檔案
			 msg = getTime(System.currentTimeMillis())+"  "+msg;
	         writer.write(msg,0,msg.length());
	         writer.newLine();
	         // 寫入新的一行
	         writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Formats the time as year/month/day/ hour:minute:second with no zero padding. Calendar months
	 * start at 0, hence the +1, so month 0 prints as 1.
	 */
	private String getTime(long mills){
		Date showDate = new Date(mills);
		Calendar showCal = Calendar.getInstance();
		showCal.setTime(showDate);
		StringBuilder sb = new StringBuilder();
		sb.append(showCal.get(Calendar.YEAR)).append("/");
		sb.append(showCal.get(Calendar.MONTH)+1).append("/");
		sb.append(showCal.get(Calendar.DAY_OF_MONTH)).append("/ ");
		sb.append(showCal.get(Calendar.HOUR_OF_DAY)).append(":").append(showCal.get(Calendar.MINUTE)).append(":").append(showCal.get(Calendar.SECOND));
		return sb.toString();
	}
}
