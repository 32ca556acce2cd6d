package com.eldario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

/**
 * Dialog that creates a subfolder under the chooser's current directory, then refreshes the
 * chooser's listing.
 */
public class AddFolderDialog extends Dialog {

	FolderChooser mFolderChooser;
	EditText mFolderNameText;
	
	public AddFolderDialog( FolderChooser folderChooser ) {
		super(folderChooser);
		mFolderChooser = folderChooser;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
	
		// Inflates the view.
		LayoutInflater factory = (LayoutInflater)mFolderChooser.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			        // The typed name is appended to the current directory as it stands. Only an
			        // empty name is rejected, in which case the dialog just closes.
			        String dir = mFolderChooser.getCurrentDir() + "/" + folderName;
					File file = new File( dir );
					// An existing path is left untouched and the list is not refreshed. A folder that
					// cannot be made is reported.
					if ( !file.exists() ) {
						try {
							if ( file.mkdirs() ) {
								// Update the list in FolderChooser.
								mFolderChooser.updateAll(mFolderChooser.getCurrentDir());
							}
							else {
								new AlertDialog.Builder(mFolderChooser)
									.setTitle(R.string.error)
									.setMessage(mFolderChooser.getString(R.string.cannotCreateDirectory) + " " + dir)
									.setPositiveButton(R.string.ok, null)
									.show();
							}
						}
						catch( Exception e ) {
						}
					}
				}
				
				// Reached on every path, so the dialog closes whether or not a folder was made.
				dismiss();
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
