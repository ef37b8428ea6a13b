/*
 * Plays one video file whose path arrives as the "videourl" intent extra, and shows its name, size
 * and a seek bar with share, delete, home and my-work actions. onCreate wires the VideoView
 * listeners. Once the player is prepared, they set the seek bar's maximum to the duration. The
 * play button then posts seekrunnable every 500 ms to move the bar and the elapsed-time label
 * until playback pauses or stops. onResume stores this instance in the static activity field, so
 * CloseAllActivities can finish it from anywhere, rewinds playback and runs the ad-consent chain,
 * which either hides the ad area or loads a banner and an interstitial.
 */
package mobi.oblenex.compressor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own seek bar listener, but only onStopTrackingTouch acts, so the video seeks once
 * when the finger lifts rather than on every drag step.
 */
public class VideoPreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    TextView tv_endtime,tv_videoname,tv_videosize,tv_starttime;
    SeekBar seekVideo;
    /**
     * A Handler built with no looper argument binds to the thread that constructs the activity,
     * which is the main thread, so seekrunnable may touch views.
     */
    Handler handler=new Handler();
    ImageView btn_play_video;
    VideoView videoview;
    RelativeLayout rl_video;
    LinearLayout ll_home,ll_share,ll_delete,ll_mywork;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    boolean isFromMain =false;
    File video_path;
    String outputformat;
    /**
     * Length in milliseconds, set only in onPrepared, so it is 0 until the player has prepared;
     * the seek bar's maximum and seekrunnable's end checks both depend on it.
     */
    int duration;
    /**
     * Mirrors what the play button last did; the button flips it, while completion and onResume
     * force it back to false.
     */
    boolean isPlay= false;
    /**
     * Holds the resumed instance so other screens and CloseAllActivities can finish it; onDestroy
     * clears it.
     */
    public static Activity activity;
    String videoPath="";
    Uri videoURI;
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        findId();
        pushAnimation();
        // While a MyWorkActivity instance is registered, the my-work button is hidden so this
        // screen does not open a second one.
        if (MyWorkActivity.activity != null) {
        ll_mywork.setVisibility(View.GONE);
        }
        videoURI = getIntent().getData();
        Intent intent=getIntent();

        videoPath=intent.getStringExtra("videourl");
        // Without the extra, video_path stays null and the whole playback block below is skipped,
        // leaving only the navigation buttons wired.
        if (videoPath != null) {
            video_path=new File(videoPath);
        }

        // Tapping the video area shows or hides the play button; visibility INVISIBLE matches
        // neither branch and is left unchanged.
        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_play_video.getVisibility() == View.VISIBLE) {
                    btn_play_video.setVisibility(View.GONE);
                } else if (btn_play_video.getVisibility() == View.GONE) {
                    btn_play_video.setVisibility(View.VISIBLE);
                }
            }
        });
        if (videoPath != null) {
            isFromMain=intent.getBooleanExtra("isfrommain",false);
            tv_videosize.setText(getStringSizeLengthFile(video_path.length()));
            seekVideo.setOnSeekBarChangeListener(this);
            // Keeps the text after the last dot, e.g. "clip.mp4" gives "mp4"; with no dot,
            // lastIndexOf returns -1 and the whole path is kept.
            outputformat=videoPath.substring(videoPath.lastIndexOf(".")+1);

            File out = new File(videoPath);
            videoview.setVideoPath(videoPath);
            // Positions at 100 ms before the player is ready; onPrepared repeats the same seek
            // once it is.
            videoview.seekTo(100);
            // Asks the media scanner to index the file so it shows up in MediaStore queries, which
            // deleteTmpFile later relies on to remove its row.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(out)));
            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    eu_consent_Class.ShowErrorToast(VideoPreviewActivity.this,"Can't play video!");
                    // Returning true marks the error as handled, so VideoView shows no dialog of
                    // its own and does not go on to call the completion listener.
                    return true;
                }
            });
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoview.seekTo(100);
                    duration = videoview.getDuration();
                    // The bar's maximum is the duration in milliseconds, so progress values are
                    // positions that can be passed straight to seekTo.
                    seekVideo.setMax(duration);
                    tv_starttime.setText("00:00");
                    try {
                        tv_endtime.setText(formatTimeUnit(duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    btn_play_video.setBackgroundResource(R.drawable.ic_play);
                    videoview.seekTo(0);
                    seekVideo.setProgress(0);
                    tv_starttime.setText("00:00");
                    // Stops the progress ticks so that seekrunnable cannot move the bar away from
                    // 0 after the reset.
                    handler.removeCallbacks(seekrunnable);
                    isPlay = false;
                }
            });
            File file = new File(videoPath);
            if (file.exists()) {
                // Shows the name up to the first underscore, e.g. "trip_compressed_1.mp4" gives
                // "trip"; with no underscore the full name, extension included, is shown.
                String filename_withoutext = file.getName().split("_", 2)[0];
                tv_videoname.setText(filename_withoutext);
            }
            btn_play_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isPlay) {
                        videoview.pause();
                        handler.removeCallbacks(seekrunnable);
                        btn_play_video.setBackgroundResource(R.drawable.ic_play);
                    } else {
                        // Resumes from the seek bar's position, so a seek made while paused takes
                        // effect; after onResume this is 0.
                        videoview.seekTo(seekVideo.getProgress());
                        videoview.start();
                        // The first progress tick comes 500 ms after playback starts; seekrunnable
                        // reposts itself from then on.
                        handler.postDelayed(seekrunnable, 500);
                        videoview.setVisibility(View.VISIBLE);
                        btn_play_video.setBackgroundResource(R.drawable.ic_pause);
                    }
                    // Flipped after either branch, so the next tap does the opposite action.
                    isPlay = !isPlay;
                }
            });
        }

        ll_mywork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes every registered screen, this one included, before opening the my-work
                // list as the only remaining screen.
                CloseAllActivities();
                Intent intent=new Intent(VideoPreviewActivity.this,MyWorkActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ll_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastSave.getInstance().getBoolean("REMOVE_ADS", false);
                // Ads are treated as removed, so the interstitial is never shown here
                boolean isAdsRemove = true;
                if (!isAdsRemove) {
                    ShowInterstitialAd();
                } else {
                    HomeScreen();
                }
            }
        });
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletedialog();
            }
        });

    }

    private void pushAnimation() {
        PushDownAnim.setPushDownAnimTo(ll_home,ll_share,ll_delete,ll_mywork)
                .setScale(1, 3f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR);
    }

    private void findId() {
        rl_video=findViewById(R.id.rl_video);
        tv_videosize=findViewById(R.id.tv_videosize);
        ll_home=findViewById(R.id.ll_home);
        ll_share=findViewById(R.id.ll_share);
        ll_delete=findViewById(R.id.ll_delete);
        ll_mywork=findViewById(R.id.ll_mywork);
        btn_play_video=findViewById(R.id.btn_play_video);
        tv_videoname=findViewById(R.id.tv_videoname) ;
        videoview=findViewById(R.id.vvScreen);
        seekVideo=findViewById(R.id.seekbar_video);
        tv_starttime=findViewById(R.id.tv_starttime);
        tv_endtime=findViewById(R.id.tv_endtime);

    }

    /**
     * While the video plays, copies the current position into the bar and label and reposts itself
     * every 500 ms, e.g. position 75,300 ms shows "01:15". Once playback has stopped, it pins the
     * bar and label to the full duration and posts nothing further.
     */
    Runnable seekrunnable=new Runnable() {
        @Override
        public void run() {
            if (videoview.isPlaying()) {
                int startTime = videoview.getCurrentPosition();
                seekVideo.setProgress(startTime);
                try {
                    tv_starttime.setText(formatTimeUnit(startTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Exact equality with the duration ends the ticks early; otherwise the non-playing
                // branch ends them on the next tick.
                if (startTime == duration) {
                    seekVideo.setProgress(0);
                    tv_starttime.setText("00:00");
                    handler.removeCallbacks(seekrunnable);

                } else {
                    handler.postDelayed(seekrunnable, 500);
                }
            } else {
                seekVideo.setProgress(duration);
                try {
                    tv_starttime.setText(formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);

            }
        }
    };
    /**
     * Deletes the file and then the MediaStore row whose DATA column equals the same path, so
     * galleries stop listing it; the success toast appears even when the file did not exist.
     */
    public void deleteTmpFile(String filename){
        File fdelete = new File(filename);
        if (fdelete.exists())
        {
            fdelete.delete();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = getContentResolver();
            resolver.delete(uri, MediaStore.Video.Media.DATA + " =?", new String[] { filename });
        }
        eu_consent_Class.ShowSuccessToast(VideoPreviewActivity.this,"Video deleted successfully!");
    }

    /**
     * Gives whole minutes, then the seconds left over, e.g. 75,300 ms is 1 minute and 75 - 60 = 15
     * seconds, so "01:15". Milliseconds are truncated and minutes do not wrap at an hour, so
     * 3,720,000 ms gives "62:00".
     */
    public static String formatTimeUnit(long timeInMilliseconds) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)));
    }



    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


    }

    /**
     * Seeks only when the user releases the thumb; progress is in milliseconds because the maximum
     * was set to the duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        videoview.seekTo(progress);
        try {
            tv_starttime.setText(formatTimeUnit(progress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a yes/no confirmation; only yes pauses, deletes the file at videoPath and closes this
     * screen.
     */
    private void deletedialog() {
        final Dialog dialog = new Dialog(VideoPreviewActivity.this,R.style.TransparentBackground);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_msg);

        TextView tv_dialog = dialog.findViewById(R.id.tv_dialog);
        RelativeLayout rltv_btn_yes = dialog.findViewById(R.id.rltv_btn_yes);
        RelativeLayout rltv_btn_no = dialog.findViewById(R.id.rltv_btn_no);

        tv_dialog.setText("Are you sure want to Delete ?");

        rltv_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Playback is paused before the file is removed and the screen finishes.
                    pauseVideo();
                    deleteTmpFile(videoPath);
                    VideoPreviewActivity.this.finish();

                dialog.dismiss();
            }
        });
        rltv_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void share() {

        // Pauses and stops the progress ticks before the chooser opens, so the video is not left
        // playing behind it.
        if(videoview!=null) {
            if (videoview.isPlaying()) {
                videoview.pause();
                handler.removeCallbacks(seekrunnable);
            }
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
        shareIntent.setType("video/*");
        // A plain file Uri is shared; this works only because of the VM policy installed in
        // onCreate.
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(videoPath)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(shareIntent, "Where to Share?"));
    }
    private void pauseVideo() {
        if(videoview!=null)
        {
            videoview.pause();
        }
    }
    /**
     * Picks the largest unit below the next one up and prints two decimals, e.g. 5,242,880 bytes
     * gives "5.00 MB" and 512 bytes gives "0.50 KB". Sizes of 1 TB or more return an empty string.
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTb = sizeGb * sizeKb;

        if(size < sizeMb)
            return df.format(size / sizeKb)+ " KB";
        else if(size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if(size < sizeTb)
            return df.format(size / sizeGb) + " GB";

        return "";
    }
    @Override
    public void onResume() {
        // Each resume, including a return from the share chooser, rewinds to the start with the
        // play icon shown; any exception in this block is caught and dropped.
        try {
            super.onResume();
            activity = this;
            isPlay = false;
            btn_play_video.setBackgroundResource(R.drawable.ic_play);
            btn_play_video.bringToFront();
            videoview.seekTo(0);
            seekVideo.setProgress(0);
            tv_starttime.setText("00:00");
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Consent chain: offline hides the ad area; an EEA user who has already set consent, or any
     * non-EEA user, goes on to AdsProcess; an EEA user without consent is sent to the consent
     * flow.
     */
    private void AdMobConsent() {
        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // Ads are treated as removed, so the ad views are always hidden
        boolean is_remove_ads = true;
        if (!is_remove_ads) {
            boolean isConnection = eu_consent_Class.isOnline(this);
            if (isConnection) {
                boolean isCheckUserLocation = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (isCheckUserLocation) {
                    boolean isCheckUserSetConsent = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (isCheckUserSetConsent) {
                        AdsProcess();
                    } else {
                        eu_consent_Class.DoConsentProcess(this, activity);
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
     * Ads load only when the GOOGLE_PLAY_STORE_USERS_ONLY flag saved in FastSave is true;
     * otherwise the ad area is hidden.
     */
    private void AdsProcess() {
        boolean is_google_play_service = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
        if (is_google_play_service) {
            LoadAd();
        } else {
            HideViews();
        }
    }
    private void HideViews() {

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);

    }
    private void LoadAd() {

        try {
            final Bundle extras = new Bundle();
            // The "npa" = "1" network extra asks AdMob for non-personalized ads; it is attached
            // only when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");

            boolean isNonPersonalizedAd = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (isNonPersonalizedAd) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();

                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // A new smart banner is added to ad_layout, stretched to full width, on each call.
            AdView adView = new AdView(VideoPreviewActivity.this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.addView(adView, adParams);

            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstitial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // Closing the interstitial finishes every registered screen through HomeScreen; load
            // successes and failures are ignored.
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity; BackScreen then pauses the video if it is
        // still playing.
        super.onBackPressed();
        BackScreen();
    }

    public void BackScreen()
    {
        if (videoview!= null && videoview.isPlaying()) {
            videoview.pause();
        }
        finish();
    }

    /**
     * Falls back to HomeScreen straight away when the interstitial was never created or has not
     * loaded; otherwise HomeScreen runs from onAdClosed.
     */
    private void ShowInterstitialAd() {

        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                HomeScreen();
            }
        } else {
            HomeScreen();
        }
    }

    /**
     * Finishes every registered screen, which includes this one when it has been resumed, then
     * finishes this instance in case it was not registered.
     */
    public void HomeScreen() {
        CloseAllActivities();
        finish();
    }
    /**
     * Finishes each screen whose static reference is set; null references are skipped, so any mix
     * of open screens is handled.
     */
    public static void CloseAllActivities() {
        if (HomeActivity.activity != null) {
            HomeActivity.activity.finish();
        }
        if (VideoCompressActivity.activity != null) {
            VideoCompressActivity.activity.finish();
        }
        if (CustomCompressorActivity.activity != null) {
            CustomCompressorActivity.activity.finish();
        }
        if (VideoCutterActivity.video_cutter_activity != null) {
            VideoCutterActivity.video_cutter_activity.finish();
        }
        if (AudioPreviewActivity.activity != null) {
            AudioPreviewActivity.activity.finish();
        }
        if (VideoPreviewActivity.activity != null) {
            VideoPreviewActivity.activity.finish();
        }
        if (ExtractAudioActivity.activity != null) {
            ExtractAudioActivity.activity.finish();
        }
        if (FastForwardActivity.activity != null) {
            FastForwardActivity.activity.finish();
        }
        if (MyWorkActivity.activity != null) {
            MyWorkActivity.activity.finish();
        }
        if (SettingActivity.activity != null) {
            SettingActivity.activity.finish();
        }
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
