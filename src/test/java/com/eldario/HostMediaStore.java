/*
 * A ContentProvider under the media store authority that keeps images and video rows in an
 * in-memory SQLite database, with the columns the app writes, _data among them. Every call takes
 * its table from the URI's second path segment. A URI that ends in an ID selects that one row; any
 * other URI uses the caller's selection. install registers the provider for the current test, so
 * it is called before the app reaches MediaStore.
 */
package com.eldario;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The host's side of the media store, as a device gives it to an app that targets SDK 16 (legacy
 * storage): an insert names its file in _data, and the row is kept, found and deleted. Robolectric's
 * own media store refuses _data, as Android 10 and later do for apps that target SDK 29 or higher.
 */
public class HostMediaStore extends ContentProvider
{
	private SQLiteDatabase m_db;

	/** Takes the place of Robolectric's media store for this test or run. */
	static void install()
	{
		Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate()
	{
		// create(null) opens a database in memory, so the rows last only as long as this provider
		// instance.
		m_db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video" })
		{
			m_db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
					+ " _display_name TEXT, datetaken INTEGER, mime_type TEXT, _data TEXT)");
		}
		return true;
	}

	/** content://media/external/images/media[/ID]: the table is images, and ID picks one row. */
	private static String table(Uri uri)
	{
		return uri.getPathSegments().get(1);
	}

	private static String where(Uri uri, String selection)
	{
		return uri.getPathSegments().size() > 3 ? "_id = " + ContentUris.parseId(uri) : selection;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// SQLite's new row ID is appended to the URI. Row 5 inserted through .../images/media
		// gives .../images/media/5, and a failed insert appends -1.
		return ContentUris.withAppendedId(uri, m_db.insert(table(uri), null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return m_db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return m_db.update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return m_db.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		// No MIME type is reported for any URI.
		return null;
	}
}
