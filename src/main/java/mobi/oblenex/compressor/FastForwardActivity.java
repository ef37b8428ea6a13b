/*
 * Plays the video found at AppHelper.path in a VideoView with a seek bar, lets the user pick a
 * speed from the spinner, and on tapping the fast-forward button runs an FFmpeg command that
 * speeds up both the video and audio streams into a new mp4 in an output folder. onCreate must set
 * the input path and output folder before the click handler builds file names, and the player's
 * prepared callback supplies the width and height that each command passes to "-s". FFmpeg status
 * lines are parsed for their "time=" stamp and turned into a percentage shown in a non-cancelable
 * dialog, whose cancel button kills the task and deletes the partial file. On success this screen
 * closes and VideoPreviewActivity opens on the result; onResume separately decides whether to show
 * a banner ad.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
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
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.oblenex.compressor.adapter.CustomSpinnerAdapter;
import mobi.oblenex.compressor.classes.AppHelper;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

public class FastForwardActivity extends AppCompatActivity {

    //Views
    ImageView btnPlayVideo;
    /**
     * Its max is set to the duration in milliseconds in onPrepared, so its progress is a playback
     * position in ms that can be passed straight to seekTo.
     */
    SeekBar seekVideo;
    TextView tv_videosize,tv_videoname,tv_starttime,tv_endtime;
    RelativeLayout rel_ad_layout,rl_cancel;
    RelativeLayout rl_video;

    LinearLayout ll_fast_forward;
    TextView tv_progress,tv_progress_per,tv_msg;
    AnimateHorizontalProgressBar progressBar;

    //Spinner Selection
    Spinner spinner;
    /**
     * Speed labels shown in the spinner; the click handler compares selected_option against these
     * exact strings, so a new entry needs a matching branch there with its own filter.
     */
    ArrayList<String> option=new ArrayList<>(Arrays.asList("2.0x","3.0x","3.5x","4.0x"));
    /**
     * Set only from the spinner's selection callback, so it always holds one of the option strings
     * once a row is reported.
     */
    String selected_option;
    /**
     * Built once in findID with a transparent background and no title, and made non-cancelable so
     * only its cancel button, wired in the FFmpeg handler's onStart, closes it early.
     */
    Dialog dialog_progress;
    /**
     * Percentage written by updateInMili on the main looper and read by onProgress to update the
     * bar and labels, kept within 0 to 100 by that method's cap.
     */
    int progress_value;

    //Data
    boolean isPresent_video;
    /**
     * path is the input file, output_video_dir the folder chosen by compress_VideoPath, and
     * video_path the output file of the latest conversion, which cancel and failure handling
     * delete.
     */
    File path,output_video_dir,video_path;

    /**
     * outputformat receives the input's extension in videoViewFunction, e.g. "mp4" for "clip.mp4".
     */
    String input_path,outputformat;
    VideoView videoview;
    /**
     * Duration in milliseconds read in onPrepared; it bounds the seek bar and tells seekrunnable
     * when playback has reached the end.
     */
    int duration;
    /**
     * Main-thread handler that schedules seekrunnable every 500 ms while the video plays.
     */
    Handler handler = new Handler();

    //FFmpeg
    String progress_timeformat = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Input length in whole seconds, recomputed for each parsed stamp as the VideoView duration
     * divided by 1000 in integer arithmetic, so 90500 ms gives 90.
     */
    private float progress_totalsec;
    private double progress_per;
    /**
     * Last percentage computed by durationToProgress, returned again for FFmpeg lines that carry
     * no "time=" stamp.
     */
    int progress_last = 0;
    /**
     * Handle of the running conversion, needed by the cancel button to check and kill that
     * specific process.
     */
    FFtask ffmpeg_task;
    /**
     * Assigned in versionFFmpeg, which runs only when the device supports FFmpeg; the cancel
     * button calls it.
     */
    FFmpeg fFmpeg;

    //Application
    int originalVideoHeight,originalVideoWidth;
    CustomSpinnerAdapter customSpinnerAdapter;

    /**
     * Order matters here: path must be set before clickListener, which reads the file name as soon
     * as it runs, and compress_VideoPath must run before any click so video_path gets a folder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_forward);

        path = new File(AppHelper.path);
        input_path =AppHelper.path;

        findID();
        pushAnimation();

        customSpinnerAdapter=new CustomSpinnerAdapter(this,option);
        spinner.setAdapter(customSpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The label of the chosen row becomes selected_option, read when the fast-forward
                // button is tapped.
                selected_option= parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //output video path
        compress_VideoPath();

        //ffmpeg function process
        loadFFMpegBinary();
        clickListener();
        videoViewFunction();
    }

    //🟨findID
    private void findID() {

        spinner = findViewById(R.id.spinner);
        rl_video=findViewById(R.id.rl_video);
        btnPlayVideo = findViewById(R.id.btnPlayVideo);
        tv_videosize = findViewById(R.id.tv_videosize);
        tv_videoname=findViewById(R.id.tv_videoname);
        videoview = findViewById(R.id.vvScreen);
        seekVideo = findViewById(R.id.seekbar_video);
        tv_starttime = findViewById(R.id.tv_starttime);
        tv_endtime = findViewById(R.id.tv_endtime);

        ll_fast_forward=findViewById(R.id.ll_fast_forward);

        // Created once and reused by every conversion; its inner views are looked up in the FFmpeg
        // handler's onStart.
        dialog_progress = new Dialog(this);
        dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_progress.setContentView(R.layout.dialog_progress);
        dialog_progress.setCancelable(false);
    }

    private void pushAnimation() {
        // Adds a press-and-release scale animation to the fast-forward button, 50 ms on press and
        // 125 ms on release.
        PushDownAnim.setPushDownAnimTo(ll_fast_forward)
                .setScale(1, 3.0f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR);
    }

    //🔘ClickListener
    private void clickListener() {

        // Only the end of a drag acts: the video jumps to the released position and the elapsed
        // label is updated, so the player does not seek on every intermediate change.
        seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int time_progress = seekBar.getProgress();
                videoview.seekTo(time_progress);
                try {
                    tv_starttime.setText(formatTimeUnit(time_progress));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        // isPlay flips on each tap; pausing stops seekrunnable, while resuming first seeks to the
        // seek bar position so playback continues from wherever the user dragged, then restarts
        // the 500 ms updates.
        btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isPlay) {
                    videoview.pause();
                    handler.removeCallbacks(seekrunnable);
                    btnPlayVideo.setBackgroundResource(R.drawable.ic_play);
                } else {
                    videoview.seekTo(seekVideo.getProgress());
                    videoview.start();
                    handler.postDelayed(seekrunnable, 500);
                    videoview.setVisibility(View.VISIBLE);
                    btnPlayVideo.setBackgroundResource(R.drawable.ic_pause);
                }
                isPlay = !isPlay;
            }
        });

        // Tapping the video area shows or hides the play button.
        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (btnPlayVideo.getVisibility() == View.VISIBLE) {
                    btnPlayVideo.setVisibility(View.GONE);
                } else if (btnPlayVideo.getVisibility() == View.GONE) {
                    btnPlayVideo.setVisibility(View.VISIBLE);
                }

            }
        });

        // The timestamp is taken once when the listener is set up, so every conversion started
        // from this screen shares it; a name looks like "clip" plus the timestamp plus
        // "fastforward2.0x.mp4".
        String currentDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Base name before the last dot, e.g. "clip" from "clip.mp4"; the output always gets the
        // .mp4 extension whatever the input had.
        String name = path.getName().substring(0, path.getName().lastIndexOf("."));
        ll_fast_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The branches differ only in the speed factor in the filter and the file name;
                // all encode AAC mono audio and pass the input's frame size via "-s".
                if (selected_option.equals("2.0x")){

                    // Odd widths are rounded up to even, e.g. 853 becomes 854, changing the field
                    // itself; the height is passed unchanged.
                    if (originalVideoWidth % 2 != 0) {
                        originalVideoWidth++;
                    }
                    String videoFileName = name + currentDate+"fastforward2.0x.mp4";
                    video_path = new File(output_video_dir + "/" + videoFileName);

                    // Width and height are 0 until onPrepared has run. setpts scales video
                    // timestamps and atempo changes audio speed by the same factor, each stream
                    // mapped by its filter label. atempo takes at most 2.0, so faster speeds chain
                    // two.
                    ExecuteFFMPEGTask(new String[]{"-i",input_path,"-filter_complex","[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]","-map","[v]","-map","[a]","-b:v","500k","-crf","26","-acodec","aac","-ar","96000","-ac","1","-b:a","48000","-s",originalVideoWidth+"x"+originalVideoHeight,video_path.toString()});
                }
                // 3.0x: video timestamps are divided by 3 and audio tempo is 2.0 times 1.5 = 3.0.
                if (selected_option.equals("3.0x")){

                    if (originalVideoWidth % 2 != 0) {
                        originalVideoWidth++;
                    }
                    String videoFileName = name + currentDate+"fastforward3.0x.mp4";
                    video_path = new File(output_video_dir + "/" + videoFileName);
                    ExecuteFFMPEGTask(new String[]{"-i",input_path,"-filter_complex","[0:v]setpts=PTS/3[v];[0:a]atempo=2.0,atempo=1.5[a]","-map","[v]","-map","[a]","-b:v","500k","-crf","26","-acodec","aac","-ar","96000","-ac","1","-b:a","48000","-s",originalVideoWidth+"x"+originalVideoHeight,video_path.toString()});
                }
                // 3.5x: timestamps divided by 3.5 and audio tempo 2.0 times 1.75 = 3.5.
                if (selected_option.equals("3.5x")){

                    if (originalVideoWidth % 2 != 0) {
                        originalVideoWidth++;
                    }
                    String videoFileName = name + currentDate+"fastforward3.5x.mp4";
                    video_path = new File(output_video_dir + "/" + videoFileName);
                    ExecuteFFMPEGTask(new String[]{"-i",input_path,"-filter_complex","[0:v]setpts=PTS/3.5[v];[0:a]atempo=2.0,atempo=1.75[a]","-map","[v]","-map","[a]","-b:v","500k","-crf","26","-acodec","aac","-ar","96000","-ac","1","-b:a","48000","-s",originalVideoWidth+"x"+originalVideoHeight,video_path.toString()});
                }
                // 4.0x: timestamps scaled by 0.25 and audio tempo 2.0 times 2.0 = 4.0.
                if (selected_option.equals("4.0x")){

                    if (originalVideoWidth % 2 != 0) {
                        originalVideoWidth++;
                    }
                    String videoFileName = name + currentDate+"fastforward4.0x.mp4";
                    video_path = new File(output_video_dir + "/" + videoFileName);
                    ExecuteFFMPEGTask(new String[]{"-i",input_path,"-filter_complex","[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]","-map","[v]","-map","[a]","-b:v","500k","-crf","26","-acodec","aac","-ar","96000","-ac","1","-b:a","48000","-s",originalVideoWidth+"x"+originalVideoHeight,video_path.toString()});
                }

            }
        });
    }

    //🔸videoViewFunction
    private void videoViewFunction() {

        // All player setup depends on the input path; with it null the labels, listeners and
        // duration are never set.
        if (input_path !=null){

            //video size
            tv_videosize.setText(getStringSizeLengthFile(path.length()));

            outputformat= input_path.substring(input_path.lastIndexOf(".")+1);
            File file = new File(input_path);
            videoview.setVideoPath(input_path);
            videoview.seekTo(100);
            // Asks the media scanner to index the input file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    eu_consent_Class.ShowErrorToast(FastForwardActivity.this,"Can't play video!");
                    return true;
                }
            });

            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {


                    // These raw dimensions feed the "-s" option of every command, so the output
                    // keeps the input's frame size apart from the even-width rounding.
                    originalVideoWidth = mediaPlayer.getVideoWidth();
                    originalVideoHeight = mediaPlayer.getVideoHeight();
                    Log.e("Width 1", String.valueOf(originalVideoWidth));
                    Log.e("Wi Height 1", String.valueOf(originalVideoHeight));


                    btnPlayVideo.setBackgroundResource(R.drawable.ic_play);

                    videoview.seekTo(100);
                    // Duration in ms becomes the seek bar max and end label, e.g. 90500 gives
                    // "01:30".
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

            // On completion the player, seek bar and label reset to the start and isPlay is
            // cleared so the next tap starts playback again.
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    btnPlayVideo.setBackgroundResource(R.drawable.ic_play);
                    videoview.seekTo(0);
                    seekVideo.setProgress(0);
                    tv_starttime.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                    isPlay = false;
                }
            });

            File file_1 = new File(input_path);
            if (file_1.exists()) {
                // Shows the file name up to the first underscore, e.g. "clip_01.mp4" shows "clip";
                // without an underscore the whole name, extension included, is shown.
                tv_videoname.setText(file_1.getName().split("_", 2)[0]);
            }
        }

    }

    //🔸compress_VideoPath
    private void compress_VideoPath() {

        // MEDIA_MOUNTED means external storage is present with read and write access.
        isPresent_video = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent_video) {
            // Public folder when external storage is mounted, otherwise a folder in an app-private
            // directory from getDir.
            output_video_dir = new File(Environment.getExternalStoragePublicDirectory(getString(R.string.folder_name)) + "/" + getString(R.string.folder_compress_video));
            if (!output_video_dir.exists())
                output_video_dir.mkdirs();

        } else {
            output_video_dir = new File(getDir(getString(R.string.folder_name), Context.MODE_PRIVATE), getString(R.string.folder_compress_video)); //Creating an internal dir;
            output_video_dir.mkdirs();
        }
    }

    /**
     * Polls every 500 ms while playing to move the seek bar and elapsed label; once playback has
     * stopped it snaps both to the full duration and does not reschedule, and a position exactly
     * equal to the duration resets both to zero and stops.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoview.isPlaying()) {
                int currentPos = videoview.getCurrentPosition();
                seekVideo.setProgress(currentPos);

                try {
                    tv_starttime.setText(formatTimeUnit(currentPos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (currentPos == duration) {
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
     * True while the play button is in pause mode; flipped by the button and cleared on
     * completion.
     */
    boolean isPlay = false;
    /**
     * Formats ms as mm:ss with minutes not wrapped at an hour: 125000 gives "02:05" and 3700000
     * gives "61:40".
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Converts bytes in steps of 1024 with two decimals: 512 gives "0.50 KB" and 1572864 gives
     * "1.50 MB"; sizes of 1 TB or more fall through to an empty string.
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if (size < sizeMb)
            return df.format(size / sizeKb)+ " KB";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " GB";

        return "";
    }

    //ffmpeg_coding
    private void loadFFMpegBinary() {
        // If the binary cannot run on this device only a log line results and fFmpeg stays null.
        if (FFmpeg.getInstance(this).isSupported()) {
            versionFFmpeg();
        } else {
            Log.e("FFMPEG :","ffmpeg not supported!");
        }

    }

    /**
     * Keeps the instance in fFmpeg for the cancel button, then runs "-version" only to log the
     * binary's build output.
     */
    private void versionFFmpeg() {
        if (fFmpeg == null) {
            Log.d("TAG", "ffmpeg : era nulo");
            fFmpeg = FFmpeg.getInstance(this);
        }

        FFmpeg.getInstance(this).execute(new String[]{"-version"}, new ExecuteBinaryResponseHandler() {

            @Override
            public void onSuccess(String message) {

                Log.d("VideoActivity", message);
            }

            @Override
            public void onProgress(String message) {
                Log.d("VideoActivity", message);
            }

        });
    }

    /**
     * Starts the given argument list asynchronously; the callbacks drive the dialog: onStart
     * resets it, onProgress updates and shows it, onFinish dismisses it, and onSuccess or
     * onFailure handle the result file.
     */
    private void ExecuteFFMPEGTask(String[] ffmpegcmd) {
        ffmpeg_task=FFmpeg.getInstance(this).execute(ffmpegcmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                Log.e("FFMPEG :","on start");

                // Looked up here because these views exist only in the dialog's layout, not in the
                // activity's.
                progressBar = dialog_progress.findViewById(R.id.animate_progress_bar);
                tv_progress_per = dialog_progress.findViewById(R.id.tv_progress_per);
                tv_progress = dialog_progress.findViewById(R.id.tv_progress);
                rl_cancel = dialog_progress.findViewById(R.id.rl_cancel);
                tv_msg=dialog_progress.findViewById(R.id.tv_msg);

                progressBar.setMax(100);
                progressBar.setProgress(0);
                tv_progress_per.setText(String.valueOf(0) + "%");
                tv_progress.setText(String.valueOf(0));

                rl_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Kills only while the task still runs, then removes the partially written
                        // output so no truncated video remains.
                        if (fFmpeg.isCommandRunning(ffmpeg_task)) {
                            fFmpeg.killRunningProcesses(ffmpeg_task);

                            deleteCancelFile(video_path.toString());
                            dialog_progress.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                Log.e("FFMPEG :","on finish");
                dialog_progress.dismiss();
            }

            @Override
            public void onSuccess(String message) {
                Log.e("FFMPEG :",message);
                // Finishes this screen before the preview opens, so going back from the preview
                // does not return here.
                onBackPressed();

                Intent intent=new Intent(FastForwardActivity.this, VideoPreviewActivity.class);
                // Extras read by the preview: the output path under "videourl" and "isfrommain"
                // set to false.
                intent.putExtra("videourl", video_path.toString());
                intent.putExtra("isfrommain", false);
                startActivity(intent);
            }

            @Override
            public void onProgress(String message) {
                Log.e("FFMPEG :",message);

                // durationToProgress parses the stamp and, through updateInMili, refreshes
                // progress_value, which the bar and labels then display.
                durationToProgress(message);
                progressBar.setProgress(progress_value);
                tv_progress_per.setText(String.valueOf(progress_value) + "%");
                tv_progress.setText(String.valueOf(progress_value));
                tv_msg.setText("Fast Forwarding ..");
                // show is called on every status line, so the dialog appears with the first one.
                dialog_progress.show();
            }

            @Override
            public void onFailure(String message) {
                Log.e("FFMPEG :",message);
                // A failed run may leave a partial file, so it is deleted before the error toast.
                deleteCancelFile(video_path.toString());
                eu_consent_Class.ShowErrorToast(FastForwardActivity.this, "Can't fast forward video!");
            }

        });
    }

    /**
     * Removes the file and its MediaStore row matched on the DATA path so galleries stop listing
     * it; nothing happens if the file is absent.
     */
    private void deleteCancelFile(final String fileNametobeDeleted) {
        File fdelete = new File(fileNametobeDeleted);
        if (fdelete.exists()) {
            fdelete.delete();
            Uri uri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            getContentResolver().delete(uri1, MediaStore.Video.Media.DATA + " =?", new String[]{fileNametobeDeleted});
        }
    }

    /**
     * A status line may hold one or more "time=HH:MM:SS.cc" stamps and the last one decides the
     * result; the percentage is that stamp over the input length, e.g. 45 s of 90 s gives 50.
     */
    private int durationToProgress(String message) {
        int progress = 0;
        Pattern pattern = Pattern.compile(progress_timeformat);
        Matcher matcher = pattern.matcher(message);
        // Lines without a stamp, such as header output, keep the previous percentage.
        if (!TextUtils.isEmpty(message) && message.contains("time=")) {
            while (matcher.find()) {
                String match = matcher.group();
                String hms = match.substring(match.lastIndexOf('=') + 1);
                String[] tokens = hms.split(":");
                // Each match is "time=HH:MM:SS.cc"; the text after the last '=' is split
                // on ':'. For example "time=00:01:30.50" gives 0*3600 + 1*60 + 30.5 = 90.5
                // seconds.
                float seconds = Float.valueOf(tokens[0]) * 3600 + Float.valueOf(tokens[1]) * 60 + Float.valueOf(tokens[2]);
                Log.e("time", "totalSecond:" + seconds);
                progress_totalsec = videoview.getDuration() / 1000;
                progress = (int) ((seconds * 100) / progress_totalsec);
                updateInMili(seconds);
            }

            progress_last = progress;

            Log.e("Progress", String.valueOf(progress));
            Log.e("video", String.valueOf(videoview.getDuration()));
        } else {
            Log.e("time", "not contain time " + message);
            progress = progress_last;
        }

        return progress;
    }

    /**
     * Posts to the main looper; the displayed value is the raw percentage plus 15, capped at 100,
     * so 45 s of 90 s becomes 65 and anything above 85 shows 100.
     */
    private void updateInMili(final float time) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                progress_per = (time * 100.0) / progress_totalsec;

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


    /**
     * Static reference to the resumed screen, handed to the consent process and cleared in
     * onDestroy.
     */
    public static Activity activity;
    @Override
    public void onResume() {
        // Any exception from resuming or ad setup is caught and dropped.
        try {
            super.onResume();
            activity = FastForwardActivity.this;
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }
    /**
     * When ads are not removed and the device is online, non-EEA users and EEA users with recorded
     * consent go to AdsProcess, EEA users without it go through the consent flow, and every other
     * case hides the ad area.
     */
    private void AdMobConsent() {

        boolean REMOVE_ADS=FastSave.getInstance().getBoolean("REMOVE_ADS",false);
        REMOVE_ADS=true;

        if (REMOVE_ADS == false) {
            boolean is_online = eu_consent_Class.isOnline(FastForwardActivity.this);
            if (is_online) {
                boolean eea_user = FastSave.getInstance().getBoolean("EEA_USER",false);
                if (eea_user) {
                    boolean admob_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false);
                    if (admob_consent_set) {
                        AdsProcess();
                    } else {
                        eu_consent_Class.DoConsentProcess(FastForwardActivity.this, activity);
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
    private void AdsProcess() {
        // The banner loads only when the stored "GOOGLE_PLAY_STORE_USERS_ONLY" flag is true;
        // otherwise the ad area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)) {
            LoadAd();
        } else {
            HideViews();
        }
    }
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    //🔸AdMob_BannerAd
    AdRequest banner_adRequest;
    /**
     * Adds "npa"="1" network extras when non-personalized ads are requested, so AdMob serves
     * non-personalized ads, then adds a SMART_BANNER view filling the ad layout's width; any
     * failure is only logged.
     */
    private void LoadAd() {

        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            boolean SHOW_NON_PERSONALIZE_ADS=FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false);
            if (SHOW_NON_PERSONALIZE_ADS) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }

            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.addView(adView, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Also finishes explicitly through BackScreen, and is called by the FFmpeg success handler to
     * close this screen.
     */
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
