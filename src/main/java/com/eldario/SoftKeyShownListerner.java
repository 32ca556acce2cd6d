/*
 * Adjusts the tab switcher and footer when the base layout reports the soft keyboard opening or
 * closing. When the keyboard opens, the switcher is hidden and the footer stays visible only while
 * the find dialog is open. When it closes, the WebView regains focus and the footer returns unless
 * full screen is on without find.
 */
package com.eldario;

class SoftKeyShownListerner implements DetectableSoftKeyLayout.OnSoftKeyShownListener
{
	final EldarioActivity activity;
	HeaderMenu    m_headerMenu;
	FooterMenu    m_footerMenu;
	WebPage       m_webPage;
	ViewChangeMenu m_viewChangeMenu ;

	public SoftKeyShownListerner(final EldarioActivity activity,
			WebPage webPage, HeaderMenu headerMenu, FooterMenu footerMenu, ViewChangeMenu viewChangeMenu)
	{
		this.activity          = activity;
		m_headerMenu      = headerMenu;
		m_footerMenu      = footerMenu;
		m_webPage         = webPage;
		m_viewChangeMenu  = viewChangeMenu;
	}

	@Override
	public void onSoftKeyShown(boolean shown)
	{
		if (shown)
		{
			m_viewChangeMenu.showViewChangeMenu(m_webPage.getCurrentIndex(), false,false);
			m_footerMenu.setVisibility(this.activity.m_nowFindDialog);
		}
		else
		{
			m_webPage.getCurrentWebView().requestFocus();
			if (!this.activity.m_nowFindDialog && this.activity.nowFullScreen())
			{
				m_footerMenu.setVisibility(false);
			}
			else
			{
				m_footerMenu.setVisibility(true);
			}
		}
	}
}
