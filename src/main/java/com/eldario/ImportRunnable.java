package com.eldario;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Copies rows from getBrowserBookmark into this app's bookmark database, skipping duplicates, then
 * hides the progress dialog, whether or not every row was copied.
 */
class ImportRunnable implements Runnable {
    private Bookmark   m_bookmark;

    public ImportRunnable (Bookmark bookmark) {
        m_bookmark = bookmark;
    }

    public void run() {
        int n_bookmark;
        int f_bookmark;
        Cursor c = null;
        SQLiteDatabase db = null;

        try {
            c                = BookmarkDatabaseHelper.getBrowserBookmark(m_bookmark);
            n_bookmark       = c.getColumnIndex("title");
            f_bookmark       = c.getColumnIndex("url");
            c.moveToFirst();

            BookmarkDatabaseHelper dbHelper = new BookmarkDatabaseHelper(m_bookmark);

            // DBの初期化
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                return;
            }
            do {
                /* 重複チェック */
                int count = dbHelper.getBookmarkCnt(
                                                db,
                                                2,
                                                "ROOT",
                                                c.getString(n_bookmark),
                                                c.getString(f_bookmark)
                                                );

                // A count of zero means no match, so the row is added. A positive count skips the
                // row. A negative count stops the whole import.
                if (count >= 0) {
                    /*
                    * 重複チェックOKなのでDB登録
                    */
                    if (count == 0) {
                        boolean addret = dbHelper.addBookmark(
                                db,
                                2,
                                "ROOT",
                                c.getString(n_bookmark),
                                c.getString(f_bookmark)
                                );
                        // A failed insert stops the import. Rows already added stay.
                        if (addret == false) {
                            return;
                        }
                    }
                } else {
                    return;
                }
            } while (c.moveToNext());
        } catch (Exception e) {
        } finally {
            // Every return and any exception from the cursor or the database come here, so the
            // cursor and the database are closed and the progress dialog is hidden.
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
            m_bookmark.hideProgressDialog();
        }
    }
}
