package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Edits the title, url and folder of an existing record. For folders the url field and its label
 * are hidden. The SpeedDial checkbox is always hidden here.
 */
public class BookmarkEditDialog extends Dialog implements FolderChangeListener {

	EditText	mEditTitle;
	EditText	mEditUrl;
	private Button	mFolderBtn;
	String mCurrentDir;
	/**
	 * Kept unchanged so OK can tell whether the record is being moved to another folder.
	 */
	String mInitialDir;
	
	Activity mActivity;
	BookmarkItem mItem;
	
	public BookmarkEditDialog( Activity activity, BookmarkItem item, String currentDir ) {
		super(activity);
		mActivity = activity;
		mItem = item;
		mCurrentDir = currentDir;
		mInitialDir = currentDir;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onChange( String dir ) {
		mCurrentDir = dir;
		
		String layerStr = Bookmark.getFolderLayerString( mActivity, mCurrentDir, false );
		mFolderBtn.setText(layerStr);
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
	
		// Sets the dialog title.
		setTitle(R.string.bookmark_edit);

		// Inflates the view.
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View view = factory.inflate(R.layout.bookmark_add, (ViewGroup)mActivity.findViewById(R.id.toast_layout_root));
		
		mEditTitle = (EditText)view.findViewById(R.id.bookmark_title);
		mEditTitle.setText(mItem.getTitle());
		
		mEditUrl = (EditText)view.findViewById(R.id.bookmark_url);
		if ( mItem.getType()==Bookmark.BOOKMARK_TYPE_BOOKMARK ) { // type : page
			// Set the url value if the record is a bookmark.
			mEditUrl.setText(mItem.getUrl());
		}
		else if ( mItem.getType()==Bookmark.BOOKMARK_TYPE_FOLDER ) { // type : folder
			// Hide Url edittext if the record is a folder.
			mEditUrl.setVisibility(View.GONE);
		}
		
		TextView urlText = (TextView)view.findViewById(R.id.bookmark_url_text);
		if ( mItem.getType()==Bookmark.BOOKMARK_TYPE_FOLDER ) {
			urlText.setVisibility(View.GONE);
		}
		
		// Gets the belong folder view.
		mFolderBtn = (Button)view.findViewById(R.id.bookmark_folder);
		String layerStr = Bookmark.getFolderLayerString( mActivity, mCurrentDir, false );
		mFolderBtn.setText(layerStr);
		mFolderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Launches the bookmark folder.
				Intent intent = new Intent( mActivity, BookmarkFolderChooser.class );
				intent.putExtra( "current_dir", mCurrentDir );
				mActivity.startActivityForResult( intent, 6 );
			}
		});
		
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.bookmark_star); 
		checkBox.setVisibility( View.GONE );
		
		// The setting of "OK" button.
		Button okButton = (Button)view.findViewById(R.id.bookmark_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Get the title and url.
				String title = mEditTitle.getText().toString();
				String url = mEditUrl.getText().toString();
				boolean renewList = false;
				
				BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper( mActivity );
				SQLiteDatabase sqlite;
				
				try {
					sqlite = helper.getWritableDatabase();
				}
				catch( Exception e ) {
					dismiss();
					return;
				}

				boolean dirChanged = !mInitialDir.equals(mCurrentDir);
				
				// Check the duplication of bookmark.
				int cnt = helper.getBookmarkCnt( sqlite, mItem.getType(), mCurrentDir, title, url );
				
				// A negative count means the lookup failed, so the dialog closes without updating.
				if ( cnt<0 ) {
					// Exception manegement.
					sqlite.close();
					dismiss();
				}
				else {
					// For bookmarks, a match is a conflict unless the item itself is unchanged. An
					// unchanged save writes nothing and just closes.
					if ( cnt>0 && mItem.getType()==Bookmark.BOOKMARK_TYPE_BOOKMARK ) {
						// Compare the bookmark which is being edit with the one having same url and title.
						boolean unchanged = (mItem.getTitle().equals(title) && mItem.getUrl().equals(url) && !dirChanged);
						// The dialog stays open after the alert so the user can change the title,
						// url or folder.
						if ( !unchanged ) {
							// Another bookmark with the same title and url exists.
							new AlertDialog.Builder( mActivity ).setMessage( R.string.bookmark_no_change )
							.setTitle( R.string.bookmark_edit )
							.setPositiveButton( R.string.bookmark_ok, null)
							.show();

							// Closes the database.
							sqlite.close();
							return;
						}
					}
					else {
						// A folder may not move into itself or any of its descendants. Walking up
						// from the target via getBelongName until "ROOT" and meeting the folder's
						// own number means the target is inside it. For example, moving folder 5
						// into 9, whose parent is 5, gives 9 → 5 and is refused.
						if ( dirChanged && mItem.getType()!=Bookmark.BOOKMARK_TYPE_BOOKMARK ) { // Prevention of loop of folder
							String strLayer = mCurrentDir;
							String name = String.valueOf(mItem.getNo());
							boolean loop = false;
							
							if ( !strLayer.equals(name) ) { // Argorism to check loop
								while( true ) {
									if ( strLayer.equals("ROOT")) {
										break;
									}
									// Get the belonging name of folder in which current folder located.
									strLayer  = helper.getBelongName( sqlite, strLayer );
									if (strLayer.equals(name) ) {
										loop = true;
										break;
									}
								}
							}
							else {
								// The target is the folder itself.
								loop = true;
							}
							
							if ( loop ) {
								new AlertDialog.Builder( mActivity ).setMessage( R.string.bookmark_msg_not_change )
								.setTitle( R.string.bookmark_edit )
								.setPositiveButton( R.string.bookmark_ok, null)
								.show();

								// Closes the database.
								sqlite.close();
								// The dialog stays open so another folder can be chosen.
								return;
							}
						}
						
						// Update the bookmark.
						helper.updateBookmark( sqlite, mItem.getNo(), mCurrentDir, title, url, dirChanged );

						// An edit shows the same "added" message as a new bookmark.
						Toast.makeText( mActivity, mActivity.getResources().getString(R.string.bookmark_added), Toast.LENGTH_SHORT).show();
						renewList = true;
					}
					
					try {
						// Only refreshed when an update was written. An unchanged bookmark closes
						// without reloading.
						if ( renewList ) {
							if ( mActivity instanceof Bookmark ) {
								((Bookmark)mActivity).renewBookmarkList();
							}
						}
					}
					catch( Exception e ) {
					}
					
					// Closes the database.
					sqlite.close();
					dismiss();
				}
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
		
		// Open the virtual keyboard.
		Window window = getWindow();
		window.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
	}

	@Override
	public void show() {
		super.show();
	}
}
