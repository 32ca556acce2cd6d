/*
 * Lets the user browse the file system and choose a writable directory, returned as the
 * "result_dir" extra with RESULT_OK. The "type" extra picks the default directory: the export
 * directory for "export_directory", otherwise the download directory. A listing shows only
 * subdirectories and is refreshed by the same navigation steps as the file chooser. Readable
 * directories can be entered, but Select accepts only a writable current directory. When
 * "save_on_finish" is set and the type is "download_directory", the choice is also stored in the
 * default shared preferences. The option menu receives this activity and is opened from a button
 * or the menu key.
 */
package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FolderChooser extends Activity {

	private FolderListAdapter mAdapter;
	
	private String mDefaultDir;
	private String mInitialDir;
	String mCurrentDir;
	
	private TextView mCurrentFolderText;
	private ImageView mParentFoldreBtn;
	
	/**
	 * Compared against "export_directory" and "download_directory". A missing extra becomes "",
	 * which matches neither.
	 */
	String mType;			// download or export directory
	/**
	 * Read from the "save_on_finish" extra and false when that extra is absent. It decides whether
	 * Select also writes the chosen directory to preferences.
	 */
	boolean mSaveOnFinish;
	
	FolderChooserOptionMenu mOptionMenu;
	
	private void initListView() {
		ArrayList<File> list = new ArrayList<File>();
		
		File directory = new File(mInitialDir);
		File[] directoryFiles = directory.listFiles();
		
		// store only directories
		if (directoryFiles != null) {
			int size = directoryFiles.length;
			for(int i = 0; i < size; i++) {
				if (directoryFiles[i].isDirectory())
					list.add(directoryFiles[i]);
			}
		}
		
		mAdapter = new FolderListAdapter(this, this, list);
		ListView lv = (ListView)findViewById(R.id.list);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				ListView lv = (ListView)arg0;
				File file = (File)lv.getItemAtPosition(pos);

				// Entering a directory needs read access only. Writability is checked when Select
				// is pressed, so the user may pass through read-only directories.
				if (isReadableDir(file)) {
					mCurrentDir = file.getPath();
					updateNavigationParts(mCurrentDir);
					updateFolderList(mCurrentDir);
				}
				else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(FolderChooser.this);
					dialog.setMessage(R.string.unreadable_directory)
						.setTitle(R.string.folder_chooser_title)
						.setPositiveButton(R.string.ok, null)
						.show();
				}
			}
		});
	}

	final boolean isReadableDir(File file)
	{
		return file != null ? file.isDirectory() && file.canRead() : false;
	}
	
	private boolean isWritableDir(File file) {
		return file != null ? file.isDirectory() && file.canWrite() : false;
	}
	private boolean isWritableDir(String path) {
		return isWritableDir(new File(path));
	}

	/**
	 * Unlike the file chooser, there is no selection state to reset, because the chosen directory
	 * is always mCurrentDir.
	 */
	final void updateFolderList(String path)
	{
		mAdapter.clear();

		File directory = new File(path);
		File[] directoryFiles = directory.listFiles();

		// store only directories
		if (directoryFiles != null) {
			int size = directoryFiles.length;
			for(int i = 0; i < size; i++) {
				if (directoryFiles[i].isDirectory())
					mAdapter.add(directoryFiles[i]);
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	final void updateNavigationParts(String path)
	{
		mCurrentFolderText.setText(path);
		String parent = new File(path).getParent();
		if (parent != null) {
			mParentFoldreBtn.setImageResource(R.drawable.folder_up);
			mParentFoldreBtn.setClickable(true);
		}
		else {
			mParentFoldreBtn.setImageResource(R.drawable.folder_up_disabled);
			mParentFoldreBtn.setClickable(false);
		}
	}
	
	public String getCurrentDir() {
		return mCurrentDir;
	}
	
	public boolean isCurrentDirWritable() {
		return isWritableDir(mCurrentDir);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.folder_chooser);

		// Get parameter from activity creation
		Bundle extras = getIntent().getExtras();
		mType = (extras != null) ? extras.getString("type") : null;
		if (mType == null) {
			mType = "";
		}
		
		// Get default directory
		if (mType.equals("export_directory")) {
			mDefaultDir = Utility.getDefaultExportDir();
		}
		else {
			mDefaultDir = Utility.getDefaultDownloadDir();
		}
		
		// Create default directory here. 
		File dir = new File(mDefaultDir);
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			}
			catch (Exception e) { }
		}

		// Get initial directory string
		mInitialDir = extras.getString("current_dir");
		// A missing or non-writable "current_dir" falls back to the default, so the chooser always
		// opens on a directory that Select can accept, or on the default one.
		if (mInitialDir == null || !isWritableDir(mInitialDir)) {
			mInitialDir = mDefaultDir;
		}

		mSaveOnFinish = extras.getBoolean("save_on_finish", false);
		mCurrentDir = mInitialDir;
		
		initListView();
		
		mOptionMenu = new FolderChooserOptionMenu(this);
		
		// Parent foldre button
		mParentFoldreBtn = (ImageView)findViewById(R.id.id_move_cur_folder);
		mParentFoldreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					File directory = new File(mCurrentDir);
					File parent = directory.getParentFile();
					if (isReadableDir(parent)) {
						mCurrentDir = parent.getPath();
						updateNavigationParts(mCurrentDir);
						updateFolderList(mCurrentDir);
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(FolderChooser.this);
						dialog.setMessage(R.string.unreadable_directory)
							.setTitle(R.string.folder_chooser_title)
							.setPositiveButton(R.string.ok, null)
							.show();
					}
				}
		});
		
		// Current Folder Display
		mCurrentFolderText = (TextView)findViewById(R.id.id_cur_folder);
		updateNavigationParts(mInitialDir);
		
		// Select button
		ImageView selectBtn = (ImageView)findViewById(R.id.select_button);
		selectBtn.setPadding(0, Utility.getPixel(4), 0, Utility.getPixel(4));
		selectBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writability is checked again at selection time because navigation only
					// required the directory to be readable.
					if (isWritableDir(mCurrentDir)) {
						Intent intent = new Intent();
						intent.putExtra("result_dir", mCurrentDir);
						FolderChooser.this.setResult(Activity.RESULT_OK, intent);
						
						if (mSaveOnFinish) {
							SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(FolderChooser.this);
							if (mType.equals("download_directory")) {
								// commit writes synchronously before the toast and finish. The
								// "download_directory" key holds the chosen path.
								shared.edit().putString("download_directory", mCurrentDir).commit();
								Toast.makeText(FolderChooser.this, R.string.download_directory_changed, Toast.LENGTH_SHORT).show();
							}
							else if (mType.equals("export_directory")) {
							}
						}
						
						finish();
					}
					else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(FolderChooser.this);
						dialog.setMessage(R.string.unwritable_directory)
							.setTitle(R.string.folder_chooser_title)
							.setPositiveButton(R.string.ok, null)
							.show();
					}
				}
		});
		
		// Cancel button
		ImageView cancelBtn = (ImageView)findViewById(R.id.cancel_button);
		cancelBtn.setPadding(0, Utility.getPixel(5), 0, Utility.getPixel(5));
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Menu button
		ImageView menuBtn = (ImageView)findViewById(R.id.menu_button);
		menuBtn.setPadding(0, Utility.getPixel(4), 0, Utility.getPixel(4));
		menuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOptionMenu.show();
			}
		});
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes without a result, so the caller sees RESULT_CANCELED.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU) {
			mOptionMenu.show();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Moves to an arbitrary path without checking it. An unlistable path shows an empty list,
	 * because listFiles returns null.
	 */
	public void updateAll(String dir) {
		mCurrentDir = dir;
		updateNavigationParts(mCurrentDir);
		updateFolderList(mCurrentDir);
	}
	
	public void updateAllToDefault() {
		updateAll(mDefaultDir);
	}
}
