package com.eldario;

import android.view.MenuItem;

class DownloadHistory$MenuRetryClickListener implements 
		MenuItem.OnMenuItemClickListener {
	private String m_cd;
	private String m_mimeType;
	private String m_url;
	final DownloadHistory downloadHistory;

	public DownloadHistory$MenuRetryClickListener(DownloadHistory downloadhistory, String url, String mimeType,
			String cd) {
        downloadHistory = downloadhistory;
		m_url = url;
		m_mimeType = mimeType;
		m_cd = cd;
	}

	/**
	 * Starts a new download of the same URL with the stored MIME type and cd. The fourth argument
	 * is true only for MIME types starting with "image", and the last is always an empty string.
	 */
	public boolean onMenuItemClick(MenuItem menuitem) {
		EldarioDownloadHelper exsouldownloadhelper = new EldarioDownloadHelper(
				downloadHistory);
		if (m_mimeType.startsWith("image"))
			exsouldownloadhelper.start(m_url, m_mimeType, m_cd, true, "");
		else
			exsouldownloadhelper.start(m_url, m_mimeType, m_cd, false, "");
		return false;
	}
}
