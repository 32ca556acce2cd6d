/*
 * A Robolectric shadow that extends the stock WebView shadow with the behaviour the browser's
 * tests rely on. HTTP credentials live in a static map keyed by host and realm. That map is shared
 * by every WebView until reset clears it, along with the stock shadow's state. The link set
 * through setFocusNode is what requestFocusNodeHref later sends back. loadUrl keeps the page
 * address across javascript: loads, and measuring and layout take the sizes and frame they are
 * given.
 */
package com.eldario;

import android.os.Message;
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
 * stepping through the history it keeps, the HTTP authentication store, the focused link, and
 * javascript: addresses that run in the page instead of replacing it.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView
{
	/**
	 * The key is host, a newline, then realm. The map is static, so it outlives a single WebView
	 * and is emptied only by reset.
	 */
	private static final Map<String, String[]> CREDENTIALS = new HashMap<String, String[]>();

	@RealObject
	private WebView realWebView;

	private String m_focusHref;
	private String m_focusTitle;

	/** The link under the finger, which a WebView knows from its page: its address and title. */
	public void setFocusNode(String href, String title)
	{
		m_focusHref = href;
		m_focusTitle = title;
	}

	/** Running a javascript: address leaves the page, and so its address, where it is. */
	@Override
	@Implementation
	protected void loadUrl(String url)
	{
		// The stock loadUrl records every url it is given as the page address. So the address is
		// read first and written back afterwards for a javascript: load.
		String page = getUrl();
		super.loadUrl(url);
		if (url.startsWith("javascript:"))
		{
			ReflectionHelpers.setField(ShadowWebView.class, this, "originalUrl", page);
		}
	}

	@Implementation
	protected void requestFocusNodeHref(Message hrefMsg)
	{
		// Both values are null if setFocusNode was never called. The message then goes straight to
		// its target handler.
		hrefMsg.getData().putString("url", m_focusHref);
		hrefMsg.getData().putString("title", m_focusTitle);
		hrefMsg.sendToTarget();
	}

	/** Takes the space it is given and measures its children (the embedded title bar). */
	@Implementation
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		for (int i = 0; i < realWebView.getChildCount(); i++)
		{
			// Each child gets the full width spec but an unspecified height, so each takes the
			// height it asks for.
			realWebView.getChildAt(i).measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		// The WebView takes each spec's size whatever its mode, so an AT_MOST 500 width still
		// measures 500.
		ReflectionHelpers.callInstanceMethod(View.class, realWebView, "setMeasuredDimension",
				ClassParameter.from(int.class, View.MeasureSpec.getSize(widthMeasureSpec)),
				ClassParameter.from(int.class, View.MeasureSpec.getSize(heightMeasureSpec)));
	}

	/** Takes the frame it is laid out in, as View does. */
	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) throws Throwable
	{
		// privateLookupIn gives WebView's access, and findSpecial with WebView as the caller binds
		// View.setFrame without virtual dispatch. This skips any override below View.
		MethodHandle viewSetFrame = MethodHandles.privateLookupIn(WebView.class, MethodHandles.lookup()).findSpecial(View.class,
				"setFrame", MethodType.methodType(boolean.class, int.class, int.class, int.class, int.class), WebView.class);
		return (boolean) viewSetFrame.invoke(realWebView, left, top, right, bottom);
	}

	@Implementation
	protected boolean canGoBackOrForward(int steps)
	{
		WebBackForwardList list = copyBackForwardList();
		// With the current entry at 1 of 3, steps -1 gives 0, which is allowed, and steps +2 gives
		// 3, which is refused.
		int target = list.getCurrentIndex() + steps;
		return target >= 0 && target < list.getSize();
	}

	@Implementation
	protected void setHttpAuthUsernamePassword(String host, String realm, String username, String password)
	{
		// Storing again for the same host and realm replaces the earlier pair.
		CREDENTIALS.put(host + "\n" + realm, new String[] { username, password });
	}

	@Implementation
	protected String[] getHttpAuthUsernamePassword(String host, String realm)
	{
		// Returns null for a host and realm that were never stored.
		return CREDENTIALS.get(host + "\n" + realm);
	}

	@Resetter
	public static void reset()
	{
		// Runs between tests, so one test's stored credentials are never seen by the next.
		CREDENTIALS.clear();
		ShadowWebView.reset();
	}
}
