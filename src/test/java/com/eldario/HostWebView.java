package com.eldario;

import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's side of the WebView members that Robolectric leaves to a real engine: stepping
 * through the history it keeps, and the HTTP authentication store.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView
{
	private static final Map<String, String[]> CREDENTIALS = new HashMap<String, String[]>();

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
