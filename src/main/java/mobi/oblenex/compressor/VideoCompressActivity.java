/*
 * Plays the video whose path is in AppHelper.path, with a play button, a seek bar and labels for
 * name, size and times, and compresses it with FFmpeg at one of four presets or hands it to the
 * custom compressor or cutter screens. onCreate finds views and builds the progress dialog first,
 * because the listener and player setup that follow use those views. The player's prepared
 * callback fills originalVideoWidth, originalVideoHeight and duration, which stay 0 until then and
 * are read later by the presets and the progress math. Each preset sets output_video_dir, builds
 * output_va_path and an argument array, and passes it to ExecuteFFMPEGTask. That method turns
 * ffmpeg's "time=" lines into a percentage in a dialog, opens the preview screen on success and
 * deletes the partial output on failure or cancel.
 */
package mobi.oblenex.compressor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.io.IOException;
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

public class VideoCompressActivity extends AppCompatActivity {

    /**
     * Shows the input file's size as text from getStringSizeLengthFile.
     */
    TextView tv_videosize;

    ImageView btnPlayVideo;

    LinearLayout ll_compress;
    LinearLayout ll_cut_compress;

    TextView tv_videoname, tv_starttime, tv_endtime;
    VideoView videoview;
    SeekBar seekVideo;

    /**
     * path is the input video; output_va_path is the target of the latest run, which the cancel,
     * failure and success handlers read.
     */
    File path , output_va_path;

    Button btn_hd, btn_high, btn_medium, btn_low;

    // FFMPEG
    FFmpeg fFmpeg;

    /**
     * Handle returned by execute; the dialog's cancel button uses it to check for and kill this
     * run.
     */
    FFtask ffmpeg_task;

    /**
     * Built once in findID and reused for every run; its child views are looked up again in each
     * onStart.
     */
    Dialog dialog_progress;
    AnimateHorizontalProgressBar progressBar;
    RelativeLayout rl_cancel;
    TextView tv_progress,tv_progress_per, tv_msg;

    /**
     * Video length in whole seconds, set in durationToProgress and used as the divisor in
     * updateInMili.
     */
    private float progress_total_sec;
    private double progress_per;

    RelativeLayout rl_video;

    /**
     * Set on every resume, cleared in onDestroy only while it still points here, and passed to the
     * consent process.
     */
    public static Activity activity;

    // AdMob Ads --
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    // video Duration
    Handler handler = new Handler();
    /**
     * Toggled by the play button and reset to false when playback completes.
     */
    boolean isPlay = false;
    /**
     * Length in milliseconds from the prepared callback; it is also the seek bar's max, so bar
     * progress is in milliseconds.
     */
    int duration;

    /**
     * Assigned by compress_VideoPath, which every preset button calls before building its output
     * path.
     */
    File output_video_dir;
    boolean isPresent_video;

    String input_path;
    /**
     * Intent extra keys under which the cutter screen receives the path and the total duration.
     */
    String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    String VIDEO_TOTAL_DURATION = "VIDEO_TOTAL_DURATION";

    /**
     * Filled in the prepared callback; the preset buttons raise an odd width to even in place, so
     * later presets see the raised value.
     */
    int originalVideoWidth, originalVideoHeight;

    /**
     * Matches "time=" followed by a two-digit hours:minutes:seconds.hundredths stamp, as ffmpeg
     * prints it in its progress lines.
     */
    String time_format = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    /**
     * Duration in milliseconds read from the file's metadata in onCreate; public static so other
     * classes can read it.
     */
    public static int fileduration_progress;
    /**
     * Percentage shown in the dialog, written by the runnable posted in updateInMili.
     */
    int progress_value;
    String outputformat;
    /**
     * Returned by durationToProgress for lines that carry no time stamp.
     */
    int progress_last = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);

        // Both fields come from the same static path, so the screen shows whatever file
        // AppHelper.path named when it was created.
        path = new File(AppHelper.path);
        input_path = AppHelper.path;

        findID();

        pushAnimation();

        loadFFMpegBinary();

        /* btn Click Listener */
        clickListener();

        videoViewFunction();

        // Reads the duration in milliseconds as a string; parseInt throws NumberFormatException if
        // the key is absent and null comes back.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(input_path);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.v("time", time);
        fileduration_progress = Integer.parseInt(time);
        // release() declares IOException since API 29.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void findID() {

        rl_video = findViewById(R.id.rl_video);

        btnPlayVideo = findViewById(R.id.btnPlayVideo);

        tv_videosize = findViewById(R.id.tv_videosize);
        tv_videoname = findViewById(R.id.tv_videoname);
        videoview = findViewById(R.id.vvScreen);
        seekVideo = findViewById(R.id.seek_video);
        tv_starttime = findViewById(R.id.tv_starttime);
        tv_endtime = findViewById(R.id.tv_endtime);

        btn_hd = findViewById(R.id.btn_hd);
        btn_high = findViewById(R.id.btn_high);
        btn_medium = findViewById(R.id.btn_medium);
        btn_low = findViewById(R.id.btn_low);

        ll_compress = findViewById(R.id.ll_compress);
        ll_cut_compress = findViewById(R.id.ll_cut_compress);

        // requestWindowFeature has to run before setContentView, which Android requires before
        // content is added; not cancelable, so only the cancel button or onFinish closes it.
        dialog_progress=new Dialog(this);
        dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_progress.setContentView(R.layout.dialog_progress);
        dialog_progress.setCancelable(false);
    }

    private void pushAnimation() {
        // btn_hd is left out, so it gets no push-down animation.
        PushDownAnim.setPushDownAnimTo(btn_high, btn_medium, btn_low, ll_compress, ll_cut_compress)
                .setScale(1, 3.0F)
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

            // Seeks only when the finger is released, so dragging moves the bar without moving
            // playback until then.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pos = seekBar.getProgress();
                videoview.seekTo(pos);
                try {
                    tv_starttime.setText(formatTimeUnit(pos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Playing resumes from the bar's position and starts the 500 ms polling in seekrunnable;
        // pausing stops that polling.
        btnPlayVideo.setOnClickListener(v -> {
            if (!isPlay) {
                videoview.seekTo(seekVideo.getProgress());
                videoview.start();
                handler.postDelayed(seekrunnable, 500);
                videoview.setVisibility(View.VISIBLE);
                btnPlayVideo.setBackgroundResource(R.drawable.ic_pause);
            } else {
                videoview.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlayVideo.setBackgroundResource(R.drawable.ic_play);
            }
            isPlay = !isPlay;

        });

        // Formatted once when the listeners are set, so every output made on this screen shares
        // the stamp; running one preset twice writes the same name, which "-y" overwrites.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String format = dateFormat2.format(new Date());
        // Source name without its extension; a name with no dot gives lastIndexOf -1 and substring
        // throws StringIndexOutOfBoundsException.
        String name = path.getName().substring(0, path.getName().lastIndexOf("."));

        // Fixed 960x540 output at 25 fps with the mpeg4 encoder, so the source's aspect ratio is
        // not kept.
        btn_hd.setOnClickListener(view -> {
            compress_VideoPath();

            String output_name = name+format+"_hd"+".mp4";
            output_va_path= new File(output_video_dir+"/"+output_name);

            String[] command = {"-y", "-i", path.toString(),"-s", "960x540", "-r", "25","-preset", "veryfast", "-vcodec", "mpeg4", "-b:v", "700k" ,"-b:a", "96000", "-ac", "2", "-ar", "22050",output_va_path.toString()};

             ExecuteFFMPEGTask(command);
        });

        // Both sides must still exceed the bounds at 95 percent, e.g. 480x320 gives 456 and 304
        // and opens the screen, while 470x320 gives 446 and shows the error; only the dimensions
        // are passed on.
        ll_compress.setOnClickListener(v -> {
            String output_name = name+format+"_custom"+".mp4";
            output_va_path = new File(output_video_dir + "/" + output_name);

            if ((originalVideoWidth * 95 / 100) > 450 && (originalVideoHeight * 95 / 100) > 300) {

                Intent intent = new Intent(VideoCompressActivity.this, CustomCompressorActivity.class);
                intent.putExtra("video_width", originalVideoWidth);
                intent.putExtra("video_height", originalVideoHeight);
                startActivity(intent);

            } else {
                eu_consent_Class.ShowErrorToast(VideoCompressActivity.this, "Video is too small so compression is not available!");
            }

        });

        // The duration comes from getMediaDuration, which needs a file MediaPlayer can open.
        ll_cut_compress.setOnClickListener(v -> {

                Uri mediaUri = Uri.fromFile(new File(AppHelper.path));
                Intent in_trim = new Intent(VideoCompressActivity.this, VideoCutterActivity.class);
                in_trim.putExtra(EXTRA_VIDEO_PATH,AppHelper.path);
                in_trim.putExtra(VIDEO_TOTAL_DURATION,getMediaDuration(mediaUri));
                startActivity(in_trim);

        });

        btn_high.setOnClickListener(view -> {

            compress_VideoPath();

            // Only the width is made even, e.g. 1279 becomes 1280; the height is passed to "-s"
            // unchanged.
            if (originalVideoWidth%2 != 0){
                originalVideoWidth++;
            }

            // Original Resolution
            String output_name = "Compress_"+name+ format+"_high"+".mp4";
            output_va_path= new File(output_video_dir+"/"+output_name);
            String[] command = {"-y", "-i", path.toString(), "-strict",  "experimental", "-vcodec", "libx264", "-preset" , "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac" , "-ar", "96000", "-ac","4", "-b:a", "1000000", "-s", originalVideoWidth+"x"+originalVideoHeight, output_va_path.toString()};

            ExecuteFFMPEGTask(command);

        });

        btn_medium.setOnClickListener(view -> {

            compress_VideoPath();

            if (originalVideoWidth %2 != 0){
                originalVideoWidth++;
            }

            // 1/2 Resolution
            String output_name = "Compress_"+name+ format+"_medium"+".mp4";
            output_va_path= new File(output_video_dir+"/"+output_name);
            // Integer division halves the size, both sides rounded down to even for libx264, e.g.
            // 1919 is bumped to 1920 and becomes 960 wide, 854 becomes 426 and 270 becomes 134.
            String[] command = {"-y", "-i", path.toString(), "-strict",  "experimental", "-vcodec", "libx264", "-preset" , "veryfast","-b:v", "500k", "-crf", "26", "-acodec", "aac" , "-ar", "96000", "-ac", "3", "-b:a", "500000", "-s", originalVideoWidth /4*2 +"x"+ (originalVideoHeight /4*2), output_va_path.toString()};

            ExecuteFFMPEGTask(command);
        });

        btn_low.setOnClickListener(v -> {

            compress_VideoPath();

            if (originalVideoWidth %2 != 0){
                originalVideoWidth++;
            }

            // 1/3 Resolution
            String output_name = "Compress_" + name + format + "_low" + ".mp4";
            output_va_path = new File(output_video_dir + "/" + output_name);
            // Thirds round down to even for libx264, e.g. 1920x1080 becomes 640x360, 640x360
            // becomes 212x120 and 360x640 becomes 120x212.
            String[] command = {"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "96000", "-s", originalVideoWidth / 6 * 2 + "x" + (originalVideoHeight / 6 * 2), output_va_path.toString()};

             ExecuteFFMPEGTask(command);
        });

        // Tapping the video area shows or hides the play button.
        rl_video.setOnClickListener(view -> {
            if (btnPlayVideo.getVisibility()==View.VISIBLE){
                btnPlayVideo.setVisibility(View.GONE);
            }else if (btnPlayVideo.getVisibility()==View.GONE){
                btnPlayVideo.setVisibility(View.VISIBLE);
            }
        });
    }

    private void videoViewFunction() {
        // Skips all setup when the path is null, leaving the labels and player untouched.
        if (input_path != null) {

            tv_videosize.setText(getStringSizeLengthFile(path.length()));

            // Text after the last dot; with no dot lastIndexOf gives -1 and the whole path is
            // kept.
            outputformat = input_path.substring(input_path.lastIndexOf(".") + 1);
            File videoFile = new File(input_path);

            videoview.setVideoPath(input_path);
            // Moves to 100 ms so a frame is shown instead of a blank view before playback.
            videoview.seekTo(100);

            // Asks the media scanner to index the input file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));

            // Returning true marks the error as handled, so the completion listener is not called
            // for it.
            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    eu_consent_Class.ShowErrorToast(VideoCompressActivity.this, "Can't play video!");
                    return true;
                }
            });

            // Runs once the player has opened the file; this is the only place the size and
            // duration fields are set.
            videoview.setOnPreparedListener(mp -> {

                originalVideoWidth = mp.getVideoWidth();
                originalVideoHeight = mp.getVideoHeight();

                Log.e("Width 1",String.valueOf(originalVideoWidth));
                Log.e("Wi Height 1",String.valueOf(originalVideoHeight));

                btnPlayVideo.setBackgroundResource(R.drawable.ic_play);
                videoview.seekTo(100);

                duration = videoview.getDuration();
                seekVideo.setMax(duration);
                tv_starttime.setText("00:00");
                try {
                    tv_endtime.setText(formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            });

            // if video finish then set start image
            videoview.setOnCompletionListener(mp -> {
                btnPlayVideo.setBackgroundResource(R.drawable.ic_play);
                videoview.seekTo(0);
                seekVideo.setProgress(0);
                tv_starttime.setText("00:00");
                handler.removeCallbacks(seekrunnable);
                isPlay = false;
            });

            File file = new File(input_path);

            if (file.exists()){

                // set video name
                String name = file.getName();
                // Split limit 2 keeps only the text before the first underscore, e.g.
                // "trip_01.mp4" shows "trip"; a name without an underscore shows whole, extension
                // included.
                String[] namearray = name.split("_",2);
                tv_videoname.setText(namearray[0]);
            }
        }
    }

    /**
     * Uses the public folder when external storage is mounted. Otherwise it uses a folder in an
     * app-private directory from getDir.
     */
    private void compress_VideoPath() {

        // Compares the storage state string with MEDIA_MOUNTED to choose between the two folder
        // roots.
        isPresent_video = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent_video) {
            output_video_dir = new File(Environment.getExternalStoragePublicDirectory(getString(R.string.folder_name))
                    + "/" + getString(R.string.folder_compress_video));
            if (!output_video_dir.exists()) { //check that the Directory exists
                output_video_dir.mkdirs();
            }
        } else {
            output_video_dir = new File(getDir(getString(R.string.folder_name), Context.MODE_PRIVATE), getString(R.string.folder_compress_video)); //Creating an internal dir;
            output_video_dir.mkdirs();
        }
    }

    /**
     * Runs every 500 ms while playing, moving the bar and the time label to the player's position.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoview.isPlaying()) {
                int currentPosition = videoview.getCurrentPosition();
                seekVideo.setProgress(currentPosition);
                try {
                    tv_starttime.setText(formatTimeUnit(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // An exact match with duration ends polling; otherwise the next run is queued.
                if (currentPosition == duration) {
                    seekVideo.setProgress(0);
                    tv_starttime.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable, 500);
                }
            } else {
                // Reached when a queued run finds playback stopped, so the bar and label jump to
                // the end.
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
     * Minutes, then seconds left over, e.g. 125000 ms gives 2 and 125-120=5, so "02:05"; minutes
     * are not capped, so 3725000 ms gives "62:05".
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Picks the largest unit the size stays under, e.g. 1536 bytes gives "1.50 KB" and 512 gives
     * "0.50 KB"; sizes of a terabyte or more return an empty string.
     */
    public static String getStringSizeLengthFile(long size) {

        // DecimalFormat uses the default locale, so the separator may be a comma.
        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;

        if (size < sizeMb) return df.format(size / sizeKb) + " KB";
        else if (size < sizeGb) return df.format(size / sizeMb) + " MB";
        else if (size < sizeTerra) return df.format(size / sizeGb) + " GB";
        return "";
    }

    /**
     * MediaPlayer.create returns null when the file can't be opened. This therefore requires a
     * playable file. The player is released once its duration is read.
     */
    private int getMediaDuration(Uri uriOfFile) {
        MediaPlayer mp = MediaPlayer.create(this, uriOfFile);
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    /**
     * versionFFmpeg, and with it the assignment of fFmpeg, runs only when the device is supported.
     */
    private void loadFFMpegBinary() {
        if (FFmpeg.getInstance(this).isSupported()) {
            versionFFmpeg();
        } else {
            Log.e("FFMPEG :", "ffmpeg not supported!");
        }
    }

    /**
     * fFmpeg is assigned only here and the cancel handler reads it; the "-version" run just logs
     * ffmpeg's output.
     */
    private void versionFFmpeg() {
        if (fFmpeg == null) {
            Log.d("TAG", "ffmpeg : era nulo");
            fFmpeg = FFmpeg.getInstance(this);
        }
        FFmpeg.getInstance(this).execute(new String[]{"-version"}, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String s) {
                Log.d(VideoActivityTag, s);
            }

            @Override
            public void onProgress(String s) {
                Log.d(VideoActivityTag, s);

            }
        });
    }

    private static final String VideoActivityTag = "VideoActivity";

    /**
     * The handler gets onStart, then onProgress per output line, then onSuccess or onFailure, then
     * onFinish.
     */
    private void ExecuteFFMPEGTask(String[] command) {

        ffmpeg_task = FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {

            @Override
            public void onStart() {
                Log.e("FFMPEG :", "on start");

                // Views are looked up inside the dialog each time, since the layout was set on the
                // dialog and not on the activity.
                progressBar = dialog_progress.findViewById(R.id.animate_progress_bar);
                tv_progress_per = dialog_progress.findViewById(R.id.tv_progress_per);
                tv_progress = dialog_progress.findViewById(R.id.tv_progress);
                rl_cancel = dialog_progress.findViewById(R.id.rl_cancel);
                tv_msg= dialog_progress.findViewById(R.id.tv_msg);

                progressBar.setMax(100);
                progressBar.setProgress(0);
                tv_progress_per.setText(String.valueOf(0)+"%");
                tv_progress.setText(String.valueOf(0));

                // Cancelling kills the process, removes the partial output and its MediaStore row,
                // and closes the dialog.
                rl_cancel.setOnClickListener(v -> {
                    if(fFmpeg.isCommandRunning(ffmpeg_task)){
                        fFmpeg.killRunningProcesses(ffmpeg_task);
                        deleteCancelFile(output_va_path.toString());
                        dialog_progress.dismiss();
                    }
                });

            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :", message);

                // The return value is ignored; progress_value changes in a runnable posted to the
                // main looper, so the value shown may come from an earlier line.
                durationToProgress(message);

                progressBar.setProgress(progress_value);
                tv_progress_per.setText(String.valueOf(progress_value)+"%");
                tv_progress.setText(String.valueOf(progress_value));
                tv_msg.setText("Compressing Video ..");
                // Called on every line, so the dialog first appears with the first progress
                // output, not at onStart.
                dialog_progress.show();
            }

            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :", message);
                // The partial output is deleted before the error toast.
                deleteCancelFile(output_va_path.toString());
                eu_consent_Class.ShowErrorToast(VideoCompressActivity.this, "Can't compress video!");
            }

            @Override
            public void onSuccess(String message) {
                Log.e("FFMPEG :", message);
                // Closes this screen first so that back from the preview does not return here.
                onBackPressed();
                Intent intent = new Intent(VideoCompressActivity.this, VideoPreviewActivity.class);
                intent.putExtra("videourl", output_va_path.toString());
                intent.putExtra("isfrommain", false);
                startActivity(intent);
            }

            @Override
            public void onFinish()
            {
                Log.e("FFMPEG :", "on finish");
                // Runs after success or failure, so the dialog closes either way.
                dialog_progress.dismiss();
            }
        });
    }

    /**
     * Deletes the file, then removes the MediaStore video row whose DATA column equals the same
     * path.
     */
    private void deleteCancelFile(String file) {
        File del = new File(file);
        Log.e("Delete", String.valueOf(del));
        if (del.exists()) {
            del.delete();
            Uri mediaScan = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            String where = MediaStore.Video.Media.DATA;

            String[] extra = {file};
            getContentResolver().delete(mediaScan, where + "=?", extra);
        }
    }

    /**
     * For each match, e.g. "time=00:01:30.50" gives 90.5 s; with a 180000 ms video the divisor is
     * 180 and progress is (int)(9050/180)=50.
     */
    private int durationToProgress(String message) {
        Matcher matcher = Pattern.compile(time_format).matcher(message);
        // The matcher is made before this check, but find runs only for non-empty lines that
        // contain "time=".
        if (!TextUtils.isEmpty(message) && message.contains("time=")) {
            int progress = 0;
            while (matcher.find()) {
                //04:40:06.05
                String temp = matcher.group();
                // Text after '=' split into hours, minutes and seconds, the seconds keeping their
                // fraction.
                String[] timestamp = temp.substring(temp.lastIndexOf('=') + 1).split(":");
                float totalSecond = Float.valueOf(timestamp[0]) * 3600
                        + Float.valueOf(timestamp[1]) * 60
                        + Float.valueOf(timestamp[2]);

                Log.e("time", "totalSecond" + ":" + totalSecond);

                // Integer division drops the fraction, e.g. 180999 ms gives 180.
                progress_total_sec = videoview.getDuration()/ 1000;
                progress = (int) ((totalSecond * 100) / progress_total_sec);

                updateInMili(totalSecond);

            }
            // Keeps the last match's value for lines without a stamp.
            progress_last = progress;
            Log.e("Progress", String.valueOf(progress));
            Log.e("video", String.valueOf(videoview.getDuration()));

            return progress;
        }
        Log.e("time", "not contain time " + message);
        return progress_last;
    }

    /**
     * Posts to the main looper, so progress_per and progress_value change after the current
     * callback returns.
     */
    private void updateInMili(float time) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Adds 15 points and caps at 100, e.g. 90.5 s of 180 gives 50.27+15=65.27, shown
                // as 65; 153 s gives 85+15=100 exactly, and 170 s is over 100 and set to 100.
                progress_per = ((double) time * 100) / progress_total_sec;

                if (progress_per + 15 > 100) {
                    progress_per = 100;
                } else {
                    progress_per = progress_per + 15;
                }
                Log.e("Progress2", String.valueOf((int) progress_per));
                progress_value = (int) progress_per;
            }
        });
    }

    /* Method Used on Resume of Activity */
    @Override
    public void onResume() {
        try {
            super.onResume();
            // Set before consent so the consent process receives this instance.
            activity = VideoCompressActivity.this;
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    /* method used for Admob Consent */
    private void AdMobConsent() {
        /* Stored setting is read, but ads always stay removed */
        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        boolean remove_ads = true;
        if (remove_ads) {
            /* Remove AdMob Ads */
            HideViews();
        } else {
            /* Check For Internet Connection */
            if (eu_consent_Class.isOnline(VideoCompressActivity.this)) {
                /* Check if user is in the EEA */
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    /* Check if consent is already set */
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        /* Do AdmobAds Process */
                        AdsProcess();
                    } else {
                        /* Call Admob Ads Consent Process */
                        eu_consent_Class.DoConsentProcess(VideoCompressActivity.this, activity);
                    }
                } else {
                    /* Do AdmobAds Process For Non EU Users */
                    AdsProcess();
                }
            } else {
                /* Hide AdMob Ads */
                HideViews();
            }
        }
    }

    /* Method used for managing ads process */
    private void AdsProcess() {
        // Loads a banner only when the stored flag is true; otherwise the ad layout is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            /* Load AdMob Banner Ad */
            LoadAd();
        } else {
            /* Hide AdMob Banner Ad */
            HideViews();
        }
    }

    /* Method used to hide views */
    private void HideViews() {
        /* Link your Admob Ad Layout with XML Ad Layout id */
        rel_ad_layout = findViewById(R.id.ad_layout);
        // GONE also frees the layout space the banner would take.
        rel_ad_layout.setVisibility(View.GONE);
    }

    /* method to load admob banner ad */
    private void LoadAd() {
        try {
            /* Create request for Personalize, Non Personalize Ads */
            Bundle extras = new Bundle();
            // The "npa"="1" bundle is attached only for the non-personalized request; the other
            // request is built without it.
            extras.putString("npa", "1");
            boolean non_personalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (non_personalize_ads) {
                /* Show Only Non Personalize Ads */
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                /* Show Personalize and Non Personalize Ads */
                banner_adRequest = new AdRequest.Builder().build();
            }

            /* Create an ad */
            AdView bannerAdView = new AdView(this);
            /* Add Admob Ad Size */
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
            /* Add Admob Ad Unit ID */
            bannerAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            /* Loads a banner ad. */
            bannerAdView.loadAd(banner_adRequest);
            /* Set Admob Ad Params i.e Match Parent */
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            /* Link your Admob Ad Layout with XML Ad Layout id */
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Fills the width and wraps the height inside the layout from the XML.
            rel_ad_layout.addView(bannerAdView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // onSuccess calls this too, closing the screen before the preview opens.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        VideoCompressActivity.this.finish();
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
