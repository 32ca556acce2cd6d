/*
 * Confirmation dialog that shows the selected item's title and, on OK, removes the item through
 * BookmarkDatabaseHelper.deleteBookmark. It then renews the list when the host is a Bookmark
 * activity. Cancel closes without touching the database.
 */
package com.eldario;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class BookmarkDeleteDialog extends Dialog {

	Activity mActivity;
	/**
	 * Item to delete. Its title fills the message, and the whole item is handed to the helper.
	 */
	BookmarkItem mItem;
	
	public BookmarkDeleteDialog( Activity activity, BookmarkItem item ) {
		super(activity);
		mActivity = activity;
		mItem = item;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
	
		// Sets the dialog title.
		setTitle(R.string.bookmark_delete);

		// Inflates the view.
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View view = factory.inflate(R.layout.bookmark_delete, (ViewGroup)mActivity.findViewById(R.id.delete_layout_root));
		
		// Sets the message text with selected bookmark name.
		TextView text = (TextView)view.findViewById(R.id.bookmark_delete_text);
		text.setText(mActivity.getResources().getString(R.string.bookmark_delete_message, mItem.getTitle() ));
		
		// The setting of "OK" button.
		Button okButton = (Button)view.findViewById(R.id.bookmark_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Errors from the helper are swallowed by the outer catch, so the list renew and
				// dismiss below still run.
				try {
					BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper( mActivity );
					SQLiteDatabase sqlite ;
					
					// If the database cannot be opened, the dialog closes at once and the list is
					// not renewed.
					try {
						sqlite = helper.getWritableDatabase();
					}
					catch( Exception e ) {
						dismiss();
						return;
					}
					
					// Delete all records belonged to the selected bookmark.
					helper.deleteBookmark( sqlite, mItem );
					
					// Closes the database.
					sqlite.close();
				}
				catch( Exception e ) {
				}

				// The renew runs after the delete attempt whether or not it succeeded, and other
				// host types are not refreshed.
				if ( mActivity instanceof Bookmark ) {
					((Bookmark)mActivity).renewBookmarkList();
				}
				
				dismiss();
			}			
		});

		// The setting of "Cancel" button.
		Button cancelButton = (Button)view.findViewById(R.id.bookmark_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}			
		});
			

		setContentView( view );
	}

	@Override
	public void show() {
		super.show();
	}
}
