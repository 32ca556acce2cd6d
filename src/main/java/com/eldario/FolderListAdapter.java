/*
 * Renders each directory in FolderChooser's list as a file_item row with a folder icon and its
 * name. There is no selection highlight, because the current directory itself is the choice.
 */
package com.eldario;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

class FolderListAdapter extends ArrayAdapter {
	private LayoutInflater	mInflater = null;
	final FolderChooser		chooser;

	public FolderListAdapter(FolderChooser chooser, Activity activity, ArrayList array) {
		super(activity, 0, array);
		this.chooser = chooser;
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when there is no recycled view. A reused view is overwritten
		// with this position's icon and name.
		if(convertView == null)
			convertView = mInflater.inflate(R.layout.file_item, null);
		
		File file = (File)this.getItem(position);		
		if(file != null) {
			ImageView iv = (ImageView)convertView.findViewById(R.id.thumbnail);
			iv.setImageResource(R.drawable.folder);

			TextView tv = (TextView)convertView.findViewById(R.id.name);
			tv.setText(file.getName());
		}
	
		return convertView;
	}
}
