/*
 * Handles OK in the add and edit dialogs. It reads the entered title and address, optionally
 * registers them as a speed dial, and then adds or rewrites the top-level bookmark unless an
 * identical one already exists. Afterwards it refreshes the list when an adapter was given. If a
 * speed dial was set, it reloads the home page or flags it for a later reload.
 */
package com.eldario;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

class BookmarkEditDialogOKButtonClickListnener implements View.OnClickListener {
	private Dialog		m_dialog;
	private Activity	m_activity;
	private ListAdapter	m_adapter;
	private View		m_view;
	private int 		m_type;
	private String		m_titleToSave;
	private String		m_urlToSave;

	public BookmarkEditDialogOKButtonClickListnener(Dialog dialog, Activity activity, ListAdapter adapter, View view, int type, String title, String url) {
		m_dialog = dialog;
		m_activity= activity;
		m_adapter = adapter;
		m_view = view;
		m_type = type;
		m_titleToSave = title;
		m_urlToSave   = url;
	}

	@Override
	public void onClick(View v) {
		BookmarkDatabaseHelper helper;
		SQLiteDatabase db;
		int cnt;

		String title = ((EditText) m_view.findViewById(R.id.bookmark_edit_layout_edittext_title)).getText().toString();
		String url = ((EditText) m_view.findViewById(R.id.bookmark_edit_layout_edittext_url)).getText().toString();
		boolean speedDial  = ((CheckBox) m_view.findViewById(R.id.bookmark_edit_layout_setSpeedDial)).isChecked();
		helper = new BookmarkDatabaseHelper(m_activity);
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		// A count below zero means the query failed. A count above zero means the same title and
		// address already exist under ROOT; then nothing is written, but the toast and the
		// speed-dial reload still happen.
		cnt = helper.getBookmarkCnt(db, Bookmark.BOOKMARK_TYPE_BOOKMARK, "ROOT", title, url);
		if (cnt < 0) {
			db.close();
			return;
		}

		String speedDialName = "";
		//スピードダイアルに登録
		if (speedDial == true) {
			SpeedDialData sdd = new SpeedDialData();
			try {
				// A null or empty name stops the whole save, bookmark included. An exception here
				// is swallowed and the save continues with speedDialName still empty, which also
				// skips the later reload.
				speedDialName = SpeedDial.updateSpeedDial(m_activity, title, url, sdd);
				if (speedDialName == null || speedDialName.length() <= 0) {
					db.close();
					return;
				}
			} catch (Exception e) {
			}
		}

		if (cnt > 0) {
			db.close();
		}
		else {
			//ADD、もしくはEditing時
			if (m_type == BookmarkDialog.DIALOG_TYPE_BOOKMARK_ADD) {
				helper.addBookmark(db, Bookmark.BOOKMARK_TYPE_BOOKMARK, "ROOT", title, url);			
			}
			else {
				// The edit finds its row by the title and address the dialog opened with, then
				// writes the new ones.
				helper.updateBookmark(db, Bookmark.BOOKMARK_TYPE_BOOKMARK, "ROOT", m_titleToSave, m_urlToSave, "ROOT", title, url);			
			}
			db.close();
			if (m_adapter != null) {
				((Bookmark) Bookmark.class.cast(m_activity)).renewBookmarkList((Bookmark) Bookmark.class.cast(m_activity));
			}
		}
		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(m_activity, m_activity.getResources().getString(R.string.speeddial_undate_toast), 0).show();

		if (speedDial == true) {
			try {
				// The cast throws when the activity is not an EldarioActivity. The catch then flags
				// the home page for a later reload.
				EldarioActivity activity = (EldarioActivity) EldarioActivity.class.cast(m_activity);
				//ホーム画面をリロード
				if (speedDialName != null && speedDialName.length() > 0) {
					activity.getWebPage().reloadAllEldarioHome();
				}
			} catch (Exception e) {
				// EldarioActivityでない場合は後でリロード
				WebPage.setReloadEldarioHome(true);
			}
		}
		m_dialog.dismiss();
	}
}
