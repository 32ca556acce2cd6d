// Stand-in for the AdMob banner view (an ad service that is not served): a plain solid banner
// with the word "Ad". loadAd requests nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	public AdView(Activity activity, AdSize adSize, String publisherId)
	{
		super(activity);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(90, 90, 140));
		setMinHeight((int) (adSize.getHeight() * activity.getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request)
	{
	}
}
