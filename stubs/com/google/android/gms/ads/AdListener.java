// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by the registry): ad events, never fired.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
