/*
 * Adapter that fills the balloon's list with BackForwardItem entries, one back_forward_row per
 * item showing its favicon and title.
 */
package com.eldario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class BackForwardListAdapter extends ArrayAdapter<BackForwardItem> {
	private LayoutInflater mInflater;

	final BackForwardBalloon bubble;

	{
		mInflater = null;
	}

	public BackForwardListAdapter(BackForwardBalloon p_bubble,
			ArrayList<BackForwardItem> p_items) {
		// Resource 0 is passed because getView inflates its own row layout and never falls back to
		// ArrayAdapter's.
		super(p_bubble.m_activity, 0, p_items);

		bubble = p_bubble;

		mInflater = (LayoutInflater) bubble.m_activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
		View convertView = p_convertView;
		// A recycled row is reused, and only its image and text are replaced.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.back_forward_row, null);
		}
		BackForwardItem item = this.getItem(p_position);
		if (item != null) {
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.backForwardB1Image);

			imageView.setImageBitmap(item.getFavicon());

			TextView textView = (TextView) convertView
					.findViewById(R.id.backForwardB1Text);
			textView.setText(item.getTitle());

		}
		return convertView;
	}
}
