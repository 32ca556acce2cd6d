/*
 * Handles a tap on a suggestion row by dismissing the search header and loading the item's URL, or
 * its title when the URL is empty, as it is for service suggestions.
 */
package com.eldario;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class SuggestItemClickListener implements AdapterView.OnItemClickListener {
	private EldarioActivity m_activity;
	private SearchHeader m_searchHeader;

	SuggestItemClickListener(EldarioActivity activity, SearchHeader searchHeader) {
		m_activity = activity;
		m_searchHeader = searchHeader;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		ListView listView = (ListView) parent;
		SuggestionItem item = (SuggestionItem) listView.getItemAtPosition(position);
		String url = item.getUrl();
		if (url.equals("")) {
			url = item.getTitle();
		}
		m_searchHeader.dismiss();
		m_activity.loadUrlFromSearchHeader(url);
	}

}
