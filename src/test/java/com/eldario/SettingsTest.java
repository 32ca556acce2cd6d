/*
 * Tests the browser's preference screen under Robolectric. Each test opens the Settings activity
 * from the option menu of a started browser, so the screen receives the same intent the browser
 * builds. The tests then change preferences in two ways: through their change listeners, or by
 * tapping rows and pressing dialog buttons. They check both the stored SharedPreferences values
 * and the summaries shown. `tap` must run before `pressButton`, because it returns the dialog that
 * holds the buttons. One test goes back to the browser after the settings result and checks that
 * every tab's WebView took the new values.
 */
package com.eldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/** The settings screen as the option menu opens it from the page url (request 2). */
	private static Settings open(EldarioActivity browser)
	{
		browser.showOptionMenu();
		Host.menuItem(R.string.optionmenu_settings);
		// Replays the intent the browser just started for a result into a fresh Settings activity,
		// so the screen sees exactly the extras the browser passed. If the menu item started
		// nothing, `getNextStartedActivityForResult` returns null and this line fails.
		return Robolectric.buildActivity(Settings.class, shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Picks value in a list preference as its dialog does: ask the listener, then store. */
	private static void choose(Settings settings, String key, String value)
	{
		ListPreference preference = (ListPreference) settings.findPreference(key);
		// The value is stored only when the listener accepts it, as a real ListPreference dialog
		// does. A refused value leaves the old stored one in place.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
		{
			preference.setValue(value);
		}
	}

	/** Taps a preference of the screen, which opens its dialog. */
	private static Dialog tap(Settings settings, String key)
	{
		PreferenceScreen screen = settings.getPreferenceScreen();
		// `onItemClick` takes a position, not a preference, so the row is located by identity in
		// the root adapter. The loop does not stop early, so every row matching the preference
		// gets clicked.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
		{
			if (screen.getRootAdapter().getItem(i) == settings.findPreference(key))
			{
				screen.onItemClick(null, null, i, i);
			}
		}
		// Lets the posted work that shows the dialog run before the dialog is fetched.
		Host.idle();
		// The cast limits `tap` to text preferences, such as homepage2 and download_directory.
		return ((EditTextPreference) settings.findPreference(key)).getDialog();
	}

	private static void pressButton(Dialog dialog, int textId)
	{
		// Buttons are matched by their label in the dialog's own context rather than by id. This
		// also finds buttons placed in a custom layout, such as "use current" and "use speed
		// dial".
		String text = dialog.getContext().getString(textId);
		for (Button button : Host.find(dialog.getWindow().getDecorView(), Button.class))
		{
			if (button.getText().toString().equals(text))
			{
				button.performClick();
				Host.idle();
				return;
			}
		}
		// Reached only when no button in the dialog carries that label.
		throw new AssertionError("no button " + text);
	}

	@Test
	public void eachListPreferenceShowsAndStoresTheChoice()
	{
		Settings settings = open(Host.start());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);
		// Each row holds the key, the value to choose and the summary expected afterwards. For
		// example, choosing "3" for search_engine must show "DuckDuckGo" and store the string "3".
		String[][] cases = {
				{ "user_agent", "1", "Desktop" },
				{ "search_engine", "3", "DuckDuckGo" },
				{ "volume_button_action", "2", "Switch tabs" },
				{ "enable_plugins2", "1", "On demand" },
				{ "text_size", "LARGER", "Large" },
				{ "default_text_encoding", "Shift_JIS", "Japanese (Shift_JIS)" },
		};
		for (String[] c : cases)
		{
			// A non-empty summary is required before any choice, so summaries must be filled when
			// the screen opens, not only after a change.
			assertTrue(c[0], settings.findPreference(c[0]).getSummary().length() > 0);
			choose(settings, c[0], c[1]);
			assertEquals(c[0], c[2], settings.findPreference(c[0]).getSummary().toString());
			assertEquals(c[0], c[1], sp.getString(c[0], ""));
		}
	}

	@Test
	public void theHomepageTakesTheSpeedDialTheCurrentPageOrAValidAddress()
	{
		EldarioActivity browser = Host.start();
		// A page is loaded and reported loaded with a title, so the browser has a current address
		// to pass to the settings screen for "use current".
		browser.getWebPage().loadUrl("http://now.example/");
		Host.pageLoaded(browser.getWebPage().getCurrentWebView(), "Now");
		Settings settings = open(browser);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);

		Dialog dialog = tap(settings, "homepage2");
		// "Use current" only fills the field; nothing is stored until OK is pressed.
		pressButton(dialog, R.string.pref_use_current);
		pressButton(dialog, R.string.ok);
		assertEquals("http://now.example/", sp.getString("homepage2", ""));

		dialog = tap(settings, "homepage2");
		pressButton(dialog, R.string.pref_use_speed_dial);
		pressButton(dialog, R.string.ok);
		// The speed dial choice stores the home address and also shows it as the summary.
		assertEquals("eldario://home", sp.getString("homepage2", ""));
		assertEquals("eldario://home", settings.findPreference("homepage2").getSummary().toString());

		dialog = tap(settings, "homepage2");
		((EditTextPreference) settings.findPreference("homepage2")).getEditText().setText("example.org");
		pressButton(dialog, R.string.ok);
		assertEquals("http://example.org", sp.getString("homepage2", ""));

		dialog = tap(settings, "homepage2");
		((EditTextPreference) settings.findPreference("homepage2")).getEditText().setText("not: an address");
		pressButton(dialog, R.string.ok);
		// An address that fails validation brings up an alert with the not-valid message, and the
		// earlier stored value stays.
		assertEquals(settings.getString(R.string.bookmark_url_not_valid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("http://example.org", sp.getString("homepage2", ""));
	}

	@Test
	public void theDownloadFolderIsShownStoredOrRefused()
	{
		Settings settings = open(Host.start());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);
		// Before anything is chosen, the summary shows the default download directory.
		assertEquals(DownloadDirectoryPreference.getDefaultDir(), settings.findPreference("download_directory").getSummary().toString());

		// The folder lies under external storage; the later isDirectory check shows an accepted
		// folder is created on disk.
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mine";
		tap(settings, "download_directory");
		((EditTextPreference) settings.findPreference("download_directory")).getEditText().setText(folder);
		pressButton(((EditTextPreference) settings.findPreference("download_directory")).getDialog(), R.string.ok);
		assertEquals(folder, sp.getString("download_directory", ""));
		assertEquals(folder, settings.findPreference("download_directory").getSummary().toString());
		assertTrue(new File(folder).isDirectory());

		// A path outside external storage is refused with the cannot-create alert, and the
		// previously stored folder is kept.
		Dialog dialog = tap(settings, "download_directory");
		((EditTextPreference) settings.findPreference("download_directory")).getEditText().setText("/outside/storage");
		pressButton(dialog, R.string.ok);
		assertEquals(settings.getString(R.string.cannotCreateDirectory2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(folder, sp.getString("download_directory", ""));
	}

	@Test
	public void backInTheBrowserEveryTabTakesTheNewSettings()
	{
		EldarioActivity browser = Host.start();
		// The first tab is reported loaded without a title, and a second tab is opened and loaded,
		// so two WebViews exist at indexes 1 and 2.
		Host.pageLoaded(browser.getWebPage().getCurrentWebView(), null);
		browser.loadUrlInNewWindow("http://two.example/", false, true);
		Host.pageLoaded(browser.getWebPage().getCurrentWebView(), "Two");
		Settings settings = open(browser);
		choose(settings, "user_agent", "1");
		choose(settings, "text_size", "LARGEST");
		((android.preference.CheckBoxPreference) settings.findPreference("enable_javascript")).setChecked(false);
		((android.preference.CheckBoxPreference) settings.findPreference("keep_screen_on")).setChecked(true);
		// Delivers the Settings result to the browser as if the screen had finished with
		// RESULT_OK. The browser applies the stored values to its tabs at this point.
		shadowOf(browser).receiveResult(new Intent(browser, Settings.class), android.app.Activity.RESULT_OK, null);

		WebPage webPage = browser.getWebPage();
		// `m_webViewList` is read from index 1, one entry per tab, so both tabs are checked.
		for (int i = 1; i <= 2; i++)
		{
			WebSettings web = ((WebView) webPage.m_webViewList.get(i)).getSettings();
			// The desktop user-agent choice "1" shows up as an X11 Linux string in every tab.
			assertTrue(web.getUserAgentString().contains("X11; Linux"));
			assertEquals(WebSettings.TextSize.LARGEST, web.getTextSize());
			assertFalse(web.getJavaScriptEnabled());
		}
		// Only the current tab, index 2, is reloaded; the background tab is left as it was.
		assertEquals(1, shadowOf((WebView) webPage.m_webViewList.get(2)).getReloadInvocations());
		assertEquals(0, shadowOf((WebView) webPage.m_webViewList.get(1)).getReloadInvocations());
		assertTrue((browser.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The desktop choice is also recorded per tab in WebPage.
		assertTrue(webPage.getUADesktop(1));
	}

	@Test
	public void aHomepageWithSpacesOrNoSchemeIsRewrittenBeforeItIsStored()
	{
		Settings settings = open(Host.start());
		Preference homepage = settings.findPreference("homepage2");
		Preference.OnPreferenceChangeListener listener = homepage.getOnPreferenceChangeListener();

		assertFalse(listener.onPreferenceChange(homepage, " my page "));
		assertEquals("http://my%20page", ((EditTextPreference) homepage).getText());
		assertTrue(listener.onPreferenceChange(homepage, "https://ok.example/"));
		// A well-formed address is accepted with true and becomes the summary unchanged.
		assertEquals("https://ok.example/", homepage.getSummary().toString());
		// Given the recovery_tabs preference, this same listener returns false.
		assertFalse(listener.onPreferenceChange(settings.findPreference("recovery_tabs"), Boolean.FALSE));
	}

	@Test
	public void summariesOfUnknownStoredValuesAreEmpty()
	{
		// Values that match no list entry are written before the screen is created, so they are
		// read at creation.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("text_size", "GIGANTIC").putString("default_text_encoding", "KOI8-R").commit();
		// Built directly with an empty CURRENT_PAGE extra instead of through the menu. The test
		// expects the summary to be empty for an unknown value, not the raw value.
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent().putExtra("CURRENT_PAGE", "")).setup().get();
		assertEquals("", settings.findPreference("text_size").getSummary().toString());
		assertEquals("", settings.findPreference("default_text_encoding").getSummary().toString());
	}
}
