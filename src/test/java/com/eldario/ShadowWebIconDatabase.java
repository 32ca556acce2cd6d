/*
 * Replaces WebIconDatabase under Robolectric. `getInstance` hands every caller one shared
 * anonymous instance whose methods all do nothing, so opening, requesting, retaining or releasing
 * icons has no effect and an IconListener is never called back.
 */
package com.eldario;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of WebIconDatabase, which Robolectric does not supply: an icon database that keeps
 * no icons.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase
{
	private static final WebIconDatabase INSTANCE = new WebIconDatabase()
	{
		public void open(String path)
		{
		}

		public void close()
		{
		}

		public void removeAllIcons()
		{
		}

		public void requestIconForPageUrl(String url, IconListener listener)
		{
		}

		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener)
		{
		}

		public void retainIconForPageUrl(String url)
		{
		}

		public void releaseIconForPageUrl(String url)
		{
		}
	};

	/**
	 * Takes the place of the static `getInstance`, so any code that asks for the icon database
	 * receives INSTANCE.
	 */
	@Implementation
	protected static WebIconDatabase getInstance()
	{
		return INSTANCE;
	}
}
