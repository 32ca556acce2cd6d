/*
 * Carries out the tapped menu entry. It closes the menu, reads the OptionMenuItem at the tapped
 * position, and switches on its id either to call the activity, to start another screen or app, or
 * to start a download through EldarioDownloadHelper.
 */
package com.eldario;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.net.URLEncoder;

class OptionMenuItemClickListener implements AdapterView.OnItemClickListener
{
	final OptionMenu menu;
	OptionMenuItemClickListener(final OptionMenu menu)
	{
		this.menu = menu;
	}
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		// Dismissed before acting, so the menu is closed before any new screen or dialog opens.
		menu.dismiss();
		OptionMenuItem omi =
			(OptionMenuItem) ((ListView) parent).getItemAtPosition(position);
		switch (omi.getId())
		{
			case OptionMenu.ID_FULL_SCREEN:
			{
				if (menu.m_activity.nowFullScreen())
					menu.m_activity.exitFullScreen();
				else
					menu.m_activity.doFullScreen();
				break;
			}
			case OptionMenu.ID_EXIT:
			{
				menu.m_activity.saveWebPageInfo();
				menu.m_activity.comfirmClearHistoryAndExit();
				break;
			}
			case OptionMenu.ID_FIND_ON_PAGE:
			{
				menu.m_activity.findOnPage();
				break;
			}
			case OptionMenu.ID_SELECT_TEXT:
			{
				menu.m_activity.selectText();
				break;
			}
			case OptionMenu.ID_SHARE:
			{
				try
				{
					// Sends the current URL as plain text, with the page title as subject, through
					// a system chooser titled with the menu label.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(
							Intent.EXTRA_TEXT,
							menu.m_activity.getWebPage().getCurrentUrl()
						);
					intent.putExtra(
							Intent.EXTRA_SUBJECT,
							menu.m_activity.getWebPage().getCurrentTitleToSave()
						);
					menu.m_activity.startActivity(
							Intent.createChooser(
									intent,
									menu.m_activity.getResources().getString(
											R.string.optionmenu_share
										)
								)
						);
				}
				catch (Exception e)
				{
				}
				break;
			}
			case OptionMenu.ID_PREFERENCE:
			{
				// The current URL is passed as the CURRENT_PAGE extra. Request code 2 lets the
				// activity tell this result apart from History (3) and DownloadHistory (4).
				Intent intent = new Intent(menu.m_activity, Settings.class);
				intent.putExtra("CURRENT_PAGE", menu.m_activity.getWebPage().getCurrentUrl());
				menu.m_activity.startActivityForResult(intent, 2);
				break;
			}
			case OptionMenu.ID_OPRN_IN_OTHER_BROWSER:
			{
				String url = menu.m_activity.getWebPage().getCurrentUrl();
				// For the built-in home address, a message dialog is shown and nothing is
				// launched.
				if (url.equals("eldario://home"))
				{
					new AlertDialog.Builder(menu.m_activity)
					.setMessage(R.string.action_default_browser_currenturl)
					.setTitle(R.string.action_default_browser)
					.setPositiveButton(R.string.universal_ok, null)
					.show();
					break;
				}
				try
				{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							uri
						);
					menu.m_activity.startActivity(intent);
				}
				catch (Exception e)
				{
				}
				break;
			}
			case OptionMenu.ID_SAVE_PAGE:
			{
				EldarioDownloadHelper downloadHelper =
						new EldarioDownloadHelper(menu.m_activity);
				downloadHelper.start(
						menu.m_activity.getWebPage().getCurrentUrl(),
						"text/html",
						null,
						false,
						menu.m_activity.getWebPage().getCurrentWebView().getSettings().getUserAgentString()
					);
				break;
			}
			case OptionMenu.ID_DOWNLOAD_HISTORY:
			{
				Intent intent = new Intent(menu.m_activity, DownloadHistory.class);
				menu.m_activity.startActivityForResult(intent, 4);
				break;
			}
			case OptionMenu.ID_UA_SWITCHER:
			{
				// Toggles the desktop flag for the current index. Turning it on applies agent
				// value 1. Turning it off restores the saved user setting, except that a saved 1
				// becomes 0 so the agent still changes: a saved 2 restores 2, and a saved 1 gives
				// 0. The reload then loads the page again under the new agent.
				WebPage wp = menu.m_activity.getWebPage();
				final int currentIndex = wp.getCurrentIndex();
				if (wp.getUADesktop(currentIndex)) {
					final int savedUA = wp.getUserSetting().m_userAgent;
					if (savedUA == 1) {
						wp.setUserAgent(
								wp.getCurrentWebView().getSettings(),
								0
							);
						wp.setUADesktop(currentIndex, false);
					} else {
						wp.setUserAgent(
								wp.getCurrentWebView().getSettings(),
								savedUA
							);
						wp.setUADesktop(currentIndex, false);
					}
				} else {
					wp.setUserAgent(
							wp.getCurrentWebView().getSettings(),
							1
						);
					wp.setUADesktop(currentIndex, true);
				}
				wp.reload();
				break;
			}
			case OptionMenu.ID_WEB_TO_PDF:
			{
				try
				{
					WebPage wp = menu.m_activity.getWebPage();
					EldarioDownloadHelper downloadHelper =
							new EldarioDownloadHelper(menu.m_activity);
					// The service address comes from the web2pdf_url preference, falling back to
					// the built-in default. The current URL goes in as curl and the user agent as
					// useragent, both URL-encoded in UTF-8, so a space becomes a plus sign.
					downloadHelper.start(
							new StringBuilder(PreferenceManager.getDefaultSharedPreferences(menu.m_activity)
									.getString("web2pdf_url", "http://do.convertapi.com/web2pdf"))
								.append("?curl=")
								.append(URLEncoder.encode(wp.getCurrentUrl(), "UTF-8"))
								.append("&useragent=")
								.append(URLEncoder.encode(
										wp.getCurrentWebView().getSettings().getUserAgentString(),
										"UTF-8")
								)
								.toString(),
							"application/pdf",
							null,
							false,
							""
						);
				}
				catch (Exception e)
				{
				}
				break;
			}
			case OptionMenu.ID_HISTORY:
			{
				Intent intent = new Intent(menu.m_activity, History.class);
				menu.m_activity.startActivityForResult(intent, 3);
				break;
			}
			case OptionMenu.ID_TRANSLATE:
			{
				menu.m_activity.showTranslateDialog();
				break;
			}
		}
	}
}
