package com.eldario;

import android.view.View;

class DownloadHistory$FooterEditClickListener implements
		android.view.View.OnClickListener {

    final DownloadHistory downloadHistory;

	DownloadHistory$FooterEditClickListener(DownloadHistory downloadhistory) 
    {
		downloadHistory = downloadhistory;
	}

	/**
	 * Toggles edit mode, swaps the footer icon between done and edit images, and redraws every row
	 * so delete buttons appear or hide.
	 */
	public void onClick(View view) {
		downloadHistory.m_showEditflg = !downloadHistory.m_showEditflg;
		if (downloadHistory.m_showEditflg)
			downloadHistory.m_footerEditBtn.setImageDrawable(downloadHistory.getResources().getDrawable(
					R.drawable.edit_done));
		else
			downloadHistory.m_footerEditBtn.setImageDrawable(downloadHistory.getResources().getDrawable(
					R.drawable.edit_button));
		downloadHistory.m_adapter.notifyDataSetChanged();
	}
}
