/*
 * Deletes one history entry, matched by the title and URL captured when the listener was built,
 * from either a button tap or a menu item. Both entry points run deleteHistory, which opens the
 * history database, deletes the entry and closes the database, then has History reload its list
 * when an adapter was given.
 */
package com.eldario;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;

class HistoryItemDeleteClickListener implements MenuItem.OnMenuItemClickListener,
View.OnClickListener {
    private Activity           m_activity;
    private HistoryListAdapter m_adapter;
    private String             m_title;
    private String             m_url;

    public HistoryItemDeleteClickListener(Activity activity, HistoryListAdapter adapter,
            String title, String url) {
        m_activity = activity;
        m_adapter = adapter;
        m_title = title;
        m_url = url;
    }

    private void deleteHistory() {
        HistoryDatabaseHelper dbHelper = new HistoryDatabaseHelper(m_activity);
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            // If the database cannot be opened, the delete is dropped without notice and the list
            // is not reloaded.
            return;
        }

        try {
            /* DBからタイトルの削除 */
            dbHelper.deleteHistory(db, m_title, m_url);
        } catch (Exception e) {
            db.close();
            return;
        }

        db.close();

        if (m_adapter != null) {
            /* 編集用のサブメニューからの場合は再描画しない */
            History.class.cast(m_activity).renewHistoryList(
                    History.class.cast(m_activity));
        }
    }

    @Override
    public void onClick(View v) {
        deleteHistory();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        deleteHistory();
        // Returning false leaves the menu item to its normal handling.
        return false;
    }

}
