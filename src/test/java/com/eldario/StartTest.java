/*
 * Tests how the browser starts: a first run from a MAIN intent, the warning shown when the system
 * option to finish every activity is on, and a VIEW intent arriving while tabs are saved. Each
 * test builds a fresh activity under Robolectric. Any state the start reads, such as saved tab
 * addresses or the system setting, is written before the activity is created.
 */
package com.eldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void firstStartOpensTheHomepageInOneTabAndSeedsTheDials()
	{
		EldarioActivity activity = Robolectric.buildActivity(EldarioActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Runs the work posted to the main looper during startup before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, activity.getWebPage().getTabCount());
		assertEquals("eldario://home", activity.getWebPage().getCurrentUrlToSave());
		// The default_speed_dial flag records that the eight default dials were seeded.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("default_speed_dial", false));
		SpeedDialDatabaseHelper helper = new SpeedDialDatabaseHelper(activity);
		assertEquals(8, helper.getSpeedDialCnt(helper.getReadableDatabase()));
	}

	@Test
	public void dontKeepActivitiesIsWarnedAboutWithAWayToTheDeveloperSettings()
	{
		// Switched on before the browser starts, so the startup check sees it.
		android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.System.ALWAYS_FINISH_ACTIVITIES, 1);
		EldarioActivity activity = Host.start();
		android.app.AlertDialog warning = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.message_always_finish_activities),
				shadowOf(warning).getMessage().toString());
		// The positive button leads to the developer settings screen.
		warning.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void viewIntentOpensItsAddressAfterTheRestoredTabs()
	{
		// url_tab_1 and url_tab_2 hold the saved tabs; the VIEW address opens after them as tab 3.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("url_tab_1", "http://one.example/").putString("url_tab_2", "http://two.example/").commit();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://three.example/"));
		EldarioActivity activity = Robolectric.buildActivity(EldarioActivity.class, view).setup().get();

		WebPage webPage = activity.getWebPage();
		assertEquals(3, webPage.getTabCount());
		assertEquals("http://one.example/", webPage.getUrlToSave(1));
		assertEquals("http://two.example/", webPage.getUrlToSave(2));
		assertEquals("http://three.example/", webPage.getUrlToSave(3));
	}
}
