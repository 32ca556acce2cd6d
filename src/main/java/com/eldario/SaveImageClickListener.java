/*
 * Context-menu action that downloads the stored image URL with EldarioDownloadHelper, passing null
 * for the second and third arguments, true for the fourth and an empty user-agent string. The
 * helper is built on the second activity argument.
 */
package com.eldario;

import android.app.Activity;
import android.view.MenuItem;

class SaveImageClickListener implements MenuItem.OnMenuItemClickListener
{
	final EldarioActivity activity;
	private Activity   m_activity;
	private String     m_url;

	public SaveImageClickListener(final EldarioActivity activity,
			final Activity activity2, final String url)
	{
		this.activity    = activity;
		m_activity  = activity2;
		m_url       = url;
	}

	public boolean onMenuItemClick(final MenuItem item)
	{
		EldarioDownloadHelper downloader = new EldarioDownloadHelper(m_activity);// ファイルダウンロード用のhelperを作成。
		downloader.start(m_url, null, null, true, "");
		return false;
	}
}
