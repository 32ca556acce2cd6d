/*
 * Context-menu action that opens a BookmarkDialog for the stored URL with an empty title. It uses
 * the same mode argument and null third argument as the activity's add_bookmark message.
 */
package com.eldario;

import android.view.MenuItem;

class BookmarkLinkClickListener implements MenuItem.OnMenuItemClickListener
{
	final EldarioActivity activity;
	private String   m_url;

	public BookmarkLinkClickListener(final EldarioActivity activity,
			final String url)
	{
		this.activity       = activity;
		m_url          = url;
	}

	public boolean onMenuItemClick(final MenuItem item)
	{
		BookmarkDialog bookmarkDialog = new BookmarkDialog(this.activity, 1, null, "", m_url);
		bookmarkDialog.show();
		return false;
	}
}
