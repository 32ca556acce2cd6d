/*
 * Handles OK in the delete dialog. It removes the top-level bookmark that matches the type, the
 * "ROOT" folder, the title and the address, refreshes the list, and closes the dialog. If the
 * database cannot be opened or the delete fails, the dialog stays open.
 */
package com.eldario;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

class BookmarkDeleteDialogOKButtonClickListnener implements View.OnClickListener {
	private Dialog		m_dialog;
	private Activity	m_activity;
	private ListAdapter	m_adapter;

	private String		m_titleToSave;
	private String		m_urlToSave;

	public BookmarkDeleteDialogOKButtonClickListnener(Dialog dialog, Activity activity, ListAdapter adapter, String title, String url) {
		m_dialog = dialog;
		m_activity = activity;
		m_adapter = adapter;
		m_titleToSave = title;
		m_urlToSave = url;
	}

	@Override
	public void onClick(View v) {
		BookmarkDatabaseHelper helper;
		SQLiteDatabase db;
		helper = new BookmarkDatabaseHelper(m_activity);
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			return;
		}

		if (!helper.deleteBookmark(db, Bookmark.BOOKMARK_TYPE_BOOKMARK, "ROOT", m_titleToSave, m_urlToSave)) {
			db.close();
			return;
		}
		db.close();
		// A non-null adapter requires the activity to be a Bookmark; otherwise the cast throws.
		if (m_adapter != null) {
			((Bookmark) Bookmark.class.cast(m_activity)).renewBookmarkList((Bookmark) Bookmark.class.cast(m_activity));
		}
		m_dialog.dismiss();
	}
}
