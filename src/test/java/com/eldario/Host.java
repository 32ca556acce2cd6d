/*
 * Gives the Robolectric tests user-level actions on the browser: starting it with storage in
 * place, running the main looper, and finding views in a tree or in the latest dialog. It also
 * taps option and context menu rows by their titles, simulates a WebView finishing a page, and
 * registers apps for intents. Nearly every action ends by idling the main looper, so anything it
 * posted has run before the caller checks; waitFor covers work that arrives later from other
 * threads.
 */
package com.eldario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests do as a user would: start the browser, find views on the screen or in the latest
 * dialog, tap them, and let the main looper run.
 */
final class Host
{
	private Host()
	{
	}

	/**
	 * Free storage as a device would have it (Robolectric reports none until told), and the media
	 * store that a device gives this app.
	 */
	static void giveStorage()
	{
		// Block counts for total, free and available space; each directory a test writes to needs
		// its own registration.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		HostMediaStore.install();
	}

	static EldarioActivity start()
	{
		// Storage is registered before the activity is built, so it sees free space from its first
		// check.
		giveStorage();
		// A new process: the speed dial page is built afresh from the database.
		SpeedDial.m_htmlShouldBeUpdated = true;
		// setup() takes the activity through create, start and resume, and idle() then runs
		// whatever that posted.
		EldarioActivity activity = Robolectric.buildActivity(EldarioActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		idle();
		return activity;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the tree depth first, visiting the root before its children, so get(0) is the first
	 * match in layout order; the root itself is included when it matches.
	 */
	static <T extends View> List<T> find(View root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
		{
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				found.addAll(find(group.getChildAt(i), type));
			}
		}
		return found;
	}

	/** The image view in root that shows the drawable resource drawableId. */
	static ImageView withDrawable(View root, int drawableId)
	{
		for (ImageView view : find(root, ImageView.class))
		{
			// Null drawables and drawables with another resource id are skipped; the first match
			// in tree order wins.
			if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawableId)
			{
				return view;
			}
		}
		throw new AssertionError("no view shows drawable " + drawableId);
	}

	/** The view in root whose background is the drawable resource drawableId. */
	static View withBackground(View root, int drawableId)
	{
		for (View view : find(root, View.class))
		{
			if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawableId)
			{
				return view;
			}
		}
		throw new AssertionError("no view has background " + drawableId);
	}

	static <T> T field(Object owner, String name)
	{
		// Reads a private field by name. The result is cast to whatever type the caller assigns it
		// to, so a wrong type fails at that assignment with a ClassCastException.
		return ReflectionHelpers.getField(owner, name);
	}

	static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	static View dialogView()
	{
		// The decor view holds the dialog's entire content, so find() can search all of it.
		return dialog().getWindow().getDecorView();
	}

	static void tap(View view)
	{
		long now = System.currentTimeMillis();
		// A down and an up at the same instant at point (1, 1) make a click, which idle() then
		// lets run.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Taps the row of the option menu (or a list dialog) whose title is the string titleId. */
	static void menuItem(int titleId)
	{
		// Uses the first ListView in the latest dialog, which is where the option menu's rows are.
		ListView list = find(dialogView(), ListView.class).get(0);
		String title = list.getContext().getString(titleId);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			for (TextView text : find(row, TextView.class))
			{
				if (text.getText().toString().equals(title))
				{
					// The position is passed as the item id as well.
					list.performItemClick(row, i, i);
					idle();
					return;
				}
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Waits for work of a background thread to be posted back, up to five seconds. */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		// Polls at most 100 times, 50 ms apart, for about five seconds. It never fails on its own,
		// so callers assert the condition afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			idle();
		}
		// A final idle runs anything posted during the last sleep.
		idle();
	}

	/**
	 * What a WebView reports as it loads its last address: page started, progress 100, the title
	 * (where one is given) and page finished.
	 */
	static void pageLoaded(WebView webView, String title)
	{
		// Uses the URL the WebView currently reports, so callers load the address they want
		// finished before calling this.
		String url = webView.getUrl();
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		if (title != null)
		{
			shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
		}
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		idle();
	}

	/** The context menu that activity builds for a long press on row position of list. */
	static ContextMenuBuilder contextMenu(android.app.Activity activity, ListView list, int position)
	{
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		View row = list.getAdapter().getView(position, null, list);
		// Calls the activity's own onCreateContextMenu with the row's position as both position
		// and id, as a long press would.
		activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row, position, position));
		return menu;
	}

	/** Taps the context menu item whose title is the string titleId. */
	static void contextItem(ContextMenuBuilder menu, int titleId)
	{
		String title = menu.getContext().getString(titleId);
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getTitle().toString().equals(title))
			{
				// Dispatches the item as a tap would, then runs the looper so its effects take
				// place.
				menu.performItemAction(menu.getItem(i), 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Installs an app that handles intent, as a device with such an app would have. */
	static void handledBy(android.content.Context context, android.content.Intent intent)
	{
		android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
		app.activityInfo = new android.content.pm.ActivityInfo();
		// Any package and class name are enough for the intent to resolve to this entry.
		app.activityInfo.packageName = "an.app";
		app.activityInfo.name = "App";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	static String loaded(WebView webView)
	{
		// The last address passed to loadUrl on this view.
		return shadowOf(webView).getLastLoadedUrl();
	}
}
