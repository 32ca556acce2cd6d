/*
 * Draws each OptionMenuItem as a row inflated from optionmenu_listitem, setting the icon, the
 * title and, for items that have a check, a switch image.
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

class OptionMenuListAdapter extends ArrayAdapter
{
	final OptionMenu menu;
	private LayoutInflater mInflater = null;
	
	public OptionMenuListAdapter(
			final OptionMenu menu,
			ArrayList list)
	{
		// Resource id 0 is enough here, because getView inflates its own row layout.
		super(menu.m_activity, 0, list);
		this.menu =menu;
		mInflater = (LayoutInflater) menu
				.m_activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// A recycled row is reused when one is given, so every view below is set on each call to
		// replace state left from the row's former item.
		if (v == null)
		{
			v = mInflater.inflate(
					R.layout.optionmenu_listitem,
					null
				);
		}
		OptionMenuItem item = (OptionMenuItem) getItem(position);
		if (item != null)
		{
			ImageView iv = (ImageView) v.findViewById(R.id.item_image);
			TextView tv = (TextView) v.findViewById(R.id.item_title);
			ImageView iv2 = (ImageView) v.findViewById(R.id.item_check);
			iv.setImageResource(item.getIcon());
			tv.setText(item.getTitle());
			// Rows without a check hide the switch with GONE, so it takes no space; otherwise the
			// switch shows on or off according to getCheckOn.
			if (item.getHasCheck())
			{
				iv2.setVisibility(View.VISIBLE);
				if (item.getCheckOn())
					iv2.setImageResource(R.drawable.switch_on);
				else
					iv2.setImageResource(R.drawable.switch_off);
			}
			else
			{
				iv2.setVisibility(View.GONE);
			}
		}
		return v;
	}
}
