package com.a.a.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.a.a.collect.CrashReport;
import com.a.a.crash.CrashRecord;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MonitorUtils {
	static String TAG = "MonitorUtils";
	/**
	 * These formats are shared static instances; SimpleDateFormat keeps parse state internally, so
	 * concurrent callers from different threads can interfere.
	 */
	public static SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	/**
	 * Time format string in log file.
	 */
	public static final String SDF_STRING = "MM-dd HH:mm:ss.SSS";
	/**
	 * Time format in log file.
	 */
	public static SimpleDateFormat logTimeFormat = new SimpleDateFormat(
			SDF_STRING);
	
	public static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

	/**
	 * Format the current datetime as String
	 * 
	 * @param format
	 *            the specific SimpleDataformat for format timestamp.
	 * @return Formatted string
	 */
	public static String formatNow(SimpleDateFormat format) {
		return format.format(new Date());
	}

	/**
	 * Parse the string to format {@code Timestamp} in web request
	 * 
	 * @param strTime
	 * @return {@code Timestamp} object, or null if it cannot be parsed.
	 */
	public static java.util.Date parseTimestamp(String strTime) {
		java.util.Date timestamp = null;
		try {
			// A null input makes parse throw NullPointerException, which this catch does not
			// handle; only ParseException returns null.
			timestamp = timestampFormat.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	/**
	 * Upper-cases only the first character, so "errorCode" becomes "ErrorCode"; an empty string
	 * throws on charAt(0).
	 */
	public static String capitalize(String str) {
		return new StringBuilder(String.valueOf(str.charAt(0)).toUpperCase())
				.append(str.subSequence(1, str.length())).toString();
	}

	/**
	 * Convert a stored crash record to a crash report.
	 * 
	 * @param record
	 *            the crash record
	 * @return the filled crash report
	 */
	public static CrashReport toCrashReport(CrashRecord record) {
		CrashReport report = new CrashReport();
		copyFields(record, report);
		return report;
	}

	/**
	 * Copy field values into the public fields named like the source field
	 * names
	 * 
	 * @param srcObj
	 *            the get source object
	 * @param destObj
	 *            where to fill the values
	 */
	private static void copyFields(Object srcObj, Object destObj) {
		// Only fields declared directly on the source class are copied, not inherited ones.
		Field[] fields = srcObj.getClass().getDeclaredFields();
		for (Field f : fields) {
			f.setAccessible(true);

			String fname = f.getName();
			String fvalue = null;
			try {
				// A non-string field makes this cast throw, so the whole field is skipped; a field
				// with no matching public destination name is skipped the same way.
				fvalue = (String) f.get(srcObj);
				
				android.util.Log.e(TAG, "name-->"+fname);
				// The destination field must be public and spelled like the source field to
				// receive a value.
				destObj.getClass().getField(fname).set(destObj,
						fvalue);

			} catch (Exception e) {
				// Exceptions are probably caused by missing fields or
				// non-string values, so ignore it.
			}
		}
	}

	/**
	 * Shared stream replaced on every open; callers writing at the same time can close each
	 * other's stream.
	 */
	private static OutputStream logWriter;

	public static void writeToFile(String content, String fileName) {
		// If opening fails, the stream is null and nothing is written.
		openLogFile(fileName);
		if (logWriter == null) {
			return;
		}
		try {
			logWriter.write(content.getBytes());
			logWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void openLogFile(String fileName) {
		String sdCard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		try {
			// Writes to external storage root as "<name>.txt", truncating any existing file.
			logWriter = new FileOutputStream(new StringBuilder(
					String.valueOf(sdCard)).append("/").append(fileName)
					.append(".txt").toString(), false);
		} catch (Exception e) {
			logWriter = null;
			e.printStackTrace();
		}
	}

	public static String currentTimestamp() {
		return timestampFormat.format(new Date());
	}
	
	/**
	 * send crash broadcast
	 * @param context
	 * @param phoneNumber phone number
	 */
	public static void sendCrashBroadcast(Context context, String phoneNumber){
		// The phone number goes into the first slot and the timestamp into the second, giving
		// "number-yyyyMMddHHmmss-null".
		PhoneIdentity identity = new PhoneIdentity(phoneNumber, currentTimestamp(), null);
		Intent intent = new Intent("saf.framework.logreport.action.SERVICE_MONITOR_CRASH_ERROR");
		intent.putExtra("ERROR", identity.toDashedString());
		context.sendBroadcast(intent);
		Log.v(TAG, "sending broadcast");
	}
	
	public static String getSystemVersion(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("Android").append(Build.VERSION.RELEASE);
		return buffer.toString();
	}
}
