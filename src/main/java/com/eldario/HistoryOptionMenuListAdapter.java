/*
 * Draws each History menu OptionMenuItem into an option_menu_list_item row, with icon, title and
 * an optional check mark chosen by getHasCheck and getCheckOn.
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

class HistoryOptionMenuListAdapter extends ArrayAdapter {

	private LayoutInflater mInflater = null;
	
	public HistoryOptionMenuListAdapter(HistoryOptionMenu optionMenu, ArrayList objects)
	{
		// Resource id 0 is not inflated, because getView below builds every row itself.
		super(optionMenu.m_history, 0, objects);
		
		// レイアウトインフレーター
		mInflater = (LayoutInflater)optionMenu.m_history.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are fully rewritten, check visibility included, so no stale check remains.
		// A null item leaves the view as it was.
		View v = convertView;
		if(v == null) {
			// convertViewがnullの場合、レイアウトファイルを読み込んでViewを作成する!
			v = mInflater.inflate(
				R.layout.option_menu_list_item, null);
		}

		// リスト項目の作成
		OptionMenuItem item = (OptionMenuItem)getItem(position);
		if (item != null) {
			// アイコン
			ImageView itemIcon = (ImageView)v.findViewById(R.id.list_item_icon);
			itemIcon.setImageResource(item.getIcon());

			// メニュー表示テキスト
			TextView itemTitle = (TextView)v.findViewById(R.id.list_item_title);
			itemTitle.setText(item.getTitle());
			
			// チェックマーク
			ImageView itemCheck = (ImageView)v.findViewById(R.id.list_item_check);
			if(item.getHasCheck())
			{
				itemCheck.setVisibility(View.VISIBLE);
				if(item.getCheckOn())
				{
					itemCheck.setImageResource(R.drawable.check_on);
				} else {
					itemCheck.setImageResource(R.drawable.check_off);
				}
			} else {
				itemCheck.setVisibility(View.GONE);
			}
		}

		return v;
	}
}
