/*
 * Lets the user pick a smaller output size for a video whose width and height arrive as intent
 * extras. For each percentage from 95 down to 20 it computes a scaled size and lists it if it
 * stays above a floor chosen by the source's dimensions. The list goes to CustomCompressorAdapter,
 * and the two checkboxes copy their state into public static flags that outlive this screen. The
 * skip button closes this screen and VideoCompressActivity through their static activity
 * references, then opens VideoPreviewActivity with AppHelper.path. onResume publishes this
 * instance as the static activity and runs the ad check, which here only hides the ad container.
 */
package mobi.oblenex.compressor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;

import mobi.oblenex.compressor.adapter.CustomCompressorAdapter;
import mobi.oblenex.compressor.classes.AppHelper;
import mobi.oblenex.compressor.classes.Model;

public class CustomCompressorActivity extends AppCompatActivity implements CustomCompressorAdapter.ItemClickListener {

    boolean flag_value = false;
    int size_640;
    int size_854;
    int size_1280;
    int size_426;
    CustomCompressorAdapter adapter_custom;
    LinearLayout ll_skip;
    TextView original_res;
    CheckBox chk_remove_audio, chk_gray_scale;
    public static boolean audio_status;
    public static boolean grey_scale;
    boolean size_426_flag, size_640_flag, size_1280_flag, size_854_flag;
    /**
     * Percent steps applied to both dimensions; onCreate parses each entry with Integer.parseInt,
     * so every entry must stay a plain integer string.
     */
    String[] array_percentage = { "95", "90", "85", "80", "75", "70", "65", "60", "55", "50", "45", "40", "35", "30", "25", "20" };
    private ArrayList<Model> models;
    int video_width;
    int video_height;

    RecyclerView recycler_view;
    RecyclerView.LayoutManager recyclerViewLayoutManager;

    /**
     * Static handle to the live instance, set in onResume and cleared in onDestroy; the skip
     * handler finishes whatever it holds.
     */
    public static Activity activity;

    // show ad
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_compressor);

        size_426 = 426;
        size_640 = 640;
        size_854 = 854;
        size_1280 = 1280;

        size_426_flag = false;
        size_640_flag = false;
        size_854_flag = false;
        size_1280_flag = false;

        Intent intent = getIntent();
        // Both default to 0 when the extra is absent; 0x0 falls into the under-500 branch below,
        // where no size passes, so the list is empty.
        video_width = intent.getIntExtra("video_width", 0);
        video_height = intent.getIntExtra("video_height", 0);

        ll_skip = findViewById(R.id.ll_skip);
        original_res = findViewById(R.id.original_res);
        original_res.setText(String.valueOf(video_width) + "x" + String.valueOf(video_height));

        recycler_view = findViewById(R.id.recycler_view);
        chk_remove_audio = findViewById(R.id.chk_remove_audio);
        chk_gray_scale = findViewById(R.id.chk_gray_scale);
        // Each screen starts from what its own boxes show, not from the last screen's ticks.
        audio_status = chk_remove_audio.isChecked();
        grey_scale = chk_gray_scale.isChecked();

        PushDownAnim.setPushDownAnimTo(ll_skip)
                .setScale(1, 3f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR);

        ll_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normally this is this screen, set in onResume, so it closes before the preview
                // opens.
                if (activity != null) {
                    activity.finish();
                }

                if (VideoCompressActivity.activity != null) {
                    VideoCompressActivity.activity.finish();
                }

                // The preview receives whatever AppHelper.path holds at click time, with
                // isfrommain set to false.
                Intent intent = new Intent(CustomCompressorActivity.this, VideoPreviewActivity.class);
                intent.putExtra("videourl", AppHelper.path);
                intent.putExtra("isfrommain", false);
                startActivity(intent);
            }
        });

        models = new ArrayList<>();
        for (int x = 0; x < array_percentage.length; x++) {

            // Integer division truncates: for an 854x480 source at 95 percent, width is 854*95/100
            // = 811 and height is 480*95/100 = 456.
            int width = video_width * Integer.parseInt(array_percentage[x]) / 100;
            int height = video_height * Integer.parseInt(array_percentage[x]) / 100;

            // Only this branch accepts a size when either side passes its floor; the other three
            // need both. A 1920x1080 source keeps 95 down to 25 percent, because 25 gives 480x270
            // (480 > 400) while 20 gives 384x216, which fails both tests.
            if (video_width > 500 && video_height > 500) {
                if (width > 400 || height > 350) {
                    models.add(new Model(array_percentage[x] , width , height));
                }
            }

            if (video_width < 500 && video_height < 500) {
                if (width > 250 && height > 250) {
                    models.add(new Model(array_percentage[x] , width , height));
                }
            }

            // For 854x480, 55 percent gives 469x264 and is kept, but 50 percent gives 427x240, and
            // 240 misses the height floor of 250.
            if (video_width > 500 && video_height < 500) {
                if (width > 400 && height > 250) {
                    models.add(new Model(array_percentage[x] , width , height));
                }
            }

            if (video_width < 500 && video_height > 500) {
                if (width > 250 && height > 400) {
                    models.add(new Model(array_percentage[x] , width , height));
                }
            }
        }


        // Runs after the loop so the adapter is built from the finished list.
        setData();

        chk_remove_audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Set in onCreate from the box, then follows each toggle.
                audio_status = chk_remove_audio.isChecked();
            }
        });

        chk_gray_scale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                grey_scale = chk_gray_scale.isChecked();
            }
        });

    }

    @Override
    public void onItemClick(View view, int position) {
    }

    private void setData() {

        recyclerViewLayoutManager = new LinearLayoutManager(CustomCompressorActivity.this);
        recycler_view.setLayoutManager(recyclerViewLayoutManager);

        adapter_custom = new CustomCompressorAdapter(CustomCompressorActivity.this, models);
        // onItemClick in this class is empty, so row taps trigger nothing here.
        adapter_custom.setClickListener(this);
        recycler_view.setAdapter(adapter_custom);

    }

    @Override
    public void onResume() {
        // super.onResume() is inside the try as well, so an exception from it or from the ad check
        // is caught and dropped.
        try {
            super.onResume();
            // Set on each resume so the static handle names the screen currently in front.
            activity = CustomCompressorActivity.this;
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Decides whether to show or hide the banner; with showAds false, every call ends in
     * HideViews.
     */
    private void AdMobConsent() {

        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // Ads are switched off: the consent branch below never runs
        final boolean showAds = false;
        if (showAds) {

            if (eu_consent_Class.isOnline(CustomCompressorActivity.this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        eu_consent_Class.DoConsentProcess(CustomCompressorActivity.this, activity);
                    }
                } else {
                    AdsProcess();
                }

            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * Loads the banner only when the installer flag saved at application start is true; otherwise
     * it hides the container.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAd();
        } else {
            HideViews();
        }
    }

    /**
     * Looks up ad_layout on each call, so it works even if LoadAd never assigned rel_ad_layout.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The npa=1 extra is attached only in the SHOW_NON_PERSONALIZE_ADS branch; the other
            // request carries no extras.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }
            AdView mAdView = new AdView(CustomCompressorActivity.this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            // The banner is built in code and added to ad_layout at full width and wrapped height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.addView(mAdView, params);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still names this screen: a newer one may already have set it.
        if (activity == this) {
            activity = null;
        }
    }
}
