/*
 * Handles a tap on a tab thumbnail by finding its index and smooth-scrolling the strip toward it.
 * If the tab is not current, it hides the old page, shows the new one, moves the highlight and
 * refreshes the header, the footer and the full-screen footer, then posts a
 * ViewButtonShowMenuRunnable 100 ms later. It raises the strip, the footer and the header in every
 * case that passes the custom-view check.
 */
package com.eldario;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

class ViewButtonClickListener implements View.OnClickListener {
	HeaderMenu m_headerMenu;
	FooterMenu m_footerMenu;
	final ViewChangeMenu viewChangeMenu;

	public ViewButtonClickListener(ViewChangeMenu viewChangeMenu, HeaderMenu headerMenu, FooterMenu footerMenu) {
		this.viewChangeMenu = viewChangeMenu;
		m_headerMenu = headerMenu;
		m_footerMenu = footerMenu;
	}

	@Override
	public void onClick(View view) {
		WebPage webPage = viewChangeMenu.m_webPage;
		if (!(webPage.getWebChromeClient().getCustomView() != null && !webPage.getWebChromeClient().getSurfaceCreated())) {
			int tabCount = webPage.getTabCount();
			int targetIndex = ViewChangeMenu.getViewIndexFromLayout(viewChangeMenu.m_tabBtnBases, view, tabCount);

			int spacer = 0;
			if (tabCount > 1) {
				spacer = 13;
			}
			// Estimates the left scroll that centers the button: 48 + spacer + (index − 1) × 97
			// through Utility.getPixel, minus half the screen width. Example: index 3 with several
			// tabs gives 48 + 13 + 194 = 255 before conversion.
			int scrollLeft = Utility.getPixel(48 + spacer + ((targetIndex - 1) * 97)) - viewChangeMenu.getScreenWidth() / 2;
			viewChangeMenu.m_scrollBase.smoothScrollTo(scrollLeft, 0);

			// -1 means the view was not among the thumbnails; tapping the current tab only
			// scrolls.
			if (targetIndex != -1 && targetIndex != webPage.getCurrentIndex()) {
				webPage.setWebPageVisibility(webPage.getCurrentIndex(), false);
				webPage.setWebPageVisibility(targetIndex, true);
				webPage.setCurrentIndex(targetIndex);
				viewChangeMenu.setActiveViewButton(targetIndex);
				WebView currentWebView = webPage.getCurrentWebView();
				int currnetProgress = webPage.getCurrentProgress();
				m_headerMenu.renewHeaderMenu(currnetProgress, webPage.getCurrentUrl(), webPage.getCurrentFavicon());
				m_footerMenu.renewFooterMenu(currentWebView, currnetProgress, tabCount);
				if (viewChangeMenu.m_activity.nowFullScreen()) {
					viewChangeMenu.m_activity.updateFullScreenFooterMenuOnChangeTab(currentWebView);
				}
				// Hide the menu a little after the tab has been switched.
				new Handler().postDelayed(new ViewButtonShowMenuRunnable(this, targetIndex), 100);
			}
			viewChangeMenu.bringToFront();
			m_footerMenu.bringToFront();
			m_headerMenu.bringToFront();
		}
	}
}
