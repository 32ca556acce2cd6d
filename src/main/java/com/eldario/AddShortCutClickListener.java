package com.eldario;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Menu item handler that adds a home-screen shortcut for the bookmark's title and URL via
 * EldarioActivity.addShortCut.
 */
class AddShortCutClickListener implements
		MenuItem.OnMenuItemClickListener {
	private Activity m_activity;
	private String m_title;
	private String m_url;

	public AddShortCutClickListener(Activity p_act, String p_title,
			String p_url) {
		super();
		m_activity = p_act;
		m_title = p_title;
		m_url = p_url;

	}

	@Override
	public boolean onMenuItemClick(MenuItem p_item) {
		EldarioActivity.addShortCut(m_activity, m_title, m_url);
		// Returning false leaves the click unconsumed, so the menu's normal handling still runs.
		return false;
	}
}
