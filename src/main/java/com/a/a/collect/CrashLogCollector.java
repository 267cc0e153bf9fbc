/*
 * Collects the logcat lines written within two seconds either side of a crash time and passes them
 * to a subclass. The constructor parses the crash time, stores the window bounds as text and turns
 * each bound into an MMddHHmmss integer key. execute then calls run on a new thread, which dumps
 * logcat, keys each line's time prefix the same way and keeps the lines that fall between the
 * bounds. The joined lines go to onLogCollected on that worker thread, and only if reading logcat
 * raised no IOException.
 */
package com.a.a.collect;

import android.util.Log;

import com.a.a.util.MonitorUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

/**
 * Crash log collector
 */
public abstract class CrashLogCollector implements Runnable {

	String TAG = "CollectCrashLog";
	private TimeWindow timeWindow;
	public int upLimit = 0;
	public int downLimit = 0;
	
	/**
	 * Constructor
	 * @param crashTime runtime exception arise time 
	 */
	public CrashLogCollector(String crashTime) {
		// crashTime must be in the yyyyMMddHHmmss form that MonitorUtils.parseTimestamp reads,
		// because run compares against the limits that setWindow fills in here.
		timeWindow = new TimeWindow();
		setWindow(timeWindow, crashTime);
	}

	private void setWindow(TimeWindow window, String crashTime) {
		// window of two seconds around the crash time
		Date crashDate = MonitorUtils.parseTimestamp(crashTime);
		window.logTime = MonitorUtils.shortTimeFormat.format(crashDate);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(crashDate);
		calendar.add(Calendar.SECOND, 2);
		Date upDate = calendar.getTime();
		window.upLimitTime = MonitorUtils.shortTimeFormat.format(upDate);
		
        Log.v(TAG, "UpLimit : " + window.upLimitTime);	
		upLimit = toNumericKey(window.upLimitTime);
        Log.v(TAG, "m_UpLimit : " + String.valueOf(upLimit));	

		// Going back four seconds from the +2 bound puts the lower bound two seconds before the
		// crash; e.g. a crash at 03-15 10:20:30 gives bounds 03-15 10:20:28 and 03-15 10:20:32.
		calendar.add(Calendar.SECOND, -4);
		Date downDate = calendar.getTime();
		window.downLimitTime = MonitorUtils.shortTimeFormat.format(downDate);
	
        Log.v(TAG, "DownLimit : " + window.downLimitTime);
		downLimit = toNumericKey(window.downLimitTime);
        Log.v(TAG, "m_DownLimit : " + String.valueOf(downLimit));	
	}

	/**
	 * Callback when crash log is collected and formated.
	 * @param crashLog crash log
	 */
	public abstract void onLogCollected(final String crashLog);


	/**
	 * A crash log window
	 */
	public class TimeWindow {
		public String upLimitTime;
		public String downLimitTime;
		public String logTime;
		@Override
		public String toString() {
			return new StringBuilder(String.valueOf(this.upLimitTime))
					.append("--").append(this.downLimitTime).append("--")
					.append(this.logTime).toString();
		}
	}

	/**
	 * Packs MM-dd HH:mm:ss into MMddHHmmss, e.g. "03-15 10:20:30" becomes 315102030; the largest
	 * key, 1231235959, still fits an int. Null, short or non-digit input gives 0.
	 */
	public int toNumericKey(String date){
		int numericKey = 0;
		if (date != null) {
			try {
				String month = date.substring(0, 2);
				String day = date.substring(3, 5);
				String hour = date.substring(6,8);
				String minute = date.substring(9, 11);
				String second = date.substring(12,14);
				String key =  month + day + hour + minute + second;
				if (isNumeric(key)) numericKey = Integer.parseInt(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return numericKey;
	}
	
	public boolean isNumeric(String str) {
		boolean value = false;
		if (str != null) {
			byte[] numbers = str.getBytes();
			value = true;
			for (int i = 0; i < numbers.length; i++) {
				// Bytes 48 to 57 are the ASCII digits 0 to 9.
				if (numbers[i] >= 48 && numbers[i] <= 57) {
					value = true;
				} else {
					value = false;
					break;
				}
			}
		}
		return value;
	}

	/**
	 * Start collecting process.
	 */
	public void execute() {
		// Each call starts a separate thread that runs the collection.
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Get logcat before crash
		InputStream is = null;
		String crashLog;
		// log time format:MM-dd HH:mm:ss, so time pattern length is 14
		final int TIME_PATTERN_LENGTH = MonitorUtils.SDF_STRING.length() - 4;
		String line = null;
		String logTime = null;
		try {
			// -d dumps the current log buffer and exits, and -v time starts each line with an
			// MM-dd HH:mm:ss.SSS stamp.
			Process process = Runtime.getRuntime().exec("logcat -d -v time");
			is = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer output = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				// Lines shorter than the time stamp carry no time and are skipped.
				if (line.length() < TIME_PATTERN_LENGTH) {
					continue;
				}
				// The milliseconds are dropped, so all lines logged in the same second share one
				// key.
				logTime = line.substring(0, TIME_PATTERN_LENGTH);
				int logKey = toNumericKey(logTime);
				if (logTime != null && this.timeWindow != null) {
					// Both bounds are inclusive; a line whose prefix is not a time gets key 0 and
					// falls below any downLimit built from a real date.
					if (logKey <= upLimit && logKey >= downLimit) {
						output.append(line).append("\r\n");
					}
				}
			}

			crashLog = output.toString();
			Log.v(TAG,"The length of the crash log is : " + String.valueOf(crashLog.length()));			
			onLogCollected(crashLog);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
