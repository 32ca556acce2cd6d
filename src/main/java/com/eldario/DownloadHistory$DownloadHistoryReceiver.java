package com.eldario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the list in step with download-manager broadcasts without reloading from the database.
 * Each broadcast carries the item's "no", and non-positive numbers are ignored.
 */
class DownloadHistory$DownloadHistoryReceiver extends BroadcastReceiver 
{

    final DownloadHistory downloadHistory;

    DownloadHistory$DownloadHistoryReceiver(DownloadHistory downloadhistory)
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
        int count = arrayadapter.getCount();
        // A started download is read from the database and inserted at the top, which keeps
        // newest-first order. If it is not found, nothing changes.
        if(action.equals("com.eldario.downloadmanager.list_started"))
        {
          DownloadHistoryDatabaseHelper downloadhistorydatabasehelper = new DownloadHistoryDatabaseHelper(downloadHistory);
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
        	// Status defaults to 100 and size to 0 when extras are missing. Only the first row
        	// with that No is updated, and an unknown No is ignored.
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
        	int progress = intent.getIntExtra("progress", -1);
            // A progress of 0, or a missing one (-1), is ignored. Otherwise it is stored on the
            // matching row.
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
