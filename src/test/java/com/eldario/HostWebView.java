package com.eldario;

import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's side of the WebView members that Robolectric leaves to a real engine: measuring,
 * stepping through the history it keeps, and the HTTP authentication store.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView
{
	private static final Map<String, String[]> CREDENTIALS = new HashMap<String, String[]>();

	@RealObject
	private WebView realWebView;

	/** Takes the space it is given and measures its children (the embedded title bar). */
	@Implementation
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		for (int i = 0; i < realWebView.getChildCount(); i++)
		{
			realWebView.getChildAt(i).measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		ReflectionHelpers.callInstanceMethod(View.class, realWebView, "setMeasuredDimension",
				ClassParameter.from(int.class, View.MeasureSpec.getSize(widthMeasureSpec)),
				ClassParameter.from(int.class, View.MeasureSpec.getSize(heightMeasureSpec)));
	}

	/** Takes the frame it is laid out in, as View does. */
	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) throws Throwable
	{
		MethodHandle viewSetFrame = MethodHandles.privateLookupIn(WebView.class, MethodHandles.lookup()).findSpecial(View.class,
				"setFrame", MethodType.methodType(boolean.class, int.class, int.class, int.class, int.class), WebView.class);
		return (boolean) viewSetFrame.invoke(realWebView, left, top, right, bottom);
	}

	@Implementation
	protected boolean canGoBackOrForward(int steps)
	{
		WebBackForwardList list = copyBackForwardList();
		int target = list.getCurrentIndex() + steps;
		return target >= 0 && target < list.getSize();
	}

	@Implementation
	protected void setHttpAuthUsernamePassword(String host, String realm, String username, String password)
	{
		CREDENTIALS.put(host + "\n" + realm, new String[] { username, password });
	}

	@Implementation
	protected String[] getHttpAuthUsernamePassword(String host, String realm)
	{
		return CREDENTIALS.get(host + "\n" + realm);
	}

	@Resetter
	public static void reset()
	{
		CREDENTIALS.clear();
		ShadowWebView.reset();
	}
}
