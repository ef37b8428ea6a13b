// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by the registry): initialises nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
