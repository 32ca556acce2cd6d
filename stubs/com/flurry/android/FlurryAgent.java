// Stand-in for the Flurry analytics agent (the served releases lack onStartSession(Context, String)):
// the called static members, logging only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	private FlurryAgent()
	{
	}

	public static void setReportLocation(boolean reportLocation)
	{
		Log.d(TAG, "setReportLocation " + reportLocation);
	}

	public static void onStartSession(Context context, String apiKey)
	{
		Log.d(TAG, "onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context)
	{
		Log.d(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, boolean timed)
	{
		Log.d(TAG, "logEvent " + eventId);
	}
}
