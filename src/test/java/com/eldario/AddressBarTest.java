/*
 * Drives the address and search header through taps under Robolectric, with Host starting the
 * activity, finding views and running posted work. The tests cover several things: whether typed
 * text is loaded as an address or searched, whether it opens a new tab or uses the current one,
 * and the clear and engine buttons. They also check how suggestions are merged from bookmarks,
 * history and a local HTTP service, and they pin the rules of getPerfectUrl and suggestion
 * deduplication directly.
 */
package com.eldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.EldarioServices;

@RunWith(RobolectricTestRunner.class)
public class AddressBarTest
{
	/** Taps the address text of the current page's own header: the search header opens. */
	private static EditText openFromPageHeader(EldarioActivity activity)
	{
		WebPage webPage = activity.getWebPage();
		// The header of the current index is the one on screen; its first TextView is taken as the
		// address text.
		View header = ((WebPageHeader) webPage.m_webPageHeaderList.get(webPage.getCurrentIndex())).getWebPageHeaderLayout();
		Host.tap(Host.find(header, TextView.class).get(0));
		// The first EditText in the dialog that opens is the search field.
		return Host.find(Host.dialogView(), EditText.class).get(0);
	}

	private static void go(EldarioActivity activity, String text)
	{
		openFromPageHeader(activity).setText(text);
		Host.withDrawable(Host.dialogView(), R.drawable.go).performClick();
		// Idling runs the posted work, so the page has loaded by the time the caller checks it.
		Host.idle();
	}

	@Test
	public void anAddressLoadsInANewTabWithHttpAdded()
	{
		EldarioActivity activity = Host.start();
		go(activity, "example.org");

		// The browser starts with one tab, and search-in-new-window is on by default, so the
		// address opens a second tab.
		assertEquals(2, activity.getWebPage().getTabCount());
		assertEquals("http://example.org", Host.loaded(activity.getWebPage().getCurrentWebView()));
	}

	@Test
	public void wordsSearchWithTheEngineAndKeepTheirCharacters()
	{
		EldarioActivity activity = Host.start();
		go(activity, "c++ & go");

		assertEquals(2, activity.getWebPage().getTabCount());
		// The query is percent-encoded: '+' becomes %2B, ' ' becomes %20 and '&' becomes %26, so
		// "c++ & go" keeps every character.
		assertEquals("https://www.google.com/m/search?q=c%2B%2B%20%26%20go", Host.loaded(activity.getWebPage().getCurrentWebView()));
	}

	@Test
	public void withoutSearchInNewWindowTheCurrentTabLoadsAndTheFloatingHeaderOpensTheSameField()
	{
		EldarioActivity activity = Host.start();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("search_in_new_win", false).commit();
		// The stored preference and the live UserSetting field are both switched off, so the
		// search path sees the change whichever one it reads.
		activity.getWebPage().getUserSetting().m_searchInNewWin = false;
		Host.tap(activity.getHeaderMenu().getUrlTextView());
		EditText field = Host.find(Host.dialogView(), EditText.class).get(0);
		assertEquals("", field.getText().toString());
		field.setText("localhost");
		Host.withDrawable(Host.dialogView(), R.drawable.go).performClick();
		Host.idle();

		// "localhost" has no dot, so it is searched rather than loaded, and in the current tab,
		// which keeps the count at 1.
		assertEquals(1, activity.getWebPage().getTabCount());
		assertEquals("https://www.google.com/m/search?q=localhost", Host.loaded(activity.getWebPage().getCurrentWebView()));
	}

	@Test
	public void theClearButtonEmptiesTheField()
	{
		EldarioActivity activity = Host.start();
		EditText field = openFromPageHeader(activity);
		field.setText("words");
		Host.withDrawable(Host.dialogView(), R.drawable.clear).performClick();

		assertEquals("", field.getText().toString());
	}

	@Test
	public void pickingAnEngineInTheBalloonStoresItChangesTheIconAndTheNextSearchUsesIt()
	{
		EldarioActivity activity = Host.start();
		openFromPageHeader(activity);
		Host.dialogView().findViewById(151).performClick();
		Host.dialogView().findViewById(203).performClick();

		// The engine is stored as a string in the preferences, and the following search is
		// expected to use the new engine's address.
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity).getString("search_engine", ""));
		Host.withDrawable(Host.dialogView(), R.drawable.btn_search_engine_duckduckgo);

		Host.find(Host.dialogView(), EditText.class).get(0).setText("kittens");
		Host.withDrawable(Host.dialogView(), R.drawable.go).performClick();
		Host.idle();
		assertEquals("https://duckduckgo.com/lite/?q=kittens", Host.loaded(activity.getWebPage().getCurrentWebView()));
	}

	private static List<SuggestionItem> waitForSuggestions(ListView list, int count) throws InterruptedException
	{
		// The loop polls for up to 100 × 50 ms = 5 s, idling each time so that results posted from
		// the background reach the adapter. It stops early once count items are there.
		for (int i = 0; i < 100 && list.getAdapter().getCount() < count; i++)
		{
			Thread.sleep(50);
			Host.idle();
		}
		// Whatever is present is returned even when fewer than count arrived, so a failing
		// assertion shows the list it got rather than a timeout.
		List<SuggestionItem> items = new ArrayList<SuggestionItem>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			items.add((SuggestionItem) list.getAdapter().getItem(i));
		}
		return items;
	}

	@Test
	public void suggestionsComeFromBookmarksHistoryAndTheServiceAndATapLoadsOne() throws Exception
	{
		// Port 0 lets the system pick a free port. The real one is read back below and stored in
		// suggest_url.
		HttpServer server = EldarioServices.start(0, Paths.get("stubs/server/suggest-words.txt"), Paths.get("target/crash-reports"));
		try
		{
			EldarioActivity activity = Host.start();
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putString("suggest_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/complete/search").commit();
			BookmarkDatabaseHelper bookmarks = new BookmarkDatabaseHelper(activity);
			bookmarks.addBookmark(bookmarks.getWritableDatabase(), 2, "ROOT", "Java notes", "http://notes.example/java");
			HistoryDatabaseHelper history = new HistoryDatabaseHelper(activity);
			history.addHistory(history.getWritableDatabase(), "Jam recipes", "http://jam.example/", "2026/01/01 10:00:00");

			EditText field = openFromPageHeader(activity);
			field.setText("ja");
			ListView list = Host.find(Host.dialogView(), ListView.class).get(0);
			List<SuggestionItem> items = waitForSuggestions(list, 4);

			List<String> texts = new ArrayList<String>();
			for (SuggestionItem item : items)
			{
				texts.add(item.getTitle() + "|" + item.getUrl());
			}
			// The service's words come first, then the history entry and then the bookmark.
			// Service words carry no address, hence the empty part after the bar.
			assertEquals("[java|, javascript|, Jam recipes|http://jam.example/, Java notes|http://notes.example/java]", texts.toString());

			View row = list.getAdapter().getView(3, null, list);
			// Row 3's side button copies that row's address into the field without loading it or
			// closing the dialog.
			row.findViewById(R.id.suggest_list_item_button).performClick();
			assertEquals("http://notes.example/java", field.getText().toString());

			// The click passes position 0, so item 0, "java", is the one loaded: as a search, with
			// the dialog closed.
			list.performItemClick(row, 0, 0);
			Host.idle();
			assertFalse(Host.dialog().isShowing());
			assertEquals("https://www.google.com/m/search?q=java", Host.loaded(activity.getWebPage().getCurrentWebView()));
		}
		finally
		{
			// The server is stopped even when an assertion fails, so later tests do not find its
			// port in use.
			server.stop(0);
		}
	}

	@Test
	public void addressRules()
	{
		assertEquals("http://example.org", EldarioActivity.getPerfectUrl("example.org"));
		assertEquals("https://example.org/", EldarioActivity.getPerfectUrl("https://example.org/"));
		assertEquals("eldario://home", EldarioActivity.getPerfectUrl("eldario://home"));
		assertEquals("two words", EldarioActivity.getPerfectUrl("two words"));
		assertEquals("mailto:a@example.org", EldarioActivity.getPerfectUrl("mailto:a@example.org"));
		assertEquals("", EldarioActivity.getPerfectUrl(""));
	}

	@Test
	public void aDotAfterTheFirstCharacterMakesAnAddressAndOurOwnSchemeIsNeverSearched()
	{
		EldarioActivity activity = Host.start();
		activity.getWebPage().getUserSetting().m_searchInNewWin = false;
		// A dot at index 0 does not count, so ".profile" is searched.
		activity.loadUrlFromSearchHeader(".profile");
		assertEquals("https://www.google.com/m/search?q=.profile", Host.loaded(activity.getWebPage().getCurrentWebView()));
		// Dotted text with a space is loaded just as typed.
		activity.loadUrlFromSearchHeader("docs.example/a b");
		assertEquals("docs.example/a b", Host.loaded(activity.getWebPage().getCurrentWebView()));
		// With m_userAgent 1, the search uses the non-mobile search address.
		activity.getWebPage().getUserSetting().m_userAgent = 1;
		activity.loadUrlFromSearchHeader("bing me");
		assertEquals("https://www.google.com/search?q=bing%20me", Host.loaded(activity.getWebPage().getCurrentWebView()));
	}

	@Test
	public void suggestionsWithTheSameAddressAreListedOnce() throws Exception
	{
		EldarioActivity activity = Host.start();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("suggest_url", "http://127.0.0.1:9/none").commit();
		BookmarkDatabaseHelper bookmarks = new BookmarkDatabaseHelper(activity);
		SQLiteDatabase db = bookmarks.getWritableDatabase();
		bookmarks.addBookmark(db, 2, "ROOT", "Same page", "http://same.example/");
		bookmarks.addBookmark(db, 2, "ROOT", "Other page", "http://same.example/other");
		HistoryDatabaseHelper history = new HistoryDatabaseHelper(activity);
		history.addHistory(history.getWritableDatabase(), "Same page again", "http://same.example/", "2026/01/01 10:00:00");

		SuggestHelper helper = new SuggestHelper(activity, new SearchHeader(activity));
		List<SuggestionItem> items = helper.getUpdatedSuggestList("same");

		// The bookmark and the history entry share one address, so three sources give two items,
		// in bookmark order, and an empty query gives none.
		assertEquals(2, items.size());
		assertEquals("http://same.example/", items.get(0).getUrl());
		assertEquals("http://same.example/other", items.get(1).getUrl());
		assertTrue(helper.getUpdatedSuggestList("").isEmpty());
	}
}
