/*
 * Activity that lists the saved bookmarks, started with TITLE_TO_SAVE and URL_TO_SAVE extras, and
 * returns RESULT_OK with NEW_WINDOW false and an empty URL_TO_LOAD on the back key or back button.
 * The list is a synthetic add row followed by the rows of BookmarkTable, and long-pressing a
 * bookmark row opens a nine-entry context menu. Importing from the Android browser runs on a
 * single-thread executor behind a spinner, and hideProgressDialog posts the refresh and dismissal
 * through a Handler made on the UI thread. Ads and the shop button appear only without the
 * license-key package.
 */
package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bookmark extends Activity {
	ProgressDialog m_progressDlg;

	private String m_titleToSave;
	private String m_urlToSave;

	private ListAdapter m_adapter;
	/**
	 * Edit-mode flag, false at onCreate; ListAdapter receives its value when initListView builds
	 * it.
	 */
	private boolean m_showEditflg;

	private ExecutorService m_execService;

	/**
	 * Made in onCreate on the UI thread, so anything posted to it runs there, which lets
	 * hideProgressDialog be called from the executor.
	 */
	private Handler m_guiThreadHandler;

	/**
	 * bBelong value of the top-level folder; GetCurrentDir returns it and getFolderLayerString
	 * stops at it.
	 */
	public static final String BOOKMARK_BELONG_ROOT = "ROOT";

	public static final int BOOKMARK_TYPE_ADD = 0;
	public static final int BOOKMARK_TYPE_FOLDER = 1;
	public static final int BOOKMARK_TYPE_BOOKMARK = 2;

	private void initListView() {
		m_adapter = new ListAdapter(this, getBookmarkList(), m_showEditflg);

		final ListView listView = (ListView) findViewById(R.id.bookmarkListView1);
		listView.setAdapter(m_adapter);
		listView.setOnItemClickListener(new ItemClickListener(this, m_adapter,
				m_titleToSave, m_urlToSave));
		listView.setOnCreateContextMenuListener(this);
		listView.setLongClickable(true);
		registerForContextMenu(listView);

	}

	public ArrayList getBookmarkList() {
		// Returns the add row, carrying the URL passed in to save, followed by at most 999 table
		// rows, each typed as a bookmark and read only for title and URL; null when the database
		// cannot be opened or read.
		ArrayList<BookmarkItem> list = new ArrayList<BookmarkItem>(300);

		// add add-new-bookmark
		BookmarkItem addItem = new BookmarkItem();
		addItem.setType(BOOKMARK_TYPE_ADD);
		addItem.setTitle(this.getText(R.string.add_bookmark).toString());
		addItem.setUrl(m_urlToSave);

		list.add(addItem);

		BookmarkDatabaseHelper bookDbHelper = new BookmarkDatabaseHelper(this);
		SQLiteDatabase db = null;

		try {
			db = bookDbHelper.getReadableDatabase();

		} catch (Exception e) {

			return null;

		}

		StringBuilder query = new StringBuilder();
		query.append(" SELECT");
		query.append(" bTitle");
		query.append(" ,bUrl");
		query.append(" FROM BookmarkTable");

		query.append(" limit 999;");

		try {
			Cursor cursor = db.rawQuery(query.toString(), null);
			// On an empty table moveToFirst fails and getCount is 0, so only the add row is
			// returned.
			cursor.moveToFirst();

			// add all the bookmark
			for (int i = 0; i < cursor.getCount(); i++) {
				BookmarkItem item = new BookmarkItem();

				item.setType(BOOKMARK_TYPE_BOOKMARK);
				item.setTitle(cursor.getString(0));
				item.setUrl(cursor.getString(1));

				list.add(item);
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			db.close();
			return null;
		}
		db.close();

		return list;
	}

	public boolean getShowEditflg() {
		return m_showEditflg;
	}

	public void hideProgressDialog() {

		// Runs on the UI thread: the list is reloaded from the database first, then the spinner is
		// dismissed.
		this.m_guiThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				// put new list to the adapter
				Bookmark.this.renewBookmarkList(Bookmark.this);

				if (m_progressDlg != null) {
					m_progressDlg.dismiss();
				}
			}

		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bookmark);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		// A stored true is checked again against the installed license-key package; if that
		// package is missing the preference is reset and ads return. A stored false is not
		// checked.
		boolean havingLicenseKey = sp.getBoolean("license_key_installed", false);
		if (havingLicenseKey) {
			try {
				this.getPackageManager().getPackageInfo(
						"com.eldario_browser.licensekey", PackageManager.GET_META_DATA);

			} catch (PackageManager.NameNotFoundException nnf) {
				sp.edit().putBoolean("license_key_installed", false).commit();
				havingLicenseKey = false;
			}

		}

		if (!havingLicenseKey) {
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.bookmarkAdLayout);

			AdView adView = AdmobHelper.getAdView(this);
			// getAdView may return null, and then the ad slot stays empty.
			if (adView != null) {
				adLayout.addView(adView, Utility.layoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		// getExtras is used without a null check, so the starting intent must carry extras.
		Bundle bundle = getIntent().getExtras();

		m_titleToSave = bundle.getString("TITLE_TO_SAVE");
		m_urlToSave = bundle.getString("URL_TO_SAVE");

		m_showEditflg = false;

		// A single worker thread, so imports submitted back to back run one at a time.
		m_execService = Executors.newSingleThreadExecutor();

		m_guiThreadHandler = new Handler();

		m_progressDlg = new ProgressDialog(this);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		m_progressDlg.setMessage(this.getText(R.string.bookmark_importing));

		// init the list view
		initListView();

		// set the event handler
		final ImageView editB = (ImageView) findViewById(R.id.exsoulbarBookmarkB2);

		// padding top and bottom
		editB.setPadding(0, Utility.getPixel(3), 0, Utility.getPixel(3));

		// The edit button and OnClickEdit both drive EditClickListener with the same adapter.
		editB.setOnClickListener(new EditClickListener(this, m_adapter, editB));

		final ImageView backB = (ImageView) findViewById(R.id.exsoulbarBookmarkB1);

		// padding top and bottom
		backB.setPadding(0, Utility.getPixel(3), 0, Utility.getPixel(3));
		backB.setOnClickListener(new BackClickListener(this));

		final ImageView shopB = (ImageView) findViewById(R.id.exsoulbarBookmarkB3);

		if (!havingLicenseKey) {
			// padding top and bottom
			shopB.setPadding(0, Utility.getPixel(3), 0, Utility.getPixel(3));
			shopB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utility.isMarketAvailable(Bookmark.this, true)) {

						Uri uri = Uri
								.parse("market://details?id=com.eldario_browser.licensekey");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						Bookmark.this.startActivity(intent);
					}
				}
			});
		} else {
			// With the license key, the shop button is hidden and gets no handler.
			shopB.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Work already handed to the worker still finishes; then its thread ends.
		m_execService.shutdown();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ListView listView = (ListView) v;
		BookmarkItem item = (BookmarkItem) listView
				.getItemAtPosition(info.position);

		// Only bookmark rows get entries; the add row gets none of them.
		if (item.getType() == BOOKMARK_TYPE_BOOKMARK) {

			menu.setHeaderTitle(item.getTitle());

			MenuItem open1 = menu.add(this.getText(R.string.open_present));
			open1.setOnMenuItemClickListener(new ConMenuOpenLinkClickListener(
					this, item.getUrl(), false, false));

			MenuItem open2 = menu.add(this.getText(R.string.open_background));
			open2.setOnMenuItemClickListener(new ConMenuOpenLinkClickListener(
					this, item.getUrl(), true, false));

			MenuItem open3 = menu.add(this.getText(R.string.open_close));
			open3.setOnMenuItemClickListener(new ConMenuOpenLinkClickListener(
					this, item.getUrl(), true, true));

			MenuItem addSD = menu.add(this.getText(R.string.speed_dial_add_new));
			addSD.setOnMenuItemClickListener(new ConMenuAddToSpeedDialClickListener(
					this, item.getTitle(), item.getUrl()));

			MenuItem edit = menu.add(this.getText(R.string.edit));
			edit.setOnMenuItemClickListener(new ItemEditClickListener(this,
					m_adapter, item.getTitle(), item.getUrl()));

			MenuItem addBW = menu.add(this.getText(R.string.add_to_exsoulbar));
			addBW.setOnMenuItemClickListener(new AddShortCutClickListener(this,
					item.getTitle(), item.getUrl()));

			MenuItem link = menu.add(this.getText(R.string.link));
			link.setOnMenuItemClickListener(new ShareLinkClickListener(this,
					item.getTitle(), item.getUrl()));

			MenuItem copy = menu.add(this.getText(R.string.copy));
			copy.setOnMenuItemClickListener(new CopyLinkClickListener(this,
					item.getUrl()));

			MenuItem del = menu.add(this.getText(R.string.delete));
			del.setOnMenuItemClickListener(new ItemDeleteClickListener(this,
					m_adapter, item.getTitle(), item.getUrl()));

		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.bookmark, menu);
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back itself so the caller gets the same result the back button gives.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("NEW_WINDOW",
					false);
			intent.putExtra("URL_TO_LOAD",
					"");

			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;

		// Only bookmarkImport is handled; any other item returns false without reaching super.
		switch (item.getItemId()) {

		case R.id.bookmarkImport:
			status = onImportFromAndroid();
			break;
		}

		return status;
	}

	/**
	 * Imports the Android browser's bookmarks on the worker thread behind the spinner; false when
	 * internal storage is short.
	 */
	public boolean onImportFromAndroid() {
		// check internal capacity
		if (Utility.getInternalAvailableSizeKB() < 1000L) {
			Utility.showSizeOverAlert(this);
			return false;
		}

		// The spinner is shown before the work is queued; dismissing it is left to
		// hideProgressDialog.
		m_progressDlg.show();

		ImportRunnable importRunnable = new ImportRunnable(this);
		m_execService.submit(importRunnable);
		return true;
	}

	public void renewBookmarkList() {
		renewBookmarkList(this);
	}

	/**
	 * As hideProgressDialog(), then shows the given error.
	 */
	public void hideProgressDialog(final int title, final int message) {
		// Posted after hideProgressDialog's runnable on the same handler, so the alert comes after
		// the list refresh and spinner dismissal.
		hideProgressDialog();
		this.m_guiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(Bookmark.this).setTitle(title).setMessage(message)
						.setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	/**
	 * This version keeps every bookmark in the root folder.
	 */
	public String GetCurrentDir() {
		return BOOKMARK_BELONG_ROOT;
	}

	/**
	 * Same flag as getShowEditflg.
	 */
	public boolean isEditMode() {
		return m_showEditflg;
	}

	public void OnClickEdit() {
		// Runs the handler the edit button uses, passing a null view.
		new EditClickListener(this, m_adapter, (ImageView) findViewById(R.id.exsoulbarBookmarkB2)).onClick(null);
	}

	/**
	 * Every row of the bookmark table, folders included, with its No.
	 */
	public ArrayList getAllList() {
		// Unlike getBookmarkList, no add row is prepended and database errors are not caught.
		ArrayList<BookmarkItem> list = new ArrayList<BookmarkItem>();
		SQLiteDatabase db = new BookmarkDatabaseHelper(this).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT No, bType, bBelong, bTitle, bUrl FROM BookmarkTable", null);
		// moveToNext from before the first row visits each row and stops at once on an empty
		// table.
		while (cursor.moveToNext()) {
			BookmarkItem item = new BookmarkItem();
			item.setNo(cursor.getInt(0));
			item.setType(cursor.getInt(1));
			item.setBelong(cursor.getString(2));
			item.setTitle(cursor.getString(3));
			item.setUrl(cursor.getString(4));
			list.add(item);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * The folders from the root down to dir, joined by " > "; HTML-escaped for display through
	 * Html.fromHtml when isLinkNeeded.
	 */
	public static String getFolderLayerString(Context context, String dir, boolean isLinkNeeded) {
		String layer = "";
		SQLiteDatabase db = new BookmarkDatabaseHelper(context).getReadableDatabase();
		// Walks up bBelong links to ROOT, prepending each title. If dir 5 is titled News inside
		// folder 2, titled Work in ROOT, the result is "/ > Work > News". An unknown No ends the
		// walk with the path so far, and ROOT itself gives "/".
		while (!dir.equals(BOOKMARK_BELONG_ROOT)) {
			Cursor cursor = db.rawQuery("SELECT bTitle, bBelong FROM BookmarkTable WHERE No = ?", new String[] { dir });
			if (!cursor.moveToFirst()) {
				cursor.close();
				break;
			}
			String title = isLinkNeeded ? TextUtils.htmlEncode(cursor.getString(0)) : cursor.getString(0);
			layer = (isLinkNeeded ? " &gt; " : " > ") + title + layer;
			dir = cursor.getString(1);
			cursor.close();
		}
		db.close();
		return "/" + layer;
	}

	public void renewBookmarkList(Bookmark p_act) {
		// put new list to the adapter
		ArrayList<BookmarkItem> list = p_act.getBookmarkList();

		if (list != null) {
			m_adapter.clear();
			int length = list.size();

			for (int i = 0; i < length; i++) {
				m_adapter.add(list.get(i));
			}

			m_adapter.notifyDataSetChanged();
		}
	}

	public void setShowEditflg(boolean p_flg) {
		m_showEditflg = p_flg;
	}

	public void setSpeedDialInfoToActivityResult(String p_data) {
	}

}
