/*
 * Downloads one item to a file, keeps a download-history row and a status-bar notification in step
 * with it, and lets a broadcast cancel it midway. doStart must come first: it inserts the history
 * row, whose number identifies the download in every broadcast, registers the cancel receiver,
 * posts the notification and starts a worker thread. The worker sends an HTTP GET with the
 * browser's cookies, checks free SD space, then streams the body to disk through saveDownloadData.
 * Its finally block shuts down the client, replaces the notification and writes the final status
 * and size to the history row. m_item's status and m_httpClient are shared between the worker
 * thread and the receiver.
 */
package com.eldario;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class EldarioDownloadManager{

	/**
	 * Status codes stored on DownloadItem and in history rows; saveDownloadData returns only
	 * CANCELED, ERROR or COMPLETE.
	 */
	public static final int STATUS_CANCELED = 5;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_DOWNLOADING = 0;
	public static final int STATUS_COMPLETE = 100;
	
	/**
	 * Every LIST broadcast is sent with setPackage, so only this app receives it;
	 * DOWNLOAD_CANCELED is what DownloadManagerReceiver listens for.
	 */
	public static final String BROADCAST_DOWNLOAD_CANCELED = "com.eldario.downloadmanager.download_canceled";
	public static final String BROADCAST_LIST_STARTED = "com.eldario.downloadmanager.list_started";
	public static final String BROADCAST_LIST_PROGRESS_CHANGED = "com.eldario.downloadmanager.list_progress_changed";
	public static final String BROADCAST_LIST_FINISHED = "com.eldario.downloadmanager.list_finished";
	
	DownloadItem m_item;
	EldarioActivity m_activity;
    NotificationManager m_nm;

    /**
     * Created on the worker thread and read by the receiver, and also used as the lock around
     * connection-manager shutdown.
     */
    DefaultHttpClient m_httpClient;
    
    DownloadManagerReceiver m_receiver;
    
	public EldarioDownloadManager(EldarioActivity a, DownloadItem item){
		m_activity = a;
		m_item = item;
		
		m_nm = (NotificationManager)a.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Returns the new history row number, or 0 when internal free space is 100 KB or less or
	 * anything throws; doStart treats 0 as "do not download".
	 */
	private int addHistory(){
		
		int no = 0;
		try{
			long internalSize = Utility.getInternalAvailableSizeKB();
			if(internalSize > 100){
				no = doAddHistory();
			}
		}catch(Exception e){}
		return no;
		
	}
	
	/**
	 * Inserts the row with file size 0, since the real size is written later by doUpdateHistory.
	 * LIST_STARTED is broadcast only when the insert gives a positive number; a database that
	 * fails to open gives 0 and no broadcast.
	 */
	private int doAddHistory(){
		
		int no = 0;
		
		DownloadItem item;
		SQLiteDatabase db;
		DownloadHistoryDatabaseHelper helper = new DownloadHistoryDatabaseHelper(m_activity);
		
		item = m_item;
		
		try{
			db = helper.getWritableDatabase();
		}catch(Exception e){
			return no;
		}
		
		try{
			no = helper.addDownloadHistory(db,
				item.getFilePath(),
				item.getMimeType(),
				item.getCd(),
				0,
				item.getStatus(),
				item.getUrl(),
				item.getDate()
					);
		}catch(Exception e){
			no = 0;
			db.close();
			return no;
		}
		
		db.close();

		if(no > 0){
			Intent intent = new Intent(BROADCAST_LIST_STARTED);
			intent.setPackage(m_activity.getPackageName());
			intent.putExtra("no", no);
			m_activity.sendBroadcast(intent);
		}
		
		return no;
		
	}

	/**
	 * Writes the final status and file size into row no and then announces them with
	 * LIST_FINISHED; if the database can't be opened or updated, nothing is broadcast.
	 */
	private void doUpdateHistory(int no){
		DownloadItem item;
		SQLiteDatabase db;
		DownloadHistoryDatabaseHelper helper = new DownloadHistoryDatabaseHelper(m_activity);
		
		item = m_item;
		
		try{
			db = helper.getWritableDatabase();
		}catch(Exception e){
			return;
		}
		
		try{
			helper.updateHistory(db, no, item.getStatus(), item.getFileSize());
		}catch(Exception e){
			db.close();
			return;
		}
		
		db.close();

		Intent intent = new Intent(BROADCAST_LIST_FINISHED);
		intent.setPackage(m_activity.getPackageName());
		intent.putExtra("status", item.getStatus());
		intent.putExtra("file_size", item.getFileSize());
		intent.putExtra("no", no);
		m_activity.sendBroadcast(intent);
	}
	
	private void makeDownloadDir(){
		File file = new File(EldarioDownloadHelper.getDownloadDir(m_activity));
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	/**
	 * totalSize is in KB, with 0 meaning unknown. Returns the outcome instead of setting it on
	 * m_item, and closes both streams whatever happens.
	 */
	final int saveDownloadData(InputStream in, int totalSize){
		OutputStream out = null;
		int status = STATUS_CANCELED;
		File file = null;
		try{
			makeDownloadDir();
			
			file = new File(m_item.getFilePath());
			out = new FileOutputStream(file);
			int size;
			long totalRead = 0;
			byte[] data = new byte[10*1024];
			double percent = 0;
			int no = m_item.getNo();
			int lastPercent = -1;
			
			while(true){
				size = in.read(data);
				if(-1 == size){
					break;
				}
				out.write(data, 0, size);

				// Counted in bytes and compared in KB with totalSize, which is in KB, so reads
				// under 1024 bytes count too.
				totalRead += size;
				if(totalSize != 0){
					percent = (double)totalRead/1024/totalSize*100;
				}else{
					percent = -1;
				}
				
				// Example: totalSize 200 KB and 6144 bytes read gives 6144/1024/200*100 = 3%, and
				// 3 - (-1) = 4 > 3, so the first broadcast goes out at 3%, the next at 7%. With
				// unknown size, percent stays -1 and no progress is ever sent.
				if((int)percent - lastPercent > 3){//more than 3 integer percent changed
					Intent intent = new Intent(BROADCAST_LIST_PROGRESS_CHANGED);
					intent.setPackage(m_activity.getPackageName());
					intent.putExtra("progress", (int)percent);
					intent.putExtra("no", no);
					m_activity.sendBroadcast(intent);
					
					lastPercent = (int)percent;
				}
			}
			// Reached only when read returns -1, that is, at end of stream.
			status = STATUS_COMPLETE;
		}catch(SocketException e){
			status = STATUS_CANCELED;
		}catch(Exception e){
			status = STATUS_ERROR;
		}finally{
			// Only a non-socket error deletes the partial file; a SocketException, counted as
			// canceled, leaves what was written on disk.
			if(status == STATUS_ERROR){
				try{
					if(file != null){
						file.delete();
					}
				}catch(Throwable t){}
			}
			if(out != null){
				try{out.close();}catch(Throwable t){}
			}
			if(in != null){
				try{in.close();}catch(Throwable t){}
			}
		}
		
		// Completed images and videos are inserted into MediaStore so media apps can list them;
		// other types are only on disk.
		if(status == STATUS_COMPLETE){
			ContentResolver cr = m_activity.getContentResolver();
			if(m_item.getIsImage()){
				ContentValues values = new ContentValues(7);
				values.put(Images.Media.TITLE, m_item.getFileName());
				values.put(Images.Media.DISPLAY_NAME, m_item.getFileName());
				values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
				values.put(Images.Media.MIME_TYPE, m_item.getMimeType());
				values.put(Images.Media.DATA, m_item.getFilePath());
				cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			}else if(m_item.getMimeType().startsWith("video/")){
				ContentValues values = new ContentValues(7);
				values.put(Video.Media.TITLE, m_item.getFileName());
				values.put(Video.Media.DISPLAY_NAME, m_item.getFileName());
				values.put(Video.Media.DATE_TAKEN, System.currentTimeMillis());
				values.put(Video.Media.MIME_TYPE, m_item.getMimeType());
				values.put(Video.Media.DATA, m_item.getFilePath());
				cr.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		
		return status;
	}
		
	final void showNotification(){
		
		int status = m_item.getStatus();
		
		CharSequence contentText = Utility.getDownloadStatusString(m_activity, status, 0);
		int icon;
		if(status == EldarioDownloadManager.STATUS_DOWNLOADING){
			icon = android.R.drawable.stat_sys_download;
		}else{
			icon = android.R.drawable.stat_sys_download_done;
		}
		CharSequence tickerText = m_item.getFileName();
	
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(m_item.getFilePath()));
		if(m_item.getIsImage()){
			intent.setDataAndType(uri, "image/*");
		}else{
			intent.setDataAndType(uri, m_item.getMimeType());
		}
		PendingIntent contextIntent = PendingIntent.getActivity(m_activity, 0, intent, 0);
		
		notification.setLatestEventInfo(m_activity, m_item.getFileName(), contentText, contextIntent);
		
		m_nm.notify(m_item.getUrl().hashCode(), notification);
	}
	
	/**
	 * The size comes from the file on disk in bytes, cast to int. History is updated only when
	 * internal free space exceeds 100 KB.
	 */
	final void updateHistory(int no){
		File file = new File(m_item.getFilePath());
		m_item.setFileSize((int)file.length());
		
		long internalSize = Utility.getInternalAvailableSizeKB();
		if(internalSize > 100){
			doUpdateHistory(no);
		}
	}
	
	/**
	 * If no history row was created, nothing is registered, shown or downloaded.
	 */
	public void doStart(){
		final int no = addHistory();
		if(no == 0){
			return;
		}
		m_item.setNo(no);
		
		m_receiver = new DownloadManagerReceiver();
		IntentFilter filter = new IntentFilter(BROADCAST_DOWNLOAD_CANCELED);
		m_activity.registerReceiver(m_receiver, filter);

		showNotification();
		
		// Created on the calling thread, so that thread needs a Looper; the size alert later runs
		// on it, not on the worker.
		final Handler handler = new Handler();
		
		Thread thread = new Thread(null, new Runnable(){
			public void run(){
				try{
					m_httpClient = new DefaultHttpClient();
					HttpParams params = m_httpClient.getParams();
					// Only the connection timeout is set here.
					HttpConnectionParams.setConnectionTimeout(params, 5000);
				
					String userAgent = m_item.getUserAgent();
					if(userAgent.length() > 0){
						params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
					}
					
					HttpGet httpGet = new HttpGet(m_item.getUrl());
					String cookie = CookieManager.getInstance().getCookie(m_item.getUrl());
					httpGet.setHeader("cookie", cookie);
					
					HttpResponse response = m_httpClient.execute(httpGet);
		
					// getContentLength gives -1 when the length is unknown, and -1/1024 is 0 in
					// long division, so an unknown size checks as 0 KB and gives no progress.
					long size = response.getEntity().getContentLength()/1024;
					
					// A 100 KB margin is required: a 5000 KB file fails unless more than 5100 KB
					// is free.
					if((100 + size) > Utility.getSDAvailableSizeKB()){
						// The file is never opened in this case; the alert is posted to the
						// handler's thread.
						m_item.setStatus(EldarioDownloadManager.STATUS_ERROR);						
						handler.post(new Runnable(){
							public void run(){
								Utility.showSizeOverAlert(m_activity);
							}
						});
					}else{
						InputStream in = response.getEntity().getContent();
						int status = saveDownloadData(in, (int)size);
						m_item.setStatus(status);
					}
				}catch(SocketException e){
					m_item.setStatus(EldarioDownloadManager.STATUS_CANCELED);
				}catch(Exception e){
					m_item.setStatus(EldarioDownloadManager.STATUS_ERROR);
				}finally{
					// Also after a failed request. Locks the same object as the receiver, so the
					// two shutdowns never run at once.
					if(m_httpClient != null){
						synchronized(m_httpClient){
							m_httpClient.getConnectionManager().shutdown();
						}
					}

					// Replaces the "downloading" notification with one built from the final
					// status.
					m_nm.cancel(m_item.getUrl().hashCode());
					showNotification();
					updateHistory(no);
					
					try{
						m_activity.unregisterReceiver(m_receiver);
					}catch(Exception e){}
				}
			}
		}, "DownloadManager");
		
		thread.start();
	}

	// Shuts down the HTTP client when this download is canceled while still running
	class DownloadManagerReceiver extends BroadcastReceiver {

		/**
		 * Acts only when the broadcast's "no" matches this item and it is still downloading, so
		 * cancels aimed at other downloads are ignored; a missing extra defaults to 0, which no
		 * started download has, since doStart stops on 0.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			synchronized(m_item){
				DownloadItem item = m_item;
				
				if(action.equals(EldarioDownloadManager.BROADCAST_DOWNLOAD_CANCELED)){
					int no = intent.getIntExtra("no", 0);
					if(no == item.getNo() && item.getStatus() == EldarioDownloadManager.STATUS_DOWNLOADING){
						// Null until the worker creates the client; a cancel arriving before then
						// does nothing.
						if(m_httpClient != null){
							synchronized(m_httpClient){
								m_httpClient.getConnectionManager().shutdown();
							}
						}
					}
				}
			}
		}

	}
}
