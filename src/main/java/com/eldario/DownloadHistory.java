/*
 * Shows the stored download history as a list, keeps rows current from download-manager
 * broadcasts, and lets the user open, retry, cancel or delete entries. onCreate reads the database
 * into the adapter, registers a receiver for started, progress and finished broadcasts, and wires
 * the list, the context menu and the footer buttons. Clear-all runs on a single worker thread
 * behind a spinner dialog, then posts back to the UI thread to reload the list and dismiss the
 * dialog. The edit flag is state shared between the footer toggle, which flips it, and the
 * adapter, which reads it to show per-row delete buttons. Per-row actions are chosen by download
 * status in onCreateContextMenu and handled by small static listener classes that each hold a
 * reference to the activity.
 */
package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadHistory extends Activity {

	/**
	 * When true, getView shows a delete button on every row that is not downloading;
	 * FooterEditClickListener is the only code here that flips it.
	 */
	boolean m_showEditflg = false;
	ImageView m_footerEditBtn;
	/**
	 * Single-thread executor, so clear-all tasks run one at a time and off the UI thread.
	 */
	private ExecutorService m_execService;
	/**
	 * Created on the UI thread in onCreate, so runnables posted to it run on the UI thread;
	 * hideProgressDialog depends on this.
	 */
	private Handler m_guiThreadHandler;
	ProgressDialog m_progressDlg;
	/**
	 * Backing list for the ListView; the receiver, renewDownloadHistoryList and the delete
	 * listener all change it.
	 */
	DownloadHistoryListAdapter m_adapter;
	private DownloadHistoryReceiver m_receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_history);

		m_showEditflg = false;

		m_execService = Executors.newSingleThreadExecutor();
		m_guiThreadHandler = new Handler();
		m_progressDlg = new ProgressDialog(this);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDlg.setMessage(this.getText(R.string.progress_msg_initialize));

		// The adapter must exist before the receiver is registered, because onReceive reads
		// m_adapter without a null check.
		m_adapter = new DownloadHistoryListAdapter(this,
				getDownloadHistoryList());

		// Listens for the three download-manager actions below; it is unregistered in onDestroy.
		m_receiver = new DownloadHistoryReceiver(this);
		IntentFilter filter = new IntentFilter(
				"com.eldario.downloadmanager.list_finished");
		filter.addAction("com.eldario.downloadmanager.list_started");
		filter.addAction("com.eldario.downloadmanager.list_progress_changed");
		registerReceiver(m_receiver, filter);

		// initListView finishes the activity if the list cannot be wired up.
		initListView();

		m_footerEditBtn = (ImageView) findViewById(R.id.editBtn);
		m_footerEditBtn.setPadding(0, Utility.getPixel(3), 0,
				Utility.getPixel(3));
		m_footerEditBtn.setOnClickListener(new FooterEditClickListener(this));
		ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
	    backBtn.setPadding(0, Utility.getPixel(3), 0, Utility.getPixel(3));
		backBtn.setOnClickListener(new BackClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Exceptions are swallowed, so a receiver that is not registered does not crash teardown.
		try {
			unregisterReceiver(m_receiver);
		} catch (Exception ex) {}
		// Work already handed to the worker still finishes; then its thread ends.
		m_execService.shutdown();
	}
	
	/**
	 * Runs on the executor thread from onClearAll. Each stage that fails returns silently; once
	 * the database is open it is closed whether or not the delete succeeds, and nothing is closed
	 * when opening itself fails.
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
	 * Called from the worker thread, so the UI work is posted to the main thread. The list is
	 * reloaded before the dialog is dismissed, so the spinner disappears only after the rows have
	 * been refreshed.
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
	 * Registering the list for a context menu makes a long press call onCreateContextMenu; any
	 * failure here ends the activity.
	 */
	private void initListView() {
		try {
			ListView listView = (ListView) findViewById(R.id.downloadHistoryList);
			listView.setAdapter(m_adapter);
			listView.setOnItemClickListener(new DownloadHistoryItemClickListener(this));
			listView.setOnCreateContextMenuListener(this);
			listView.setLongClickable(true);
			this.registerForContextMenu(listView);
		} catch (Exception ex) {
			finish();
		}
	}

	/**
	 * Probes with an empty file URI of the given MIME type and returns true when at least one
	 * activity matches as a default handler; any exception yields false.
	 */
	private boolean isIntentAvailable(String mimeType) {
		boolean result = false;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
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
	 * Returns null when the database cannot be opened or the query fails, and
	 * renewDownloadHistoryList skips null. Rows come back newest first because the query orders by
	 * dhDate descending.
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

		// Column order here fixes the cursor indexes 0 to 7 read below: No, dhFullPath,
		// dhMimeType, dhCD, dhFileSize, dhStatus, dhUrl, dhDate.
		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT DISTINCT").append(" No").append(" ,dhFullPath")
				.append(" ,dhMimeType").append(" ,dhCD")
				.append(" ,dhFileSize").append(" ,dhStatus")
				.append(" ,dhUrl").append(" ,dhDate")
				.append(" FROM DownloadHistoryTable order by dhDate desc;");

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sb.toString(), null);
			// On an empty result the count is 0, so the loop never reads a row.
			cursor.moveToFirst();

			int pos = 0;
			int endpos = cursor.getCount();
			// at most 1000 entries are shown
			if (endpos > 1000) {
				endpos = 1000;
			}

			DownloadHistoryItem item;
			// Example: with 1500 rows, endpos is 1000 and only the 1000 newest become items; with
			// 250 rows, all 250 are read.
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

	/**
	 * The dialog is shown on the UI thread before the task is queued. The task clears the table,
	 * then hideProgressDialog reloads and dismisses on the UI thread. Repeated requests queue
	 * behind each other on the single worker.
	 */
	public void onClearAll() {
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

	/**
	 * Toggles edit mode as if the footer button were tapped; the null view is harmless because
	 * that onClick never reads it.
	 */
	public void OnClickEdit() {
		new FooterEditClickListener(this).onClick(null);
	}

	/**
	 * A missing file shows an alert. An existing file with no handler for its MIME type does
	 * nothing. Otherwise it is opened with ACTION_VIEW and a file URI.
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
	 * Re-reads the database on the calling thread and replaces every row. When the read fails
	 * (null), the rows already shown are kept. Callers here invoke it on the UI thread.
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

	/**
	 * Options depend on status. Downloading rows get cancel and delete-entry. Canceled or error
	 * rows get retry and delete-entry. All other statuses get open, retry, delete-entry and
	 * delete-file-and-entry. The header shows the item's URL.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ListView listView = (ListView) v;
		final DownloadHistoryItem item = (DownloadHistoryItem) listView
				.getItemAtPosition(info.position);
		menu.setHeaderTitle(item.getUrl());

		if (item.getStatus() == EldarioDownloadManager.STATUS_DOWNLOADING) {
			MenuItem cancelItem = menu.add(getText(R.string.menu_download_cancel));
			cancelItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item2) {
					// The cancel request goes out only as a broadcast carrying the entry number
					// under "no"; the row itself is not changed here.
					Intent intent = new Intent("com.eldario.downloadmanager.download_canceled");
					intent.putExtra("no", item.getNo());
					sendBroadcast(intent);
					// Returning false lets the menu's default handling go on.
					return false;
				}
			});
			MenuItem deleteItem = menu.add(getText(R.string.delete_list));
			// shouldConfirm is false for every menu-built delete, so even delete-file-and-entry
			// acts without a dialog.
			deleteItem.setOnMenuItemClickListener(new DownloadHistoryItemDeleteClickListener(
					this, item, false, false));
		} else if (item.getStatus() != EldarioDownloadManager.STATUS_CANCELED && item.getStatus() != EldarioDownloadManager.STATUS_ERROR) {
			MenuItem openItem = menu.add(getText(R.string.open));
			openItem.setOnMenuItemClickListener(new MenuOpenClickListener(this, item.getFilePath(), item.getMimeType()));
			
			MenuItem retryItem = menu.add(getText(R.string.retry));
			retryItem.setOnMenuItemClickListener(new MenuRetryClickListener(this, item.getUrl(), item.getMimeType(), item.getCd()));
			
			MenuItem deleteItem = menu.add(getText(R.string.delete_list));
			deleteItem.setOnMenuItemClickListener(new DownloadHistoryItemDeleteClickListener(
					this, item, false, false));
			
			deleteItem = menu.add(getText(R.string.delete_file_and_list));
			deleteItem.setOnMenuItemClickListener(new DownloadHistoryItemDeleteClickListener(
					this, item, true, false));
		} else {
			MenuItem retryItem = menu.add(getText(R.string.retry));
			retryItem.setOnMenuItemClickListener(new MenuRetryClickListener(this, item.getUrl(), item.getMimeType(), item.getCd()));

			MenuItem deleteItem = menu.add(getText(R.string.delete_list));
			deleteItem.setOnMenuItemClickListener(new DownloadHistoryItemDeleteClickListener(
					this, item, false, false));
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * A tap opens the tapped entry's file through openDownloadItem.
	 */
	static class DownloadHistoryItemClickListener implements AdapterView.OnItemClickListener {
	    final DownloadHistory downloadHistory;

	    DownloadHistoryItemClickListener(DownloadHistory downloadhistory)
	    {
	        downloadHistory = downloadhistory;
	    }

	    public void onItemClick(AdapterView adapterview, View view, int position, long id)
	    {
	        DownloadHistoryItem downloadhistoryitem = (DownloadHistoryItem)((ListView)adapterview).getItemAtPosition(position);
	        downloadHistory.openDownloadItem(downloadhistoryitem.getFilePath(), downloadhistoryitem.getMimeType());
	    }
	}

	/**
	 * fileDelete also removes the file and its gallery entry; shouldConfirm asks first. Menu items
	 * use it without confirmation, and the row delete button uses it with fileDelete and
	 * confirmation.
	 */
	static class DownloadHistoryItemDeleteClickListener
	implements android.view.MenuItem.OnMenuItemClickListener, android.view.View.OnClickListener
	{

	    final DownloadHistory downloadHistory;
	    DownloadHistoryItem m_item;
	    private boolean m_fileDelete;
	    private boolean m_shouldConfirm;

	    public DownloadHistoryItemDeleteClickListener(DownloadHistory downloadhistory, DownloadHistoryItem downloadhistoryitem, boolean fileDelete, boolean shouldConfirm)
	    {
	        downloadHistory = downloadhistory;
	        m_item = downloadhistoryitem;
	        m_fileDelete = fileDelete;
	        m_shouldConfirm = shouldConfirm;
	    }

	    /**
	     * Deletes the database row for the item's No, closes the database, then reloads the list.
	     * If opening or deleting fails it returns without reloading.
	     */
	    final void clearDownloadHistory()
	    {
	        DownloadHistoryDatabaseHelper helper;
	        SQLiteDatabase sqlitedatabase;
	        helper = new DownloadHistoryDatabaseHelper(downloadHistory);

	        try
	        {
	            sqlitedatabase = helper.getWritableDatabase();
	        }
	        catch(Exception exception)
	        {
	            return;
	        }

	        try
	        {
	            helper.deleteDownloadHistory(sqlitedatabase, m_item.getNo());
	        }
	        catch(Exception exception1)
	        {
	            sqlitedatabase.close();
	            return;
	        }

	        sqlitedatabase.close();
	        if(downloadHistory.m_adapter != null)
	        {
	            downloadHistory.renewDownloadHistoryList();
	        }
	    }

	    /**
	     * If fileDelete is false, only the entry is removed. If fileDelete is true and
	     * confirmation is on, a dialog offers OK (entry, file and gallery), delete entry only, or
	     * cancel (nothing). If fileDelete is true without confirmation, all three are removed at
	     * once.
	     */
	    private void deleteDownloadHistory()
	    {
	        if(!m_fileDelete) {
	            clearDownloadHistory();
	        } else
	        if(m_shouldConfirm)
	        {
	            AlertDialog.Builder builder = new AlertDialog.Builder(downloadHistory);
	            builder.setTitle(R.string.confirm_title);
	            builder.setMessage(R.string.delete_confirm_message);
	            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialoginterface, int which)
	                {
	                    clearDownloadHistory();
	                    (new Thread(new Runnable() {

	                        public void run()
	                        {
	                            File file = new File(m_item.getFilePath());
	                            if(file.exists())
	                                file.delete();
	                        }
	                    })).start();
	                    removeFromGallery();
	                }
	            });
	            builder.setNeutralButton(R.string.delete_list, new android.content.DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialoginterface, int which)
	                {
	                    clearDownloadHistory();
	                }

	            });
	            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialoginterface, int which)
	                {
	                }
	            });
	            builder.create().show();
	        } else
	        {
	            clearDownloadHistory();
	            (new Thread(new Runnable() {

	                public void run()
	                {
	                    File file = new File(m_item.getFilePath());
	                    if(file.exists())
	                        file.delete();
	                }
	            })).start();
	            removeFromGallery();
	        }
	    }

	    /**
	     * Acts only on image or video MIME types. It queries the external MediaStore for a row
	     * whose DATA equals the stored path and deletes the first match by id. Other types and
	     * zero matches return early. A null MIME type throws inside the try and is swallowed, so
	     * nothing is removed. The finally block closes the cursor on every path.
	     */
	    final void removeFromGallery() {
	        Cursor cursor = null;
	        ContentResolver resolver = downloadHistory.getContentResolver();
	        try {
	        	if( m_item.getMimeType().startsWith("image") ) {
	        		cursor =
	        			resolver.query(
	            			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            			new String[] { MediaStore.Images.Media._ID },
	       	            	MediaStore.Images.Media.DATA + " = ?",
	     	               	new String[] { m_item.getFilePath() },
	     	               	null);
	        	} else
	        	if(m_item.getMimeType().startsWith("video")) {
	        		cursor =
	        			resolver.query(
	            			MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
	            			new String[] { MediaStore.Video.Media._ID },
	       	            	MediaStore.Video.Media.DATA + " = ?",
	     	               	new String[] { m_item.getFilePath() },
	     	               	null);
	        	} else {
	        		return;
	        	}

	        	if( cursor.getCount() == 0 )
	        		return;

	        	// The MIME type is checked again to pick the same collection that was queried, so
	        	// the id is deleted from the table it came from.
	        	if( m_item.getMimeType().startsWith("image") ) {
	                cursor.moveToFirst();

	                resolver.delete(
	           		ContentUris.appendId(
	           			MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(),
	           			cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
	           		).build(),
	           		null,
	           		null);

	        	} else
	        	if(m_item.getMimeType().startsWith("video")) {
		            cursor.moveToFirst();
		            resolver.delete(
		        		ContentUris.appendId(
		        			MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon(),
		        			cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))
		        		).build(),
		        		null,
		        		null);
	        	}
	        } catch(Exception ex2) {
	            if(cursor != null) {
	            	cursor.close();
	            	cursor = null;
	            }
	        } finally {
	            if(cursor != null) {
	            	cursor.close();
	            	cursor = null;
	            }
	        }
	    }

	    /**
	     * The row delete button and the menu item both go through deleteDownloadHistory.
	     */
	    public void onClick(View view)
	    {
	        deleteDownloadHistory();
	    }

	    public boolean onMenuItemClick(MenuItem menuitem)
	    {
	        deleteDownloadHistory();
	        // Returning false lets the menu's default handling continue.
	        return false;
	    }
	}

	/**
	 * Rows are inflated from dh_row only when no recycled view is passed in. getView sets every
	 * field and visibility each time, so a reused row never keeps another item's state.
	 */
	static class DownloadHistoryListAdapter extends
			ArrayAdapter<DownloadHistoryItem> {
	    private LayoutInflater mInflater;
		final DownloadHistory downloadHistory;

		public DownloadHistoryListAdapter(DownloadHistory downloadhistory,
				ArrayList<DownloadHistoryItem> arraylist) {
			super(downloadhistory, 0, arraylist);
			mInflater = null;
			downloadHistory = downloadhistory;
			mInflater = (LayoutInflater) downloadhistory.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View view, ViewGroup viewgroup) {
			View rowView;
			rowView = view;
			if (rowView == null)
				rowView = mInflater.inflate(R.layout.dh_row, null);
			final DownloadHistoryItem item = getItem(position);
	 	      if(item != null)
	 	        {
	 	          ImageView icon = (ImageView)rowView.findViewById(R.id.dh_thumbnail);
	 	          try
	 	          {
	 	            Intent intent = new Intent("android.intent.action.VIEW");
	 	            intent.setDataAndType(Uri.fromParts("file", "", null), item.getMimeType());
	 	            PackageManager packagemanager = downloadHistory.getPackageManager();
	 	            // 65536 is the value of PackageManager.MATCH_DEFAULT_ONLY. The icon comes from
	 	            // the first matching handler, with none_contents when none match. If an
	 	            // exception occurs, the recycled row's old icon stays.
	 	            List list = packagemanager.queryIntentActivities(intent, 65536);
	 	            if(list.size() > 0)
	 	            {
	 	              ResolveInfo resolveinfo = (ResolveInfo)list.get(0);
	 	              icon.setImageDrawable(resolveinfo.activityInfo.loadIcon(packagemanager));
	 	            } else
	 	            {
	 	              icon.setImageDrawable(downloadHistory.getResources().getDrawable(R.drawable.none_contents));
	 	            }
	 	          }
	 	          catch(Exception exception) { }
	 	          TextView filename = (TextView)rowView.findViewById(R.id.dh_filename);
	 	          // Shows only the last path segment; for example, "downloads/a.jpg" becomes
	 	          // "a.jpg".
	 	          filename.setText((new File(item.getFilePath())).getName());
	 	          TextView url = (TextView)rowView.findViewById(R.id.dh_url);
	 	          url.setText(item.getUrl());
	 	          TextView fileSize = (TextView)rowView.findViewById(R.id.dh_filesize);
	 	          fileSize.setText(Utility.getFileSizeString(item.getFileSize()));
	 	          // The size is shown only for completed downloads.
	 	          if(item.getStatus() != EldarioDownloadManager.STATUS_COMPLETE)
	 	            fileSize.setVisibility(View.GONE);
	 	          else
	 	            fileSize.setVisibility(View.VISIBLE);
	 	          ProgressBar progressbar = (ProgressBar)rowView.findViewById(R.id.dh_progress);
	 	          // The progress bar is shown only while downloading, and it uses the item's last
	 	          // received progress.
	 	          if(item.getStatus() != EldarioDownloadManager.STATUS_DOWNLOADING)
	 	          {
	 	            progressbar.setVisibility(View.GONE);
	 	          } else
	 	          {
	 	            progressbar.setVisibility(View.VISIBLE);
	 	            progressbar.setProgress(item.getProgress());
	 	          }
	 	          TextView status = (TextView)rowView.findViewById(R.id.dh_status);
	 	          status.setText(Utility.getDownloadStatusString(downloadHistory, item.getStatus(), item.getProgress()));
	 	          ImageView cancelBtn = (ImageView)rowView.findViewById(R.id.dh_cancel);
	 	          if(item.getStatus() != EldarioDownloadManager.STATUS_DOWNLOADING)
	 	          {
	 	            cancelBtn.setVisibility(View.GONE);
	 	          } else
	 	          {
	 	            cancelBtn.setVisibility(View.VISIBLE);
	 	            // Sends the same cancel broadcast as the context-menu cancel item.
	 	            cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

	 	              public void onClick(View v)
	 	              {
	 	                Intent intent = new Intent("com.eldario.downloadmanager.download_canceled");
	 	                intent.putExtra("no", item.getNo());
	 	                downloadHistory.sendBroadcast(intent);
	 	              }
	 	            });
	 	          }
	 	          ImageView deleteBtn = (ImageView)rowView.findViewById(R.id.dh_delete);
	 	          // The delete button needs edit mode and a status other than downloading. It
	 	          // deletes the file too, with confirmation.
	 	          if(downloadHistory.m_showEditflg && item.getStatus() != EldarioDownloadManager.STATUS_DOWNLOADING)
	 	          {
	 	        	deleteBtn.setVisibility(View.VISIBLE);
	 	        	deleteBtn.setOnClickListener(new DownloadHistoryItemDeleteClickListener(downloadHistory, item, true, true));
	 	          } else
	 	          {
	 	            deleteBtn.setVisibility(View.GONE);
	 	          }
	 	        }
	 	        return rowView;
		}
	}

	/**
	 * Registered with registerReceiver and no handler, so onReceive runs on the main thread and
	 * may change the adapter directly. Messages with a missing or non-positive "no" are ignored.
	 */
	static class DownloadHistoryReceiver extends BroadcastReceiver 
	{

	    final DownloadHistory downloadHistory;

	    DownloadHistoryReceiver(DownloadHistory downloadhistory)
	    {
	        downloadHistory = downloadhistory;
	    }

	    public void onReceive(Context context, Intent intent)
	    {
	    	int no;
	        String action = intent.getAction();
	        no = intent.getIntExtra("no", 0);
	        if(no <= 0)
	            return;
	        Object item = null;
	        android.widget.ArrayAdapter arrayadapter = downloadHistory.m_adapter;
	        // The count is taken once before branching; only the finished and progress branches
	        // use it.
	        int count = arrayadapter.getCount();
	        if(action.equals("com.eldario.downloadmanager.list_started"))
	        {
	          DownloadHistoryDatabaseHelper downloadhistorydatabasehelper = new DownloadHistoryDatabaseHelper(downloadHistory);
	          // A started entry is loaded from the database and inserted at position 0, which
	          // keeps the newest-first order; if it cannot be loaded, nothing changes.
	          item = downloadhistorydatabasehelper.getDownloadHistoryItem(no);
	          if(item != null)
	          {
	            arrayadapter.insert(item, 0);
	            arrayadapter.notifyDataSetChanged();
	          } else
	          {
	            return;
	          }
	        } else
	        {
	          if(action.equals("com.eldario.downloadmanager.list_finished"))
	          {
	        	// Status falls back to 100 and size to 0 when those extras are absent. Only the
	        	// first row with a matching No is updated; with no match, nothing changes.
	        	int status = intent.getIntExtra("status", 100);
	            int fileSize = intent.getIntExtra("file_size", 0);
	            for(int i = 0; i < count; i++)
	            {
	              item = (DownloadHistoryItem)arrayadapter.getItem(i);
	              if(((DownloadHistoryItem) (item)).getNo() == no)
	              {
	                ((DownloadHistoryItem) (item)).setStatus(status);
	                ((DownloadHistoryItem) (item)).setFileSize(fileSize);
	                arrayadapter.notifyDataSetChanged();
	                return;
	              }
	            }

	            return;
	          }
	          if(action.equals("com.eldario.downloadmanager.list_progress_changed"))
	          {
	        	// Only positive progress updates a row. For example, 0 or the missing-extra
	        	// default of -1 is ignored, while 40 is stored on the matching row and the list
	        	// redraws.
	        	int progress = intent.getIntExtra("progress", -1);
	            if(progress > 0)
	            {
	              int i = 0;
	              while (i < count) {
					item = (DownloadHistoryItem)arrayadapter.getItem(i);
					if(((DownloadHistoryItem) (item)).getNo() == no)
					{
					  ((DownloadHistoryItem) (item)).setProgress(progress);
					  arrayadapter.notifyDataSetChanged();
					  return;
					}
					i++;
	              }

				}
	          }
	        }
	    }
	}

	/**
	 * Flips the shared edit flag and swaps the footer icon between edit_done and edit_button. It
	 * then notifies the adapter so getView re-evaluates each row's delete button.
	 */
	static class FooterEditClickListener implements
			android.view.View.OnClickListener {

	    final DownloadHistory downloadHistory;

		FooterEditClickListener(DownloadHistory downloadhistory) 
	    {
			downloadHistory = downloadhistory;
		}

		public void onClick(View view) {
			downloadHistory.m_showEditflg = !downloadHistory.m_showEditflg;
			if (downloadHistory.m_showEditflg)
				downloadHistory.m_footerEditBtn.setImageDrawable(downloadHistory.getResources().getDrawable(
						R.drawable.edit_done));
			else
				downloadHistory.m_footerEditBtn.setImageDrawable(downloadHistory.getResources().getDrawable(
						R.drawable.edit_button));
			downloadHistory.m_adapter.notifyDataSetChanged();
		}
	}

	static class MenuOpenClickListener implements
			MenuItem.OnMenuItemClickListener {
		private String m_filePath;
		private String m_mimeType;
		final DownloadHistory downloadHistory;

		public MenuOpenClickListener(DownloadHistory downloadhistory, String filePath, String mimeType) {
	        downloadHistory = downloadhistory;
			m_filePath = filePath;
			m_mimeType = mimeType;
		}

		/**
		 * If either the path or the MIME type is null, nothing is opened; returns false so menu
		 * handling continues.
		 */
		public boolean onMenuItemClick(MenuItem menuitem) {
			if (m_filePath != null && m_mimeType != null)
				downloadHistory.openDownloadItem(m_filePath, m_mimeType);
			return false;
		}
	}

	static class MenuRetryClickListener implements 
			MenuItem.OnMenuItemClickListener {
		private String m_cd;
		private String m_mimeType;
		private String m_url;
		final DownloadHistory downloadHistory;

		public MenuRetryClickListener(DownloadHistory downloadhistory, String url, String mimeType,
				String cd) {
	        downloadHistory = downloadhistory;
			m_url = url;
			m_mimeType = mimeType;
			m_cd = cd;
		}

		/**
		 * Starts a new download of the same URL through EldarioDownloadHelper. The fourth argument
		 * is true only for MIME types starting with "image", and the last argument is always an
		 * empty string.
		 */
		public boolean onMenuItemClick(MenuItem menuitem) {
			EldarioDownloadHelper exsouldownloadhelper = new EldarioDownloadHelper(
					downloadHistory);
			if (m_mimeType.startsWith("image"))
				exsouldownloadhelper.start(m_url, m_mimeType, m_cd, true, "");
			else
				exsouldownloadhelper.start(m_url, m_mimeType, m_cd, false, "");
			return false;
		}
	}
}
