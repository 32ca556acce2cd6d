/*
 * Exercises the Bookmark screen under Robolectric as the browser's footer opens it, and exercises
 * BookmarkDatabaseHelper directly. The screen's rows are read from its list adapter as
 * "title|url", with row 0 always the add row for the current page. The tests cover adding, editing
 * and deleting through the dialog and each context-menu action. They also cover import from a
 * content provider, the ad and shop button without the licence, and the result returned on back.
 * The database tests pin duplicate counting and folder nesting, where each row's folder is the
 * number of its parent row written as a string.
 */
package com.eldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest
{
	/** A stand-in for the Android browser's bookmark provider, registered by the import test. */
	public static class BrowserBookmarks extends ContentProvider
	{
		public boolean onCreate()
		{
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// The query ignores the address, projection, selection and order, and always returns
			// the same three rows. The third row's null title is what the import test relies on.
			MatrixCursor cursor = new MatrixCursor(new String[] { "url", "title" });
			cursor.addRow(new Object[] { "http://one.example/", "One" });
			cursor.addRow(new Object[] { "http://two.example/", "Two" });
			cursor.addRow(new Object[] { "http://untitled.example/", null });
			return cursor;
		}

		/**
		 * These are fixed answers; the import test only calls query.
		 */
		public String getType(Uri uri)
		{
			return null;
		}

		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	private static void store(Context context, String title, String url)
	{
		BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(context);
		// Type 2 rows are the plain bookmarks the screen lists; here they go in the top folder,
		// "ROOT".
		helper.addBookmark(helper.getWritableDatabase(), 2, "ROOT", title, url);
	}

	/** The Bookmark screen as the footer's bookmark button opens it from a loaded page. */
	private static ActivityController<Bookmark> openFromFooter()
	{
		EldarioActivity browser = Host.start();
		// Loading a page and reporting its title gives the Bookmark screen a current page for its
		// add row.
		browser.getWebPage().loadUrl("http://page.example/");
		Host.pageLoaded(browser.getWebPage().getCurrentWebView(), "The page");
		Host.withDrawable(browser.getWindow().getDecorView(), R.drawable.footer_bookmark_activated).performClick();
		// The footer starts Bookmark for a result; its intent is replayed into an activity built
		// and set up by Robolectric.
		Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Bookmark.class, intent).setup();
	}

	private static ListView list(Activity activity)
	{
		return (ListView) activity.findViewById(R.id.bookmarkListView1);
	}

	private static List<String> rows(Activity activity)
	{
		List<String> rows = new ArrayList<String>();
		ListView list = list(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			BookmarkItem item = (BookmarkItem) list.getAdapter().getItem(i);
			rows.add(item.getTitle() + "|" + item.getUrl());
		}
		return rows;
	}

	private static void tapRow(Activity activity, int position)
	{
		ListView list = list(activity);
		// A real row view is built with getView, and the position is passed as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.idle();
	}

	@Test
	public void theAddRowStoresThePageAndAddsItToTheSpeedDial()
	{
		Bookmark bookmark = openFromFooter().get();
		// A fresh screen holds only the add row, filled with the loaded page's address.
		assertEquals("[Add bookmark|http://page.example/]", rows(bookmark).toString());
		tapRow(bookmark, 0);

		View dialog = Host.dialogView();
		assertEquals("The page", ((EditText) dialog.findViewById(R.id.bookmark_edit_layout_edittext_title)).getText().toString());
		((CheckBox) dialog.findViewById(R.id.bookmark_edit_layout_setSpeedDial)).setChecked(true);
		dialog.findViewById(R.id.bookmark_OK).performClick();

		// The add row stays at the top; the stored page follows it.
		assertEquals("[Add bookmark|http://page.example/, The page|http://page.example/]", rows(bookmark).toString());
		SpeedDialDatabaseHelper dials = new SpeedDialDatabaseHelper(bookmark);
		assertEquals(9, dials.getSpeedDialCnt(dials.getReadableDatabase()));
	}

	@Test
	public void theHeaderStarAddsTheCurrentPage()
	{
		EldarioActivity browser = Host.start();
		browser.getWebPage().loadUrl("http://star.example/");
		Host.pageLoaded(browser.getWebPage().getCurrentWebView(), "Starred");
		Host.withDrawable(browser.getWindow().getDecorView(), R.drawable.header_star).performClick();
		Host.dialogView().findViewById(R.id.bookmark_OK).performClick();

		BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(browser);
		// A count of 1 means exactly one row matches type, folder, title and address, so the star
		// stored the page once.
		assertEquals(1, helper.getBookmarkCnt(helper.getReadableDatabase(), 2, "ROOT", "Starred", "http://star.example/"));
	}

	@Test
	public void aChosenBookmarkLoadsInTheBrowser()
	{
		EldarioActivity browser = Host.start();
		store(browser, "Chosen", "http://chosen.example/");
		Host.withDrawable(browser.getWindow().getDecorView(), R.drawable.footer_bookmark_activated).performClick();
		Bookmark bookmark = Robolectric.buildActivity(Bookmark.class, shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
		// Position 1 is the stored bookmark, because row 0 is the add row.
		tapRow(bookmark, 1);

		assertTrue(bookmark.isFinishing());
		// The finished screen's result is handed to the browser through receiveResult. The
		// bookmark then loads in the current tab, and no new tab opens.
		shadowOf(browser).receiveResult(new Intent(browser, Bookmark.class), shadowOf(bookmark).getResultCode(), shadowOf(bookmark).getResultIntent());
		assertEquals("http://chosen.example/", Host.loaded(browser.getWebPage().getCurrentWebView()));
		assertEquals(1, browser.getWebPage().getTabCount());
	}

	@Test
	public void editModeEditsAndDeletesThroughTheDialog()
	{
		Bookmark bookmark = openFromFooter().get();
		store(bookmark, "Old title", "http://old.example/");
		bookmark.renewBookmarkList();
		// exsoulbarBookmarkB2 turns on edit mode, which shows the edit and delete icons on each
		// row.
		bookmark.findViewById(R.id.exsoulbarBookmarkB2).performClick();
		assertTrue(bookmark.isEditMode());

		ListView list = list(bookmark);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_edit).getVisibility());
		row.findViewById(R.id.item_edit).performClick();
		((EditText) Host.dialogView().findViewById(R.id.bookmark_edit_layout_edittext_title)).setText("New title");
		Host.dialogView().findViewById(R.id.bookmark_OK).performClick();
		assertEquals("New title|http://old.example/", rows(bookmark).get(1));

		// A new row view is built after the edit, and the delete is confirmed with the same OK
		// button the edit dialog uses.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_delete).performClick();
		Host.dialogView().findViewById(R.id.bookmark_OK).performClick();
		// Only the add row is left once the bookmark is deleted.
		assertEquals(1, rows(bookmark).size());
	}

	@Test
	public void theContextMenuItemsDoWhatTheySay()
	{
		Bookmark bookmark = openFromFooter().get();
		store(bookmark, "Ctx", "http://ctx.example/");
		bookmark.renewBookmarkList();

		ContextMenuBuilder menu = Host.contextMenu(bookmark, list(bookmark), 1);
		// All of these actions run on one menu, opened on row 1.
		Host.contextItem(menu, R.string.copy);
		assertEquals("http://ctx.example/", ((ClipboardManager) bookmark.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		Host.contextItem(menu, R.string.link);
		Intent share = shadowOf(bookmark).getNextStartedActivity();
		// The link action starts a chooser, and the address is found inside its wrapped intent.
		assertEquals("http://ctx.example/", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		Host.contextItem(menu, R.string.add_to_exsoulbar);
		// add_to_exsoulbar broadcasts a shortcut intent named after the bookmark's title.
		Intent shortcut = shadowOf(bookmark.getApplication()).getBroadcastIntents().get(0);
		assertEquals("Ctx", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Host.contextItem(menu, R.string.speed_dial_add_new);
		SpeedDialDatabaseHelper dials = new SpeedDialDatabaseHelper(bookmark);
		assertEquals(9, dials.getSpeedDialCnt(dials.getReadableDatabase()));
		Host.contextItem(menu, R.string.edit);
		assertEquals("Ctx", ((EditText) Host.dialogView().findViewById(R.id.bookmark_edit_layout_edittext_title)).getText().toString());
		Host.contextItem(menu, R.string.delete);
		Host.dialogView().findViewById(R.id.bookmark_OK).performClick();
		// After the delete only the add row is left, so each open action below gets a fresh screen
		// with the bookmark stored again.
		assertEquals(1, rows(bookmark).size());

		int[] items = { R.string.open_present, R.string.open_background, R.string.open_close };
		// Each pair gives the expected NEW_WINDOW and BACKGROUND extras for the open item at the
		// same index.
		boolean[][] flags = { { false, false }, { true, false }, { true, true } };
		for (int i = 0; i < items.length; i++)
		{
			Bookmark screen = openFromFooter().get();
			store(screen, "Ctx", "http://ctx.example/");
			screen.renewBookmarkList();
			Host.contextItem(Host.contextMenu(screen, list(screen), 1), items[i]);
			Intent result = shadowOf(screen).getResultIntent();
			assertEquals("http://ctx.example/", result.getStringExtra("URL_TO_LOAD"));
			assertEquals(flags[i][0], result.getBooleanExtra("NEW_WINDOW", false));
			assertEquals(flags[i][1], result.getBooleanExtra("BACKGROUND", false));
		}
	}

	@Test
	public void importFromTheAndroidBrowserAddsItsBookmarksOnce() throws Exception
	{
		// The provider is registered under the "browser" authority before the screen starts, so
		// the import reads its three rows.
		Robolectric.setupContentProvider(BrowserBookmarks.class, "browser");
		final Bookmark bookmark = openFromFooter().get();
		// "One" is stored first, so the import must not add it a second time.
		store(bookmark, "One", "http://one.example/");
		shadowOf(bookmark).clickMenuItem(R.id.bookmarkImport);
		// The import runs off the main thread, so the test polls until the list reaches three
		// rows.
		Host.waitFor(() -> rows(bookmark).size() == 3);

		assertEquals("[Add bookmark|http://page.example/, One|http://one.example/, Two|http://two.example/]", rows(bookmark).toString());
		// The untitled one stops the import, and the progress dialog goes all the same
		assertFalse(((android.app.ProgressDialog) Host.field(bookmark, "m_progressDlg")).isShowing());
	}

	@Test
	public void withoutTheLicenceTheAdAndTheShopButtonShow()
	{
		Bookmark bookmark = openFromFooter().get();
		LinearLayout ads = (LinearLayout) bookmark.findViewById(R.id.bookmarkAdLayout);
		assertTrue(ads.getChildAt(0) instanceof AdView);

		// Activities the screen started while opening are drained, so the next check sees only
		// what the shop button starts.
		while (shadowOf(bookmark).getNextStartedActivity() != null)
		{
		}
		bookmark.findViewById(R.id.exsoulbarBookmarkB3).performClick();
		// With no app handling market addresses, the button shows an alert and starts nothing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, shadowOf(bookmark).getNextStartedActivity());

		// Once a handler for market addresses is registered, the same button opens the licence
		// key's store page.
		Host.handledBy(bookmark, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eldario")));
		bookmark.findViewById(R.id.exsoulbarBookmarkB3).performClick();
		assertEquals("market://details?id=com.eldario_browser.licensekey", shadowOf(bookmark).getNextStartedActivity().getDataString());
	}

	@Test
	public void aStoredLicenceFlagWithoutTheLicencePackageIsCleared()
	{
		EldarioActivity browser = Host.start();
		// The flag is set without any licence package installed.
		android.preference.PreferenceManager.getDefaultSharedPreferences(browser).edit().putBoolean("license_key_installed", true).commit();
		Host.withDrawable(browser.getWindow().getDecorView(), R.drawable.footer_bookmark_activated).performClick();
		Bookmark bookmark = Robolectric.buildActivity(Bookmark.class, shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();

		// Opening the screen clears the stale flag and keeps the ad layout with its one child.
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(bookmark).getBoolean("license_key_installed", true));
		assertEquals(1, ((LinearLayout) bookmark.findViewById(R.id.bookmarkAdLayout)).getChildCount());
	}

	@Test
	public void backAndTheBackButtonReturnAnEmptyResult()
	{
		Bookmark bookmark = openFromFooter().get();
		// exsoulbarBookmarkB1 finishes with an empty URL_TO_LOAD, so the browser loads nothing.
		bookmark.findViewById(R.id.exsoulbarBookmarkB1).performClick();
		assertTrue(bookmark.isFinishing());
		assertEquals("", shadowOf(bookmark).getResultIntent().getStringExtra("URL_TO_LOAD"));

		Bookmark again = openFromFooter().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key also finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void duplicateChecksMatchTypeFolderTitleAndAddress()
	{
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.addBookmark(db, 2, "ROOT", "T", "http://t.example/");
		// A row counts only when type, folder, title and address all match; changing the address
		// or the type gives 0.
		assertEquals(1, helper.getBookmarkCnt(db, 2, "ROOT", "T", "http://t.example/"));
		assertEquals(0, helper.getBookmarkCnt(db, 2, "ROOT", "T", "http://t.example/x"));
		assertEquals(0, helper.getBookmarkCnt(db, 1, "ROOT", "T", "http://t.example/"));
		// A null database gives -1, which tells a failure apart from a count of 0.
		assertEquals(-1, helper.getBookmarkCnt(null, 2, "ROOT", "T", "http://t.example/"));
	}

	@Test
	public void folderMembersFollowTheRowNumbers()
	{
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// getMaxNo gives 0 on an empty table. After each insert it gives the new row's number,
		// which the next row uses as its folder.
		assertEquals(0, helper.getMaxNo(db));
		assertTrue(helper.addBookmarkWitoutTransaction(db, 1, "ROOT", "Folder <a>", ""));
		String folder = String.valueOf(helper.getMaxNo(db));
		helper.addBookmarkWitoutTransaction(db, 1, folder, "Inner", "");
		String inner = String.valueOf(helper.getMaxNo(db));
		helper.addBookmarkWitoutTransaction(db, 2, inner, "Deep", "http://deep.example/");
		int deep = helper.getMaxNo(db);

		assertEquals(folder, helper.getBelongName(db, inner));
		// An unknown row number falls back to "ROOT".
		assertEquals("ROOT", helper.getBelongName(db, "999"));
		assertEquals("/ > Folder <a> > Inner", Bookmark.getFolderLayerString(context, inner, false));
		// With the flag set, '<' and '>' in the folder titles are HTML-escaped, and the separator
		// too.
		assertEquals("/ &gt; Folder &lt;a&gt; &gt; Inner", Bookmark.getFolderLayerString(context, inner, true));

		// With false, the folder argument is ignored and the row stays in Inner. With true, below,
		// it moves to ROOT.
		assertTrue(helper.updateBookmark(db, deep, "ROOT", "Deeper", "http://deeper.example/", false));
		assertEquals(1, helper.getBookmarkCnt(db, 2, inner, "Deeper", "http://deeper.example/"));
		assertTrue(helper.updateBookmark(db, deep, "ROOT", "Deeper", "http://deeper.example/", true));
		assertEquals(1, helper.getBookmarkCnt(db, 2, "ROOT", "Deeper", "http://deeper.example/"));

		BookmarkItem item = new BookmarkItem();
		item.setNo(Integer.parseInt(folder));
		item.setType(1);
		// Deleting the folder also removes the nested Inner. Deeper was moved to ROOT, so it is
		// the one row left.
		assertTrue(helper.deleteBookmark(db, item));
		android.database.Cursor left = db.rawQuery("SELECT bTitle FROM BookmarkTable", null);
		assertEquals(1, left.getCount());
		left.close();
	}
}
