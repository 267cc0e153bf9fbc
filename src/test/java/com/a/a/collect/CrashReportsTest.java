/*
 * Checks three paths of the crash reporting code under Robolectric. The first is a log collector
 * that runs a logcat command and keeps only the lines near the crash time. The second is a stored
 * crash record that is read back, serialized to JSON and marked as posted. The third is the
 * broadcast and the log file written when a crash is reported. The first test replaces logcat with
 * a shell script, so it depends on the test JVM's PATH.
 */
package com.a.a.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.a.a.crash.CrashRecord;
import com.a.a.db.CrashDatabase;
import com.a.a.util.MonitorUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportsTest {

	public static class Tagged {
		@DataLoader("model_name")
		public String model = "X1";
	}

	@Test
	public void collectorKeepsLogLinesWithinTwoSecondsOfTheCrash() throws Exception {
		// surefire puts ${project.build.directory}/test-bin first on the PATH of the test JVM
		File bin = new File(System.getenv("PATH").split(File.pathSeparator)[0]);
		// Guards the PATH assumption: the script must land in the first PATH directory, or the
		// real logcat would run instead.
		assertEquals("test-bin", bin.getName());
		bin.mkdirs();
		File logcat = new File(bin, "logcat");
		Files.write(logcat.toPath(), ("#!/bin/sh\n"
				+ "echo '--------- beginning of main'\n"
				+ "echo 'short'\n"
				+ "echo '03-15 10:20:27.500 I/app: before'\n"
				+ "echo '03-15 10:20:28.100 I/app: first'\n"
				+ "echo '03-15 10:20:30.000 E/app: crash'\n"
				+ "echo '03-15 10:20:32.900 I/app: last'\n"
				+ "echo '03-15 10:20:33.000 I/app: after'\n").getBytes());
		// Without the execute bit, the collector could not run the script as a command.
		logcat.setExecutable(true);

		// Capacity one: a second onLogCollected call would make add throw, so the test expects
		// exactly one delivery.
		final BlockingQueue<String> logs = new ArrayBlockingQueue<String>(1);
		new CrashLogCollector("20240315102030") {
			@Override
			public void onLogCollected(String crashLog) {
				logs.add(crashLog);
			}
		}.execute();
		// Kept lines have a whole second within two of the crash second 30, so 28 and 32 stay
		// while 27 and 33 go. Lines without a time stamp are dropped, and each kept line ends in
		// CRLF. poll returns null after 20 seconds, so the test fails instead of hanging.
		assertEquals("03-15 10:20:28.100 I/app: first\r\n"
				+ "03-15 10:20:30.000 E/app: crash\r\n"
				+ "03-15 10:20:32.900 I/app: last\r\n", logs.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void storedCrashIsReportedAsJsonAndMarkedPosted() throws Exception {
		CrashDatabase db = CrashDatabase.getInstance(RuntimeEnvironment.getApplication());
		CrashRecord record = new CrashRecord();
		record.setErrorCode("E42");
		record.setTimeStamp("20240315102030");
		record.setPhoneNumber("555");
		record.setCrashLog("trace");
		db.insertCrash(record);

		List<CrashRecord> unposted = db.getUnpostedCrashes();
		assertEquals(1, unposted.size());
		CrashReport report = MonitorUtils.toCrashReport(unposted.get(0));
		// The Tagged field comes out under the key named in its DataLoader annotation, not under
		// its field name.
		JSONObject json = new JSONObject(new JsonSerializer().putEntry("report", report)
				.putEntry("device", new Tagged[] {new Tagged()}).toJsonString());
		JSONObject r = json.getJSONObject("report");
		assertEquals("E42", r.getString("errorCode"));
		assertEquals("20240315102030", r.getString("timeStamp"));
		assertEquals("trace", r.getString("crashLog"));
		assertEquals("X1", json.getJSONArray("device").getJSONObject(0).getString("model_name"));

		db.markAsPosted(Integer.valueOf(unposted.get(0).getId()));
		// Once marked by id, the record no longer shows among the unposted ones.
		assertTrue(db.getUnpostedCrashes().isEmpty());
	}

	@Test
	public void monitorBroadcastsTheCrashAndWritesTheLog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MonitorUtils.sendCrashBroadcast(app, "555");
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("saf.framework.logreport.action.SERVICE_MONITOR_CRASH_ERROR", sent.getAction());
		// The extra joins the number, a 14-digit time stamp and the literal null with dashes.
		assertTrue(sent.getStringExtra("ERROR").matches("555-\\d{14}-null"));

		// with no storage to write to, the log is dropped and the caller goes on
		File storage = Environment.getExternalStorageDirectory();
		// Deleting a directory succeeds only when it is empty, so nothing may have been written
		// there before.
		assertTrue(storage.delete());
		// Must return without throwing while the directory is gone.
		MonitorUtils.writeToFile("lost", "crash");
		assertTrue(storage.mkdirs());
		MonitorUtils.writeToFile("log text", "crash");
		// The file name is the second argument with .txt appended.
		File file = new File(storage, "crash.txt");
		assertEquals("log text", new String(Files.readAllBytes(file.toPath())));

		// the log's time stamps read month-day
		assertEquals("03-15 10:20:30.000", MonitorUtils.logTimeFormat.format(
				MonitorUtils.parseTimestamp("20240315102030")));
	}
}
