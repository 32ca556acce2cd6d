/*
 * Stores bookmarks in a private SQLite table named BookmarkTable, which is created on first open,
 * and also reads the device browser's saved bookmarks. Rows are matched in two ways. The older
 * methods use type, folder, title and address together as the key and wrap each write in their own
 * transaction. The newer ones use the autoincrement No column and leave any transaction to the
 * caller. Children store their folder row's No, as text, in bBelong, which is how deleteBookmark
 * walks a folder tree; callers open the database with getWritableDatabase and close it themselves.
 */
package com.eldario;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Browser;

public class BookmarkDatabaseHelper extends SQLiteOpenHelper {
	private static final String	DB_NAME	= "eldario_bookmark_db";
	/**
	 * onUpgrade has an empty body, so raising this number changes no table.
	 */
	private static final int	DB_VER	= 1;

	public BookmarkDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	public boolean addBookmark(SQLiteDatabase db, int type, String belong, String title, String url) {
		// endTransaction commits only if setTransactionSuccessful ran; an exception skips that
		// call, so the work is rolled back and false is returned.
		db.beginTransaction();
		try {
			addBookmarkWitoutTransaction(db, type, belong, title, url);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.endTransaction();
			return false;
		}
		db.endTransaction();
		return true;
	}

	public boolean updateBookmark(SQLiteDatabase db, int type, String whereBelong, String whereTitle, String whereUrl,
			String belong, String title, String url) {
		ContentValues values = new ContentValues();
		values.put("bType", type);
		values.put("bBelong", belong);
		values.put("bTitle", title);
		values.put("bUrl", url);
		db.beginTransaction();
		try {
			// The new type is both written and bound into the where clause, so a row is found by
			// the type it is being given. True means only that the call did not throw.
			db.update("BookmarkTable", values, "bType = ? and bBelong = ? and bTitle = ? and bUrl = ?", new String[] { String.valueOf(type),
					whereBelong, whereTitle, whereUrl });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.endTransaction();
			return false;
		}
		db.endTransaction();
		return true;
	}

	public boolean deleteBookmark(SQLiteDatabase db, int type, String belong, String title, String url) {
		db.beginTransaction();
		try {
			db.delete("BookmarkTable", "bType = ? and bBelong = ? and bTitle = ? and bUrl = ?", new String[] { String.valueOf(type), belong,
					title, url });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.endTransaction();
			return false;
		}
		db.endTransaction();
		return true;
	}

	/**
	 * Returns how many rows match all four values, or -1 when db is null or the query throws. The
	 * edit dialog stops on a negative count and treats a positive one as an existing duplicate.
	 */
	public int getBookmarkCnt(SQLiteDatabase db, int type, String belong, String title, String url) {
		Cursor cur;
		int cnt = -1;
		if (db == null) {
			return cnt;
		}
		try {
			// Only one column is fetched because only the row count is used.
			cur = db.query("BookmarkTable", new String[] { "bType" }, "bType = ? and bBelong = ? and bTitle = ? and bUrl = ?", new String[] {
					String.valueOf(type), belong, title, url }, null, null, null);
			cnt = cur.getCount();
			cur.close();
			return cnt;
		} catch (Exception e) {
			return (-1);
		}
	}

	/**
	 * Reads URL and TITLE from the system browser's bookmark provider, keeping entries whose
	 * BOOKMARK flag is 1 (saved bookmarks, not history). Returns null if the query throws; the
	 * caller must close a returned cursor.
	 */
	public static Cursor getBrowserBookmark(Context context) {
		ContentResolver resol = (ContentResolver) context.getContentResolver();
		Cursor cur = null;
		try {
			cur = resol.query(Browser.BOOKMARKS_URI,
					new String[] { android.provider.Browser.BookmarkColumns.URL, android.provider.Browser.BookmarkColumns.TITLE },
					android.provider.Browser.BookmarkColumns.BOOKMARK + "= 1", null, null);
		} catch (Exception e) {
			;
		}
		return cur;
	}

	/**
	 * Inserts inside the caller's transaction. Returns false when the insert fails.
	 */
	public boolean addBookmarkWitoutTransaction(SQLiteDatabase db, int type, String belong, String title, String url) {
		ContentValues values = new ContentValues();
		values.put("bType", type);
		values.put("bBelong", belong);
		values.put("bTitle", title);
		values.put("bUrl", url);
		// No is left out of the values, so SQLite assigns the next autoincrement value.
		return db.insert("BookmarkTable", null, values) != -1;
	}

	/**
	 * The highest No, which is the row added last; 0 for an empty table.
	 */
	public int getMaxNo(SQLiteDatabase db) {
		Cursor cur = db.rawQuery("SELECT max(No) FROM BookmarkTable", null);
		int no = cur.moveToFirst() ? cur.getInt(0) : 0;
		cur.close();
		return no;
	}

	/**
	 * The folder that row No belongs to; "ROOT" when there is no such row.
	 */
	public String getBelongName(SQLiteDatabase db, String no) {
		Cursor cur = db.rawQuery("SELECT bBelong FROM BookmarkTable WHERE No = ?", new String[] { no });
		String belong = cur.moveToFirst() ? cur.getString(0) : Bookmark.BOOKMARK_BELONG_ROOT;
		cur.close();
		return belong;
	}

	/**
	 * Rewrites the title and address of row No, and its folder when dirChanged.
	 */
	public boolean updateBookmark(SQLiteDatabase db, int no, String belong, String title, String url, boolean dirChanged) {
		ContentValues values = new ContentValues();
		values.put("bTitle", title);
		values.put("bUrl", url);
		if (dirChanged) {
			// When dirChanged is false, bBelong is not in the values and the row keeps its folder.
			// The result is true only if a row with that No was updated.
			values.put("bBelong", belong);
		}
		return db.update("BookmarkTable", values, "No = ?", new String[] { String.valueOf(no) }) > 0;
	}

	/**
	 * Deletes the row and, for a folder, everything that belongs to it.
	 */
	public boolean deleteBookmark(SQLiteDatabase db, BookmarkItem item) {
		String no = String.valueOf(item.getNo());
		// Children are the rows whose bBelong equals this row's No as text, and each is deleted
		// recursively before this row. Example: deleting folder 5, which holds bookmark 9 with
		// bBelong "5", removes 9 first and then 5. The return value reflects only this row's
		// delete.
		Cursor cur = db.rawQuery("SELECT No, bType FROM BookmarkTable WHERE bBelong = ?", new String[] { no });
		while (cur.moveToNext()) {
			BookmarkItem child = new BookmarkItem();
			child.setNo(cur.getInt(0));
			child.setType(cur.getInt(1));
			deleteBookmark(db, child);
		}
		cur.close();
		return db.delete("BookmarkTable", "No = ?", new String[] { no }) > 0;
	}

	private String getOnCreateString() {
		StringBuffer sql = new StringBuffer();
		sql.append("create table BookmarkTable (");
		sql.append(" No integer primary key autoincrement");// 0
		sql.append(",bType integer not null");// 1
		sql.append(",bBelong text not null");// 2
		sql.append(",bTitle text not null");// 3
		sql.append(",bUrl text not null");// 4
		sql.append(")");
		return sql.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		db.execSQL(getOnCreateString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
