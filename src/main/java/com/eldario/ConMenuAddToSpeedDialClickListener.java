/*
 * Context-menu action that registers the given title and address as a speed dial. When that
 * returns a non-empty name, it shows a confirmation toast and flags the home page for a later
 * reload. Returning false leaves the menu item unconsumed.
 */
package com.eldario;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.Toast;

class ConMenuAddToSpeedDialClickListener implements MenuItem.OnMenuItemClickListener {
	private Activity m_activity;
	private String 	 m_title;
	private String   m_url;

	public ConMenuAddToSpeedDialClickListener(Activity activity, String title, String url) {
		m_activity = activity;
		m_title = title;
		m_url   = url;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		SpeedDialData sdd = new SpeedDialData();
		String speedDialName = SpeedDial.updateSpeedDial(m_activity, m_title, m_url, sdd);
		if (speedDialName != null && speedDialName.length() > 0) {
			Toast.makeText(m_activity, R.string.speeddial_delete_addoke, 0).show();
			WebPage.setReloadEldarioHome(true);
		}
		return false;
	}
}
