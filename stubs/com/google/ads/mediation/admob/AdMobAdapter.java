// Stand-in for the Google Mobile Ads SDK's AdMob adapter (not served by the registry): only named
// as the key of the "npa" extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
