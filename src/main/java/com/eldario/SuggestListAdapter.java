/*
 * Binds SuggestionItem rows to the suggest_list_item layout. Each row gets an icon for its source,
 * a title whose margins depend on whether a URL is shown, and a button that copies the item into
 * the search header without loading it.
 */
package com.eldario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class SuggestListAdapter extends ArrayAdapter<SuggestionItem> {
	private LayoutInflater mInflater = null;
	SearchHeader m_searchHeader;
	
	public SuggestListAdapter(EldarioActivity activity, ArrayList<SuggestionItem> objects,
					          SearchHeader searchHeader) {
		// Passes resource 0 because getView inflates the row layout itself.
		super(activity, 0, objects);
		mInflater = (LayoutInflater) activity.getSystemService(
                						Context.LAYOUT_INFLATER_SERVICE);
		m_searchHeader = searchHeader;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every field below is set on each bind to clear values left
        // from an earlier item.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.suggest_list_item, null);
        }
        
        final SuggestionItem item = getItem(position);
        if (item != null) {
            // icon
            ImageView icon = (ImageView) convertView.findViewById(R.id.suggest_list_item_icon);
            // Any type other than BOOKMARK or HISTORY, including GOOGLE, shows the service icon.
            if (item.getType() == SuggestionItem.BOOKMARK) {
            	icon.setImageResource(R.drawable.ic_address_bookmark_default);
            } else if (item.getType() == SuggestionItem.HISTORY) {
            	icon.setImageResource(R.drawable.ic_address_history_default);
            } else {
            	icon.setImageResource(R.drawable.ic_address_google_default);
            }
        	
            // title
            TextView title = (TextView) convertView.findViewById(R.id.suggest_list_item_title);
            title.setText(item.getTitle());

            LinearLayout.LayoutParams params;
            // With a URL below it, the title sits near the top (margins of 5 and 1 via
            // Utility.getPixel); without one, equal margins of 14 centre it in the row.
            if (item.getUrl() != null && !item.getUrl().equals("")) {
            	params = Utility.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                		 					  LinearLayout.LayoutParams.WRAP_CONTENT);
            	params.setMargins(0, Utility.getPixel(5), 0, Utility.getPixel(1));
            	title.setLayoutParams(params);
            } else {
            	params = Utility.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
            								  LinearLayout.LayoutParams.WRAP_CONTENT);
            	int padding = Utility.getPixel(14);
            	params.setMargins(0, padding, 0, padding);
            	title.setLayoutParams(params);
            }
            
            // url
            TextView url = (TextView) convertView.findViewById(R.id.suggest_list_item_url);
            url.setText(item.getUrl());
            if (item.getUrl() == null || item.getUrl().equals("")) {
            	// GONE rather than INVISIBLE, so a row without a URL takes no space for it.
            	url.setVisibility(View.GONE);
            } else {
            	url.setVisibility(View.VISIBLE);
            }
            
            // button
            ImageView button = 
            		(ImageView) convertView.findViewById(R.id.suggest_list_item_button);
            // The listener is set again on each bind, so a recycled button acts on its current
            // item. It puts the URL, or the title when the URL is empty, into the header and moves
            // the cursor to its end.
            button.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = item.getUrl();
		        	if (text.equals("")) {
		        		text = item.getTitle();
		        	}
		        	
		        	m_searchHeader.setUrl(text);
                    m_searchHeader.setSelection(text.length());
				}
			});
        }
        return convertView;
    }

}
