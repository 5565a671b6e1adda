/*
 * Logs messages to Logcat under the tag SecurityToday, each prefixed with the calling class,
 * method and line, and while FeatureFlags.enabled is set also appends every line to a text file on
 * external storage. debug and error capture the caller, then printLog picks the Log level; verbose
 * and debug output appear only with the flag set. writeToFile appends by seeking to the file end
 * and starts a new file once the size limit is passed.
 */
package com.vellevel.securitytoday.util;

import android.os.Environment;
import android.util.Log;

import com.vellevel.securitytoday.base.config.FeatureFlags;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SecurityLog {

	/*
	3: DEBUG
	4: INFO 
	5: WARN
	6: ERROR
	 */
	private static void printLog(String tag, String message, int logMode, String prefix)
	{
		// A null message is dropped with no output at all.
		if(message == null)		return;
		String log = null;
		try {
			switch(logMode){
				case Log.VERBOSE:
					if(FeatureFlags.enabled) {
						log = prefix + " : "+ message;
						Log.v(tag, log);
					}
					break;
				case Log.DEBUG:
					if(FeatureFlags.enabled) {
						log = prefix + " : "+ message;
						Log.d(tag, log);
					}
					break;
				case Log.INFO:
					log = prefix + " : "+ message;
					Log.i(tag, log);
					break;
				case Log.WARN:
					log = prefix + " : "+ message;
					Log.w(tag, log);
					break;
				case Log.ERROR:
					log = prefix + " : "+ message;
					Log.e(tag, log);
					break;
				case Log.ASSERT:
					log = prefix + " : "+ message;
					Log.println(Log.ASSERT, tag, log);
					break;
				default:
					break;
			}

			// The file copy happens only while the flag is on, whichever level was logged above.
			if(FeatureFlags.enabled) {
				writeToFile(log);
			}

		}catch (Exception e){
			// Failures while logging are only reported to Logcat, so logging never throws to the
			// caller.
			Log.d("SecurityToday", e.toString());
		}
		

	}
	
	public static void debug(String message)
	{
		String prefix = callerInfo();
		printLog("SecurityToday", message, Log.DEBUG, prefix);
	}
	
	public static void error(String message)
	{
		String prefix = callerInfo();
		printLog("SecurityToday", message, Log.ERROR, prefix);
	}
	
	private static String callerInfo()
	{
		String sCaller = "";
		
		// stack[2] is the caller of debug()/error()
		StackTraceElement[] stack = (new Throwable()).fillInStackTrace().getStackTrace();
		if (stack != null && stack.length > 2)
		{
			StackTraceElement ste = stack[2];
			String sClass, sMethod;
			sClass = ste.getClassName();
			// Keeps only the simple class name, so a call from ExceptionStore.removeException
			// gives a prefix like "ExceptionStore.removeException() Line N".
			sClass = sClass.substring(sClass.lastIndexOf('.')+1);
			sMethod = ste.getMethodName();
			sCaller = sClass+'.'+sMethod+"() Line "+ste.getLineNumber();
		}
		
		return sCaller;
	}
	
	public static String getLogFilePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "securitytoday_log.txt";
	}
	
	private static void writeToFile(String log)
	{
		try{
			// The limit is 5 * 1000 * 1024 = 5,120,000 bytes; a larger file is deleted and the
			// next line begins a new one.
			long nLimit = 5 * 1000 * 1024;
			File file = new File(getLogFilePath());

			long nFileLen = file.length();

			if(nFileLen>nLimit)
			{
				file.delete();   // delete the file..
				nFileLen = 0;
			}
				
			RandomAccessFile ranFile = null;
			try {
				ranFile = new RandomAccessFile(file, "rw");
				
				// Seeking to the old length appends to the file; after a delete, or for a file
				// that does not exist, the length is 0 and writing starts at the beginning.
				ranFile.seek(nFileLen);
				String szLog = log + "\r\n";
			
				ranFile.write(szLog.getBytes("utf-8"));
				ranFile.close();
			}catch (IOException e) {
				Log.d("SecurityToday", e.toString());
			} finally{
				if(ranFile !=null)
					ranFile.close();
			}
		}
		catch(Exception _e)
		{
			Log.d("SecurityToday", _e.toString());
		}
	}

	

}
