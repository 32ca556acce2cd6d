/*
 * Lets the user browse the file system and pick one readable file, then returns its absolute path
 * to the caller as the "result_file" extra with RESULT_OK. Browsing starts in the "current_dir"
 * extra, or in the default download directory (created if missing) when that extra is absent. Each
 * listing shows directories first, then files, through FileListAdapter. Tapping a readable
 * directory moves into it, and tapping a readable file stores its row index in mSelectedPos, which
 * the adapter reads to highlight that row. The parent button and folder label are kept in step
 * with mCurrentDir by updateNavigationParts.
 */
package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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

import java.io.File;
import java.util.ArrayList;

public class FileChooser extends Activity {

	FileListAdapter mAdapter;
	/**
	 * Index into mAdapter of the selected file, or -1 when nothing is selected. FileListAdapter
	 * reads it to colour rows, and the result button reads it to pick the file. Every directory
	 * change resets it to -1 so an old index never points into a new listing.
	 */
	int mSelectedPos;
	
	private String mDefaultDir;
	private String mInitialDir;
	/**
	 * Path of the directory shown now. The parent button resolves its target from this value, so
	 * it must change together with each listing.
	 */
	String mCurrentDir;
	
	private TextView mCurrentFolderText;
	private ImageView mParentFoldreBtn;
	
	private String mType;
	
	/**
	 * Builds the first listing from mInitialDir and wires row taps. listFiles returns null when
	 * the path is not a listable directory, and the list then starts empty instead of failing.
	 */
	private void initListView() {
		ArrayList<File> list = new ArrayList<File>();
		
		File directory = new File(mInitialDir);
		File[] directoryFiles = directory.listFiles();
		
		// store directories first, then files
		if (directoryFiles != null) {
			// Two passes keep directories ahead of files, each group in listFiles order. For
			// example [a.txt, d1, b.txt, d2] becomes [d1, d2, a.txt, b.txt]. Entries that are
			// neither a directory nor a file are dropped.
			int size = directoryFiles.length;
			for(int i = 0; i < size; i++) {
				if (directoryFiles[i].isDirectory())
					list.add(directoryFiles[i]);
			}
			for(int i = 0; i < size; i++) {
				if (directoryFiles[i].isFile())
					list.add(directoryFiles[i]);
			}
		}
		
		mAdapter = new FileListAdapter(this, this, list);
		ListView lv = (ListView)findViewById(R.id.list);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				ListView lv = (ListView)arg0;
				File file = (File)lv.getItemAtPosition(pos);

				if (file.isDirectory()) {
					if (isReadableDir(file)) {
						// when we move to other directory, don't allow selection in the previous directory.
						mSelectedPos = -1;
						mAdapter.notifyDataSetChanged();
						
						// mCurrentDir is set before both refresh calls so that a later parent
						// click starts from the new directory.
						mCurrentDir = file.getPath();
						updateNavigationParts(mCurrentDir);
						updateFolderList(mCurrentDir);
					}
					else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(FileChooser.this);
						dialog.setMessage(R.string.unreadable_directory)
							.setTitle(R.string.file_chooser_title)
							.setPositiveButton(R.string.ok, null)
							.show();
					}
				}
				else if (file.isFile()) {
					if (file.canRead()) {
						// Only records the index. notifyDataSetChanged makes getView repaint so
						// the new row is highlighted and the old one is cleared.
						mSelectedPos = pos;
						mAdapter.notifyDataSetChanged();
					}
					else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(FileChooser.this);
						dialog.setMessage(R.string.unreadable_file)
							.setTitle(R.string.file_chooser_title)
							.setPositiveButton(R.string.ok, null)
							.show();
					}
				}
			}
		});

	}

	/**
	 * Null-safe, because getParentFile returns null at the root. In that case the result is false
	 * and callers show the unreadable dialog.
	 */
	final boolean isReadableDir(File file)
	{
		return file != null ? file.isDirectory() && file.canRead() : false;
	}

	/**
	 * Refills the existing adapter in place, so the ListView binding and the tap listener set up
	 * in initListView stay valid.
	 */
	final void updateFolderList(String path)
	{
		// when we move to other directory, don't allow selection in the previous directory.
		mSelectedPos = -1;
		mAdapter.clear();

		File directory = new File(path);
		File[] directoryFiles = directory.listFiles();

		// store directories first, then files
		if (directoryFiles != null) {
			int size = directoryFiles.length;
			for(int i = 0; i < size; i++) {
				if (directoryFiles[i].isDirectory())
					mAdapter.add(directoryFiles[i]);
			}
			for(int i = 0; i < size; i++) {
				if (directoryFiles[i].isFile())
					mAdapter.add(directoryFiles[i]);
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows the path and enables the up button only when the path has a parent. For example
	 * "/sdcard" has parent "/" and is enabled, while "/" has none and is disabled. It needs
	 * mCurrentFolderText and mParentFoldreBtn, which onCreate assigns.
	 */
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
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_chooser);
		
		// Initialize
		mSelectedPos = -1;

		// Get parameter from activity creation
		Bundle extras = getIntent().getExtras();
		// mType is set to "" instead of null so the later equals calls cannot throw.
		mType = (extras != null) ? extras.getString("type") : null;
		if (mType == null) {
			mType = "";
		}
		
		if (mType.equals("import_bookmarks_file")) {
			// nothing special
		}

		// Get default directory string
		mDefaultDir = Utility.getDefaultDownloadDir();

		// Create default directory here. 
		File dir = new File(mDefaultDir);
		// Any failure to create the directory is ignored. A missing default directory simply lists
		// as empty.
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			}
			catch (Exception e) { }
		}
		
		// Get initial directory string
		mInitialDir = extras.getString("current_dir");
		if (mInitialDir == null) {
			mInitialDir = mDefaultDir;
		}
		
		mCurrentDir = mInitialDir;
		
		// Runs before the views used by updateNavigationParts are looked up. That order works only
		// because initListView does not call updateNavigationParts itself.
		initListView();
		
		// Parent foldre button
		mParentFoldreBtn = (ImageView)findViewById(R.id.id_move_cur_folder);
		mParentFoldreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					File directory = new File(mCurrentDir);
					// At the root, getParentFile returns null, so isReadableDir fails and the
					// dialog is shown rather than a navigation.
					File parent = directory.getParentFile();
					if (isReadableDir(parent)) {
						mCurrentDir = parent.getPath();
						updateNavigationParts(mCurrentDir);
						updateFolderList(mCurrentDir);
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(FileChooser.this);
						dialog.setMessage(R.string.unreadable_directory)
							.setTitle(R.string.file_chooser_title)
							.setPositiveButton(R.string.ok, null)
							.show();
					}
				}
		});
		
		// Current Folder Display
		mCurrentFolderText = (TextView)findViewById(R.id.id_cur_folder);
		// Called only after both navigation views are assigned above. Calling it earlier would use
		// null fields.
		updateNavigationParts(mInitialDir);
		
		ImageView resultBtn = (ImageView)findViewById(R.id.result_button);
		resultBtn.setPadding(0, Utility.getPixel(4), 0, Utility.getPixel(4));
		resultBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectedPos != -1) {
						File file = (File)mAdapter.getItem(mSelectedPos);
						// The file is checked again at confirm time because it may have been
						// removed or lost read access since it was selected.
						if (file != null && file.exists() && file.canRead()) {
							Intent intent = new Intent();
							intent.putExtra("result_file", file.getAbsolutePath());
							FileChooser.this.setResult(Activity.RESULT_OK, intent);
							finish();
						}
						else {
							AlertDialog.Builder dialog = new AlertDialog.Builder(FileChooser.this);
							dialog.setMessage(R.string.invalid_file_selected)
								.setTitle(R.string.file_chooser_title)
								.setPositiveButton(R.string.ok, null)
								.show();
						}
					}
					else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(FileChooser.this);
						dialog.setMessage(R.string.no_file_selected)
							.setTitle(R.string.file_chooser_title)
							.setPositiveButton(R.string.ok, null)
							.show();
					}
				}
		});

		ImageView cancelBtn = (ImageView)findViewById(R.id.cancel_button);
		cancelBtn.setPadding(0, Utility.getPixel(5), 0, Utility.getPixel(5));
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing without setResult leaves the result at the platform default, RESULT_CANCELED.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
