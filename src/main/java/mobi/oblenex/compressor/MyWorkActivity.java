/*
 * Lists the app's compressed videos and extracted audio files, read from two folders under a
 * public external-storage directory, on a screen with two tabs. The video tab shows a ListView and
 * the audio tab a RecyclerView; the tab click handlers only swap visibility, icons and underline
 * views. On every resume, the nested AsyncTask scans the video folder in the background and keeps
 * only .mp4 files that report a positive duration, while the audio folder is read on the UI thread
 * into a list of paths. Views, lists, adapters and the context are static so the static refresh
 * methods and the task can reach them, which means onCreate must run before any of them. The ad
 * code checks consent flags but takes its purchased path, so the ad layout is hidden and going
 * back just closes the screen.
 */
package mobi.oblenex.compressor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tuyenmonkey.mkloader.MKLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import mobi.oblenex.compressor.adapter.MyWorkAudioAdapter;
import mobi.oblenex.compressor.adapter.MyWorkVideoAdapter;
import mobi.oblenex.compressor.classes.VideoData;

public class MyWorkActivity extends AppCompatActivity {

    RelativeLayout rl_video, rl_audio;
    ImageView img_video, img_audio;
    public static RecyclerView rv_my_work;
    private ProgressDialog pDialog_video;
    public static File[] listFile;
    public static MKLoader mkloader;

    View view_video, view_audio;

    /**
     * Shared by the ListView adapter and the scan results; it is emptied before each scan and
     * refilled only in onPostExecute, so it is empty while a scan is running.
     */
    public static ArrayList<VideoData> videoList = new ArrayList<>();

    public static File audio_path,video_path;

    public static Context context;
    public static MyWorkAudioAdapter myWorkAdapter;
    public static MyWorkVideoAdapter videoListAdapter;
    public static ListView lvMyVideo;
    /**
     * Absolute paths of audio files, newest first; getFromSdcard appends to it, so every caller
     * clears it first.
     */
    public static ArrayList<String> array_string_mywork = new ArrayList<>();
    /**
     * Set on each resume and passed to the consent flow; onDestroy resets it only when it still
     * refers to this instance.
     */
    public static Activity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);

        // Installs a VM policy built with no detections enabled, replacing whatever VM policy the
        // process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Both folders are resolved once here and read by the static scans, so calling a scan
        // before onCreate would find them null.
        audio_path= new File(Environment.getExternalStoragePublicDirectory(getString(R.string.folder_name))+"/"+getString(R.string.folder_extract_audio));
        video_path= new File(Environment.getExternalStoragePublicDirectory(getString(R.string.folder_name))+"/"+getString(R.string.folder_compress_video));
        context=MyWorkActivity.this;

        rl_video = findViewById(R.id.rl_video);
        rl_audio = findViewById(R.id.rl_audio);

        img_video = findViewById(R.id.img_video);
        img_audio = findViewById(R.id.img_audio);

        view_video = findViewById(R.id.view_video);
        view_audio = findViewById(R.id.view_audio);

        mkloader = findViewById(R.id.mkloader);
        lvMyVideo = findViewById(R.id.lvMyVideo);

        pDialog_video = new ProgressDialog(MyWorkActivity.this);
        pDialog_video.setCancelable(false);
        pDialog_video.setMessage("Loading Data ..");

        rv_my_work = findViewById(R.id.rv_mywork);

        // Starts on the video tab, matching the state the rl_video click handler restores.
        img_video.setImageResource(R.drawable.ic_video_active);
        img_audio.setImageResource(R.drawable.ic_audio_deactive);
        view_video.setVisibility(View.VISIBLE);
        view_audio.setVisibility(View.INVISIBLE);
        lvMyVideo.setVisibility(View.VISIBLE);
        rv_my_work.setVisibility(View.GONE);

        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_video.setImageResource(R.drawable.ic_video_active);
                img_audio.setImageResource(R.drawable.ic_audio_deactive);

                view_video.setVisibility(View.VISIBLE);
                view_audio.setVisibility(View.INVISIBLE);

                lvMyVideo.setVisibility(View.VISIBLE);
                rv_my_work.setVisibility(View.GONE);
            }
        });

        rl_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_video.setImageResource(R.drawable.ic_video_deactive);
                img_audio.setImageResource(R.drawable.ic_audio_active);

                view_video.setVisibility(View.INVISIBLE);
                view_audio.setVisibility(View.VISIBLE);

                lvMyVideo.setVisibility(View.GONE);
                rv_my_work.setVisibility(View.VISIBLE);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_my_work.setHasFixedSize(true);
        rv_my_work.setLayoutManager(linearLayoutManager);
        // Emptied here, and onResume empties it again before refilling, so each visit lists the
        // folder only once.
        array_string_mywork.clear();
    }
    /**
     * Runs on the background thread of loadCursordata. Needs onCreate to have set video_path and
     * context first. Appends to the scan's own list, which onPostExecute puts in videoList on the
     * UI thread. Always returns true.
     */
    public static boolean getVideoList(ArrayList<VideoData> found) {
        // A missing folder or a path that is a plain file leaves the caller's list unchanged,
        // while the method still returns true.
        if (video_path.isDirectory()) {
            File[] listFile = video_path.listFiles();

            // Arrays.asList is backed by the array, so sorting the list reorders listFile itself;
            // zero or one entry needs no sort.
            if (listFile != null && listFile.length > 1) {
                // Sorting, newest first
                Collections.sort(Arrays.asList(listFile), new Comparator<File>() {
                    @Override
                    public int compare(File object1,
                            File object2) {
                        // Compares object2 to object1 to reverse the order: if file A was modified
                        // at 200 and file B at 100, compare(A, B) returns -1 and A comes first.
                        final long i = object2.lastModified(), j = object1.lastModified();
                        return (i < j) ? -1 : (i > j) ? 1 : 0;
                    }
                });
            }
            // The null check is repeated in the loop condition because listFiles returns null when
            // the folder can't be read.
            for (int i = 0; listFile != null && i < listFile.length; i++) {

                if (listFile[i].isFile()) {
                    String path = listFile[i].getAbsolutePath();

                    // Every regular file is opened with MediaPlayer before the name test, which
                    // makes the scan the slow part of loading this screen.
                    long duration = getDuration(Uri.parse(path));

                    // A substring test on the whole absolute path, so /folder/clip.mp4 passes
                    // whatever its case or position.
                    boolean boolean_mp4 = path.contains(".mp4");

                    if (boolean_mp4 ) {
                        VideoData video = new VideoData();
                        // The id is the index in the sorted array, counting skipped entries, so
                        // ids can have gaps.
                        video.videoId = i;
                        video.videoName = listFile[i].getName();
                        video.videoPath = path;
                        video.videouri = Uri.parse(path);
                        video.duration = duration;

                        // Only playable videos are listed
                        if (duration > 0) {
                            found.add(video);
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns the length in milliseconds, or 0 when MediaPlayer.create gives null for a file it
     * can't open; the player is released straight away.
     */
    public static long getDuration(Uri uri) {
        int duration = 0;
        MediaPlayer mp = MediaPlayer.create(context, uri);
        if(mp != null){
            duration = mp.getDuration();
            mp.release();
        }
        return duration;
    }

    /**
     * Runs on the caller's thread and only appends; unlike the video scan it keeps every regular
     * file, with no type or duration check.
     */
    public static void getFromSdcard() {
        if (audio_path.isDirectory()) {
            File[] listFile = audio_path.listFiles();
            if (listFile != null && listFile.length > 1) {
                // Sorting, newest first
                Collections.sort(Arrays.asList(listFile), new Comparator<File>() {
                    @Override
                    public int compare(File object1, File object2) {
                        final long i = object2.lastModified(), j = object1.lastModified();
                        return (i < j) ? -1 : (i > j) ? 1 : 0;
                    }
                });
            }
            for (int i = 0; listFile != null && i < listFile.length; i++) {
                if (listFile[i].isFile()) {

                    String path = listFile[i].getAbsolutePath();
                    array_string_mywork.add(path);
                }
            }
        }
    }

    /**
     * The adapter is bound to the list while it is still empty; when the task finishes,
     * onPostExecute binds a fresh adapter over the scan's results.
     */
    public static void refresh_video(Context con) {
        videoList.clear();
        new loadCursordata().execute();
        videoListAdapter =new MyWorkVideoAdapter(con,videoList);
        lvMyVideo.setAdapter(videoListAdapter);
    }

    /**
     * Rebuilds the layout manager and reloads the path list but sets no new adapter, so the list
     * shows the new paths only through the adapter already bound to it.
     */
    public static void refresh_audio(Context mycontext) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mycontext);
        rv_my_work.setHasFixedSize(true);
        rv_my_work.setLayoutManager(linearLayoutManager);
        array_string_mywork.clear();
        getFromSdcard();
    }

    @Override
    public void onResume() {
        // Any exception raised after super.onResume is caught and dropped, so a failed refresh
        // leaves the screen open with whatever it already shows.
        try {
            super.onResume();

            activity = MyWorkActivity.this;

            // Cleared before the task starts; the scan's videos replace it when the scan ends.
            videoList.clear();
            // The scan runs on a background thread while the audio folder below is read on the UI
            // thread.
            new loadCursordata().execute();

            array_string_mywork.clear();
            getFromSdcard();

            // A new adapter is made on each resume, so the audio list always shows the paths
            // gathered just above.
            myWorkAdapter = new MyWorkAudioAdapter(MyWorkActivity.this, array_string_mywork);
            rv_my_work.setAdapter(myWorkAdapter);


            // Runs on each resume, so with ads active a banner would be loaded again every time.
            AdMobConsent();

        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still names this screen: a newer My Work may already have set it.
        if (activity == this) {
            activity = null;
        }
    }

    // ----------------------------- google ads ---------------------------------
    private void AdMobConsent() {
        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // Ads are always treated as removed
        boolean purchased = true;
        if (purchased) {
            HideViews();
        } else {
            // Without a connection the ad layout is hidden; users in the EEA go through the
            // consent flow first unless consent is already recorded, and all other users go
            // straight to loading ads.
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        eu_consent_Class.DoConsentProcess(MyWorkActivity.this, activity);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        }
    }

    private void AdsProcess() {
        // check for google play store users only or not
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAd();
        } else {
            HideViews();
        }
    }

    // Hide views
    private void HideViews() {
        // Looks the layout up again each time, so it works whether or not LoadAd has already run.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    AdRequest banner_adRequest, interstitial_adRequest;
    InterstitialAd admob_interstitial;
    RelativeLayout rel_ad_layout;

    // Initialize Admob Adview
    private void LoadAd() {
        try {
            // AdMob (Banner)
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" asks AdMob for non-personalized ads; it is attached only
            // when the saved flag says so.
            extras.putString("npa", "1");


            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            AdView admob_adview = new AdView(this);
            admob_adview.setAdSize(AdSize.SMART_BANNER);
            admob_adview.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            admob_adview.loadAd(banner_adRequest);

            // Add admob banner
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The banner fills the width of ad_layout and takes the height it needs.
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.addView(admob_adview, params);

            // Interstitial
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstitial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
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
                    // Closing the interstitial leaves the screen, so the ad is shown in place of
                    // the normal back step.
                    BackScreen();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // On back press
    @Override
    public void onBackPressed() {
        // The base call already starts finishing the activity, and both branches below still end
        // in finish.
        super.onBackPressed();

        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // Ads are always treated as removed
        boolean purchased = true;
        if (!purchased) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    // Interstitial ad
    private void ShowInterstitialAd() {
        // Falls back to BackScreen when no interstitial was created or it hasn't finished loading,
        // so back always leaves the screen.
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }
    // -------------------------------- end code ---------------------------------------

    public static class loadCursordata extends AsyncTask<Void, Void, Boolean> {

        // Filled by this scan alone, so scans started by two resumes don't add to one list.
        ArrayList<VideoData> found = new ArrayList<>();

        /**
         * Runs on the UI thread before the scan, so the loader is visible while doInBackground
         * works.
         */
        @Override
        protected void onPreExecute() {
            mkloader.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            // The scan fills only this task's own list; videoList is touched only on the UI
            // thread.
            return getVideoList(found);
        }

        @Override

        protected void onPostExecute(Boolean result) {

            // Runs on the UI thread after the scan. The scan's videos replace the list and a new
            // adapter is bound to show them.
            mkloader.setVisibility(View.GONE);

            // Always true, since getVideoList never returns false, so the adapter is rebound after
            // each scan, even when nothing was found.
            if (result) {

                videoList.clear();
                videoList.addAll(found);
                videoListAdapter = new MyWorkVideoAdapter(context, videoList);
                lvMyVideo.setAdapter(videoListAdapter);

            }

        }

    }
}
