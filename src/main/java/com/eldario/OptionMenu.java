/*
 * Builds and runs a drop-down menu dialog. onCreate assembles a transparent, full-window layout
 * holding a balloon arrow and a ListView that OptionMenuListAdapter fills with OptionMenuItem
 * entries. show refreshes the full-screen entry and the user-agent switch from the activity's
 * current state, and dismiss refreshes the header menu before closing. Item taps go to
 * OptionMenuItemClickListener and touch releases on the background go to OptionMenuTouchListener;
 * both dismiss the menu. The item list exists only after the first show, because Dialog runs
 * onCreate at that point.
 */
package com.eldario;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

class OptionMenu extends Dialog
{
	/**
	 * Action ids read by the switch in OptionMenuItemClickListener; they only need to be distinct,
	 * and the order of rows comes from getOptionMenuList, not from these values.
	 */
	public static final int ID_FULL_SCREEN			= 1;
	public static final int ID_SHARE				= 2;
	public static final int ID_UA_SWITCHER			= 3;
	public static final int ID_FIND_ON_PAGE			= 4;
	public static final int ID_SELECT_TEXT			= 5;
	public static final int ID_SAVE_PAGE			= 6;
	public static final int ID_WEB_TO_PDF			= 7;
	public static final int ID_TRANSLATE			= 8;
	public static final int ID_HISTORY				= 9;
	public static final int ID_DOWNLOAD_HISTORY		= 10;
	public static final int ID_PREFERENCE			= 11;
	public static final int ID_EXIT					= 12;
	public static final int ID_OPRN_IN_OTHER_BROWSER= 13;
	/**
	 * Width of the list column, converted by Utility.getPixel before use.
	 */
	public static final int BUTTON_BASE_WIDTH		= 244;
	/**
	 * Package-private so the click listener and the adapter can reach the activity through the
	 * menu.
	 */
	EldarioActivity m_activity;
	private OptionMenuListAdapter m_adapter;
	private ArrayList m_list;
	private LinearLayout m_dialogBase;
	/**
	 * Set after super.show and cleared in dismiss; isShowing reports this flag rather than the
	 * platform's window state.
	 */
	private boolean m_showing;
	
	//Constructor
	OptionMenu(EldarioActivity activity)
	{
		super(activity, R.style.OptionMenuDialog);
		m_activity = activity;
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * A vertical root with right gravity, so the arrow and the list sit against the right edge;
	 * its touch listener closes the menu when a touch on the background is released.
	 */
	private LinearLayout createDialogBase(Context context)
	{
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.RIGHT);
		ll.setOnTouchListener(new OptionMenuTouchListener(this));
		return ll;
	}
	
	private ListView createListView(Context context, OptionMenuListAdapter adapter)
	{
		ListView lv = new ListView(context);
		lv.setAdapter(adapter);
		lv.setVerticalFadingEdgeEnabled(false);
		lv.setOnItemClickListener(new OptionMenuItemClickListener(this));
		return lv;
	}
	
	/**
	 * Order matters: show addresses the full-screen entry as index 0 and the user-agent switcher
	 * as index 3, so inserting anything before index 4 would shift those lookups. The select-text
	 * entry, added only below Honeycomb, comes after index 3, so both indexes hold and the list
	 * has 12 or 13 entries.
	 */
	private ArrayList getOptionMenuList(EldarioActivity activity)
	{
		ArrayList list = new ArrayList(14);
		OptionMenuItem item = null;
		item = new OptionMenuItem(this,
				ID_FULL_SCREEN,
				R.drawable.optionmenu_full_screen,
				R.string.optionmenu_full_screen,
				false, false
			);
		list.add(item);
		item = new OptionMenuItem(this,
				ID_SHARE,
				R.drawable.optionmenu_share,
				R.string.optionmenu_share,
				false, false
			);
		list.add(item);
		item = new OptionMenuItem(this,
				ID_OPRN_IN_OTHER_BROWSER,
				R.drawable.optionmenu_default_browser,
				R.string.action_default_browser,
				false, false
			);
		list.add(item);
		// The only entry created with hasCheck true, so the adapter draws a switch for this row
		// alone.
		item = new OptionMenuItem(this,
				ID_UA_SWITCHER,
				R.drawable.optionmenu_ua_switcher,
				R.string.optionmenu_ua_switcher,
				true, false
			);
		list.add(item);
		item = new OptionMenuItem(this,
				ID_FIND_ON_PAGE,
				R.drawable.optionmenu_search,
				R.string.optionmenu_find_on_page,
				false, false
			);
		list.add(item);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			item = new OptionMenuItem(this,
					ID_SELECT_TEXT,
					R.drawable.optionmenu_select_text,
					R.string.optionmenu_select_text,
					false, false
				);
			list.add(item);
		}
		item = new OptionMenuItem(this,
				ID_SAVE_PAGE,
				R.drawable.optionmenu_save_page,
				R.string.optionmenu_save_page,
				false, false
			);
		list.add(item);
		item = new OptionMenuItem(this,
				ID_WEB_TO_PDF,
				R.drawable.optionmenu_convert_to_pdf,
				R.string.optionmenu_convert_to_pdf,
				false, false
			);
		list.add(item);
		item = new OptionMenuItem(this,
				ID_TRANSLATE,
				R.drawable.optionmenu_translate,
				R.string.action_translate,
				false, false
			);
		list.add(item);
		item = new OptionMenuItem(this,
				ID_HISTORY,
				R.drawable.optionmenu_history,
				R.string.optionmenu_history,
				false, false
			);
		list.add(item);
		item = new OptionMenuItem(this,
				ID_DOWNLOAD_HISTORY,
				R.drawable.optionmenu_download_history,
				R.string.optionmenu_download_history,
				false, false
			);
		list.add(item);
		item = new OptionMenuItem(this,
				ID_PREFERENCE,
				R.drawable.optionmenu_preference,
				R.string.optionmenu_settings,
				false, false
			);
		list.add(item);
		item = new OptionMenuItem(this,
				ID_EXIT,
				R.drawable.optionmenu_exit,
				R.string.optionmenu_exit,
				false, false
			);
		list.add(item);
		return list;
	}
	
	@Override
	public void dismiss()
	{
		// Clears the flag, redraws the header from the web page's current progress, URL and
		// favicon, and then closes through the platform.
		m_showing = false;
		final WebPage wp = m_activity.getWebPage();
		m_activity.getHeaderMenu().renewHeaderMenu(
				wp.getCurrentProgress(),
				wp.getCurrentUrl(),
				wp.getCurrentFavicon()
			);
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return m_showing;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Anchors the window at the top and stretches it across; with the transparent background
		// and the MATCH_PARENT layout set at the end, the whole screen becomes the touchable
		// background.
		window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		EldarioActivity activity = m_activity;
		m_showing = false;
		LinearLayout dialogBase = createDialogBase(activity);
		// Reuses the search-engine balloon's arrow and body pieces in their color-true variant, so
		// both balloons share one look.
		LinearLayout topBase = SearchEngineBalloonHelper.createTopBase(activity, true);
		LinearLayout bodyBase = SearchEngineBalloonHelper.createBodyBase(activity, true);
		m_list = getOptionMenuList(activity);
		m_adapter = new OptionMenuListAdapter(this, m_list);
		ListView listView = createListView(activity, m_adapter);
		LinearLayout.LayoutParams lp = Utility.layoutParams(
				Utility.getPixel(OptionMenu.BUTTON_BASE_WIDTH),
				LinearLayout.LayoutParams.MATCH_PARENT
				);
		LinearLayout.LayoutParams lp2 = Utility.layoutParams(
				Utility.getPixel(SearchEngineBalloonHelper.BALLOON_TOP_WIDTH),
				Utility.getPixel(SearchEngineBalloonHelper.BALLOON_TOP_HEIGHT)
				);
		LinearLayout.LayoutParams lp3 = Utility.layoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		// Places the arrow 45 below the top and 10 in from the right, both scaled by
		// Utility.getPixel.
		lp2.rightMargin = Utility.getPixel(10);
		lp2.topMargin = Utility.getPixel(45);
		// The root holds the arrow and then the body; the body holds the list at the fixed column
		// width and full height.
		dialogBase.addView(topBase, lp2);
		bodyBase.addView(listView, lp);
		dialogBase.addView(bodyBase, lp3);
		setContentView(dialogBase);
		m_dialogBase = dialogBase;
		// Set after setContentView so the window spans the screen in both directions.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While the web page's chrome client has a custom view, the Menu key is swallowed with no
		// action. Otherwise the Menu key closes an open menu and is always reported as handled,
		// and every other key goes to the platform.
		boolean result;
		if (
				keyCode == KeyEvent.KEYCODE_MENU
				&&
				m_activity.getWebPage().getWebChromeClient().getCustomView() != null
			)
		{
			result = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (m_showing)
				dismiss();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void show() {
		// super.show must come first, because on the first show it runs onCreate, which creates
		// the m_list and m_adapter used below.
		super.show();
		m_showing = true;
		// Entry 0 shows the exit icon and title while the activity is full screen, and the dialog
		// window's FLAG_FULLSCREEN follows the same state.
		if (m_activity.nowFullScreen())
		{
			((OptionMenuItem)m_list.get(0)).setIcon(R.drawable.optionmenu_full_screen_exit);
			((OptionMenuItem)m_list.get(0)).setTitle(R.string.optionmenu_full_screen_exit);
			getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			((OptionMenuItem)m_list.get(0)).setIcon(R.drawable.optionmenu_full_screen);
			((OptionMenuItem)m_list.get(0)).setTitle(R.string.optionmenu_full_screen);
			getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
		}
		WebPage webPage = m_activity.getWebPage();
		// Entry 3's switch mirrors the desktop flag stored for the web page's current index.
		if (webPage.getUADesktop(webPage.getCurrentIndex()))
			((OptionMenuItem)m_list.get(3)).setCheckOn(true);
		else
			((OptionMenuItem)m_list.get(3)).setCheckOn(false);
		// Redraws the rows so the changed icon, title and switch appear.
		m_adapter.notifyDataSetChanged();
		m_activity.getHeaderMenu().renewHeaderMenu(
				webPage.getCurrentProgress(),
				webPage.getCurrentUrl(),
				webPage.getCurrentFavicon()
			);
	}
}
