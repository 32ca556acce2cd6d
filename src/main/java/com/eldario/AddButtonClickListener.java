/*
 * Handles the add button. It does nothing when the chrome client holds a custom view whose surface
 * is not created yet, or when WebPage already has WEBPAGE_MAX_NUM tabs. Otherwise it opens the
 * homepage in a new WebPage tab, adds the tab's strip button with animation, refreshes the
 * footer's tab count and restacks the views.
 */
package com.eldario;

import android.view.View;

class AddButtonClickListener implements View.OnClickListener {
	HeaderMenu m_headerMenu;
	FooterMenu m_footerMenu;
	final ViewChangeMenu viewChangeMenu;

	public AddButtonClickListener(ViewChangeMenu viewChangeMenu, HeaderMenu headerMenu, FooterMenu footerMenu) {
		this.viewChangeMenu = viewChangeMenu;
		m_headerMenu = headerMenu;
		m_footerMenu = footerMenu;
	}
	@Override
	public void onClick(View view) {
		WebPage webPage = viewChangeMenu.m_webPage;
		if (!(webPage.getWebChromeClient().getCustomView() != null && !webPage.getWebChromeClient().getSurfaceCreated())
				&& webPage.getTabCount() < WebPage.WEBPAGE_MAX_NUM) {
			// WebPage must add the page before addWebPageButton runs, because that method reads
			// the updated tab count and current index.
			webPage.addWebPage(webPage.getUserSetting().m_homepage, false);
			viewChangeMenu.addWebPageButton(true);
			m_footerMenu.renewFooterMenu(webPage.getCurrentWebView(), webPage.getCurrentProgress(), webPage.getTabCount());
			viewChangeMenu.bringToFront();
			m_footerMenu.bringToFront();
			m_headerMenu.bringToFront();
		}
	}
}
