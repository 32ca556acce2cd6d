package com.eldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest
{
	/** The browser on its speed dial page, loaded as a WebView reports it. */
	private static EldarioActivity home()
	{
		EldarioActivity activity = Host.start();
		Host.pageLoaded(activity.getWebPage().getCurrentWebView(), "Home");
		return activity;
	}

	private static WebView web(EldarioActivity activity)
	{
		return activity.getWebPage().getCurrentWebView();
	}

	private static String tagged(EldarioActivity activity, String title)
	{
		// Scans the whole list and returns the first dial whose title matches, or null when none
		// does.
		for (Object o : new SpeedDialDatabaseHelper(activity).getSpeedDialDataList(activity))
		{
			SpeedDialData data = (SpeedDialData) o;
			if (data.m_title.equals(title))
			{
				return data.m_url;
			}
		}
		return null;
	}

	private static int count(EldarioActivity activity)
	{
		SpeedDialDatabaseHelper helper = new SpeedDialDatabaseHelper(activity);
		return helper.getSpeedDialCnt(helper.getReadableDatabase());
	}

	private static void fill(String name, String url)
	{
		// Works on whichever dialog view Host reports as current, so a dialog must already be
		// showing.
		View dialog = Host.dialogView();
		((EditText) dialog.findViewById(R.id.primary_text)).setText(name);
		((EditText) dialog.findViewById(R.id.url_text)).setText(url);
		dialog.findViewById(R.id.confirm_ok_button).performClick();
		Host.idle();
	}

	@Test
	public void theHomePageListsTheSeededDialsAndTheAddBox()
	{
		EldarioActivity activity = home();
		String script = Host.loaded(web(activity));

		// The home page is filled by a javascript: URL that sets the dials element's innerHTML, so
		// the markup is checked inside that script string.
		assertTrue(script.startsWith("javascript:document.getElementById('dials').innerHTML='"));
		for (String title : new String[] { "Google", "Yahoo!", "facebook", "Twitter", "YouTube", "BBC", "TechCrunch", "Eldario" })
		{
			assertTrue(title, script.contains("<nobr>" + title + "</nobr>"));
		}
		assertTrue(script.contains("src=\"file:///android_asset/speed_dial_bbc.png\""));
		assertTrue(script.contains("window.android.addEldarioSpeedDial();"));
	}

	@Test
	public void theAddBoxOpensTheDialogThatAddsADial()
	{
		// The bridge method behind the add box is called directly from the home page, as the
		// page's script would call it.
		EldarioActivity activity = home();
		((JavaScriptAdapter) shadowOf(web(activity)).getJavascriptInterface("android")).addEldarioSpeedDial();
		Host.idle();
		fill("News", "news.example");

		assertEquals(9, count(activity));
		assertTrue(tagged(activity, "News").matches("eldario://id=[0-9]{8}&url=http://news.example"));
		assertTrue(shadowOf(web(activity)).getLastLoadDataWithBaseURL().baseUrl.equals("eldario://home"));

		// Console route: the message names the action and its source is the home page, so the
		// dialog opens again.
		shadowOf(web(activity)).getWebChromeClient().onConsoleMessage("addEldarioSpeedDial", 1, "eldario://home");
		Host.idle();
		fill("More", "http://more.example/");
		assertEquals(10, count(activity));
	}

	@Test
	public void otherPagesCannotUseTheSpeedDialActions()
	{
		EldarioActivity activity = home();
		android.app.Dialog before = Host.dialog();
		// The same message from any other page must leave the current dialog unchanged.
		shadowOf(web(activity)).getWebChromeClient().onConsoleMessage("addEldarioSpeedDial", 1, "http://page.example/");
		Host.idle();
		assertEquals(before, Host.dialog());

		// The bridge is taken while the home page is showing, then the tab navigates away, so
		// later calls arrive while another page is current.
		JavaScriptAdapter bridge = (JavaScriptAdapter) shadowOf(web(activity)).getJavascriptInterface("android");
		activity.getWebPage().loadUrl("http://page.example/");
		Host.pageLoaded(web(activity), "Page");
		bridge.addEldarioSpeedDial();
		Host.idle();
		assertEquals(before, Host.dialog());
		bridge.loadUrlOnCurrentWebView("http://elsewhere.example/");
		// The load request from the other page is ignored; the last loaded address stays the
		// page's own.
		assertEquals("http://page.example/", Host.loaded(web(activity)));
	}

	@Test
	public void tappingADialLoadsItsRealAddress()
	{
		EldarioActivity activity = home();
		String dial = tagged(activity, "BBC");
		// True means the browser takes over the tagged address and loads the real address without
		// the tag.
		assertTrue(shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), dial));

		assertEquals("http://www.bbc.co.uk/mobile/", Host.loaded(web(activity)));
		// The real address is also recorded as the first tab's speed dial URL.
		assertEquals("http://www.bbc.co.uk/mobile/", activity.getWebPage().getSpeedDialUrl(1));
	}

	private static ContextMenuBuilder longPressDial(EldarioActivity activity, String dial)
	{
		WebView web = web(activity);
		// Simulates a long press on a dial. The hit test reports an image anchor on the dial
		// picture, and the focus node supplies the tagged address and title that the context menu
		// reads.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "file:///android_asset/speed_dial_bbc.png"));
		((HostWebView) Shadow.extract(web)).setFocusNode(dial, "BBC");
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, web, null);
		return menu;
	}

	@Test
	public void aLongPressedDialIsEditedOrDeleted()
	{
		EldarioActivity activity = home();
		String dial = tagged(activity, "BBC");
		// The set_to_speed_dial item opens the edit dialog, already filled with the dial's name
		// and real address.
		Host.contextItem(longPressDial(activity, dial), R.string.set_to_speed_dial);
		assertEquals("BBC", ((EditText) Host.dialogView().findViewById(R.id.primary_text)).getText().toString());
		assertEquals("http://www.bbc.co.uk/mobile/", ((EditText) Host.dialogView().findViewById(R.id.url_text)).getText().toString());
		fill("BBC News", "http://www.bbc.co.uk/news/");
		String edited = tagged(activity, "BBC News");
		// Editing keeps the 8-digit id and the count stays 8, so the change updates the row in
		// place.
		assertEquals(SpeedDial.getIdFromUrlWithTag(dial), SpeedDial.getIdFromUrlWithTag(edited));
		assertEquals(8, count(activity));

		// On an existing dial, the add_to_speed_dial item leads to a dialog whose OK removes the
		// dial, which drops the count to 7.
		Host.contextItem(longPressDial(activity, edited), R.string.add_to_speed_dial);
		Host.dialogView().findViewById(R.id.confirm_ok_button).performClick();
		Host.idle();
		assertEquals(7, count(activity));
		assertEquals(null, tagged(activity, "BBC News"));
	}

	@Test
	public void theDialogChecksNameAddressAndTheLimitOf24()
	{
		EldarioActivity activity = home();
		// Each row holds a name, an address and a label for the assertion. An empty name, a blank
		// address and an address with a space are each refused with their own message, and nothing
		// is stored.
		String[][] bad = { { "", "http://x.example/", "invalid_name_null" }, { "X", " ", "invalid_location_null" }, { "X", "two words", "invalid_location" } };
		int[] messages = { R.string.invalid_name_null, R.string.invalid_location_null, R.string.invalid_location };
		for (int i = 0; i < bad.length; i++)
		{
			new SpeedDialDialog(activity, SpeedDialDialog.TYPE_ADD, "").show();
			fill(bad[i][0], bad[i][1]);
			assertEquals(bad[i][2], activity.getString(messages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		assertEquals(8, count(activity));

		// Adds dials from the current count of 8 up to SPEED_DIAL_MAX_COUNT; the next assertion
		// shows that is 24, so 16 dials are added.
		for (int i = count(activity); i < SpeedDial.SPEED_DIAL_MAX_COUNT; i++)
		{
			new SpeedDialDialog(activity, SpeedDialDialog.TYPE_ADD, "").show();
			fill("D" + i, "http://d" + i + ".example/");
		}
		assertEquals(24, count(activity));
		Host.pageLoaded(web(activity), "Home");
		// At the limit, the redrawn home page leaves out the add box.
		assertFalse(Host.loaded(web(activity)).contains("addEldarioSpeedDial"));

		new SpeedDialDialog(activity, SpeedDialDialog.TYPE_ADD, "").show();
		// A 25th dial is refused with the limit message, and the count stays at 24.
		fill("One too many", "http://25.example/");
		assertEquals(activity.getString(R.string.invalid_register_speeddial_location_limit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(24, count(activity));
	}

	@Test
	public void aNewDialsPageIsDrawnIntoAThumbnailUnderItsId() throws Exception
	{
		final EldarioActivity activity = home();
		new SpeedDialDialog(activity, SpeedDialDialog.TYPE_ADD, "").show();
		// The query's & makes the tagged address contain a character the page HTML-encodes.
		fill("Pictured", "http://pictured.example/?lat=51.5&lon=-0.12");
		final String dial = tagged(activity, "Pictured");
		WebView web = web(activity);
		// The page's link holds the stored address HTML-encoded; the WebView hands it on decoded.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, dial.replace("&amp;", "&"));
		Host.pageLoaded(web, "Pictured page");
		// Reads WebPage's private draw listener and fires it as if a new picture had arrived,
		// which starts the thumbnail capture.
		WebView.PictureListener pictures = Host.field(activity.getWebPage(), "m_drawListener");
		pictures.onNewPicture(web, null);

		final File thumbnail = new File(SpeedDial.getImagePathFromId(activity, SpeedDial.getIdFromUrlWithTag(dial)));
		Host.waitFor(() -> thumbnail.exists() && new SpeedDialDatabaseHelper(activity).getSpeedDial(dial).m_imagePath.equals("file:///" + thumbnail.getPath()));
		assertTrue(thumbnail.exists());
		assertEquals("file:///" + thumbnail.getPath(), new SpeedDialDatabaseHelper(activity).getSpeedDial(dial).m_imagePath);
	}

	@Test
	public void taggedAddressesRoundTrip()
	{
		// The address's own & and query survive both tagging and untagging.
		String tagged = SpeedDial.getUrlWithEldarioTag("00001234", "http://a.example/?q=1&r=2");
		assertEquals("eldario://id=00001234&url=http://a.example/?q=1&r=2", tagged);
		assertEquals("00001234", SpeedDial.getIdFromUrlWithTag(tagged));
		assertEquals("http://a.example/?q=1&r=2", SpeedDial.getUrlWithoutEldarioTag(tagged));
		// An address that is already tagged comes back unchanged and keeps its old id, not the new
		// one.
		assertEquals(tagged, SpeedDial.getUrlWithEldarioTag("99999999", tagged));
		// An untagged address passes through getUrlWithoutEldarioTag as it is.
		assertEquals("eldario://home", SpeedDial.getUrlWithoutEldarioTag("eldario://home"));
		// Asking an untagged address for its id still yields an 8-digit string.
		assertTrue(SpeedDial.getIdFromUrlWithTag("http://plain.example/").matches("[0-9]{8}"));
	}

	@Test
	public void theDatabaseFindsUpdatesAndDeletesByTheTaggedAddress()
	{
		EldarioActivity activity = Host.start();
		SpeedDialDatabaseHelper helper = new SpeedDialDatabaseHelper(activity);
		String url = SpeedDial.getUrlWithEldarioTag("00000042", "http://db.example/");
		assertTrue(helper.addSpeedDial("Db", "file:///android_asset/speed_dial_default.png", url));
		SQLiteDatabase db = helper.getReadableDatabase();
		// Given an address, getSpeedDialCnt counts only the rows stored under that tagged address.
		assertEquals(1, helper.getSpeedDialCnt(db, url));
		assertEquals("Db", helper.getSpeedDial(url).m_title);
		assertTrue(helper.updateImagePath("/t/x.png", url));
		assertEquals("file:////t/x.png", helper.getSpeedDial(url).m_imagePath);
		ArrayList list = helper.getSpeedDialDataList(activity);
		// The eight seeded dials plus the one added here.
		assertEquals(9, list.size());
		assertTrue(helper.deleteSpeedDial(url));
		assertEquals(0, helper.getSpeedDialCnt(helper.getReadableDatabase(), url));
	}
}
