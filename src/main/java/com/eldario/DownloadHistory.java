package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen listing past and running downloads. Rows are loaded from DownloadHistoryTable, then
 * updated in place by download-manager broadcasts.
 */
public class DownloadHistory extends Activity {

	/**
	 * When true, rows that are not in progress show a delete button. The footer edit button
	 * toggles it.
	 */
	boolean m_showEditflg = false;
	ImageView m_footerEditBtn;
	private ExecutorService m_execService;
	private Handler m_guiThreadHandler;
	ProgressDialog m_progressDlg;
	DownloadHistory$DownloadHistoryListAdapter m_adapter;
	private DownloadHistory$DownloadHistoryReceiver m_receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_history);

		m_showEditflg = false;

		// A single worker thread, so history-clearing jobs run one after another and off the UI
		// thread.
		m_execService = Executors.newSingleThreadExecutor();
		// Created on the UI thread in onCreate, so Runnables posted from the worker run on the UI
		// thread.
		m_guiThreadHandler = new Handler();
		m_progressDlg = new ProgressDialog(this);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDlg.setMessage(this.getText(R.string.progress_msg_initialize));

		// The adapter must exist before the receiver is registered, because the receiver reads
		// m_adapter on every broadcast it gets.
		m_adapter = new DownloadHistory$DownloadHistoryListAdapter(this,
				getDownloadHistoryList());

		m_receiver = new DownloadHistory$DownloadHistoryReceiver(this);
		IntentFilter filter = new IntentFilter(
				"com.eldario.downloadmanager.list_finished");
		filter.addAction("com.eldario.downloadmanager.list_started");
		filter.addAction("com.eldario.downloadmanager.list_progress_changed");
		// Listens for the three download-manager actions. It is unregistered in onDestroy.
		registerReceiver(m_receiver, filter);

		initListView();

		m_footerEditBtn = (ImageView) findViewById(R.id.editBtn);
		m_footerEditBtn.setPadding(0, Utility.getPixel(3), 0,
				Utility.getPixel(3));
		m_footerEditBtn.setOnClickListener(new DownloadHistory$FooterEditClickListener(this));
		ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
	    backBtn.setPadding(0, Utility.getPixel(3), 0, Utility.getPixel(3));
		backBtn.setOnClickListener(new BackClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Swallows the exception thrown when the receiver is not registered.
		try {
			unregisterReceiver(m_receiver);
		} catch (Exception ex) {}
		// Work already handed to the worker still finishes; then its thread ends.
		m_execService.shutdown();
	}
	
	/**
	 * Runs on the worker thread. If opening the database or deleting fails, it returns silently
	 * and history is left unchanged. The database is closed whenever it was opened.
	 */
	final void clearAllDownloadHistory() {
		DownloadHistoryDatabaseHelper helper = null;
		try {
			helper = new DownloadHistoryDatabaseHelper(this);
		}
		catch (Exception ex) {
			return;
		}
		
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
		}
		catch (Exception ex2) {
			return;
		}
		
		try {
			helper.clearAllDownloadHistory(db);
		}
		catch (Exception ex3) {
			db.close();
			return;
		}
		
		db.close();
	}
	
	/**
	 * Called from the worker thread. The reload and dismissal are posted because the adapter and
	 * dialog belong to the UI thread. The list is reloaded first, so the cleared list is already
	 * shown when the spinner goes away.
	 */
	public void hideProgressDialog() {
		m_guiThreadHandler.post(new Runnable() {
			public void run() {
				renewDownloadHistoryList();
				if (m_progressDlg != null) m_progressDlg.dismiss();
			}
		});
	}
	
	/**
	 * If wiring the list fails, the screen is closed rather than shown half-built.
	 */
	private void initListView() {
		try {
			ListView listView = (ListView) findViewById(R.id.downloadHistoryList);
			listView.setAdapter(m_adapter);
			listView.setOnItemClickListener(new DownloadHistory$DownloadHistoryItemClickListener(this));
			listView.setOnCreateContextMenuListener(this);
			listView.setLongClickable(true);
			this.registerForContextMenu(listView);
		} catch (Exception ex) {
			finish();
		}
	}

	/**
	 * True when at least one activity can VIEW a file URI of this MIME type. Any exception counts
	 * as false.
	 */
	private boolean isIntentAvailable(String mimeType) {
		boolean result = false;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The path is left empty. Only the existence of a handler for the type is asked.
			intent.setDataAndType(Uri.fromParts("file", "", null), mimeType);
			PackageManager pm = getPackageManager();

			List<ResolveInfo> list = pm.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0) {
				result = true;
			}
		} catch (Exception ex) {}

		return result;
	}

	/**
	 * Returns null if the database cannot be opened or the query fails. Otherwise returns rows
	 * newest first by dhDate, capped at 1000. The 300 is only the initial capacity.
	 */
	public ArrayList<DownloadHistoryItem> getDownloadHistoryList() {
		ArrayList<DownloadHistoryItem> list = new ArrayList<DownloadHistoryItem>(300);
		DownloadHistoryDatabaseHelper helper = new DownloadHistoryDatabaseHelper(
				this);
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
		} catch (Exception ex) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		// DISTINCT applies to the whole selected row. The column order here fixes indexes 0 to 7
		// read below.
		sb.append(" SELECT DISTINCT").append(" No").append(" ,dhFullPath")
				.append(" ,dhMimeType").append(" ,dhCD")
				.append(" ,dhFileSize").append(" ,dhStatus")
				.append(" ,dhUrl").append(" ,dhDate")
				.append(" FROM DownloadHistoryTable order by dhDate desc;");

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sb.toString(), null);
			cursor.moveToFirst();

			int pos = 0;
			int endpos = cursor.getCount();
			// at most 1000 entries are shown
			if (endpos > 1000) {
				endpos = 1000;
			}

			DownloadHistoryItem item;
			// The loop counts rows instead of testing moveToNext. With zero rows the body never
			// runs.
			while (pos < endpos) {
				item = new DownloadHistoryItem();
				item.setNo(cursor.getInt(0));
				item.setFilePath(cursor.getString(1));
				item.setMimeType(cursor.getString(2));
				item.setCD(cursor.getString(3));
				item.setFileSize(cursor.getInt(4));
				item.setStatus(cursor.getInt(5));
				item.setUrl(cursor.getString(6));
				item.setDate(cursor.getString(7));
				list.add(item);
				cursor.moveToNext();
				pos++;
			}

			cursor.close();
			cursor = null;
		} catch (Exception ex2) {
			db.close();
			return null;
		}

		db.close();
		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns super's result, so the menu shows only when the default handling would show it.
		boolean result = super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.download_history_menu, menu);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.dh_clear_history:
			onClearAll();
			result = true;
			break;
		}

		return result;
	}

	public void onClearAll() {
		// The dialog is shown on the UI thread before the job is queued. The job dismisses it
		// through hideProgressDialog.
		m_progressDlg.show();
		m_execService.submit(new Runnable(){
			public void run() {
				clearAllDownloadHistory();
				hideProgressDialog();
			}
		});
	}

	public boolean isEditMode() {
		return m_showEditflg;
	}

	public void OnClickEdit() {
		new DownloadHistory$FooterEditClickListener(this).onClick(null);
	}

	/**
	 * A missing file gets an alert. An existing file with no viewer for its type does nothing.
	 */
	public void openDownloadItem(String filePath, String mimeType) {
		File f = new File(filePath);
		if (!f.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.file_not_found).setTitle(R.string.confirm_title).setPositiveButton(R.string.ok, null).show();
		} else if (isIntentAvailable(mimeType)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f), mimeType);
			startActivity(intent);
		}
	}
	
	/**
	 * Reloads from the database and replaces the adapter contents. If the load returns null, the
	 * current rows stay.
	 */
	public void renewDownloadHistoryList() {
		ArrayList<DownloadHistoryItem> list = getDownloadHistoryList();
		ArrayAdapter<DownloadHistoryItem> adapter = m_adapter;

		if (list != null) {
			adapter.clear();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				adapter.add((DownloadHistoryItem) list.get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ListView listView = (ListView) v;
		final DownloadHistoryItem item = (DownloadHistoryItem) listView
				.getItemAtPosition(info.position);
		menu.setHeaderTitle(item.getUrl());

		// status 0: download still in progress
		if (item.getStatus() == 0) {
			MenuItem cancelItem = menu.add(getText(R.string.menu_download_cancel));
			cancelItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item2) {
					// The cancel request goes to the download manager as a broadcast keyed on the
					// row's No.
					Intent intent = new Intent("com.eldario.downloadmanager.download_canceled");
					intent.putExtra("no", item.getNo());
					sendBroadcast(intent);
					return false;
				}
			});
			MenuItem deleteItem = menu.add(getText(R.string.delete_list));
			// Flags mean keep the file and ask no confirmation.
			deleteItem.setOnMenuItemClickListener(new DownloadHistory$DownloadHistoryItemDeleteClickListener(
					this, item, false, false));
		} else if (item.getStatus() != 5 && item.getStatus() != -1) {
			MenuItem openItem = menu.add(getText(R.string.open));
			openItem.setOnMenuItemClickListener(new DownloadHistory$MenuOpenClickListener(this, item.getFilePath(), item.getMimeType()));
			
			MenuItem retryItem = menu.add(getText(R.string.retry));
			retryItem.setOnMenuItemClickListener(new DownloadHistory$MenuRetryClickListener(this, item.getUrl(), item.getMimeType(), item.getCd()));
			
			MenuItem deleteItem = menu.add(getText(R.string.delete_list));
			deleteItem.setOnMenuItemClickListener(new DownloadHistory$DownloadHistoryItemDeleteClickListener(
					this, item, false, false));
			
			deleteItem = menu.add(getText(R.string.delete_file_and_list));
			deleteItem.setOnMenuItemClickListener(new DownloadHistory$DownloadHistoryItemDeleteClickListener(
					this, item, true, false));
		} else {
			MenuItem retryItem = menu.add(getText(R.string.retry));
			retryItem.setOnMenuItemClickListener(new DownloadHistory$MenuRetryClickListener(this, item.getUrl(), item.getMimeType(), item.getCd()));

			MenuItem deleteItem = menu.add(getText(R.string.delete_list));
			deleteItem.setOnMenuItemClickListener(new DownloadHistory$DownloadHistoryItemDeleteClickListener(
					this, item, false, false));
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}
}
