/*
 * Context-menu action that hands a link back to the activity that started this one. It sets an OK
 * result carrying the address and the new-window and background flags, then finishes. setResult
 * has to come before finish for the starter to receive them.
 */
package com.eldario;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

class ConMenuOpenLinkClickListener implements MenuItem.OnMenuItemClickListener {
	private Activity m_activity;
	private String   m_url;
	private boolean  m_newWindowFlg;
	private boolean  m_backGround;

	public ConMenuOpenLinkClickListener(Activity activity, String url ,boolean newWindow, boolean background) {
		m_activity = activity;
		m_url	 = url;
		m_newWindowFlg = newWindow;
		m_backGround = background;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent();
		intent.putExtra("NEW_WINDOW", m_newWindowFlg);
		intent.putExtra("BACKGROUND", m_backGround);
		intent.putExtra("URL_TO_LOAD", m_url);
		m_activity.setResult(Activity.RESULT_OK, intent);
		m_activity.finish();

		return false;
	}
}
