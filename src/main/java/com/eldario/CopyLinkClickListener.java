/*
 * Context-menu action that copies the link address to the system clipboard. A null address leaves
 * the clipboard unchanged, and returning false leaves the item unconsumed.
 */
package com.eldario;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.MenuItem;

class CopyLinkClickListener implements MenuItem.OnMenuItemClickListener {
	private Activity m_activity;
	private String   m_url;

	public CopyLinkClickListener(Activity activity, String url) {
		m_activity = activity;
		m_url = url;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		ClipboardManager cm = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (m_url != null) {
			cm.setText(m_url);
		}
		return false;
	}
}
