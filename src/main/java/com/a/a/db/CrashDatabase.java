/*
 * Stores crash records in one SQLite table and tracks each row's post state in the ispost column,
 * 0 for unposted and 1 for posted. insertCrash writes each row with 0, and getUnpostedCrashes
 * reads those rows back as CrashRecord objects. markAsPosted sets chosen ids to 1 through
 * updatePostStatus. One shared instance comes from getInstance. clearTable empties the table, and
 * a version change drops the table and creates it again.
 */
package com.a.a.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.a.a.crash.CrashRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * App crash sqlite database
 */
public class CrashDatabase extends SQLiteOpenHelper {

	private static CrashDatabase instance;
	private final String TAG = "MonitorDb";
	private final String tableName = "CrashError";

	private static final String DATABASE_NAME = "saf_framework_logreport.db";
	private static final int DATABASE_VERSION = 1;

	public static final String MUSICDOWNERROR_ID = "_id";
	public static final String ERRORCODE = "errorCode";
	public static final String MUSICDOWNERROR_NOWDATE = "MusicDownError_NowDate";
	public static final String PHONENUMBER = "PhoneNumber";
	public static final String CRASHLOG = "CrashLog";
	/**
	 * Holds 0 from insertCrash until markAsPosted sets it to 1.
	 */
	public static final String IS_POST = "ispost";

	private CrashDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Get singleton database instance
	 * 
	 * @param context
	 * @return singleton instance
	 */
	public static CrashDatabase getInstance(Context context) {
		// The helper is built once, so a context passed on later calls is ignored.
		if (instance == null) {
			instance = new CrashDatabase(context);
		}
		return instance;
	}

	/**
	 * Builds one CrashRecord per row whose ispost equals the argument; the integer id becomes a
	 * string, and a null errorCode or id keeps the record's empty default.
	 */
	private List<CrashRecord> queryByPostStatus(int isPost) {
		List<CrashRecord> list = new ArrayList<CrashRecord>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from " + tableName + " where "
					+ IS_POST + " = " + isPost, null);
			if (c != null) {
				while (c.moveToNext()) {
					String errorCode = c.getString(c
							.getColumnIndexOrThrow(ERRORCODE));
					String phoneNumber = c.getString(c
							.getColumnIndexOrThrow(PHONENUMBER));
					String crashLog = c.getString(c
							.getColumnIndexOrThrow(CRASHLOG));
					String nowDate = c.getString(c
							.getColumnIndexOrThrow(MUSICDOWNERROR_NOWDATE));
					int id = c.getInt(c.getColumnIndexOrThrow(MUSICDOWNERROR_ID));

					CrashRecord crash = new CrashRecord();
					crash.setId(String.valueOf(id));
					crash.setErrorCode(errorCode);
					crash.setCrashLog(crashLog);
					crash.setPhoneNumber(phoneNumber);
					crash.setTimeStamp(nowDate);
					
					list.add(crash);
				}
			}
		} finally {
			// The cursor is closed even if a column lookup throws, e.g. getColumnIndexOrThrow on a
			// missing column.
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Change the post status of specific crash record
	 * @param status post status
	 * @param ids crash ids which need to be modified
	 */
	public void updatePostStatus(int status, Integer... ids) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			String params = joinIds(ids);
			Log.e(TAG,"params-->" + params);
			// The ids are written straight into the IN list, e.g. ids 3, 7 and 9 give in (3,7,9);
			// only status is bound as a parameter.
			db.execSQL("update " + tableName + " set " + IS_POST
					+ " = ? where " + MUSICDOWNERROR_ID + " in ("
					+ params + ")", new Object[] { status });
			// Without this mark, endTransaction in the finally block rolls the update back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Insert database record
	 * 
	 * @param crash
	 */
	public void insertCrash(CrashRecord crash) {
		try {

			final SQLiteDatabase db = this.getWritableDatabase();
			final ContentValues values = new ContentValues();

			values.put(ERRORCODE, crash.getErrorCode());
			values.put(MUSICDOWNERROR_NOWDATE, crash.getTimeStamp());
			values.put(PHONENUMBER, crash.getPhoneNumber());
			values.put(CRASHLOG, crash.getCrashLog());
			// New rows start unposted so getUnpostedCrashes returns them; the id is left to
			// autoincrement.
			values.put(IS_POST, 0);
			db.insert(tableName, null, values);
			Log.v(TAG, "DB inserting success");
		} catch (Exception e) {
			// Failures are logged and swallowed, so callers cannot tell whether the row was
			// stored.
			e.printStackTrace();
			Log.v(TAG, "insertMusicError() error!");
		}
	}

	/**
	 * Mark crash records as posted to server
	 * @param ids record id
	 */
	public void markAsPosted(Integer... ids) {
		this.updatePostStatus(1, ids);
	}

	/**
	 * Needs at least one id, because with none deleteCharAt(-1) throws. The trailing comma is
	 * removed, so 4 and 8 give "4,8".
	 */
	public String joinIds(Integer... ids) {
		StringBuffer buffer = new StringBuffer();
		for (Integer id : ids) {
			buffer.append(id.intValue()).append(",");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			final String SQL_CREATE_TABLE = "create table "
					+ tableName
					+ "(" + MUSICDOWNERROR_ID
					+ " INTEGER primary key autoincrement," + ERRORCODE
					+ " varchar(10)," + PHONENUMBER + " varchar(20),"
					+ CRASHLOG + " text," + MUSICDOWNERROR_NOWDATE
					+ " varchar(50)," + IS_POST + " int);";
			db.execSQL(SQL_CREATE_TABLE);
			Log.v(TAG, "create Table Success!");
		} catch (Exception e) {
			Log.v(TAG, "create Table Failed!");
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored crash, posted or not, is lost on a version change.
		db.execSQL("drop table if exists " + tableName);
		onCreate(db);
	}

	/**
	 * Clear the {@code CrashError} table in db
	 */
	public void clearTable() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// A null where clause deletes every row but keeps the table.
			db.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "dropTable() error!");
		}
	}

	/**
	 * Query crashes that are not yet posted
	 * 
	 * @return unposted crash records
	 */
	public List<CrashRecord> getUnpostedCrashes() {
		return queryByPostStatus(0);
	}

}
