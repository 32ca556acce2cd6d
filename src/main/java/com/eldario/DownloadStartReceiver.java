/*
 * Listens for the activity's download-start broadcast, rebuilds a DownloadItem from the intent
 * extras and hands it to a new EldarioDownloadManager to begin the transfer.
 * EldarioActivity.onCreate registers this receiver and finishActivity unregisters it.
 */
package com.eldario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadStartReceiver extends BroadcastReceiver
{
	final EldarioActivity	activity;
	
	DownloadStartReceiver(final EldarioActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the download-start action is acted on and any other broadcast delivered here is
		// ignored. Calling equals on a null action would throw.
		if (intent.getAction().equals(EldarioActivity.BROADCAST_DOWNLOAD_START))
		{
			String url               = intent.getStringExtra("url");
			String fileName          = intent.getStringExtra("file_name");
			String filePath          = intent.getStringExtra("file_path");
			String mimetype          = intent.getStringExtra("mime_type");
			String contentDisposition= intent.getStringExtra("cd");
			boolean isImage          = intent.getBooleanExtra("is_image", false);
			String date              = intent.getStringExtra("date");
			String userAgent         = intent.getStringExtra("user_agent");
			// The id and the two numeric fields after the date start at zero. Any string extra the
			// sender left out arrives here as null.
			DownloadItem item = new DownloadItem(0, url, fileName, filePath, mimetype, contentDisposition, isImage, date, 0, 0, userAgent);
			EldarioDownloadManager downloadManager = new EldarioDownloadManager(this.activity, item);
			downloadManager.doStart();
		}
	}
	
}
