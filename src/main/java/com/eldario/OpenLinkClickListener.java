/*
 * Context-menu action that loads a fixed URL either into the current tab or into a new one. A new
 * tab opens in the background or switches to it depending on the flag, and the footer text is then
 * reset. Returning false leaves normal menu-item handling to continue.
 */
package com.eldario;

import android.view.MenuItem;

class OpenLinkClickListener implements MenuItem.OnMenuItemClickListener
{
	final EldarioActivity activity;
	private String   m_url;
	private boolean  m_newWindowFlg;
	private boolean  m_backGround;

	public OpenLinkClickListener(final EldarioActivity activity,
			final String url, final boolean newWindowFlg, final boolean backGround)
	{
		this.activity       = activity;
		m_url          = url;
		m_newWindowFlg = newWindowFlg;
		m_backGround   = backGround;
	}

	public boolean onMenuItemClick(final MenuItem item)
	{
		if (!m_newWindowFlg)
		{
			this.activity.m_webPage.loadUrl(m_url);
		}
		else
		{
			this.activity.loadUrlInNewWindow(m_url, m_backGround, m_backGround ? false : true);
			this.activity.m_footerMenu.initFooterMenuString();
		}
		return false;
	}
}
