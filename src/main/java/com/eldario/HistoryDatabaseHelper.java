/*
 * Opens the history SQLite database, creates its single table, and provides the writes and counts
 * run against it. Each write runs in its own transaction and returns false if an exception is
 * thrown. In that case the transaction ends without being marked successful, so its changes are
 * rolled back.
 */
package com.eldario;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Version 1 with an empty onUpgrade, so raising the version runs no migration.
	 */
	private static final int DB_VER = 1;
	public static final String DB_NAME = "eldario_history_db";

	public HistoryDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	/**
	 * SQLiteOpenHelperの継承メソッド
	 * 
	 * Historyテーブルを作成する
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getOnCreateString());
		// The locale is set right after the table is created.
		db.setLocale(Locale.getDefault());
	}

	/**
	 * Historyテーブル作成用のSQL
	 * 
	 * @return SQLString
	 */
	private String getOnCreateString() {

		// No is an autoincrement key. The other five columns are all not null, so a row with a
		// null title or URL cannot be inserted.
		StringBuffer str = new StringBuffer().append("create table ")
		// Table名
				.append("HistoryTable").append(" (")

				// カラム
				.append(" No integer primary key autoincrement")
				.append(",hFrequency integer not null")
				.append(",hTab integer not null")
				.append(",hTitle text not null")
				.append(",hUrl text not null")
				.append(",hDate text not null").append(")");

		return str.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 履歴を更新
	 * 
	 * @param db
	 * @param url
	 * @param date
	 * @return
	 */
	public boolean updateHistory(SQLiteDatabase db, String url, String date) {

		ContentValues values = new ContentValues();
		// Only hDate changes, on every row with this URL whatever its title. No matching rows
		// still returns true.
		values.put("hDate", date);

		db.beginTransaction();
		try {
			db.update("HistoryTable", values, "hUrl = ?",
					new String[] { url });
			db.setTransactionSuccessful();

		} catch (Exception e) {
			db.endTransaction();
			return false;
		}

		db.endTransaction();
		return true;
	}

	/**
	 * 履歴の登録
	 * 
	 * @param db
	 * @param strTitle
	 * @param strURL
	 * @param strDate
	 * @return
	 */
	public boolean addHistory(SQLiteDatabase db, String strTitle, String strURL,
			String strDate) {

		ContentValues values = new ContentValues();
		// New rows start with frequency and tab both at 0.
		values.put("hFrequency", 0);
		values.put("hTab", 0);
		values.put("hTitle", strTitle);
		values.put("hUrl", strURL);
		values.put("hDate", strDate);

		db.beginTransaction();
		try {
			db.insert("HistoryTable", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.endTransaction();
			return false;
		}

		db.endTransaction();
		return true;
	}

	/**
	 * 履歴を全部消す
	 * 
	 * @param db
	 */
	public boolean clearAllHistory(SQLiteDatabase db) {

		db.beginTransaction();
		try {
			// An empty where clause with no arguments applies the delete to every row of the
			// table.
			db.delete("HistoryTable", "", new String[] {});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.endTransaction();
			return false;
		}

		db.endTransaction();
		return true;
	}

	public boolean deleteHistory(SQLiteDatabase db, String title, String url) {

		db.beginTransaction();
		try {
			// Only rows matching both title and URL are removed.
			db.delete("HistoryTable", "hTitle = ? and hUrl = ?",
					new String[] { title, url });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.endTransaction();
			return false;
		}

		db.endTransaction();
		return true;
	}

	/**
	 * 履歴数のカウント
	 * 
	 * @param db
	 * @param title
	 * @param url
	 * @return
	 */
	public int getHistoryCnt(SQLiteDatabase db, String title, String url) {
		// -1 means a null database or a failed query. Otherwise the result is the number of rows
		// with exactly this title and URL, for example 0 when there are none.
		int count = -1;
		if (null != db) {
			try {
				// タイトルとURLの両方が同じ履歴を数える
				Cursor c = db.query("HistoryTable", new String[] { "hTitle" },
						"hTitle = ? and hUrl = ?", new String[] {
								title, url }, null, null, null);

				count = c.getCount();

				c.close();

			} catch (Exception e) {
				count = -1;
			}
		}
		return count;
	}
}
