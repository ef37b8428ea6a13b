// Stand-in for the publisher's exit-screen ad library (not served by the registry): shows nothing.
package rb.exit.nativelibrary;

import android.content.Context;

public class MyExitView {

    public static void init(Context context) {
    }

    public static void OpenExitScreen(boolean showAd, boolean eeaUser, boolean consentSet,
                                      boolean nonPersonalizedAds, String nativeAdId) {
    }
}
