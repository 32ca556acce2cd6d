/*
 * Shows a dialog that writes the bookmark list given to the constructor as a UTF-8 HTML file. The
 * file name field is prefilled with a timestamped name. The folder button's text holds the target
 * directory: it starts as Utility.getDefaultExportDir(), is sent to FolderChooser when tapped, and
 * is replaced through onChange. Done joins directory and name, writes the converted HTML, and
 * reports success with a toast or failure with an alert, and both Done and Cancel close the
 * dialog.
 */
package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

public class BookmarkExportDialog extends Dialog implements FolderChangeListener
{
	private static final String EXPORT_FILE_FIXED_NAME = "eldario_bookmarks_";
	
	Activity mActivity;
	ArrayList mList;
	
	EditText mFileNameEditText;
	Button mExportFolderBtn;
	
	/**
	 * Builds the name from the fixed prefix, the year, then the month, day, hour, minute and
	 * second each padded to two digits, and ends it in .html. Calendar's month 0 becomes "01"
	 * after the +1, and a minute of 5 becomes "05".
	 */
	private String getStandardExportFileName()
	{
		StringBuilder sb = new StringBuilder();
		
		Calendar today = Calendar.getInstance();
		int year  = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH) + 1;
		int day   = today.get(Calendar.DAY_OF_MONTH);
		
		int hour   = today.get(Calendar.HOUR_OF_DAY);
		int minute = today.get(Calendar.MINUTE);
		int second = today.get(Calendar.SECOND);
		
		sb.append(
			String.format("%s%d%02d%02d%02d%02d%02d.html",
				EXPORT_FILE_FIXED_NAME, year, month, day, hour, minute, second)
		);
		
		return sb.toString();
	}

	public void show()
	{
		super.show();
	}
	
	public void dismiss()
	{
		super.dismiss();
	}
	
	/**
	 * The button text is read back as the export directory, so this call alone changes where the
	 * next export goes.
	 */
	public void onChange(String filePath)
	{
		mExportFolderBtn.setText(filePath);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LayoutInflater li = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = li.inflate(R.layout.bookmark_export_dialog, null);

		setTitle(R.string.bookmark_export);
		
		mFileNameEditText = (EditText)view.findViewById(R.id.file_name_edit_text);
		mFileNameEditText.setText(getStandardExportFileName());
		
		// The default export directory.
		String defaultDir = Utility.getDefaultExportDir();
		
		// The export dir button.
		mExportFolderBtn = (Button)view.findViewById(R.id.export_dir_button);
		mExportFolderBtn.setText(defaultDir);
		mExportFolderBtn.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Sends the directory now shown so the chooser can start there; the result
					// goes to the activity under request code 7, not to this dialog.
					final String currentExportDir = mExportFolderBtn.getText().toString();
					
					Intent i = new Intent(mActivity, FolderChooser.class);
					i.putExtra("type", "export_directory");
					i.putExtra("current_dir", currentExportDir);
					mActivity.startActivityForResult(i, 7);
				}
			});
		
		// The done button.
		Button doneBtn = (Button)view.findViewById(R.id.export_done_button);
		doneBtn.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// 파일명이 있나 확인
					String fileName = mFileNameEditText.getText().toString();
					// An empty name skips writing and falls through to the dismiss below, so the
					// dialog closes with no message.
					if( fileName == null || fileName.length() <= 0 ) {
						// 비어있을 경우 그냥 끝낸다.
					}
					else {
						// 파일명이 있는 경우
						String filePath = mExportFolderBtn.getText().toString();
						// The name is used as typed, so no extension is added when the user
						// removes .html.
						filePath += "/";
						filePath += fileName;
						
						// 파일로 저장
						BufferedWriter out = null;
						try {
							out = new BufferedWriter(new OutputStreamWriter(
								new FileOutputStream(filePath), "UTF-8"));
							
							BookmarkConverter bc = new BookmarkConverter(mList);
							
							// BookmarkConverter builds the whole HTML document in memory, and it
							// is written in a single call.
							out.write(bc.getHtmlString());
							out.close();
							
							Toast.makeText(
							    mActivity, 
							    mActivity.getText(R.string.success_to_export), 
							    Toast.LENGTH_SHORT
							).show();
						}
						catch(Exception e) {
							// Any failure while opening, converting or writing closes the file and
							// this dialog, and shows an alert instead of the toast.
							if (out != null) {
								try { out.close(); } catch (Exception closeFailed) {}
							}
							dismiss();
							
							new AlertDialog.Builder(mActivity)
								.setMessage(R.string.fail_to_export)
								.setTitle(R.string.bookmark_export)
								.setPositiveButton(R.string.ok, null)
								.show();
						}
					}
					
					// 내보내기가 끝났으니 다이얼로그를 닫는다.
					dismiss();
				}
			});
		
		// The cancel button.
		Button cancelBtn = (Button)view.findViewById(R.id.export_cancel_button);
		cancelBtn.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		setContentView(view);
		// Opens the soft keyboard with the dialog so the prefilled name can be edited at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	/**
	 * The list is kept by reference and only read when Done is pressed, so changes made to it
	 * before then are exported.
	 */
	public BookmarkExportDialog(Activity activity, ArrayList list)
	{
		super(activity);
		mActivity = activity;
		mList = list;
	}
}
