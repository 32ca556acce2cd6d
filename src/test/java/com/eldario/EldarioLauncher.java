/*
 * Runs the whole browser inside a single Robolectric test so it can be tried from the command
 * line. Preferences come from system properties and the start intent from the url property. Every
 * tab is told its page finished loading, and the outcome is printed and rendered to a PNG.
 */
package com.eldario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the browser under Robolectric, where the WebView fetches and draws nothing: each tab is
 * told its page has loaded, as a WebView would: mvn -q test -Dtest=EldarioLauncher [-Durl=ADDRESS]
 * [-Dpref.KEY=VALUE ...] [-Dshot=FILE.png]. Prints the tabs and writes the screen to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EldarioLauncher
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (Map.Entry<Object, Object> e : System.getProperties().entrySet())
		{
			String key = e.getKey().toString();
			// A key such as pref.homepage is stored as homepage, with the five-character prefix
			// dropped. Only the exact words true and false become booleans; every other value is
			// stored as a string.
			if (key.startsWith("pref."))
			{
				String value = e.getValue().toString();
				if (value.equals("true") || value.equals("false"))
				{
					editor.putBoolean(key.substring(5), Boolean.parseBoolean(value));
				}
				else
				{
					editor.putString(key.substring(5), value);
				}
			}
		}
		// commit() writes synchronously, so the activity built below reads these values.
		editor.commit();

		Host.giveStorage();
		String url = System.getProperty("url", "");
		// With no url the browser starts as it would from the launcher; otherwise it starts as if
		// asked to view that address.
		Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setClass(app, EldarioActivity.class);
		EldarioActivity activity = Robolectric.buildActivity(EldarioActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		WebPage webPage = activity.getWebPage();
		// Tabs are numbered from 1 through getTabCount(), so both loops skip index 0 of the lists.
		for (int i = 1; i <= webPage.getTabCount(); i++)
		{
			Host.pageLoaded((WebView) webPage.m_webViewList.get(i), null);
		}
		for (int i = 1; i <= webPage.getTabCount(); i++)
		{
			System.out.println("tab " + i + "\t" + webPage.getUrlToSave(i) + "\t" + webPage.m_titleToSaveList.get(i));
		}

		View decor = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes drawing into this bitmap render real pixels at the window's
		// laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File shot = new File(System.getProperty("shot", "target/eldario-screen.png"));
		try (FileOutputStream out = new FileOutputStream(shot))
		{
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + shot.getAbsolutePath());
	}
}
