package com.eldario;

import android.view.MenuItem;

class DownloadHistory$MenuOpenClickListener implements
		MenuItem.OnMenuItemClickListener {
	private String m_filePath;
	private String m_mimeType;
	final DownloadHistory downloadHistory;

	public DownloadHistory$MenuOpenClickListener(DownloadHistory downloadhistory, String filePath, String mimeType) {
        downloadHistory = downloadhistory;
		m_filePath = filePath;
		m_mimeType = mimeType;
	}

	/**
	 * A null path or MIME type does nothing. Returning false leaves the click unconsumed.
	 */
	public boolean onMenuItemClick(MenuItem menuitem) {
		if (m_filePath != null && m_mimeType != null)
			downloadHistory.openDownloadItem(m_filePath, m_mimeType);
		return false;
	}
}
