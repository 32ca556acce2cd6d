/*
 * Asks the user for a file name for a pending download, pre-filled with the item's name. OK with a
 * non-empty name resolves the download path and broadcasts a download-start intent, limited to
 * this app's package. The intent carries the item's URL, MIME type, cd, image flag, date and user
 * agent along with the new name and path. OK and Cancel both close the dialog, so an empty name
 * just closes it.
 */
package com.eldario;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class FileNameDialog extends Dialog{
	
	Activity m_activity;
	EditText m_fileNameText;
	DownloadItem m_item;
	
	public FileNameDialog(Activity a, DownloadItem item){
		super(a);
		m_activity = a;
		m_item = item;
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.file_name_view, null);
        
        setTitle(R.string.input_file_name);
        
        m_fileNameText = (EditText)view.findViewById(R.id.file_name_edit_text);
        m_fileNameText.setText(m_item.getFileName());
        m_fileNameText.setOnEditorActionListener(null);
        
        // On focus, the cursor moves to the length of the item's original name, or to the end of a
        // shorter name.
        m_fileNameText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View arg0, boolean hasFocus) {
				// With the original name "a.jpg" (5 chars) and the text now "ab", the cursor goes
				// to 2.
				m_fileNameText.setSelection(Math.min(m_item.getFileName().length(), m_fileNameText.length()));
			}});
        
        Button button = (Button)view.findViewById(R.id.button_ok);
        button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				String fileName = m_fileNameText.getText().toString();
				// toString never returns null, so in practice only the empty-name check matters
				// here.
				if(fileName != null && fileName.length() > 0){
					String filePath = EldarioDownloadHelper.getDownloadFilePath(m_activity, fileName);
					Intent intent = new Intent("com.eldario.exsoulactivity.download_start");
					intent.setPackage(m_activity.getPackageName());

					intent.putExtra("url", m_item.getUrl());
					intent.putExtra("file_name", fileName);
					intent.putExtra("file_path", filePath);
					intent.putExtra("mime_type", m_item.getMimeType());
					intent.putExtra("cd", m_item.getCd());
					intent.putExtra("is_image", m_item.getIsImage());
					intent.putExtra("date", m_item.getDate());
					intent.putExtra("user_agent", m_item.getUserAgent());
					
					m_activity.sendBroadcast(intent);
				}
				// Runs whether or not a broadcast was sent.
				FileNameDialog.this.dismiss();
			}});
        
        button = (Button)view.findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				FileNameDialog.this.dismiss();
			}});

        
        setContentView(view);
	}
	
	@Override
    public void show(){
		super.show();
		
		
	}

}
