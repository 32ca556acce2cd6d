/*
 * Downloads a link chosen from a context menu. The URL, MIME type and image hint are captured at
 * construction, and the current web view's user agent is read at click time.
 */
package com.eldario;

import android.view.MenuItem;

class SaveLinkClickListener implements MenuItem.OnMenuItemClickListener
{
	private EldarioActivity m_activity;
	private String m_url;
	private String m_mimeType;
	private boolean m_mayBeImage;
	public SaveLinkClickListener(
				EldarioActivity activity,
				String url,
				String mimeType,
				boolean mayBeImage
		)
	{
		m_activity = activity;
		m_url = url;
		m_mimeType = mimeType;
		m_mayBeImage = mayBeImage;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		EldarioDownloadHelper downloadHelper =
				new EldarioDownloadHelper(m_activity);
		downloadHelper.start(
				m_url,
				m_mimeType,
				null,
				m_mayBeImage,
				m_activity.getWebPage().getCurrentWebView().getSettings().getUserAgentString()
			);
		return false;
	}
}
