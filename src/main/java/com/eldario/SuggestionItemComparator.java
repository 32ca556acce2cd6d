/*
 * Orders suggestions by ascending URL length, so items with empty URLs sort first.
 */
package com.eldario;

import java.util.Comparator;

class SuggestionItemComparator implements Comparator<SuggestionItem> {

	@Override
	public int compare(SuggestionItem obj1, SuggestionItem obj2) {
		return obj1.getUrl().length() - obj2.getUrl().length();
	}

}
