/*
 * Sets up the app process at start. The static block loads the native library when the class
 * loads, and MultiDex is installed before onCreate runs. onCreate then starts the Mobile Ads SDK
 * and FastSave, stores whether the installer is an accepted store, and splits two native strings
 * into static fields of eu_consent_Helper. getInstance returns the instance saved in onCreate.
 */
package mobi.oblenex.compressor;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FireBaseInitializeApp extends MultiDexApplication {

    private static FireBaseInitializeApp fire_base_app;

    @Override
    public void onCreate() {
        super.onCreate();

        fire_base_app = this;
        MobileAds.initialize(getApplicationContext(), getApplicationContext().getString(R.string.admob_app_id));
        // FastSave must be initialized before the saveBoolean call just below.
        FastSave.init(getApplicationContext());

        // Package check from google play
        boolean check = verifyInstallerId(getApplicationContext());
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", check);

        // Ad and service ids from native code
        String[] admob_string = StringAdmobCode().split("::");

        // Fields are assigned by position from the "::"-separated parts, so the native string
        // needs at least eight parts in this fixed order.
        eu_consent_Helper.admob_pub_id = admob_string[0];
        eu_consent_Helper.admob_app_id = admob_string[1];
        eu_consent_Helper.admob_banner_ad_unit = admob_string[2];
        eu_consent_Helper.admob_interstitial_ad_id = admob_string[3];
        eu_consent_Helper.ad_mob_native_ad_id = admob_string[4];
        eu_consent_Helper.MERCHANT_ID = admob_string[5];
        eu_consent_Helper.Inapp_PublicKey = admob_string[6];
        eu_consent_Helper.firebase_key = admob_string[7];

        // Same scheme with four parts, assigned by position.
        String[] fb_string = StringFBCode().split("::");

        eu_consent_Helper.fb_native_banner_id = fb_string[0];
        eu_consent_Helper.fb_native_id = fb_string[1];
        eu_consent_Helper.fb_rectangle_id = fb_string[2];
        eu_consent_Helper.fb_interstitial_id = fb_string[3];

    }

    // Checks whether the app was installed from Google Play
    public static boolean verifyInstallerId(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // getInstallerPackageName gives null when no installer is recorded, as with a sideloaded
        // install, and that case returns false.
        return installer != null && validInstallers.contains(installer);
    }

    static {
        // Runs when the class first loads, before onCreate, so the native methods are bound by the
        // time onCreate calls them.
        System.loadLibrary("native-lib");
    }

    public native String StringAdmobCode();

    public native String StringFBCode();

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    public static synchronized FireBaseInitializeApp getInstance() {
        // Null until onCreate has run.
        return fire_base_app;
    }
}
