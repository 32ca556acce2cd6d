/*
 * Activity listing past visits read from the history database, newest first, with a context menu
 * on each row whose entries get listeners built from that row's title and URL. Clearing all
 * history runs on a single worker thread while a spinner dialog shows. The worker then posts to
 * the UI-thread Handler, which reloads the list into the adapter and dismisses the dialog. An edit
 * flag is kept here and given to the adapter and edit listener.
 */
package com.eldario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class History extends Activity {

	/**
	 * Created in onCreate on the UI thread, so runnables posted to it run there.
	 */
	private Handler m_guiThreadHandler;
	/**
	 * A single worker thread, so clear requests run one at a time in the order they were
	 * submitted.
	 */
	private ExecutorService m_execService;
	private HistoryListAdapter m_adapter;
	private boolean m_showEditflg;
	/**
	 * Shown by onClearAll before the clear starts. hideProgressDialog dismisses it after the list
	 * has been reloaded.
	 */
	ProgressDialog m_progressDlg;

	static class AddBookmarkClickListener implements OnMenuItemClickListener {

		private History m_history;
		private String m_title;
		private String m_url;

		public AddBookmarkClickListener(final History history, final String title,
				final String url) {
			m_history = history;
			m_title = title;
			m_url = url;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			BookmarkDialog dialog = new BookmarkDialog(m_history, 1, null, m_title, m_url);
            dialog.show();
			// Returning false leaves the click unconsumed, so the menu's normal handling continues
			// after the dialog is shown.
			return false;
		}
	}

	static class ClearAllHistoryRunnable implements Runnable {
		private History m_history;

		public ClearAllHistoryRunnable(final History history) {
			m_history = history;
		}

		@Override
		public void run() {
			// Runs on the worker thread. hideProgressDialog must follow the clear so that the
			// reload it posts sees the emptied table.
			clearAllHistory(m_history);
			m_history.hideProgressDialog();
		}
	}

	/**
	 * Each failure, whether opening the database or clearing it, ends in a silent return, so
	 * callers learn nothing about success. A database that was opened is closed before returning.
	 */
	static public void clearAllHistory(final Context context) {

		HistoryDatabaseHelper helper = null;
		SQLiteDatabase db = null;
		try {
			helper = new HistoryDatabaseHelper(context);
			try {
				db = helper.getWritableDatabase();
			} catch (Exception e) {
				return;
			}
			try {
				helper.clearAllHistory(db);
			} catch (Exception e) {
				db.close();
				return;
			}
			db.close();
		} catch (Exception e) {
			return;
		}
	}

	private void initListView() {
		// The adapter gets a one-off snapshot from getHistoryList plus the current edit flag.
		// Later changes reach it through renewHistoryList.
		m_adapter = new HistoryListAdapter(this, getHistoryList(), m_showEditflg);

		ListView list = (ListView) findViewById(R.id.historylist);
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(new HistoryItemClickListener(this));

		// Context Menu
		list.setOnCreateContextMenuListener(this);
		// Long presses on rows build their menu through onCreateContextMenu below.
		list.setLongClickable(true);
		registerForContextMenu(list);
	}

	/**
	 * Returns null, not an empty list, when the database can't be opened or the query fails.
	 * Otherwise it returns HistoryItem rows, newest first, in a raw ArrayList whose elements
	 * callers cast.
	 */
	public ArrayList getHistoryList() {

		final int nHistoryLimit = 1000;

		final ArrayList historyList = new ArrayList(nHistoryLimit);

		HistoryDatabaseHelper helper = new HistoryDatabaseHelper(this);
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception e) {
			return null;
		}
		// 登録日付の降順で取得する
		StringBuilder buf = new StringBuilder()
				.append(" SELECT DISTINCT").append(" hTitle")
				.append(" ,hUrl").append(" FROM HistoryTable order by hDate desc limit ")
				.append(1000 - 1).append(";");

		// DISTINCT over title and URL collapses repeat visits to one row per pair. The SQL limit
		// caps the result at 999 rows.
		try {
			Cursor c = db.rawQuery(buf.toString(), null);
			c.moveToFirst();

			int tmpLimit = 0;
			// tmpLimit is the smaller of the row count and 1000. For example, 250 rows give 250
			// passes, each reading the current row and then advancing, which is why moveToFirst
			// comes before the loop.
			int count = c.getCount();
			if (count > nHistoryLimit) {
				tmpLimit = nHistoryLimit;
			} else {
				tmpLimit = count;
			}
			for (int i = 0; i < tmpLimit; i++) {
				HistoryItem item = new HistoryItem();
				item.setTitle(c.getString(0));
				item.setUrl(c.getString(1));
				historyList.add(item);
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			// On any query or cursor error the database is closed and null is returned; the partly
			// built list is dropped.
			db.close();
			return null;
		}
		db.close();
		return historyList;
	}

	public boolean getShowEditflg() {
		return m_showEditflg;
	}

	public void hideProgressDialog() {
		// Called from the worker thread. The refresh and dismissal are posted to the UI thread,
		// the only thread that may touch views and the adapter.
		Handler handler = m_guiThreadHandler;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The reload comes before dismissal, so the spinner stays up until the list shows
				// the cleared state.
				renewHistoryList(History.this);
				if (null != m_progressDlg) {
					m_progressDlg.dismiss();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);

		// ローカルフィールド初期化
		m_showEditflg = false;

		m_execService = Executors.newSingleThreadExecutor();
		// The executor, Handler and dialog are ready before initListView or any menu action can
		// start a clear.
		m_guiThreadHandler = new Handler();

		m_progressDlg = new ProgressDialog(this);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDlg.setMessage(getText(R.string.pleasewait));

		// get History
		initListView();

		ImageView editImg = (ImageView) findViewById(R.id.btn_history_edit);
		// The edit and back images get the same top and bottom padding of 3.
		editImg.setPadding(0, Utility.getPixel(3), 0,
				Utility.getPixel(3));
		editImg.setOnClickListener(new HistoryEditClickListener(this, m_adapter, editImg));

		ImageView backImg = (ImageView) findViewById(R.id.btn_history_back);
		backImg.setPadding(0, Utility.getPixel(3), 0,
				Utility.getPixel(3));
		backImg.setOnClickListener(new BackClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Work already handed to the worker still finishes; then its thread ends.
		m_execService.shutdown();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// This cast holds because the menu is registered only on the ListView, which supplies this
		// info type. Its position picks the pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ListView list = (ListView) v;
		HistoryItem item = (HistoryItem) list.getItemAtPosition(info.position);
		menu.setHeaderTitle(item.getTitle());

		// The three open entries differ only in their two boolean flags: false/false, true/false
		// and true/true.
		menu.add(getText(R.string.list_open_link))
				.setOnMenuItemClickListener(
						new ConMenuOpenLinkClickListener(this, item.getUrl(),
								false, false));
		menu.add(getText(R.string.create_tab))
				.setOnMenuItemClickListener(
						new ConMenuOpenLinkClickListener(this, item.getUrl(),
								true, false));
		menu.add(getText(R.string.create_incognito))
				.setOnMenuItemClickListener(
						new ConMenuOpenLinkClickListener(this, item.getUrl(),
								true, true));
		menu.add(getText(R.string.list_bookmark_link))
				.setOnMenuItemClickListener(
						new AddBookmarkClickListener(this, item.getTitle(), item
								.getUrl()));
		menu.add(getText(R.string.list_shortcut_link))
				.setOnMenuItemClickListener(
						new AddShortCutClickListener(this, item.getTitle(), item
								.getUrl()));
		menu.add(getText(R.string.list_share_link)).setOnMenuItemClickListener(
				new ShareLinkClickListener(this, item.getTitle(), item.getUrl()));
		menu.add(getText(R.string.list_copy_link)).setOnMenuItemClickListener(
				new CopyLinkClickListener(this, item.getUrl()));
		// Deletion is keyed by both title and URL, the same pair the helper's deleteHistory
		// matches on.
		menu.add(getText(R.string.delete_bookmark))
				.setOnMenuItemClickListener(
						new HistoryItemDeleteClickListener(this, m_adapter, item
								.getTitle(), item.getUrl()));

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The super result is returned unchanged after the history menu resource is inflated.
		boolean bRet = super.onCreateOptionsMenu(menu);
		// ClearHistory追加
		getMenuInflater().inflate(R.menu.history, menu);
		return bRet;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean bRet = false;
		switch (item.getItemId()) {
		// Only the clear-history item is handled. Any other item returns false, leaving it to
		// default handling.
		case R.id.clearhistory:
			onClearAll();
			bRet = true;
			break;

		default:
			bRet = false;
			break;
		}
		return bRet;
	}

	public void renewHistoryList(History history) {
		// Reads rows through the passed activity but fills this instance's adapter. A null result
		// leaves the shown list as it was.
		ArrayList historyList = history.getHistoryList();

		if (null != historyList) {
			m_adapter.clear();

			final int nCnt = historyList.size();
			for (int nIndex = 0; nIndex < nCnt; nIndex++) {
				m_adapter.add((HistoryItem) historyList.get(nIndex));
			}
			m_adapter.notifyDataSetChanged();
		}
	}

	public boolean isEditMode() {
		return m_showEditflg;
	}

	public void OnClickEdit() {
		// Reuses the edit listener by building a fresh one on the edit image and calling onClick
		// with a null view.
		new HistoryEditClickListener(this, m_adapter, (ImageView) findViewById(R.id.btn_history_edit)).onClick(null);
	}

	public void onClearAll() {
		// The dialog is shown before the task is queued, so it stays up for the whole clear.
		m_progressDlg.show();
		ClearAllHistoryRunnable runnable = new ClearAllHistoryRunnable(this);
		m_execService.submit(runnable);
	}

	public void setShowEditflg(boolean b) {
		m_showEditflg = b;
	}
}
