/*
 * Copies the browser's bookmarks into the app's bookmark table under the current folder. Rows are
 * read from the cursor and inserted in one transaction, and entries with an empty title or URL, or
 * already present, are skipped. The result is reported through Bookmark.hideProgressDialog.
 */
package com.eldario;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Browser;

class ImportFromAndroidRunnable implements Runnable {
	
	private Bookmark mBookmark;
	
	public ImportFromAndroidRunnable(Bookmark container)
	{
		mBookmark = container;
	}
	
	@Override
	public void run() {
		Cursor cr = null;
		SQLiteDatabase db = null;
		boolean result = true;

		try {
			cr = BookmarkDatabaseHelper.getBrowserBookmark(mBookmark);
			if(cr == null) {
				mBookmark.hideProgressDialog();
				return;
			}
			
			int titleColumn = cr.getColumnIndex(Browser.BookmarkColumns.TITLE);
			int urlColumn = cr.getColumnIndex(Browser.BookmarkColumns.URL);
			
			// カーソルを最初のレコードに移動 (an empty list has none)
			boolean hasRow = cr.moveToFirst();
			
			BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(mBookmark);
			try {
				db = helper.getWritableDatabase();
			} catch (Exception e) {
				// Each early return hides the dialog itself. finally still closes the cursor, and
				// the call after finally is skipped.
				mBookmark.hideProgressDialog();
				return;
			}

			// トランザクション開始
			db.beginTransaction();
			
			// An empty cursor skips the loop, and the empty transaction is still committed.
			while(hasRow)
			{
				String title = cr.getString(titleColumn);
				String url = cr.getString(urlColumn);
				if(title != null && title.length() > 0 && url != null && url.length() > 0) {
					int cnt = helper.getBookmarkCnt(db, Bookmark.BOOKMARK_TYPE_BOOKMARK, mBookmark.GetCurrentDir(), cr.getString(titleColumn), cr.getString(urlColumn));
					// A negative count counts as failure: the loop stops and the transaction is
					// never marked successful, so this run's inserts are rolled back. A count
					// above 0 means the same title and URL already exist in the folder, and the
					// row is skipped.
					if(cnt < 0) {
						result = false;
						break;
					}
					else if(cnt == 0){
						result = helper.addBookmarkWitoutTransaction(db, Bookmark.BOOKMARK_TYPE_BOOKMARK, mBookmark.GetCurrentDir(), cr.getString(titleColumn), cr.getString(urlColumn));
						if(!result) {
							break;
						}
					}
				}
				
				if(!cr.moveToNext()) break;
			}
			
			if(result) db.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
		} finally {
			// An exception also ends the transaction, discarding its rows, and closes both.
			if(db != null) {
				// トランザクションを終了
				if(db.inTransaction()) db.endTransaction();
				
				// DBを閉じる
				db.close();
			}
			if(cr != null) cr.close();
		}
		
		// A failed run tells the user that nothing was imported.
		if(result) mBookmark.hideProgressDialog();
		else mBookmark.hideProgressDialog(R.string.PcErrorInvalidHtmlImportSubject, R.string.import_from_android_failed);
	}
}
