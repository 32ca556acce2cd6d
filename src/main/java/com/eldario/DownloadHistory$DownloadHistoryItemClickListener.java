package com.eldario;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Tapping a row opens its file with the stored MIME type, or shows an alert if the file is gone.
 * Nothing happens when no viewer exists.
 */
class DownloadHistory$DownloadHistoryItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadHistory downloadHistory;

    DownloadHistory$DownloadHistoryItemClickListener(DownloadHistory downloadhistory)
    {
        downloadHistory = downloadhistory;
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        DownloadHistoryItem downloadhistoryitem = (DownloadHistoryItem)((ListView)adapterview).getItemAtPosition(position);
        downloadHistory.openDownloadItem(downloadhistoryitem.getFilePath(), downloadhistoryitem.getMimeType());
    }
}
