/*
 * Holds one static LogPrinter and an on/off flag for the whole process. Messages sent through
 * insertMessage or insertMessageNonTime reach the file only after a setLogPrinter overload has
 * created a printer and while the flag is true; otherwise they are dropped silently. The setters
 * create the file, and in the two-argument form its folder, before building the printer, and if
 * file creation fails the earlier printer stays in place.
 */
package net.obmevia.utility;

import java.io.File;
import java.io.IOException;

public class LogFile {
	
	private static LogPrinter logPrinter = null;
	private static boolean isLogFile = true;
	
	/**
	 * print the log message with time format
	 */
	public static void insertMessage(String msg) {
		
		if(logPrinter != null) {
			if(isLogFile) logPrinter.insertLog(msg);
		}		
	}
	/**
	 * print the log message without time format
	 */
	public static void insertMessageNonTime(String msg) {
		
		if(logPrinter != null) {
			if(isLogFile) logPrinter.insertLogNonTime(msg);
		}		
	}
	/**
	 * set the log file full path
	 */
	public static void setLogPrinter(String logPath) {		
		
		File logFile = new File(logPath);
		boolean isExist = true;
		
		if(!logFile.exists()) {
			try {
				isExist = logFile.createNewFile();
			} catch(IOException e) {
				isExist = false;
			}
		}
		
		// This is also true when the file already existed, so an existing log is reused and
		// appended to.
		if(isExist)
			logPrinter = new LogPrinter(logFile);
	}
	/**
	 * get the current log printer
	 */
	public static LogPrinter getLogPrinter() {
		return logPrinter;
	}	
	/**
	 * set log file path and folder path
	 */
	public static void setLogPrinter(String folderPath, String logPath) {		
	
		File folderFile = new File(folderPath);
		boolean isFolderSuccess = true;
		if(!folderFile.exists())
			isFolderSuccess = folderFile.mkdirs();		
	
		File logFile = new File(logPath);
		boolean isFileSuccess = true;
		if(isFolderSuccess) {
			if(!logFile.exists()) {
				try {
					isFileSuccess = logFile.createNewFile();
				} catch(IOException e) {
					isFileSuccess = false;
				}
			}
		}
	
		if(isFileSuccess)
			logPrinter = new LogPrinter(logFile);		
	}// setLogPrinter()

	public static boolean isLogFile() {
		return isLogFile;
	}
	
	/**
	 * Turning this off stops all writes but keeps the printer, so turning it back on resumes
	 * logging to the same file.
	 */
	public static void setLogFile(boolean isLogFile) {
		LogFile.isLogFile = isLogFile;
	}
}
