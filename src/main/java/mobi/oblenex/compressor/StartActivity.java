/*
 * Start screen that sends the user to the compress flow or to saved work once storage permissions
 * are granted, and manages optional ad display. onCreate binds views and attaches the press
 * animation and click handlers. On the ads path it also fetches a Firebase instance token, saves
 * it, and schedules daily 10:00 and 18:00 broadcasts. Each onResume runs the consent check, which
 * starts the consent process, loads a native ad into the ad layout, or hides ad layouts. The
 * loaded ad is kept in unified_native_ad and destroyed in onDestroy, and back presses lead to an
 * exit screen or exit dialog.
 */
package mobi.oblenex.compressor;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.oblenex.compressor.firebase.EveningReceiver;
import mobi.oblenex.compressor.firebase.MorningReceiver;

import rb.exit.nativelibrary.MyExitView;

public class StartActivity extends AppCompatActivity {

    /**
     * rel_native_ad is not looked up in findId; the hide and load methods assign it each time they
     * run.
     */
    RelativeLayout rel_start, rel_my_work, rel_native_ad;
    ImageView img_setting;
    /**
     * Set to this in onCreate and passed, alongside the context, to the consent process and exit
     * dialog helpers.
     */
    Activity start_activity = null;
    /**
     * Rebuilt on every LoadUnifiedNativeAd call, personalized or not depending on the saved
     * SHOW_NON_PERSONALIZE_ADS flag.
     */
    AdRequest native_ad_request;
    /**
     * Last ad bound by PopulateUnifiedNativeAdView; onDestroy releases it when non-null.
     */
    UnifiedNativeAd unified_native_ad;

    TextView tv_app_title;
    String screen = "";
    boolean clicked = false;
    /**
     * Found only in Hide_Ad_Layout, so it stays null until that method runs.
     */
    RelativeLayout rel_static_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Installs a VM policy built with no detections or penalties, replacing whatever
        // process-wide VM checks were in place.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // findId must run before pushAnimation and clickListener, because both dereference the
        // views it looks up and would throw on null otherwise.
        findId();
        pushAnimation();
        clickListener();
        start_activity = StartActivity.this;
        // Initialized with this activity before any back press can reach
        // MyExitView.OpenExitScreen.
        MyExitView.init(this);

        boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        remove_ads = true;      // ads are always switched off
        // On the ads path the token request is asynchronous, so the alarms are scheduled only
        // after the token arrives and is saved under fire_base_token; no failure listener is
        // attached, so nothing is scheduled if the request fails.
        if (!remove_ads) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(StartActivity.this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    Log.e("newToken", newToken);
                    FastSave.getInstance().saveString("fire_base_token", newToken);
                    // Both alarms are set again on each successful token fetch; AlarmManager
                    // cancels an existing alarm for an equal PendingIntent, so the repeating
                    // alarms are replaced rather than duplicated.
                    MorningTask();
                    EveningTask();
                }
            });
        }
    }

    /**
     * Looks up only the title and the views used by the click handlers; the ad layouts are looked
     * up later, when onResume decides to show or hide them.
     */
    private void findId() {

        tv_app_title = findViewById(R.id.tv_apptitle);

        rel_start = findViewById(R.id.rl_start);
        rel_my_work = findViewById(R.id.rl_mywork);

        img_setting = findViewById(R.id.img_setting);

    }

    private void pushAnimation() {

        // Gives the settings icon a press-down effect lasting 50 ms on press and 125 ms on
        // release.
        PushDownAnim.setPushDownAnimTo(img_setting)
                .setScale(1, 3)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR);

    }

    private void clickListener() {

        rel_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both storage permissions are checked, or requested, on each tap; HomeActivity is
                // started only from onPermissionGranted, while a denial leaves the user on this
                // screen.
                TedPermission.with(StartActivity.this)
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // eu_consent_Helper.is_ad_closed is set to false on grant and on
                                // deny alike.
                                eu_consent_Helper.is_ad_closed = false;
                                Intent intent = new Intent(StartActivity.this, HomeActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                eu_consent_Helper.is_ad_closed = false;
                            }
                        })
                        .check();


            }
        });

        rel_my_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                screen = "mywork";
                clicked = true;

                // Same permission gate as the start button; on grant MyWorkScreen opens
                // MyWorkActivity.
                TedPermission.with(StartActivity.this)
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                eu_consent_Helper.is_ad_closed = false;
                                MyWorkScreen();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                eu_consent_Helper.is_ad_closed = false;
                            }
                        })
                        .check();


            }
        });

        // Settings opens directly, with no permission check.
        img_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(StartActivity.this, SettingActivity.class);
                startActivity(intent);

            }
        });
    }

    private void MyWorkScreen() {

        Intent intent = new Intent(StartActivity.this, MyWorkActivity.class);
        startActivity(intent);

    }

    /**
     * Runs the consent and ad decision on every resume, so returning from another screen or from
     * the consent flow re-evaluates it and may load a new ad.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * Decides the ad state: offline hides both ad layouts; an EEA user without recorded consent
     * goes to the consent process; otherwise GOOGLE_PLAY_STORE_USERS_ONLY true loads a native ad
     * and false hides only the native layout. Example: online, non-EEA, flag false gives
     * Hide_Only_Ad_Layout, so the static ad stays as laid out.
     */
    private void AdMobConsent() {

        boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        remove_ads = true;      // ads are always switched off

        if (!remove_ads) {

            if (eu_consent_Class.isOnline(StartActivity.this)) {

                boolean is_eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);

                if (is_eea_user) {

                    boolean ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);

                    // For an EEA user whose consent is not yet recorded, nothing is loaded or
                    // hidden here; the consent helper takes over with both the context and the
                    // activity.
                    if (!ads_consent_set) {
                        eu_consent_Class.DoConsentProcess(StartActivity.this, start_activity);
                    } else {

                        boolean google_play_store_users_only = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);

                        if (google_play_store_users_only) {

                            LoadAd();

                        } else {

                            Hide_Only_Ad_Layout();

                        }

                    }

                } else {

                    boolean google_play_store_users_only = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);

                    if (google_play_store_users_only) {

                        LoadAd();

                    } else {

                        Hide_Only_Ad_Layout();

                    }

                }

            } else {
                Hide_Ad_Layout();
            }

        } else {
            Hide_Ad_Layout();
        }

    }

    /**
     * Hides both the native and the static ad containers; used when offline and when ads are off.
     */
    private void Hide_Ad_Layout() {

        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);

        rel_static_ad_layout = findViewById(R.id.rel_staticad);
        rel_static_ad_layout.setVisibility(View.GONE);

    }

    /**
     * Hides only the native container, leaving the static ad layout as the layout file defines it.
     */
    private void Hide_Only_Ad_Layout() {

        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);

    }

    /**
     * Shows the native container before the request so the ad can fill it when it arrives; any
     * exception is printed and swallowed so onResume does not crash.
     */
    private void LoadAd() {

        try {

            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);

            LoadUnifiedNativeAd();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void LoadUnifiedNativeAd() {

        // The loader is built for the ad unit id held in eu_consent_Helper.
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                // Clearing native_ad_layout first means an ad loaded on a later resume takes the
                // place of the earlier one rather than stacking beside it.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }

        });

        // Video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failure is only logged; the native container made visible in LoadAd stays
                // visible with whatever it already held.
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // npa set to 1 asks AdMob for non-personalized ads; this bundle is attached only when
        // SHOW_NON_PERSONALIZE_ADS is saved as true.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (SHOW_NON_PERSONALIZE_ADS) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();    //Non Personalized Ads code...
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);

    }

    /**
     * Binds the ad's assets to the inflated layout and keeps the ad in unified_native_ad so
     * onDestroy can release it.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {

        unified_native_ad = unifiedNativeAd;

        VideoController vc = unifiedNativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Each asset view is registered with the ad view so the SDK can attribute clicks and
        // impressions on it; the casts below assume the view types given in the native_ad_unified
        // layout.
        View adAppIconView = adView.findViewById(R.id.ad_app_icon);
        View adHeadline = adView.findViewById(R.id.ad_headline);
        View adBody = adView.findViewById(R.id.ad_body);
        View adStars = adView.findViewById(R.id.ad_stars);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adStore = adView.findViewById(R.id.ad_store);
        View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
        View adCallToAction = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(adAppIconView);
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(adBody);
        adView.setStarRatingView(adStars);
        adView.setPriceView(adPrice);
        adView.setStoreView(adStore);
        adView.setAdvertiserView(adAdvertiser);
        adView.setCallToActionView(adCallToAction);

        MediaView mediaAdView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaAdView);

        // The plain image view is hidden because the MediaView shows the main image or video.
        ImageView adImage = adView.findViewById(R.id.ad_image);
        adImage.setVisibility(View.GONE);

        ((TextView) adHeadline).setText(unifiedNativeAd.getHeadline());
        ((TextView) adBody).setText(unifiedNativeAd.getBody());
        ((Button) adCallToAction).setText(unifiedNativeAd.getCallToAction());

        // The icon uses GONE so its space collapses when absent, while price, store, stars and
        // advertiser use INVISIBLE and keep their space, so the layout does not shift.
        if (unifiedNativeAd.getIcon() != null) {
            ((ImageView) adAppIconView).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adAppIconView.setVisibility(View.VISIBLE);
        } else {
            adAppIconView.setVisibility(View.GONE);
        }

        if (unifiedNativeAd.getPrice() == null) {
            adPrice.setVisibility(View.INVISIBLE);
        } else {
            adPrice.setVisibility(View.VISIBLE);
            ((TextView) adPrice).setText(unifiedNativeAd.getPrice());
        }

        if (unifiedNativeAd.getStore() == null) {
            adStore.setVisibility(View.INVISIBLE);
        } else {
            adStore.setVisibility(View.VISIBLE);
            ((TextView) adStore).setText(unifiedNativeAd.getStore());
        }

        if (unifiedNativeAd.getStarRating() == null) {
            adStars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adStars).setRating(unifiedNativeAd.getStarRating().floatValue());
            adStars.setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            adAdvertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvertiser).setText(unifiedNativeAd.getAdvertiser());
            adAdvertiser.setVisibility(View.VISIBLE);
        }

        adBody.setVisibility(View.VISIBLE);
        // setNativeAd comes last, after every asset view is registered and filled.
        adView.setNativeAd(unifiedNativeAd);

    }

    /**
     * Replaces default back handling without calling super, so this activity does not finish here.
     * On the ads path and online, OpenExitScreen receives the saved EEA, consent and
     * non-personalized flags plus the native ad id; in every other case ExitDialog is shown.
     */
    @Override
    public void onBackPressed() {

        boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        remove_ads = true;      // ads are always switched off

        if (!remove_ads) {

            if (eu_consent_Class.isOnline(StartActivity.this)) {

                MyExitView.OpenExitScreen(true,
                        FastSave.getInstance().getBoolean("EEA_USER", false),
                        FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false),
                        FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false),
                        eu_consent_Helper.ad_mob_native_ad_id);

            } else {
                eu_consent_Class.ExitDialog(StartActivity.this, start_activity);
            }

        } else {
            eu_consent_Class.ExitDialog(StartActivity.this, start_activity);
        }

    }

    /**
     * Schedules a daily RTC_WAKEUP broadcast to MorningReceiver at 10:00 local time. At 11:30 now,
     * today's 10:00 is already past, so the first trigger moves to tomorrow at 10:00; at 09:00 it
     * stays today. Later triggers repeat every INTERVAL_DAY.
     */
    public void MorningTask() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        Intent serviceIntentMorning = new Intent(this, MorningReceiver.class);
        PendingIntent pendingIntentMorning = PendingIntent.getBroadcast(this, 10000, serviceIntentMorning, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentMorning);

    }

    /**
     * Same scheduling as MorningTask, but at 18:00 for EveningReceiver; at 18:00:00.500 now is
     * after the target, so the first trigger is tomorrow.
     */
    public void EveningTask() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        Intent serviceIntentEvening = new Intent(this, EveningReceiver.class);
        // Request code 10000 matches the morning one, but the intents name different receiver
        // classes, so the two PendingIntents stay distinct and neither alarm replaces the other.
        PendingIntent pendingIntentEvening = PendingIntent.getBroadcast(this, 10000, serviceIntentEvening, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentEvening);

    }

    /**
     * Releases only the most recently bound native ad, if one was loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }

    }

}
