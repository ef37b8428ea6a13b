/*
 * Plays a chosen video and, on request, extracts its audio track to an MP3 file with FFmpeg.
 * onCreate reads the input path from AppHelper.path, wires the views, checks FFmpeg support, sets
 * the listeners, then prepares the VideoView, whose seek bar and labels are refreshed every 500 ms
 * by seekrunnable during playback. Tapping the extract button picks an output folder and runs one
 * FFmpeg command; its output lines are parsed for "time=" values into a percent shown in a
 * progress dialog. On success the screen closes and AudioPreviewActivity opens with the MP3 path;
 * on cancel or failure the partial file is deleted. onResume stores the static activity reference
 * and runs the ad gate, which decides between loading a native ad and hiding the ad layout.
 */
package mobi.oblenex.compressor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.daasuu.ahp.AnimateHorizontalProgressBar;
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
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.oblenex.compressor.classes.AppHelper;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

/**
 * Fields carry shared state between the listeners, the polling runnable and the FFmpeg response
 * handler, so each callback reads what an earlier one stored.
 */
public class ExtractAudioActivity extends AppCompatActivity {

    /**
     * Set to this instance in onResume and cleared in onDestroy only while it still points here;
     * AdMobConsent passes it to the consent process.
     */
    public static Activity activity;

    /**
     * path and input_path name the same input video; output_audio_dir is recomputed on each
     * extract tap, and output_va_path is the MP3 target that is deleted on cancel or failure and
     * handed to the preview screen on success.
     */
    File path, output_audio_dir, output_va_path;
    /**
     * Assigned only in versionFFmpeg; the cancel button uses it to test and stop ffmpeg_task.
     */
    FFmpeg fFmpeg;
    boolean isPresent_audio;
    String input_path, outputformat;

    LinearLayout ll_extract_audio;
    RelativeLayout rl_video;
    VideoView videoview;
    SeekBar seekVideo;
    ImageView btnPlayVideo;
    TextView tv_videosize, tv_videoname, tv_starttime, tv_endtime;
    int originalVideoWidth, originalVideoHeight;

    /**
     * Created with the thread that builds the activity, so seekrunnable runs there and can touch
     * views.
     */
    Handler handler = new Handler();
    /**
     * Video length in milliseconds, read after preparation; it is both the seek bar maximum and
     * the position where polling stops.
     */
    int duration;
    /**
     * Toggled by the play button and reset to false when playback completes.
     */
    boolean isPlay = false;

    Dialog dialog_progress;
    /**
     * Handle returned by execute, kept so the cancel button can check and stop this one command.
     */
    FFtask ffmpeg_task;
    AnimateHorizontalProgressBar progressBar;
    TextView tv_progress_per, tv_progress, tv_msg;
    RelativeLayout rl_cancel;

    /**
     * Matches an ffmpeg status fragment such as "time=00:01:05.50", from which durationToProgress
     * takes hours, minutes and seconds.
     */
    String progress_timeformat = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * progress_last is the percent returned by the last line that carried a time, reused for lines
     * without one; progress_value is the percent the dialog shows, set on the main looper by
     * updateInMili.
     */
    int progress_last = 0, progress_value;
    /**
     * Video length in whole seconds; durationToProgress refreshes it on every matched time.
     */
    private float progress_totalsec;
    private double progress_percent;

    //New Unified Style
    RelativeLayout rel_native_ad;
    /**
     * Holds the last populated ad so onDestroy can release it.
     */
    UnifiedNativeAd unified_native_ad;
    /**
     * Built fresh on each load, with or without the non-personalized extras.
     */
    AdRequest native_ad_request;

    /**
     * Order matters: path must be set before clickListener derives the output name from it, and
     * loadFFMpegBinary assigns fFmpeg before the user can reach the cancel button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_audio);
        // Both fields hold the same location; File needs a non-null string here, so AppHelper.path
        // must already be set when this screen starts.
        path = new File(AppHelper.path);
        input_path = AppHelper.path;
        findID();
        pushAnimation();
        loadFFMpegBinary();
        clickListener();
        videoViewFunction();
    }

    /**
     * Besides looking up the screen views, builds the progress dialog once; each FFmpeg run reuses
     * it and looks up its child views again in onStart.
     */
    private void findID() {
        rl_video = findViewById(R.id.rl_video);
        btnPlayVideo = findViewById(R.id.btnPlayVideo);
        tv_videosize = findViewById(R.id.tv_videosize);
        tv_videoname = findViewById(R.id.tv_videoname);
        videoview = findViewById(R.id.vvScreen);
        seekVideo = findViewById(R.id.seekbar_video);
        tv_starttime = findViewById(R.id.tv_starttime);
        tv_endtime = findViewById(R.id.tv_endtime);
        ll_extract_audio = findViewById(R.id.ll_extract_audio);

        dialog_progress = new Dialog(ExtractAudioActivity.this);
        dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_progress.setContentView(R.layout.dialog_progress);
        // Not cancelable, so back cannot close the dialog while a command is running; only the
        // cancel area, onFinish or a finished cancel dismisses it.
        dialog_progress.setCancelable(false);
    }

    /**
     * Gives the extract button a press and release scale animation, 50 ms down and 125 ms back.
     */
    private void pushAnimation() {
        PushDownAnim.setPushDownAnimTo(ll_extract_audio)
                .setScale(1, 3.0f)
                .setDurationPush(50L)
                .setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR);
    }

    private void clickListener() {

        seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the finger lifts, not on every move; progress is in milliseconds
            // because setMax received the duration in milliseconds.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekto = seekBar.getProgress();
                videoview.seekTo(seekto);
                try {
                    tv_starttime.setText(formatTimeUnit(seekto));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing drops the pending poll so the bar stops; starting first seeks to the bar
                // position so playback resumes where the bar was dragged.
                if (isPlay) {
                    videoview.pause();
                    handler.removeCallbacks(seekrunnable);
                    btnPlayVideo.setBackgroundResource(R.drawable.ic_play);
                } else {
                    videoview.seekTo(seekVideo.getProgress());
                    videoview.start();
                    // First refresh happens 500 ms after start; seekrunnable reschedules itself
                    // from then on.
                    handler.postDelayed(seekrunnable, 500);
                    videoview.setVisibility(View.VISIBLE);
                    btnPlayVideo.setBackgroundResource(R.drawable.ic_pause);
                }
                isPlay = !isPlay;
            }
        });

        // Computed once when listeners are set, so every extraction from this screen reuses the
        // same name and "-y" overwrites the earlier file.
        String current_time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The file name must contain a dot: with none, lastIndexOf gives -1 and substring throws
        // while onCreate runs. For "a.b.mp4" the base is "a.b", and the output becomes "a.b"
        // followed by the timestamp and ".mp3".
        String video_name = path.getName().substring(0, path.getName().lastIndexOf("."));

        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video area flips the play button between visible and gone; an
                // INVISIBLE button matches neither branch and stays as it is.
                if (btnPlayVideo.getVisibility() == View.VISIBLE) {
                    btnPlayVideo.setVisibility(View.GONE);
                } else if (btnPlayVideo.getVisibility() == View.GONE) {
                    btnPlayVideo.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_extract_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The output folder is chosen again on every tap, so a deleted folder is created
                // anew before ffmpeg writes into it.
                compress_AudioPath();

                String outputName = video_name + current_time + ".mp3";
                output_va_path = new File(output_audio_dir + "/" + outputName);

                // "-y" overwrites an existing file, "-vn" drops the video stream, and the audio is
                // resampled to 44100 Hz, two channels, 256 kbit/s, written as mp3.
                ExecuteFFMPEGTask(new String[]{
                        "-y",
                        "-i", input_path,
                        "-vn",
                        "-ar", "44100",
                        "-ac", "2",
                        "-b:a", "256k",
                        "-f", "mp3",
                        "-preset", "veryfast",
                        output_va_path.toString()
                });
            }
        });

    }

    /**
     * Fills in the size and name labels, points the VideoView at the input and attaches its error,
     * prepared and completion listeners.
     */
    private void videoViewFunction() {
        if (input_path != null) {

            // File.length gives 0 for a missing file, which shows "0.00 KB".
            tv_videosize.setText(getStringSizeLengthFile(path.length()));

            // Takes the text after the last dot, e.g. "/x/clip.mp4" gives "mp4"; with no dot, -1 +
            // 1 = 0 keeps the whole path.
            outputformat = input_path.substring(input_path.lastIndexOf(".") + 1);
            File file = new File(input_path);
            videoview.setVideoPath(input_path);
            videoview.seekTo(100);
            // Asks the media scanner to index the input file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    eu_consent_Class.ShowErrorToast(ExtractAudioActivity.this, "Can't play video!");
                    // Returning true marks the error as handled, so VideoView neither shows its
                    // own error dialog nor calls the completion listener.
                    return true;
                }

            });
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    originalVideoWidth = mediaPlayer.getVideoWidth();
                    originalVideoHeight = mediaPlayer.getVideoHeight();
                    Log.e("Width 1", String.valueOf(originalVideoWidth));
                    Log.e("Wi Height 1", String.valueOf(originalVideoHeight));
                    btnPlayVideo.setBackgroundResource(R.drawable.ic_play);
                    videoview.seekTo(100);
                    // For a 125000 ms video the end label reads "02:05" and the seek bar spans 0
                    // to 125000.
                    duration = videoview.getDuration();
                    seekVideo.setMax(duration);
                    tv_starttime.setText("00:00");
                    try {
                        tv_endtime.setText(formatTimeUnit(duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Completion restores the start state: play icon, position, bar and label at zero,
            // polling stopped and isPlay cleared so the next tap starts again.
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    btnPlayVideo.setBackgroundResource(R.drawable.ic_play);
                    videoview.seekTo(0);
                    seekVideo.setProgress(0);
                    tv_starttime.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                    isPlay = false;
                }
            });

            File inputFile = new File(input_path);
            if (inputFile.exists()) {
                // Shows the text before the first underscore, e.g. "clip_2_final.mp4" gives
                // "clip"; a name without an underscore is shown whole, extension included.
                tv_videoname.setText(inputFile.getName().split("_", 2)[0]);
            }

        }

    }

    /**
     * Runs every 500 ms while playing, copying the position into the bar and label; when the
     * player is found not playing, the bar and label jump to the full duration and polling stops.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoview.isPlaying()) {
                int current_position = videoview.getCurrentPosition();
                seekVideo.setProgress(current_position);
                try {
                    tv_starttime.setText(formatTimeUnit(current_position));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Polling ends only on an exact match with duration; any other position schedules
                // the next tick.
                if (current_position == duration) {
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
     * Uses the public folder when external storage is mounted and creates it if needed; otherwise
     * it falls back to a folder in an app-private directory from getDir.
     */
    private void compress_AudioPath() {

        // External storage counts as usable only when its state string equals MEDIA_MOUNTED.
        isPresent_audio = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (isPresent_audio) {
            // The folder and subfolder names come from string resources, giving a path of the form
            // public folder_name directory, then folder_extract_audio.
            output_audio_dir = new File(Environment.getExternalStoragePublicDirectory(getString(R.string.folder_name)) + "/" + getString(R.string.folder_extract_audio));

            if (!output_audio_dir.exists()) {
                output_audio_dir.mkdirs();
            }
        } else {
            output_audio_dir = new File(getDir(getString(R.string.folder_name), Context.MODE_PRIVATE), getString(R.string.folder_extract_audio));
            output_audio_dir.mkdirs();
        }
    }

    /**
     * Formats milliseconds as minutes:seconds, truncating and never wrapping minutes into hours:
     * 59999 gives "00:59", and 3725000 gives 62 minutes, 3725 - 3720 = 5 seconds, so "62:05".
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Uses 1024-based units with two decimals: 512 bytes gives "0.50 KB", 5242880 gives 5242880 /
     * 1048576 = "5.00 MB"; sizes of 1024 GB or more give an empty string.
     */
    public static String getStringSizeLengthFile(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;

        if (size < sizeMb)
            return df.format(size / sizeKb) + " KB";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " GB";

        return "";
    }

    /**
     * When FFmpeg is unsupported, only a log line is written and fFmpeg stays null.
     */
    private void loadFFMpegBinary() {
        if (FFmpeg.getInstance(ExtractAudioActivity.this).isSupported()) {
            // ffmpeg is supported
            versionFFmpeg();
        } else {
            Log.e("FFMPEG :", "ffmpeg not supported!");
        }
    }

    /**
     * Caches the FFmpeg instance in fFmpeg, then runs "-version" and logs whatever it prints.
     */
    private void versionFFmpeg() {
        if (fFmpeg == null) {
            Log.d("TAG", "ffmpeg : era nulo");
            fFmpeg = FFmpeg.getInstance(ExtractAudioActivity.this);
        }
        FFmpeg.getInstance(this).execute(new String[]{"-version"}, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String s) {
                Log.d("VideoActivity", s);
            }

            @Override
            public void onProgress(String s) {
                Log.d("VideoActivity", s);
            }
        });
    }

    /**
     * Starts the command and stores the task for cancelling; the dialog is prepared in onStart but
     * first shown from onProgress.
     */
    private void ExecuteFFMPEGTask(final String[] command) {

        ffmpeg_task = FFmpeg.getInstance(ExtractAudioActivity.this).execute(
                command,
                new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onStart() {
                        Log.e("FFMPEG :", "on start");

                        // Child views are looked up from the dialog on every run, since its
                        // content was set once in findID.
                        progressBar = dialog_progress.findViewById(R.id.animate_progress_bar);
                        tv_progress_per = dialog_progress.findViewById(R.id.tv_progress_per);
                        tv_progress = dialog_progress.findViewById(R.id.tv_progress);
                        rl_cancel = dialog_progress.findViewById(R.id.rl_cancel);
                        tv_msg = dialog_progress.findViewById(R.id.tv_msg);

                        progressBar.setMax(100);
                        progressBar.setProgress(0);

                        tv_progress_per.setText(String.valueOf(0) + "%");
                        tv_progress.setText(String.valueOf(0));

                        rl_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Acts only while the task is running: stops it, deletes the
                                // partial MP3 and closes the dialog.
                                if (fFmpeg.isCommandRunning(ffmpeg_task)) {
                                    fFmpeg.killRunningProcesses(ffmpeg_task);

                                    deleteCancelFile(output_va_path.toString());

                                    dialog_progress.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        Log.e("FFMPEG :", "on finish");
                        // Runs after both success and failure, so neither of those callbacks
                        // closes the dialog itself.
                        dialog_progress.dismiss();
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("FFMPEG :", s);
                        // Leaves this screen before opening the preview, so going back from the
                        // preview skips this screen.
                        onBackPressed();

                        Intent intent = new Intent(ExtractAudioActivity.this, AudioPreviewActivity.class);
                        intent.putExtra("audiopath", output_va_path.toString());
                        intent.putExtra("isfrommain", false);
                        startActivity(intent);
                    }

                    @Override
                    public void onProgress(String s) {
                        Log.e("FFMPEG :", s);
                        // The return value is ignored; the dialog reads progress_value, which
                        // updateInMili sets.
                        durationToProgress(s);

                        progressBar.setProgress(progress_value);
                        tv_progress_per.setText(String.valueOf(progress_value) + "%");
                        tv_progress.setText(String.valueOf(progress_value));
                        tv_msg.setText("Extract Audio ..");

                        dialog_progress.show();
                    }

                    @Override
                    public void onFailure(String s) {
                        Log.e("FFMPEG :", s);
                        // Removes whatever part of the MP3 was written and tells the user;
                        // onFinish closes the dialog.
                        deleteCancelFile(output_va_path.toString());
                        eu_consent_Class.ShowErrorToast(ExtractAudioActivity.this, "Can't extract audio!");
                    }

                });

    }

    /**
     * Deletes the file and then its MediaStore audio row whose DATA column equals the path, so
     * media listings drop it too; a missing file is left alone.
     */
    private void deleteCancelFile(String delete_path) {
        File file = new File(delete_path);
        Log.e("Delete", String.valueOf(file));
        if (file.exists()) {
            file.delete();

            Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Audio.Media.DATA + " =?";
            getContentResolver().delete(contentUri, selection, new String[]{delete_path});
        }
    }

    /**
     * Traced example: for the line "time=00:01:05.50" and a 130000 ms video, seconds = 0*3600 +
     * 1*60 + 5.50 = 65.5, progress_totalsec = 130, and the result is (int)(65.5*100/130) = 50.
     * With several matches the last one wins. A line holding "time=" with no match returns 0 and
     * stores 0 in progress_last.
     */
    private int durationToProgress(String message) {

        Matcher matcher = Pattern.compile(progress_timeformat).matcher(message);
        if (!TextUtils.isEmpty(message)) {
            if (message.contains("time=")) {
                int lastprogress = 0;
                while (matcher.find()) {
                    String hms = matcher.group();
                    hms = hms.substring(hms.lastIndexOf('=') + 1);
                    String[] split = hms.split(":");// 时、分、秒
                    float second = Float.valueOf(split[0]) * 3600 + Float.valueOf(split[1]) * 60 + Float.valueOf(split[2]);// 得到总秒数
                    Log.e("time", "totalSecond:" + second);
                    // get total time from video
                    progress_totalsec = videoview.getDuration() / 1000;
                    lastprogress = (int) (second * 100 / progress_totalsec);
                    updateInMili(second);
                }
                progress_last = lastprogress;
                Log.e("Progress", String.valueOf(lastprogress));
                Log.e("video", String.valueOf(videoview.getDuration()));
                return lastprogress;
            } else {
                Log.e("time", "not contain time " + message);
                return progress_last;
            }
        } else {
            Log.e("time", "not contain time " + message);
            return progress_last;
        }
    }

    /**
     * Sets progress_value on the main looper, not in the caller, so the value read right after
     * durationToProgress can still be the one from an earlier line.
     */
    private void updateInMili(final float time) {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // Adds 15 points and caps at 100: 65.5 s of 130 s gives 50.38 + 15 =
                        // 65.38, so the dialog shows 65 while durationToProgress returned 50; at
                        // 90 percent, 105 is capped to 100.
                        progress_percent = 100.0 * (time) / progress_totalsec;

                        if (progress_percent + 15.0 > 100.0) {
                            progress_percent = 100.0;
                        } else {
                            progress_percent = progress_percent + 15.0;
                        }
                        Log.e("Progress2", String.valueOf((int) progress_percent));
                        progress_value = (int) progress_percent;
                    }
                });
    }

    @Override
    public void onResume() {
        try {
            // super.onResume runs inside the try, so any exception from the consent or ad setup is
            // caught and the screen keeps resuming.
            super.onResume();
            activity = this;
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * When the gate passes: online non-EEA users, and EEA users who have already set consent, go
     * to AdsProcess; EEA users without consent start the consent process; offline users get the ad
     * layout hidden.
     */
    private void AdMobConsent() {
        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // ads stay hidden regardless of the stored flag
        boolean Pro_Version = true;

        if (!Pro_Version) {

            if (eu_consent_Class.isOnline(this)) {

                boolean EEA_user = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (EEA_user) {

                    boolean Consent_Set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (Consent_Set) {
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
     * Loads a native ad only when the stored GOOGLE_PLAY_STORE_USERS_ONLY flag is true; otherwise
     * hides the ad layout.
     */
    private void AdsProcess() {
        boolean Google_Play_Store_Installed = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
        if (Google_Play_Store_Installed) {

            LoadUnifiedNativeAd();

        } else {
            HideViews();
        }
    }

    /**
     * Looks up the ad container on each call, since it is not found in findID.
     */
    private void HideViews() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * Builds an AdLoader for the native ad unit; a loaded ad replaces whatever the
     * native_ad_layout frame holds, video ads start with sound, and a failed load is only logged.
     */
    private void LoadUnifiedNativeAd() {
        final AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // OnUnifiedNativeAdLoadedListener implementation.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout =
                        findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        final Bundle npa_bundle = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads; it is attached only when
        // the stored flag asks for it.
        npa_bundle.putString("npa", "1");

        boolean Show_Non_Personalize_Ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (Show_Non_Personalize_Ads) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, npa_bundle).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Registers each asset view with the ad view, fills in the texts and hides optional assets the
     * ad lacks; setNativeAd must come last, after every view is registered and filled.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {

        // Kept so onDestroy can release this ad.
        this.unified_native_ad = unifiedNativeAd;

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController vc = unifiedNativeAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                // Publishers should allow native ads to complete video playback before
                // refreshing or replacing them with another ad in the same UI location.
                super.onVideoEnd();
            }
        });

        View adHeadline = adView.findViewById(R.id.ad_headline);
        View adBody = adView.findViewById(R.id.ad_body);
        View adCallToAction = adView.findViewById(R.id.ad_call_to_action);
        View adIcon = adView.findViewById(R.id.ad_app_icon);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adStore = adView.findViewById(R.id.ad_store);
        View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
        View adStars = adView.findViewById(R.id.ad_stars);

        adView.setIconView(adIcon);
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(adBody);
        adView.setStarRatingView(adStars);
        adView.setPriceView(adPrice);
        adView.setStoreView(adStore);
        adView.setAdvertiserView(adAdvertiser);
        adView.setCallToActionView(adCallToAction);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        adView.setMediaView(mediaView);
        // The separate image view is always hidden; the media view shows the ad's main media
        // instead.
        mainImageView.setVisibility(View.GONE);

        ((TextView) adHeadline).setText(unifiedNativeAd.getHeadline());
        ((TextView) adBody).setText(unifiedNativeAd.getBody());

        ((Button) adCallToAction).setText(unifiedNativeAd.getCallToAction());

        // A missing icon uses GONE and frees its space, while missing price, store, rating and
        // advertiser below use INVISIBLE and keep theirs.
        if (unifiedNativeAd.getIcon() == null) {
            adIcon.setVisibility(View.GONE);
        } else {
            ((ImageView) adIcon).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adIcon.setVisibility(View.VISIBLE);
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

        // The body is shown even when the ad has no body text.
        adBody.setVisibility(View.VISIBLE);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(unifiedNativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still names this screen: a newer one may already have set it.
        if (activity == this) {
            activity = null;
        }
        // Only the most recent ad is held, since each populated ad replaces the field.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    /**
     * Also called from the FFmpeg success callback to close this screen before the preview opens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
    }

}
