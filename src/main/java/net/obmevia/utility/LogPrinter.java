/*
 * Appends log lines to a single file. Each call opens a FileWriter in append mode and closes it
 * again, so every message is flushed straight away and no handle stays open between calls.
 * insertLog puts a local timestamp from getTime and two spaces in front of the message, while
 * insertLogNonTime writes the text as it is. Write errors are printed and never thrown.
 */
package net.obmevia.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;

public class LogPrinter {
	
	private File logFile = null;
	
	public LogPrinter(File logFile) {
		this.logFile = logFile;
	}
	/**
	 * insert the log message with time format
	 */
	public void insertLog(String msg) {
			
		if(logFile != null) {
			try {
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
				
				String timeMsg = getTime(System.currentTimeMillis());				
				String message = timeMsg + "  " + msg;
				bufferedWriter.write(message, 0, message.length());
				bufferedWriter.newLine();
				bufferedWriter.close();
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}//if logFile		
	}
	/**
	 * insert the log message without time format
	 */
	public void insertLogNonTime(String msg) {
			
		if(logFile != null) {
			try {
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
							
				String message = msg;
				bufferedWriter.write(message, 0, message.length());
				bufferedWriter.newLine();
				bufferedWriter.close();
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}//if logFile		
	}
	/**
	 * convert mills to time format for print
	 */
	private String getTime(long mills) {
			
		Date showDate = new Date(mills);		
		Calendar showCal = Calendar.getInstance();		
		showCal.setTime(showDate);					
		
		// Fields are not zero-padded, and the month is shifted up from Calendar's zero base, so
		// month index 2, day 5, 9:07:03 ends as ".../3/5/ 9:7:3".
		return showCal.get(Calendar.YEAR)+"/"+(showCal.get(Calendar.MONTH)+1)+"/"+showCal.get(Calendar.DAY_OF_MONTH)+"/ "+showCal.get(Calendar.HOUR_OF_DAY)+":"+showCal.get(Calendar.MINUTE)+":"+showCal.get(Calendar.SECOND);		  
	}
	
}
