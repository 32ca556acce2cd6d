/*
 * Dialog that asks for a folder name and stores it as a folder-type record inside mCurrentDir in
 * the bookmark database. OK writes the record, closes the database and dismisses. It then asks the
 * host screen to reload: a Bookmark activity renews its list and a BookmarkFolderChooser reloads
 * the current folder.
 */
package com.eldario;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class BookmarkAddFolderDialog extends Dialog {

	Activity mActivity;
	EditText mFolderNameText;
	String mCurrentDir;
	
	public BookmarkAddFolderDialog( Activity activity ) {
		super(activity);
		mActivity = activity;
		// Without a folder argument, the new folder is made at the top level.
		mCurrentDir = "ROOT";
	}
	
	public BookmarkAddFolderDialog( Activity activity, String currentDir ) {
		super(activity);
		mActivity = activity;
		mCurrentDir = currentDir;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
	
		// Inflates the view.
		LayoutInflater factory = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.add_folder, null);
		
		// Sets the dialog title.
		setTitle(R.string.title_add_folder);
		
		mFolderNameText = (EditText)view.findViewById(R.id.folder_name);
		
		// The setting of "OK" button.
		Button okButton = (Button)view.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Get the folder name.
				String folderName = mFolderNameText.getText().toString();
				
				// Makes the folder.
				if ( folderName!=null && folderName.length()>0 ) {
					BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper( mActivity );
					SQLiteDatabase sqlite;
					
					try {
						sqlite = helper.getWritableDatabase();
					}
					catch( Exception e ) {
						dismiss();
						return;
					}

					// Folders carry an empty URL. No count check runs here, so any non-empty name
					// is stored as given.
					try {
						// Add the new folder.
						helper.addBookmark( sqlite, Bookmark.BOOKMARK_TYPE_FOLDER, mCurrentDir, folderName, "" );
					}
					catch( Exception e ) {
						// Exception manegement.
						sqlite.close();
						// A failed insert closes and returns before the refresh, so the host list
						// stays as it was.
						dismiss();
						return;
					}
					
					// Closes the database.
					sqlite.close();
				}
				
				dismiss();
				
				// Renews the bookmark list.
				try {
					// Refresh errors are swallowed, because the record has already been saved or
					// skipped at this point.
					if ( mActivity instanceof Bookmark ) {
						((Bookmark)mActivity).renewBookmarkList();
					}
					else if ( mActivity instanceof BookmarkFolderChooser ) {
						((BookmarkFolderChooser)mActivity).updateAll( mCurrentDir );
					}
				}
				catch( Exception e ) {
				}
			}			
		});

		// The setting of "Cancel" button.
		Button cancelButton = (Button)view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}			
		});
			

		setContentView( view );
		
		// Open the virtual keyboard.
		Window window = getWindow();
		window.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
	}

	@Override
	public void show() {
		super.show();
	}
}
