package com.eldario;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import java.io.File;

/**
 * Deletes one history row, and optionally its file and its MediaStore entry. Serves both as a
 * context-menu action and as the row's delete button.
 */
class DownloadHistory$DownloadHistoryItemDeleteClickListener
implements android.view.MenuItem.OnMenuItemClickListener, android.view.View.OnClickListener
{

    final DownloadHistory downloadHistory;
    DownloadHistoryItem m_item;
    /**
     * When true, also removes the file on disk and its gallery entry.
     */
    private boolean m_fileDelete;
    /**
     * Read only when m_fileDelete is true. It shows a dialog offering file and row, row only, or
     * cancel.
     */
    private boolean m_shouldConfirm;

    public DownloadHistory$DownloadHistoryItemDeleteClickListener(DownloadHistory downloadhistory, DownloadHistoryItem downloadhistoryitem, boolean fileDelete, boolean shouldConfirm)
    {
        downloadHistory = downloadhistory;
        m_item = downloadhistoryitem;
        m_fileDelete = fileDelete;
        m_shouldConfirm = shouldConfirm;
    }

    /**
     * Removes the row by No, closing the database on both paths, then reloads the list. A database
     * failure returns without touching the list.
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
        // Callers are menu and dialog callbacks on the UI thread, so the reload may touch the
        // adapter directly.
        if(downloadHistory.m_adapter != null)
        {
            downloadHistory.renewDownloadHistoryList();
        }
    }
    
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
                            // The file is deleted on its own thread and the result is not checked.
                            // It may finish after the gallery lookup below.
                            File file = new File(m_item.getFilePath());
                            if(file.exists())
                                file.delete();
                        }
                    })).start();
                    // Runs at once on the UI thread, without waiting for the file thread.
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
     * Finds the MediaStore row whose DATA equals the file path and deletes the first match. Only
     * image and video MIME types are handled; others return. Any exception is swallowed, and the
     * cursor is closed in finally.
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
        	
        	// No matching media row, so there is nothing to delete.
        	if( cursor.getCount() == 0 )
        		return;

        	if( m_item.getMimeType().startsWith("image") ) {
                cursor.moveToFirst();
                
                // The content URI is the collection URI with the found _ID appended as the last
                // path segment.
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
            // Nulling after close keeps finally from closing the cursor a second time.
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

    public void onClick(View view)
    {
        deleteDownloadHistory();
    }

    public boolean onMenuItemClick(MenuItem menuitem)
    {
        deleteDownloadHistory();
        // Returning false leaves the click unconsumed, so the menu's default handling still runs.
        return false;
    }
}
