/*
 * Handles a tab's close button when more than one tab exists. It finds the tapped button in
 * m_tabCloseBtns and starts ViewChangeMenu.removeTab, which animates the button away and removes
 * the tab later.
 */
package com.eldario;

import android.view.View;

class CloseButtonClickListener implements View.OnClickListener {
	HeaderMenu m_headerMenu;
	FooterMenu m_footerMenu;
	final ViewChangeMenu viewChangeMenu;
	ViewChangeMenu m_viewChangeMenu;

	public CloseButtonClickListener(ViewChangeMenu viewChangeMenu, ViewChangeMenu viewChangeMenu2, HeaderMenu headerMenu, FooterMenu footerMenu) {
		this.viewChangeMenu = viewChangeMenu;
		m_headerMenu = headerMenu;
		m_footerMenu = footerMenu;
		m_viewChangeMenu = viewChangeMenu2;
	}
	@Override
	public void onClick(View view) {
		int tabCount = viewChangeMenu.m_webPage.getTabCount();
		// With a single tab nothing happens, so the last tab can never be closed from here.
		if (tabCount != 1) {
			viewChangeMenu.m_webPage.updateSpeedDialStatusToNA();
			int targetIndex = ViewChangeMenu.getViewIndexFromBtn(viewChangeMenu.m_tabCloseBtns, view, tabCount);
			if (targetIndex != -1) {
				viewChangeMenu.removeTab(targetIndex, m_headerMenu, m_footerMenu);
			}
		}
	}
}
