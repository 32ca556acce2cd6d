package com.eldario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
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

	static EldarioActivity start()
	{
		EldarioActivity activity = Robolectric.buildActivity(EldarioActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		idle();
		return activity;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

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
		return ReflectionHelpers.getField(owner, name);
	}

	static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	static View dialogView()
	{
		return dialog().getWindow().getDecorView();
	}

	static void tap(View view)
	{
		long now = System.currentTimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static String loaded(WebView webView)
	{
		return shadowOf(webView).getLastLoadedUrl();
	}
}
