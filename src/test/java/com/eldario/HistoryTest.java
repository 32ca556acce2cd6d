/*
 * Tests the History screen. Visits are either written straight through HistoryDatabaseHelper or
 * recorded by simulated page loads, and the screen is opened through the browser's option menu.
 * The tests check its rows, context menu, edit mode, clear action and the results it sends back to
 * the browser. rows() turns the adapter into "title|url" strings so whole lists compare as one
 * string, and count() reads the stored count for a title and URL.
 */
package com.eldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
	/**
	 * Stores a visit directly with an explicit date, without loading any page.
	 */
	private static void visit(Context context, String title, String url, String date)
	{
		HistoryDatabaseHelper helper = new HistoryDatabaseHelper(context);
		helper.addHistory(helper.getWritableDatabase(), title, url, date);
	}

	/** The History screen as the option menu opens it (request 3). */
	private static History open(EldarioActivity browser)
	{
		browser.showOptionMenu();
		Host.menuItem(R.string.optionmenu_history);
		return Robolectric.buildActivity(History.class, shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
	}

	private static ListView list(Activity activity)
	{
		return (ListView) activity.findViewById(R.id.historylist);
	}

	private static List<String> rows(Activity activity)
	{
		// Reads the items in adapter order, so list order is part of every comparison.
		List<String> rows = new ArrayList<String>();
		ListView list = list(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			HistoryItem item = (HistoryItem) list.getAdapter().getItem(i);
			rows.add(item.getTitle() + "|" + item.getUrl());
		}
		return rows;
	}

	private static int count(Context context, String title, String url)
	{
		HistoryDatabaseHelper helper = new HistoryDatabaseHelper(context);
		return helper.getHistoryCnt(helper.getReadableDatabase(), title, url);
	}

	@Test
	public void aTitledPageIsRecordedOnceAndRenewedOnTheNextVisit() throws Exception
	{
		final EldarioActivity browser = Host.start();
		browser.getWebPage().loadUrl("http://visit.example/");
		Host.pageLoaded(browser.getWebPage().getCurrentWebView(), "Visited");
		// The count is polled because recording may complete after the page-finished callback
		// returns.
		Host.waitFor(() -> count(browser, "Visited", "http://visit.example/") == 1);
		visit(browser, "Later", "http://later.example/", "2000/01/01 00:00:00");

		// Loading the same page again must renew the existing entry instead of adding a second
		// one; the sleep gives any late insert time to land before the count is taken.
		Host.pageLoaded(browser.getWebPage().getCurrentWebView(), "Visited");
		Thread.sleep(300);
		assertEquals(1, count(browser, "Visited", "http://visit.example/"));
		// The renewed visit sorts above the entry dated 2000, newest first.
		assertEquals("[Visited|http://visit.example/, Later|http://later.example/]", rows(open(browser)).toString());
	}

	@Test
	public void aTappedEntryLoadsInTheBrowser()
	{
		EldarioActivity browser = Host.start();
		visit(browser, "Past", "http://past.example/", "2026/01/01 10:00:00");
		History history = open(browser);
		ListView list = list(history);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		// Hands History's result back to the browser as the framework would on return, which leads
		// the browser to load the chosen URL.
		shadowOf(browser).receiveResult(new Intent(browser, History.class), shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		assertEquals("http://past.example/", Host.loaded(browser.getWebPage().getCurrentWebView()));
	}

	@Test
	public void theContextMenuItemsDoWhatTheySay()
	{
		EldarioActivity browser = Host.start();
		visit(browser, "Ctx", "http://ctx.example/", "2026/01/01 10:00:00");
		History history = open(browser);
		ContextMenuBuilder menu = Host.contextMenu(history, list(history), 0);

		Host.contextItem(menu, R.string.list_copy_link);
		assertEquals("http://ctx.example/", ((ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		Host.contextItem(menu, R.string.list_share_link);
		Intent share = shadowOf(history).getNextStartedActivity();
		// Sharing starts a chooser whose wrapped intent carries the URL as EXTRA_TEXT.
		assertEquals("http://ctx.example/", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		Host.contextItem(menu, R.string.list_shortcut_link);
		// The shortcut is sent as a broadcast named after the entry's title.
		assertEquals("Ctx", shadowOf(history.getApplication()).getBroadcastIntents().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Host.contextItem(menu, R.string.list_bookmark_link);
		assertEquals("Ctx", ((EditText) Host.dialogView().findViewById(R.id.bookmark_edit_layout_edittext_title)).getText().toString());
		Host.contextItem(menu, R.string.delete_bookmark);
		assertEquals(0, rows(history).size());

		// Open, new tab and incognito each return URL_TO_LOAD with the NEW_WINDOW and BACKGROUND
		// flags set to neither, the first only, or both.
		int[] items = { R.string.list_open_link, R.string.create_tab, R.string.create_incognito };
		boolean[][] flags = { { false, false }, { true, false }, { true, true } };
		for (int i = 0; i < items.length; i++)
		{
			// The entry is added again and a fresh screen is opened each round, because the
			// earlier delete removed it.
			visit(browser, "Ctx", "http://ctx.example/", "2026/01/01 10:00:00");
			History screen = open(browser);
			Host.contextItem(Host.contextMenu(screen, list(screen), 0), items[i]);
			Intent result = shadowOf(screen).getResultIntent();
			assertEquals("http://ctx.example/", result.getStringExtra("URL_TO_LOAD"));
			assertEquals(flags[i][0], result.getBooleanExtra("NEW_WINDOW", false));
			assertEquals(flags[i][1], result.getBooleanExtra("BACKGROUND", false));
		}
	}

	@Test
	public void editModeShowsDeleteOnEachRowAndDeleteRemovesIt()
	{
		EldarioActivity browser = Host.start();
		visit(browser, "A", "http://a.example/", "2026/01/01 10:00:00");
		visit(browser, "B", "http://b.example/", "2026/01/02 10:00:00");
		History history = open(browser);
		ImageView edit = (ImageView) history.findViewById(R.id.btn_history_edit);
		edit.performClick();
		// While in edit mode, the edit button's image switches from btn_edit to btn_list.
		assertEquals(R.drawable.btn_list, shadowOf(edit.getDrawable()).getCreatedFromResId());

		ListView list = list(history);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.history_edit_button).getVisibility());
		// Row 0 is B, dated a day after A, so deleting it leaves only A.
		row.findViewById(R.id.history_edit_button).performClick();
		assertEquals("[A|http://a.example/]", rows(history).toString());

		// Leaving edit mode restores the icon and hides the delete button on each row.
		history.OnClickEdit();
		assertEquals(R.drawable.btn_edit, shadowOf(edit.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.history_edit_button).getVisibility());
	}

	@Test
	public void clearAllEmptiesTheList() throws Exception
	{
		EldarioActivity browser = Host.start();
		visit(browser, "A", "http://a.example/", "2026/01/01 10:00:00");
		final History history = open(browser);
		shadowOf(history).clickMenuItem(R.id.clearhistory);
		Host.waitFor(() -> rows(history).isEmpty());

		assertTrue(rows(history).isEmpty());
		// The database is emptied as well, not only the list.
		assertEquals(0, count(history, "A", "http://a.example/"));
	}

	@Test
	public void backReturnsToTheBrowser()
	{
		History history = open(Host.start());
		history.findViewById(R.id.btn_history_back).performClick();
		assertTrue(history.isFinishing());
		// Back finishes with an empty URL_TO_LOAD, so the browser is given nothing to load.
		assertEquals("", shadowOf(history).getResultIntent().getStringExtra("URL_TO_LOAD"));
	}

	@Test
	public void theListHoldsAtMost999DistinctVisitsNewestFirst()
	{
		Context context = RuntimeEnvironment.getApplication();
		HistoryDatabaseHelper helper = new HistoryDatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// All inserts run in one transaction, which is committed before the screen reads them.
		db.beginTransaction();
		for (int i = 0; i < 1000; i++)
		{
			// Times rise by one second per row: i = 999 gives 10:16:39, the latest time in the
			// batch.
			helper.addHistory(db, "T" + i, "http://t" + i + ".example/", String.format("2026/01/01 10:%02d:%02d", i / 60, i % 60));
		}
		// Adds a second T5 visit with an earlier time. Once updateHistory moves t5 to 2027 it
		// becomes the newest, so the rows start with T5 and then T999, with 999 rows in all.
		helper.addHistory(db, "T5", "http://t5.example/", "2026/01/01 09:00:00");
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.updateHistory(db, "http://t5.example/", "2027/01/01 00:00:00");

		// Built without an intent, the screen simply lists what the database holds.
		History history = Robolectric.buildActivity(History.class).setup().get();
		List<String> rows = rows(history);
		assertEquals(999, rows.size());
		assertEquals("T5|http://t5.example/", rows.get(0));
		assertEquals("T999|http://t999.example/", rows.get(1));
	}
}
