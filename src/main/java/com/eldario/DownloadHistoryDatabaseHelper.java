/*
 * Stores download history in one SQLite table, created the first time the database is opened. The
 * insert, delete and update methods take an open SQLiteDatabase from the caller and run their work
 * in a transaction. They report failure through their return value instead of throwing.
 * getDownloadHistoryItem opens its own readable database, maps one row by its key into a
 * DownloadHistoryItem, and closes it again. onUpgrade does nothing, so raising the version leaves
 * an existing table as it is.
 */
package com.eldario;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class DownloadHistoryDatabaseHelper extends SQLiteOpenHelper
{
	private final static String DB_NAME = "eldario_download_history_db";
	private final static int DB_VER = 1;

	public DownloadHistoryDatabaseHelper(Context context)
	{
		super(context, DownloadHistoryDatabaseHelper.DB_NAME, null,
				DownloadHistoryDatabaseHelper.DB_VER);
	}

	// DownloadHistoryTable
	// No(prm)
	// dhFullPath
	// dhMimeType
	// dhCD
	// dhFileSize
	// dhStatus
	// dhUrl
	// dhDate

	private String getOnCreateString()
	{
		// The autoincrement No column is the row key that the delete, update and lookup methods
		// take.
		StringBuffer sb = new StringBuffer();
		sb.append("create table DownloadHistoryTable (");
		sb.append(" No integer primary key autoincrement");
		sb.append(",dhFullPath text not null");
		sb.append(",dhMimeType text not null");
		sb.append(",dhCD text not null");
		sb.append(",dhFileSize integer not null");
		sb.append(",dhStatus integer not null");
		sb.append(",dhUrl text not null");
		sb.append(",dhDate text not null");
		sb.append(")");
		return sb.toString();
	}

	public int addDownloadHistory(SQLiteDatabase db, String fullPath,
			String mimeType, String cd, int fileSize, int status, String url,
			String date)
	{
		// Stays 0 when the insert or key query throws.
		int rowid = 0;

		ContentValues values = new ContentValues();

		values.put("dhFullPath", fullPath);
		values.put("dhMimeType", mimeType);
		values.put("dhCD", cd);
		values.put("dhFileSize", fileSize);
		values.put("dhStatus", String.valueOf(status));
		values.put("dhUrl", url);
		values.put("dhDate", date);

		// If any step throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// insert back.
		db.beginTransaction();

		try
		{
			db.insert("DownloadHistoryTable", null, values);

			// Run inside the same transaction, so with autoincrement keys the maximum is the key
			// of the row just inserted.
			String sql = "SELECT MAX(No) FROM DownloadHistoryTable";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			rowid = cursor.getInt(0);
			cursor.close();

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
		}

		db.endTransaction();

		return rowid;
	}

	public boolean clearAllDownloadHistory(SQLiteDatabase db)
	{
		boolean flg = true;

		db.beginTransaction();
		try
		{
			// An empty where clause deletes every row.
			db.delete("DownloadHistoryTable", "", new String[0]);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			flg = false;
		}
		db.endTransaction();

		return flg;
	}

	/**
	 * Returns true even when no row has this key, since deleting zero rows does not throw.
	 */
	public boolean deleteDownloadHistory(SQLiteDatabase db, int No)
	{
		boolean flg = true;

		db.beginTransaction();
		try
		{
			db.delete("DownloadHistoryTable", "No = ?",
					new String[] { String.valueOf(No) });
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			flg = false;
		}
		db.endTransaction();

		return flg;
	}

	public DownloadHistoryItem getDownloadHistoryItem(int No)
	{
		DownloadHistoryItem item = new DownloadHistoryItem();

		SQLiteDatabase db = null;

		try
		{
			// Returns null if the database cannot be opened.
			db = this.getReadableDatabase();
		}
		catch (Exception e)
		{
			return null;
		}

		StringBuilder sql = new StringBuilder();

		sql.append(" SELECT DISTINCT");
		sql.append(" dhFullPath");
		sql.append(" ,dhMimeType");
		sql.append(" ,dhCD");
		sql.append(" ,dhFileSize");
		sql.append(" ,dhStatus");
		sql.append(" ,dhUrl");
		sql.append(" ,dhDate");
		sql.append(" FROM DownloadHistoryTable WHERE");
		// The key is an int, so concatenating it yields only digits.
		sql.append(" No=").append(No).append(";");

		try
		{
			Cursor cursor = db.rawQuery(sql.toString(), null);
			// With no matching row the getters below throw, and the catch returns null.
			cursor.moveToFirst();

			item.setFilePath(cursor.getString(0));
			item.setMimeType(cursor.getString(1));
			item.setCD(cursor.getString(2));
			item.setFileSize(cursor.getInt(3));
			item.setStatus(cursor.getInt(4));
			item.setUrl(cursor.getString(5));
			item.setDate(cursor.getString(6));
			item.setNo(No);

			cursor.close();
		}
		catch (Exception e)
		{
			db.close();
			return null;
		}

		db.close();

		return item;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(this.getOnCreateString());
		// Sets the locale on the database as it is created.
		db.setLocale(Locale.getDefault());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer)
	{
	}

	/**
	 * Rewrites status and size of row no; returns true even when no row matched.
	 */
	public boolean updateHistory(SQLiteDatabase db, int no, int status,
			int fileSize)
	{
		boolean flg = true;

		ContentValues values = new ContentValues();

		values.put("dhStatus", status);
		values.put("dhFileSize", fileSize);

		db.beginTransaction();
		try
		{
			db.update("DownloadHistoryTable", values, "No = ?",
					new String[] { String.valueOf(no) });
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			flg = false;
		}
		db.endTransaction();

		return flg;
	}
}
