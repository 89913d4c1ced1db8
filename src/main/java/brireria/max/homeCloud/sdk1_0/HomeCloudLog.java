/*
 * Collects text log entries, keeps a running in-memory copy of them, and saves each entry to a
 * timestamped text file in a folder on external storage. RecordLOG and RecordLOG_UI build a block
 * that starts with a dashed separator, and writeLog hands it to a new thread. That thread calls
 * writeLogToSDCard, which reads the whole existing file and rewrites it as the old content
 * followed by the new block. The method is synchronized so two such threads cannot interleave
 * their read and rewrite. All entries share one file name until isNewStart asks for a fresh
 * timestamp. cacheParsedXML buffers an XML reply, stores its text in XMLParserInfo by status code,
 * and returns a new stream over the same bytes.
 */
package brireria.max.homeCloud.sdk1_0;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class HomeCloudLog {
	static ArrayList<String> loglist = null;
	/**
	 * Timestamp with a leading "/", reused by every write until isNewStart is set again; it is
	 * assigned only inside writeLogToSDCard.
	 */
	static String logTime;
	static String logReport;
	
	/**
	 * Grows with every RecordLOG block for as long as the class is loaded; nothing here clears it.
	 */
	public static String showString = "";
	/**
	 * When true, the next writeLogToSDCard call takes a new timestamp, and so a new file, then
	 * resets this flag to false.
	 */
	static boolean isNewStart = false;
	/**
	 * Name of the file used by the most recent write, including the leading "/".
	 */
	static String fileName;
	/**
	 * writeLog and writeLogToSDCard take a parameter of the same name, which hides this field
	 * inside them.
	 */
	static boolean isSDKLog = false;

	/**
	 * Rewrites the log file with its previous content followed by logClip.
	 */
	static synchronized void writeLogToSDCard(Context context, String logClip, boolean isLogEnd, boolean isSDKLog){	    
		String isStr = "";
        File sdcard = Environment.getExternalStorageDirectory();
        
        context.getPackageName();
        // SDK entries and service entries go to separate folders; mkdir creates only the last
        // folder level, so the storage root must already exist.
        File dir = new File(sdcard.getAbsolutePath()+(isSDKLog? "/HomeCloudSDKLogs":"/HomeCloudServiceLogs"));

        if (!dir.exists()) {
           dir.mkdir();
        }
        
        if(isNewStart){
        	 logTime = "/" + TimerController.getCurrentLogTime();
        	 isNewStart = false;
        }
        // If isNewStart was never true, logTime is still null, and string concatenation turns the
        // name into "null_natLog.txt". With logTime "/T" and isSDKLog true, the name is
        // "/T_natsdkLog.txt" inside the SDK folder.
        fileName = logTime +((isSDKLog)? "_natsdkLog.txt":"_natLog.txt");
        File file = new File(dir,fileName);
        String fileStr = dir + fileName;
        
        if(Utils.showLogLevel == LogLevel.logLevel_debug){
	        Log.i("ApiLog1","file path to sdcard :" + dir +fileName );
	        Log.i("ApiLog1","Log to sdcard :" + logClip );
	        Log.i("ApiLog1","2 fileStr :" + fileStr );
	        Log.i("ApiLog1","3-3-0:\n" + isStr );
        }
        // readLine drops line terminators, and each line gets "\n" back, so CRLF endings become LF
        // and a last line with no terminator gains one. If reading throws, isStr stays empty and
        // the rewrite below keeps only logClip.
        if(file.exists()){
        	try {
				FileInputStream is = new FileInputStream(file);
				if (is != null) {
					InputStreamReader isreader = new InputStreamReader(is);
					BufferedReader bufReader = new BufferedReader(isreader);
					StringBuilder sbuilder = new StringBuilder();
					String result;
					while ((result = bufReader.readLine()) != null){
						sbuilder.append(result);
						sbuilder.append("\n");
					}
					is.close();
					isStr += sbuilder.toString();
					if(Utils.showLogLevel == LogLevel.logLevel_debug){
						Log.i("ApiLog1","3-3-0-1:\n" + isStr );
					}
				} 
            } catch (IOException e) {
                 e.printStackTrace();
            }
        	 if(Utils.showLogLevel == LogLevel.logLevel_debug){
 				Log.i("ApiLog1","3-1:\n" + logClip );
 				Log.i("ApiLog1","3-2:\n" + logClip );
 				Log.i("ApiLog1","3-3-2:\n" + isStr );
             }
        }

		// FileOutputStream is opened without append, so it truncates the file. That is why the
		// previous content in isStr is written back first, and each call rewrites the whole file.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter oswriter = new OutputStreamWriter(fos);
			BufferedWriter bwriter = new BufferedWriter(oswriter);

			 if(Utils.showLogLevel == LogLevel.logLevel_debug){
				Log.i("ApiLog1","3-3-1:\n" + isStr );
			 }
			
			bwriter.write(isStr);
			
			if(Utils.showLogLevel == LogLevel.logLevel_debug){
				Log.i("ApiLog1","4:\n" + logClip );
			}
			
			// logClip is written exactly as given, so callers supply its trailing newline.
			bwriter.write(logClip);

			bwriter.close();
			oswriter.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(Utils.showLogLevel == LogLevel.logLevel_debug){
			Log.i("ApiLog1","file write OK :" );
			Log.i("ApiLog1","5");
		}
	}
	
	/**
	 * Builds a path from a fresh timestamp on every call, without using the logTime field, so two
	 * calls can return different names. It creates the folder but never the file.
	 */
	static String locateSDKLogPathOnSDCard() {
		File sdcard = Environment.getExternalStorageDirectory();
		File dir = new File(sdcard.getAbsolutePath() + "/HomeCloudSDKLogs");
		if (!dir.exists()) {
			dir.mkdir();
		}
		String logTime = "/" + TimerController.getCurrentLogTime();
		String returnStr = dir + logTime + "_natsdkLog.txt";
		
		Log.i("20140521", "returnStr:"+returnStr);
       
		return returnStr;	
	}
	
	/**
	 * Reads the whole file at TunnelObject.LOG_FILE_PATH into one string, with "\n" after each
	 * line. It returns "" when the file is missing, and also when reading fails, because isStr is
	 * assigned only after the loop finishes.
	 */
	static String copySDKLogFromSDCard() {
		String isStr = "";
		String logPath = TunnelObject.LOG_FILE_PATH;
		File sdkLogFile = new File(logPath);
		boolean exists = sdkLogFile.exists();
		try {
			if (exists) {
				FileInputStream is = new FileInputStream(sdkLogFile);
				if (is != null) {
					InputStreamReader isreader = new InputStreamReader(is);
					BufferedReader bufReader = new BufferedReader(isreader);
					StringBuilder sbuilder = new StringBuilder();
					String result;
					while ((result = bufReader.readLine()) != null){
						sbuilder.append(result);
						sbuilder.append("\n");
					}
					is.close();
					isStr += sbuilder.toString();
					if(Utils.showLogLevel == LogLevel.logLevel_debug){
						Log.i("ApiLog5","5-5-5-1:\n" + isStr );
					}
				} 
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return  isStr;
	}

	/**
	 * Writes to the service log, not the SDK log, and does not add to showString; it returns the
	 * block it queued.
	 */
	public static String RecordLOG_UI(String uiLog, Context context){

		String logString_ui = "--------------------------------------------------\n" +uiLog + "\n";
		HomeCloudLog.writeLog(context, logString_ui, false,false);
		return logString_ui;
	}
	
	/**
	 * Block layout is the separator, the current time, "step.apiStatusText", then
	 * "workingStatusText:workingStatus". For example, workingStep 3 gives the line "3.<api status
	 * text>". The block is appended to showString and queued for the service log.
	 */
	static void RecordLOG(int workingStep, Context context){
	   String logStr = "--------------------------------------------------\n"
					+ TimerController.getCurrentTime() + "\n"
					+ workingStep + "." + AAEApiStatus.getCurrentAPIStatusText() + "\n"
	                + WorkingStatus.getCurrentWorkingStatusText() + ":" + WorkingStatus.getCurrentWorkingStatus() + "\n" ;
	  
	   if(WorkingStatus.getCurrentWorkingStatus() == 1 
			   && AAEApiStatus.getCurrentAPIStatus() != 60002
			   && AAEApiStatus.getCurrentAPIStatus() != 555003){
		   AAEApiStatus.getCurrentAPIStatus();
	   }
       
		Log.i("apiLog", logStr);
		
		if(logStr != null)
			showString += logStr;
		
		Log.i("showString", showString);
		HomeCloudLog.writeLog(context, logStr, false,false);
	}
	
	/**
	 * Same block as the two-argument overload, with append on one extra line at the end.
	 */
	static void RecordLOG(int workingStep, Context context, String append){
		String logStr = "--------------------------------------------------\n"
				+ TimerController.getCurrentTime() + "\n"
				+ workingStep + "." + AAEApiStatus.getCurrentAPIStatusText() + "\n"
	            + WorkingStatus.getCurrentWorkingStatusText() + ":" + WorkingStatus.getCurrentWorkingStatus() + "\n"
	            + append + "\n" ;
		if(WorkingStatus.getCurrentWorkingStatus() == 1 
		   && AAEApiStatus.getCurrentAPIStatus() != 60002
		   && AAEApiStatus.getCurrentAPIStatus() != 555003){
			AAEApiStatus.getCurrentAPIStatus();
		}
		
		Log.i("apiLog", logStr);
		
		if(logStr != null)
			showString += logStr;
		
		Log.i("showString", showString);
		
		HomeCloudLog.writeLog(context, logStr, false, false);
	}
	
	/**
	 * Each call starts its own thread. The file order of entries depends on which thread gets the
	 * lock first, which need not be the order of the calls.
	 */
	static void writeLog(final Context context, final String logString, final boolean isLogEnd, final boolean isSDKLog){		
		new Thread(new Runnable() {
		    @Override
		    public void run() {
				 HomeCloudLog.writeLogToSDCard(context,logString, isLogEnd,isSDKLog);
		    }}).start();
	}

	static String getShowString() {
		return showString;
	}
	
	/**
	 * Reads inputStream to its end but does not close it. For the record, the lines are joined
	 * with no separator, so "<a>\n<b/>" is stored as "<a><b/>". xmlStatus 0, 2 and 3 choose the
	 * field that is set, and other values store nothing. Returns a new stream over the original
	 * bytes so the caller can still parse them, or null if reading throws.
	 */
	static InputStream cacheParsedXML(InputStream inputStream, int xmlStatus) {
	InputStream fis = null;
	try {
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while(-1 != (len = inputStream.read(buffer))){
			fos.write(buffer, 0, len);
		}
		fos.close();
		byte[] content = fos.toByteArray();
		InputStream fis1 = new ByteArrayInputStream(content);
		BufferedReader reader = new BufferedReader (new InputStreamReader(fis1) );
		StringBuilder sb = new StringBuilder();
		String aux = "";
		while( (aux = reader.readLine() )!= null){
			sb.append(aux);
		}
		switch (xmlStatus) {
		case 0:
			HomeCloudLog.XMLParserInfo.setListAttachableXMLResult("listAttachableXMLResult :" + sb.toString() + "\n");
			break;
		case 2:
			HomeCloudLog.XMLParserInfo.setLoginXMLResult("loginXMLResult :" + sb.toString() + "\n");
			break;
		case 3:
			HomeCloudLog.XMLParserInfo.setListProfileXMLResult("listProfileXMLResult :" +sb.toString() + "\n");
			break;
		default:
			
			break;
		}
		fis = new ByteArrayInputStream(content);
	} catch (FileNotFoundException e){
		e.printStackTrace();
	} catch(IOException e){
		e.printStackTrace();
	}
	return fis;
	}

	/**
	 * Static holders for the last recorded XML replies. cacheParsedXML never sets
	 * wakeUpDeviceXMLResult.
	 */
	static class XMLParserInfo {

		static String listAttachableXMLResult = "";
		static String loginXMLResult = "";
		static String listProfileXMLResult = "";
		static String wakeUpDeviceXMLResult = "";

		public XMLParserInfo() {
		}

		public static String getListAttachableXMLResult() {
			return listAttachableXMLResult;
		}

		public static void setListAttachableXMLResult(String listAttachableXMLResult) {
			XMLParserInfo.listAttachableXMLResult = listAttachableXMLResult;
		}

		public static String getLoginXMLResult() {
			return loginXMLResult;
		}

		public static void setLoginXMLResult(String loginXMLResult) {
			XMLParserInfo.loginXMLResult = loginXMLResult;
		}

		public static String getListProfileXMLResult() {
			return listProfileXMLResult;
		}

		public static void setListProfileXMLResult(String listProfileXMLResult) {
			XMLParserInfo.listProfileXMLResult = listProfileXMLResult;
		}

		public static String getWakeUpDeviceXMLResult() {
			return wakeUpDeviceXMLResult;
		}

		public static void setWakeUpDeviceXMLResult(String wakeUpDeviceXMLResult) {
			XMLParserInfo.wakeUpDeviceXMLResult = wakeUpDeviceXMLResult;
		}
	}
}
