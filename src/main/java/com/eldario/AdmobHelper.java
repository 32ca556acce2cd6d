/*
 * Creates a banner ad view for the given activity and starts an ad load before returning it.
 */
package com.eldario;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdmobHelper {
    public static AdView getAdView(Activity activity) {
        AdView adView = new AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

        // The request is sent without any configuration.
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
        return adView;
    }
}
