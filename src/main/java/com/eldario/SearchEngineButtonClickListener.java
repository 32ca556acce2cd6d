/*
 * Selects a search engine from a balloon button. The id is the view id minus 200, so view 203
 * gives engine 3. It is saved as a string preference and in the user setting, and then the balloon
 * closes and the header image is refreshed.
 */
package com.eldario;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class SearchEngineButtonClickListener implements View.OnClickListener
{
	final SearchEngineBalloonHelper helper; 
	SearchEngineButtonClickListener(final SearchEngineBalloonHelper helper) {
		this.helper = helper;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId() - 200;
		SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(helper.m_activity);
		pref.edit().putString("search_engine",String.valueOf(id)).commit();
		UserSetting us = helper.m_activity.getWebPage().getUserSetting();
		us.m_searchEngine = id;
		helper.setVisibility(false, true);
		helper.m_searchHeader.setSearchEngineImage();
	}
}
