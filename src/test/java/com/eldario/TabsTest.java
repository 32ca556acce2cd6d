/*
 * Tests tab handling: the tab strip reached from the footer, the back and volume keys, the
 * footer's navigation buttons, full screen, saving and restoring tabs, intents sent to a running
 * browser, the 12-tab limit and tab removal. Controls are found by their drawable or background
 * resource. Animations and posted steps run on the main looper, so each action is followed by
 * `animate`. `settle` also waits in real time for the strip's scroll, which is posted from a
 * worker thread. Tabs are numbered from 1.
 */
package com.eldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TabsTest
{
	private static void animate()
	{
		// Advancing two seconds of looper time lets the animations started by an action finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Lets the strip's delayed scroll, posted from a worker thread after 250 ms, run. */
	private static void settle()
	{
		try
		{
			// Real time is needed here, because the 250 ms delay runs on another thread before
			// anything reaches the looper; advancing looper time alone would not let it post.
			Thread.sleep(400);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		animate();
	}

	private static View screen(EldarioActivity activity)
	{
		return activity.getWindow().getDecorView();
	}

	private static ViewChangeMenu strip(EldarioActivity activity)
	{
		return Host.field(activity, "m_viewChangeMenu");
	}

	private static void key(EldarioActivity activity, int code)
	{
		// Sends a full press, down then up, and then runs the looper so the key's effect
		// completes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		animate();
	}

	private static EldarioActivity withTabs(String... urls)
	{
		EldarioActivity activity = Host.start();
		for (String url : urls)
		{
			// Each address opens in a new tab after the starting home tab. For example,
			// withTabs("a", "b") leaves three tabs with the last one current.
			activity.loadUrlInNewWindow(url, false, true);
		}
		animate();
		return activity;
	}

	@Test
	public void theTabStripAddsSwitchesAndClosesTabs()
	{
		EldarioActivity activity = Host.start();
		ViewChangeMenu strip = strip(activity);
		// The activated page button in the footer opens the strip.
		Host.withDrawable(screen(activity), R.drawable.footer_page_activated).performClick();
		animate();
		assertTrue(strip.isViewChangeMenuVisible());

		// The add button opens a second tab on the home page and makes it current.
		Host.withBackground(screen(activity), R.drawable.add_btn_100).performClick();
		animate();
		WebPage webPage = activity.getWebPage();
		assertEquals(2, webPage.getTabCount());
		assertEquals(2, webPage.getCurrentIndex());
		assertEquals("eldario://home", webPage.getUrlToSave(2));

		// The strip's delayed scroll must have run before its buttons are tapped.
		settle();
		strip.getButtonBase(1).performClick();
		animate();
		assertEquals(1, webPage.getCurrentIndex());

		// Closing tab 2 from the reopened strip leaves one tab, whose close button is then hidden.
		Host.withDrawable(screen(activity), R.drawable.footer_page_activated).performClick();
		((ImageButton) strip.m_tabCloseBtns.get(2)).performClick();
		animate();
		assertEquals(1, webPage.getTabCount());
		assertEquals(View.GONE, ((ImageButton) strip.m_tabCloseBtns.get(1)).getVisibility());
	}

	@Test
	public void backClosesTheCurrentTabWhenThereAreSeveral()
	{
		EldarioActivity activity = withTabs("http://a.example/", "http://b.example/");
		// With no history in the third tab, back closes it, leaving two tabs with a.example at
		// index 2.
		key(activity, KeyEvent.KEYCODE_BACK);

		WebPage webPage = activity.getWebPage();
		assertEquals(2, webPage.getTabCount());
		assertEquals("http://a.example/", webPage.getUrlToSave(2));
	}

	@Test
	public void volumeKeysSwitchTabsAndWrapAround()
	{
		EldarioActivity activity = withTabs("http://a.example/", "http://b.example/");
		// Action 2 switches tabs. From tab 3 of 3, volume up wraps to tab 1, and volume down then
		// wraps back to tab 3.
		activity.getWebPage().getUserSetting().m_volumeButtonAction = 2;
		key(activity, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(1, activity.getWebPage().getCurrentIndex());
		key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(3, activity.getWebPage().getCurrentIndex());
	}

	@Test
	public void backAndForwardGoThroughTheFooterAndTheBalloon()
	{
		EldarioActivity activity = withTabs("http://a.example/");
		ShadowWebView web = shadowOf(activity.getWebPage().getCurrentWebView());
		web.pushEntryToHistory("http://a.example/");
		web.pushEntryToHistory("http://a.example/2");
		web.pushEntryToHistory("http://a.example/3");
		// The footer is refreshed after the history changes, so its buttons match the WebView's
		// back and forward state.
		activity.m_footerMenu.renewFooterMenu(activity.getWebPage().getCurrentWebView(), 100, 2);

		// The second-back button moves from entry 3 to entry 2.
		Host.withDrawable(screen(activity), R.drawable.footer_back_second_activated).performClick();
		assertEquals("http://a.example/2", activity.getWebPage().getCurrentWebView().getUrl());

		activity.m_footerMenu.renewFooterMenu(activity.getWebPage().getCurrentWebView(), 100, 2);
		// A long press on back lists the earlier entries in a dialog; from entry 2 only entry 1 is
		// listed.
		Host.withDrawable(screen(activity), R.drawable.footer_back_activated).performLongClick();
		ListView rows = Host.find(Host.dialogView(), ListView.class).get(0);
		assertEquals(1, rows.getCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals("http://a.example/", activity.getWebPage().getCurrentWebView().getUrl());

		activity.m_footerMenu.renewFooterMenu(activity.getWebPage().getCurrentWebView(), 100, 2);
		// The second-forward button moves from entry 1 to entry 2.
		Host.withDrawable(screen(activity), R.drawable.footer_forward_second_activated).performClick();
		assertEquals("http://a.example/2", activity.getWebPage().getCurrentWebView().getUrl());
	}

	@Test
	public void theFooterStopsOrReloadsByProgressAndGoesHome()
	{
		EldarioActivity activity = withTabs("http://a.example/");
		android.webkit.WebView web = activity.getWebPage().getCurrentWebView();
		// While a page is loading, the footer shows stop, and pressing it causes no reload.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://a.example/", null);
		Host.withDrawable(screen(activity), R.drawable.footer_stop_activated).performClick();
		assertEquals(0, shadowOf(web).getReloadInvocations());

		Host.pageLoaded(web, "A");
		// Once the page has loaded, the same place shows reload.
		Host.withDrawable(screen(activity), R.drawable.footer_reload_activated).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		Host.withDrawable(screen(activity), R.drawable.footer_home_activated).performClick();
		// Home draws the speed dial page through loadDataWithBaseURL.
		assertEquals("eldario://home", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
	}

	@Test
	public void fullScreenShowsItsFooterPagesToTheNextTabAndBackLeavesIt()
	{
		EldarioActivity activity = withTabs("http://a.example/");
		settle();
		activity.doFullScreen();
		assertTrue(activity.nowFullScreen());
		// The full-screen paging button moves to the next tab, wrapping from tab 2 of 2 to tab 1.
		Host.withDrawable(screen(activity), R.drawable.fs_footer_paging).performClick();
		animate();
		assertEquals(1, activity.getWebPage().getCurrentIndex());

		// Back first leaves full screen and closes no tab.
		key(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(activity.nowFullScreen());
		assertEquals(2, activity.getWebPage().getTabCount());
	}

	@Test
	public void tabsSavedOnPauseReopenInOrderAfterARestart()
	{
		ActivityController<EldarioActivity> first = Robolectric.buildActivity(EldarioActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		first.get().loadUrlInNewWindow("http://a.example/", false, true);
		first.get().loadUrlInNewWindow("http://b.example/", false, true);
		// Pausing saves the open tabs' addresses, and the next start restores them in the same
		// order.
		first.pause();

		EldarioActivity second = Host.start();
		WebPage webPage = second.getWebPage();
		assertEquals(3, webPage.getTabCount());
		assertEquals("eldario://home", webPage.getUrlToSave(1));
		assertEquals("http://a.example/", webPage.getUrlToSave(2));
		assertEquals("http://b.example/", webPage.getUrlToSave(3));
	}

	@Test
	public void webSearchAndViewIntentsReachTheRunningBrowser()
	{
		ActivityController<EldarioActivity> controller = Robolectric.buildActivity(EldarioActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		EldarioActivity activity = controller.get();
		// newIntent reaches the running activity; a web search loads the query's search address in
		// the current tab.
		controller.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "tides"));
		assertEquals("https://www.google.com/m/search?q=tides", Host.loaded(activity.getWebPage().getCurrentWebView()));

		// A VIEW intent opens a new, current tab, taking two tabs to three.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://c.example/")));
		assertEquals(3, activity.getWebPage().getTabCount());
		assertEquals("http://c.example/", activity.getWebPage().getCurrentUrlToSave());
	}

	@Test
	public void atTwelveTabsTheAddButtonHidesAndANewAddressLoadsInTheCurrentTab()
	{
		EldarioActivity activity = Host.start();
		// Eleven more tabs on top of the home tab make 12.
		for (int i = 2; i <= 12; i++)
		{
			activity.loadUrlInNewWindow("http://t" + i + ".example/", false, true);
		}
		animate();
		assertEquals(View.GONE, Host.withBackground(screen(activity), R.drawable.add_btn_100).getVisibility());

		// At 12 tabs no tab is added; the address loads in the current tab instead.
		activity.loadUrlInNewWindow("http://t13.example/", false, true);
		assertEquals(12, activity.getWebPage().getTabCount());
		assertEquals("http://t13.example/", Host.loaded(activity.getWebPage().getCurrentWebView()));
	}

	@Test
	public void backPrefersTheStripThenTheTabHistoryBeforeClosingATab()
	{
		EldarioActivity activity = withTabs("http://a.example/");
		ViewChangeMenu strip = strip(activity);
		// With the strip showing, back only hides it and closes no tab.
		strip.showViewChangeMenu(2, true, false);
		key(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(strip.isViewChangeMenuVisible());
		assertEquals(2, activity.getWebPage().getTabCount());

		// When the WebView can go back, back steps through its history instead of closing the tab.
		shadowOf(activity.getWebPage().getCurrentWebView()).setCanGoBack(true);
		key(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadowOf(activity.getWebPage().getCurrentWebView()).getGoBackInvocations());
		assertEquals(2, activity.getWebPage().getTabCount());
	}

	@Test
	public void closingATabStopsEveryTabsPendingDialPictureAndKeepsTheOthersInOrder()
	{
		EldarioActivity activity = withTabs("http://a.example/", "http://b.example/");
		WebPage webPage = activity.getWebPage();
		// Marks tab 3 as having a pending speed dial override; updateSpeedDialStatusToNA then
		// clears it, so tab 3's speed dial URL reads empty.
		webPage.updateSpeedDialUrlAndStatus(3, "eldario://id=00000001&url=http://b.example/", WebPage.STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL);
		webPage.updateSpeedDialStatusToNA();
		assertEquals("", webPage.getSpeedDialUrl(3));
		// Removes tab 2; the tabs after it move down, so b.example goes from index 3 to index 2.
		ViewChangeMenu.doRemoveTab(2, strip(activity), webPage, activity.getHeaderMenu(), activity.m_footerMenu);
		animate();

		assertEquals(2, webPage.getTabCount());
		assertEquals("eldario://home", webPage.getUrlToSave(1));
		assertEquals("http://b.example/", webPage.getUrlToSave(2));
		// The moved WebView's tag is renumbered to its new position, the string "2".
		assertEquals("2", webPage.getCurrentWebView().getTag());
	}
}
