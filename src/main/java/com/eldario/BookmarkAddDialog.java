/*
 * Dialog that stores a new bookmark (title, URL, folder) in the bookmark database and can also
 * register it for SpeedDial. The folder button opens BookmarkFolderChooser, and a picked folder
 * comes back through onChange, which updates mCurrentDir and the button label. On OK the handler
 * opens a writable database, counts matching bookmarks, optionally updates SpeedDial, inserts only
 * when no match exists, and then refreshes the hosting Bookmark list or the EldarioActivity home
 * pages.
 */
package com.eldario;

import android.app.Activity;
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
import android.widget.Toast;

public class BookmarkAddDialog extends Dialog implements FolderChangeListener {

	EditText mEditTitle;
	EditText mEditUrl;
	private Button mFolderBtn;
	private String mTitle;
	private String mUrl;
	CheckBox mChkBox;
	/**
	 * Folder the bookmark goes into: the top-level marker "ROOT" or a folder's id. It is replaced
	 * by onChange and read again when OK is pressed.
	 */
	String mCurrentDir;
	
	Activity mActivity;
	
	public BookmarkAddDialog( Activity activity, String title, String url ) {
		super(activity);
		mActivity = activity;
		mTitle = title;
		mUrl = url;
		// Without a folder argument, new bookmarks go to the top level.
		mCurrentDir = "ROOT";
	}
	
	public BookmarkAddDialog( Activity activity, String title, String url, String currentDir ) {
		super(activity);
		mActivity = activity;
		mTitle = title;
		mUrl = url;
		mCurrentDir = currentDir;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onChange( String dir ) {
		// Called with the folder picked elsewhere. The label is rebuilt so the button shows the
		// same folder that OK will use.
		mCurrentDir = dir;
		
		String layerStr = Bookmark.getFolderLayerString( mActivity, mCurrentDir, false );
		mFolderBtn.setText(layerStr);
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
	
		// Sets the dialog title.
		setTitle(R.string.bookmark_add);

		// Inflates the view.
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View view = factory.inflate(R.layout.bookmark_add, (ViewGroup)mActivity.findViewById(R.id.toast_layout_root));
		
		mEditTitle = (EditText)view.findViewById(R.id.bookmark_title);
		mEditTitle.setText(mTitle);
		
		mEditUrl = (EditText)view.findViewById(R.id.bookmark_url);
		mEditUrl.setText(mUrl);
		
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
				// The chooser receives the current folder so it can open there. The result for
				// request code 6 goes to the host activity, not to this dialog.
				mActivity.startActivityForResult( intent, 6 );
			}
		});
		
		// Gets the SpeedDial setting.
		mChkBox = (CheckBox)view.findViewById(R.id.bookmark_star);
		
		// The setting of "OK" button.
		Button okButton = (Button)view.findViewById(R.id.bookmark_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Get the title and url.
				String title = mEditTitle.getText().toString();
				String url = mEditUrl.getText().toString();
				boolean speedDial = mChkBox.isChecked();
				
				// Check the duplication of bookmark.
				BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper( mActivity );
				SQLiteDatabase sqlite;
				
				try {
					sqlite = helper.getWritableDatabase();
				}
				catch( Exception e ) {
					dismiss();
					return;
				}
				
				// A count below zero is treated as a lookup failure. Zero means no bookmark with
				// this title and URL exists in the folder, and a count above zero means a
				// duplicate.
				int cnt = helper.getBookmarkCnt( sqlite, Bookmark.BOOKMARK_TYPE_BOOKMARK, mCurrentDir, title, url );
				if ( cnt<0 ) {
					// Exception manegement.
					sqlite.close();
					dismiss();
				}
				else {
					String speedDialTitle = "";
					// SpeedDial is updated before the insert, so a failed or empty SpeedDial
					// result aborts the whole add and nothing is stored.
					if ( speedDial ) {
						try {
							// Checks whether the setting of SpeedDial is available.
							speedDialTitle = SpeedDial.updateSpeedDial( mActivity, title, url, new SpeedDialData());
							if ( speedDialTitle==null || speedDialTitle.length()==0 ) {
								// Exception manegement.
								sqlite.close();
								dismiss();
								return;
							}
						}
						catch( Exception e ) {
							// Exception manegement.
							sqlite.close();
							dismiss();
							return;
						}
					}
					
					// A duplicate (cnt above zero) is skipped silently, with no insert and no
					// toast. A SpeedDial change made above still triggers the home-page reload
					// below.
					if ( cnt==0 ) {
						helper.addBookmark( sqlite, Bookmark.BOOKMARK_TYPE_BOOKMARK, mCurrentDir, title, url );

						Toast.makeText( mActivity, mActivity.getResources().getString(R.string.bookmark_added), Toast.LENGTH_SHORT).show();
						
						try {
							if ( mActivity instanceof Bookmark ) {
								((Bookmark)mActivity).renewBookmarkList();
							}
						}
						catch( Exception e ) {
						}
					}
					
					try {
						// Inside EldarioActivity the home pages reload at once. From the Bookmark
						// screen only a flag is set, so the reload happens later.
						if ( speedDial && speedDialTitle!=null && speedDialTitle.length()>0 ) {
							if ( mActivity instanceof EldarioActivity ) {
								((EldarioActivity)mActivity).getWebPage().reloadAllEldarioHome();
							}
							else if ( mActivity instanceof Bookmark ) {
								WebPage.setReloadEldarioHome(true);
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
