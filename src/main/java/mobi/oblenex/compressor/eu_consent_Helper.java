package mobi.oblenex.compressor;

/**
 * Ad state and the ad and service ids that FireBaseInitializeApp fills in at start.
 */
public class eu_consent_Helper {

    public static boolean is_ad_closed;

    public static String admob_pub_id;
    public static String admob_app_id;
    public static String admob_banner_ad_unit;
    public static String admob_interstitial_ad_id;
    public static String ad_mob_native_ad_id;
    public static String MERCHANT_ID;
    public static String Inapp_PublicKey;
    public static String firebase_key;

    public static String fb_native_banner_id;
    public static String fb_native_id;
    public static String fb_rectangle_id;
    public static String fb_interstitial_id;

}
