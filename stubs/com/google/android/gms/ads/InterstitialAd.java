// Stand-in for Google Mobile Ads' interstitial: loading succeeds at once, and show() displays
// nothing and closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    /** How many ads were requested and shown this run, for tests to read. */
    public static int requested, shown;

    private AdListener listener = new AdListener() { };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        requested++;
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        shown++;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
