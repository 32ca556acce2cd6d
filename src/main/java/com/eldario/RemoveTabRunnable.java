/*
 * Final step of closing a tab: it clears the closing flag and removes the tab through
 * ViewChangeMenu.doRemoveTab.
 */
package com.eldario;

class RemoveTabRunnable implements Runnable {
	private final int targetIndex;
	private final HeaderMenu headerMenu;
	private final FooterMenu footerMenu;
	final RemoveTabAnimationListener listener;

	RemoveTabRunnable(RemoveTabAnimationListener listener, int targetIndex, HeaderMenu headerMenu, FooterMenu footerMenu) {
		this.listener = listener;
		this.targetIndex = targetIndex;
		this.headerMenu = headerMenu;
		this.footerMenu = footerMenu;
	}

	@Override
	public void run() {
		// The flag must be cleared first, because doRemoveTab does nothing while isTabClosing() is
		// true.
		listener.viewChangeMenu.m_isTabClosing = false;
		ViewChangeMenu.doRemoveTab(targetIndex, listener.viewChangeMenu, listener.viewChangeMenu.m_webPage, headerMenu, footerMenu);
	}
}
