package mobi.oblenex.compressor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.text.ParseException;

/**
 * Shows a saved audio file with a play button, a seek bar, its name and size, and share, delete,
 * home and My Work actions. Works like VideoPreviewActivity, with a MediaPlayer instead of a
 * VideoView.
 */
public class AudioPreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    TextView tv_endtime,tv_audioname,tv_audiosize,tv_starttime;
    SeekBar seekAudio;
    Handler handler=new Handler();
    ImageView btn_play_audio;
    MediaPlayer mediaPlayer;
    LinearLayout ll_home,ll_share,ll_delete,ll_mywork;
    boolean isFromMain =false;
    int duration;
    boolean isPlay= false;
    /**
     * Set in onResume and read by other screens to finish this one.
     */
    public static Activity activity;
    String audioPath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);

        // Lets the file:// Uri go to other apps when sharing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        findId();
        pushAnimation();
        // My Work is already open, so the shortcut to it is hidden.
        if (MyWorkActivity.activity != null) {
            ll_mywork.setVisibility(View.GONE);
        }
        Intent intent=getIntent();
        audioPath=intent.getStringExtra("audiopath");
        isFromMain=intent.getBooleanExtra("isfrommain",false);

        File file = new File(audioPath);
        tv_audiosize.setText(VideoPreviewActivity.getStringSizeLengthFile(file.length()));
        if (file.exists()) {
            // Keeps only the text before the first underscore, as the video preview does.
            String filename_withoutext = file.getName().split("_", 2)[0];
            tv_audioname.setText(filename_withoutext);
        }
        // Asks the media scanner to index the file so it appears in music apps.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));

        seekAudio.setOnSeekBarChangeListener(this);
        tv_starttime.setText("00:00");
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            seekAudio.setMax(duration);
            tv_endtime.setText(VideoPreviewActivity.formatTimeUnit(duration));
        } catch (Exception e) {
            // The file cannot be played: the player is dropped and play does nothing.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            eu_consent_Class.ShowErrorToast(AudioPreviewActivity.this,"Can't play audio!");
        }
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resets to the start, stops polling and clears isPlay, so the next tap on
                    // play starts from zero.
                    btn_play_audio.setBackgroundResource(R.drawable.ic_play);
                    mediaPlayer.seekTo(0);
                    seekAudio.setProgress(0);
                    tv_starttime.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                    isPlay = false;
                }
            });
        }

        btn_play_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    return;
                }
                if (isPlay) {
                    mediaPlayer.pause();
                    handler.removeCallbacks(seekrunnable);
                    btn_play_audio.setBackgroundResource(R.drawable.ic_play);
                } else {
                    // Playback starts from the seek bar position, so a drag made while paused
                    // is honoured.
                    mediaPlayer.seekTo(seekAudio.getProgress());
                    mediaPlayer.start();
                    handler.postDelayed(seekrunnable, 500);
                    btn_play_audio.setBackgroundResource(R.drawable.ic_pause);
                }
                isPlay = !isPlay;
            }
        });

        ll_mywork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPreviewActivity.CloseAllActivities();
                Intent intent=new Intent(AudioPreviewActivity.this,MyWorkActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ll_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPreviewActivity.CloseAllActivities();
                finish();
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
        tv_audiosize=findViewById(R.id.tv_audiosize);
        ll_home=findViewById(R.id.ll_home);
        ll_share=findViewById(R.id.ll_share);
        ll_delete=findViewById(R.id.ll_delete);
        ll_mywork=findViewById(R.id.ll_mywork);
        btn_play_audio=findViewById(R.id.btn_play_audio);
        tv_audioname=findViewById(R.id.tv_audioname);
        seekAudio=findViewById(R.id.seekbar_audio);
        tv_starttime=findViewById(R.id.tv_starttime);
        tv_endtime=findViewById(R.id.tv_endtime);
    }

    /**
     * Polls every 500 ms while playing, like the video preview's seekrunnable.
     */
    Runnable seekrunnable=new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int startTime = mediaPlayer.getCurrentPosition();
                seekAudio.setProgress(startTime);
                try {
                    tv_starttime.setText(VideoPreviewActivity.formatTimeUnit(startTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (startTime == duration) {
                    seekAudio.setProgress(0);
                    tv_starttime.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable, 500);
                }
            } else {
                seekAudio.setProgress(duration);
                try {
                    tv_starttime.setText(VideoPreviewActivity.formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);
            }
        }
    };

    /**
     * Removes the file and its MediaStore row, matched on the _data path column.
     */
    public void deleteTmpFile(String filename){
        File fdelete = new File(filename);
        if (fdelete.exists())
        {
            fdelete.delete();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = getContentResolver();
            resolver.delete(uri, "_data =?", new String[] { filename });
        }
        eu_consent_Class.ShowSuccessToast(AudioPreviewActivity.this,"Audio deleted successfully!");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the thumb is released.
        int progress = seekBar.getProgress();
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
        try {
            tv_starttime.setText(VideoPreviewActivity.formatTimeUnit(progress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void deletedialog() {
        eu_consent_Class.MsgDialog(AudioPreviewActivity.this, "Are you sure want to Delete ?", () -> {
            // Stops playback before the file under it is deleted. The screen then finishes.
            pauseAudio();
            deleteTmpFile(audioPath);
            AudioPreviewActivity.this.finish();
        });
    }

    private void share() {
        // Pauses before handing the file to another app. onResume resets the play state when the
        // user returns.
        pauseAudio();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(audioPath)));
        startActivity(Intent.createChooser(shareIntent, "Where to Share?"));
    }

    private void pauseAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(seekrunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static reference is what CloseAllActivities uses to finish this instance.
        activity = this;
        isPlay = false;
        btn_play_audio.setBackgroundResource(R.drawable.ic_play);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
        }
        seekAudio.setProgress(0);
        tv_starttime.setText("00:00");
    }

    /**
     * A VideoView stops by itself when its screen goes away; the MediaPlayer is paused here so
     * the state onResume resets matches it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseAudio();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(seekrunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared only while it still names this screen: a newer one may already have set it.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        pauseAudio();
        finish();
    }
}
