package com.eldario;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds one history row: handler icon, file name, URL, size, progress and status, plus cancel and
 * delete buttons.
 */
class DownloadHistory$DownloadHistoryListAdapter extends
		ArrayAdapter<DownloadHistoryItem> {
    private LayoutInflater mInflater;
	final DownloadHistory downloadHistory;

	public DownloadHistory$DownloadHistoryListAdapter(DownloadHistory downloadhistory,
			ArrayList<DownloadHistoryItem> arraylist) {
		super(downloadhistory, 0, arraylist);
		mInflater = null;
		downloadHistory = downloadhistory;
		mInflater = (LayoutInflater) downloadhistory.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Recycled rows keep old visibility and listeners, so every branch below sets both states
	 * explicitly.
	 */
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
 	            // 65536 is the value of PackageManager.MATCH_DEFAULT_ONLY, the same flag
 	            // isIntentAvailable uses. The first matching activity's icon stands for the type,
 	            // and a placeholder is used when nothing matches. On an exception the icon is left
 	            // as it was, which may be a recycled row's icon.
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
 	          // Shows only the last path segment, so "/sdcard/a/b.jpg" gives "b.jpg".
 	          filename.setText((new File(item.getFilePath())).getName());
 	          TextView url = (TextView)rowView.findViewById(R.id.dh_url);
 	          url.setText(item.getUrl());
 	          TextView fileSize = (TextView)rowView.findViewById(R.id.dh_filesize);
 	          fileSize.setText(Utility.getFileSizeString(item.getFileSize()));
 	          // The size is shown only for status 100.
 	          if(item.getStatus() != 100)
 	            fileSize.setVisibility(View.GONE);
 	          else
 	            fileSize.setVisibility(View.VISIBLE);
 	          ProgressBar progressbar = (ProgressBar)rowView.findViewById(R.id.dh_progress);
 	          // The progress bar and the cancel button appear only while status is 0.
 	          if(item.getStatus() != 0)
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
 	          if(item.getStatus() != 0)
 	          {
 	            cancelBtn.setVisibility(View.GONE);
 	          } else
 	          {
 	            cancelBtn.setVisibility(View.VISIBLE);
 	            // Sends the same broadcast as the context menu's cancel entry.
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
 	          // The delete button appears only in edit mode and never for a running download. It
 	          // deletes both file and row after confirmation.
 	          if(downloadHistory.m_showEditflg && item.getStatus() != 0)
 	          {
 	        	deleteBtn.setVisibility(View.VISIBLE);
 	        	deleteBtn.setOnClickListener(new DownloadHistory$DownloadHistoryItemDeleteClickListener(downloadHistory, item, true, true));
 	          } else
 	          {
 	            deleteBtn.setVisibility(View.GONE);
 	          }
 	        }
 	        return rowView;
	}
}
