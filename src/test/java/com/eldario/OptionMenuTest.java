/*
 * Robolectric tests of the browser's option menu. Each test starts the activity through Host,
 * loads a page when one is given, opens the menu from the header's option button and picks an item
 * by its string resource. It then checks the intent started, the dialog shown, the preferences
 * written or the WebView's state. The PDF test starts EldarioServices on a free port and always
 * stops it in finally. The exit tests write a history row first, so its removal shows that history
 * was cleared.
 */
package com.eldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import server.EldarioServices;

@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest
{
	/** Starts the browser on a page and opens the option menu from the header's option button. */
	private static EldarioActivity onPage(String url)
	{
		EldarioActivity activity = Host.start();
		// With null the browser stays on its start page, which the menu treats apart from a loaded
		// page, as the other-browser test shows.
		if (url != null)
		{
			activity.getWebPage().loadUrl(url);
		}
		// Reports the load as finished with the title 'A page', which the share test expects as
		// the subject.
		Host.pageLoaded(activity.getWebPage().getCurrentWebView(), "A page");
		// The option button is found by its drawable, and idle runs the work the click posted.
		Host.withDrawable(activity.getWindow().getDecorView(), R.drawable.header_icon_option).performClick();
		Host.idle();
		return activity;
	}

	@Test
	public void fullScreenTogglesFromTheMenu()
	{
		EldarioActivity activity = onPage(null);
		Host.menuItem(R.string.optionmenu_full_screen);
		assertTrue(activity.nowFullScreen());
		// The menu is shown again before each further item is picked.
		activity.showOptionMenu();
		// Full screen is on now, so the item carries the exit label.
		Host.menuItem(R.string.optionmenu_full_screen_exit);
		assertFalse(activity.nowFullScreen());
	}

	@Test
	public void shareSendsTheAddressAndTitleThroughAChooser()
	{
		EldarioActivity activity = onPage("http://share.example/");
		Host.menuItem(R.string.optionmenu_share);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://share.example/", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("A page", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void openInOtherBrowserViewsThePageButOnlyExplainsOnTheSpeedDial()
	{
		EldarioActivity home = onPage(null);
		Host.menuItem(R.string.action_default_browser);
		// On the start page a dialog explains instead, and no activity is started.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		EldarioActivity activity = onPage("http://other.example/");
		Host.menuItem(R.string.action_default_browser);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://other.example/", view.getDataString());
	}

	@Test
	public void desktopViewSwitchesTheUserAgentShowsTheCheckAndReloads()
	{
		EldarioActivity activity = onPage("http://ua.example/");
		Host.menuItem(R.string.optionmenu_ua_switcher);
		WebPage webPage = activity.getWebPage();
		assertTrue(webPage.getCurrentWebView().getSettings().getUserAgentString().contains("X11; Linux"));
		assertEquals(1, shadowOf(webPage.getCurrentWebView()).getReloadInvocations());

		activity.showOptionMenu();
		// Row 3 of the menu's list has to show switch_on, the mark the desktop item carries while
		// it is on.
		Host.withDrawable(Host.find(Host.dialogView(), android.widget.ListView.class).get(0).getAdapter().getView(3, null, null), R.drawable.switch_on);
		Host.menuItem(R.string.optionmenu_ua_switcher);
		// A second choice turns off both the stored flag and the desktop agent string.
		assertFalse(webPage.getUADesktop(1));
		assertFalse(webPage.getCurrentWebView().getSettings().getUserAgentString().contains("X11; Linux"));
	}

	@Test
	public void savePageProposesTheFileNameOfThePage()
	{
		onPage("http://save.example/notes.html");
		Host.menuItem(R.string.optionmenu_save_page);

		// The proposed name is the last path segment of the address.
		assertEquals("notes.html", Host.find(Host.dialogView(), EditText.class).get(0).getText().toString());
	}

	@Test
	public void saveAsPdfDownloadsTheConvertersPdfOfThePage() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back below to build the
		// converter address.
		HttpServer server = EldarioServices.start(0, Paths.get("stubs/server/suggest-words.txt"), Paths.get("target/crash-reports"));
		try
		{
			EldarioActivity activity = onPage("http://pdf.example/page");
			// web2pdf_url points the conversion at the local server.
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putString("web2pdf_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/web2pdf").commit();
			Host.menuItem(R.string.optionmenu_convert_to_pdf);
			EditText name = Host.find(Host.dialogView(), EditText.class).get(0);
			// The dialog proposes web2pdf.pdf rather than a name taken from the page.
			assertEquals("web2pdf.pdf", name.getText().toString());
			name.setText("page.pdf");
			Host.dialogView().findViewById(R.id.button_ok).performClick();
			Host.idle();

			final File saved = new File(EldarioDownloadHelper.getDownloadFilePath(activity, "page.pdf"));
			// The download finishes in the background, so the test waits for bytes in the file and
			// for the newest history row to report complete.
			Host.waitFor(() -> saved.length() > 0 && downloadStatus(activity) == EldarioDownloadManager.STATUS_COMPLETE);
			// ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text
			// without decoding errors.
			String pdf = new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1");
			assertTrue(pdf.startsWith("%PDF-1.4"));
			assertTrue(pdf.contains("(Web page: http://pdf.example/page)"));
		}
		finally
		{
			server.stop(0);
		}
	}

	/**
	 * Reads the status of the newest download, the row with the highest No. With no rows it
	 * returns Integer.MIN_VALUE.
	 */
	static int downloadStatus(EldarioActivity activity)
	{
		DownloadHistoryDatabaseHelper helper = new DownloadHistoryDatabaseHelper(activity);
		SQLiteDatabase db = helper.getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery("SELECT dhStatus FROM DownloadHistoryTable ORDER BY No DESC", null);
		int status = cursor.moveToFirst() ? cursor.getInt(0) : Integer.MIN_VALUE;
		cursor.close();
		return status;
	}

	@Test
	public void translateLoadsThePageThroughTheTranslationAddress()
	{
		EldarioActivity activity = onPage("http://text.example/a?b=c");
		Host.menuItem(R.string.action_translate);
		Host.menuItem(R.string.lang_japanese);

		// The page address is URL-encoded into u, so :, /, ? and = become %3A, %2F, %3F and %3D.
		// tl=ja comes from the Japanese choice.
		assertEquals("https://translate.google.com/translate?sl=auto&tl=ja&u=http%3A%2F%2Ftext.example%2Fa%3Fb%3Dc",
				Host.loaded(activity.getWebPage().getCurrentWebView()));
		// The translation replaces the current page instead of opening another tab.
		assertEquals(1, activity.getWebPage().getTabCount());
	}

	@Test
	public void historyDownloadsAndSettingsOpenTheirScreensWithTheirRequestCodes()
	{
		EldarioActivity activity = onPage("http://current.example/");
		ShadowActivity screen = shadowOf(activity);
		Host.menuItem(R.string.optionmenu_history);
		// The request codes are checked as literals: 3 for history, 4 for downloads and 2 for
		// settings.
		assertEquals(3, screen.getNextStartedActivityForResult().requestCode);
		activity.showOptionMenu();
		Host.menuItem(R.string.optionmenu_download_history);
		assertEquals(4, screen.getNextStartedActivityForResult().requestCode);
		activity.showOptionMenu();
		Host.menuItem(R.string.optionmenu_settings);
		ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
		assertEquals(2, settings.requestCode);
		// Settings also receives the current address as CURRENT_PAGE.
		assertEquals("http://current.example/", settings.intent.getStringExtra("CURRENT_PAGE"));
	}

	@Test
	public void exitAsksStoresTheChoicesClearsHistoryAndEndsTheProcess()
	{
		EldarioActivity activity = onPage("http://exit.example/");
		HistoryDatabaseHelper history = new HistoryDatabaseHelper(activity);
		history.addHistory(history.getWritableDatabase(), "Old", "http://old.example/", "2026/01/01 10:00:00");
		Host.menuItem(R.string.optionmenu_exit);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.DLG_COMFIRM_CLEAR_CACHE)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.DLG_COMFIRM_AGAIN)).setChecked(false);
		// With both boxes cleared, confirming saves clear_cache_on_close false,
		// clear_history_on_close true and confirm_clear_history_on_close false.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(sp.getBoolean("clear_cache_on_close", true));
		assertTrue(sp.getBoolean("clear_history_on_close", false));
		assertFalse(sp.getBoolean("confirm_clear_history_on_close", true));
		assertEquals(0, history.getHistoryCnt(history.getReadableDatabase(), "Old", "http://old.example/"));
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withAskingOffBackOnTheLastPageClearsSilently()
	{
		EldarioActivity activity = Host.start();
		// With asking off, back on the only page goes straight to clearing history and exiting.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("confirm_clear_history_on_close", false).commit();
		HistoryDatabaseHelper history = new HistoryDatabaseHelper(activity);
		history.addHistory(history.getWritableDatabase(), "Old", "http://old.example/", "2026/01/01 10:00:00");
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();

		// No dialog is shown at all.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, history.getHistoryCnt(history.getReadableDatabase(), "Old", "http://old.example/"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
