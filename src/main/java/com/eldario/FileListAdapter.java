/*
 * Renders each File in FileChooser's list as a file_item row with an icon and the file name. The
 * row whose position equals chooser.mSelectedPos gets the selected background colour.
 */
package com.eldario;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

class FileListAdapter extends ArrayAdapter {
	private LayoutInflater	mInflater = null;
	final FileChooser		chooser;

	public FileListAdapter(FileChooser chooser, Activity activity, ArrayList array) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// default one.
		super(activity, 0, array);
		this.chooser = chooser;
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are reused, so both background branches must run. Otherwise a recycled row would
		// keep an old highlight.
		if(convertView == null)
			convertView = mInflater.inflate(R.layout.file_item, null);
		
		File file = (File)this.getItem(position);		
		if(file != null) {
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.layout_file_item);
			if (chooser.mSelectedPos == position)
				layout.setBackgroundResource(R.color.selected_color);
			else
				layout.setBackgroundResource(R.color.normal_color);
			
			ImageView iv = (ImageView)convertView.findViewById(R.id.thumbnail);
			if (file.isDirectory())
				iv.setImageResource(R.drawable.folder);
			else 
				iv.setImageResource(R.drawable.file);

			TextView tv = (TextView)convertView.findViewById(R.id.name);
			tv.setText(file.getName());
		}
	
		return convertView;
	}
}
