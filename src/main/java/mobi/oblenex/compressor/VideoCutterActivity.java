/*
 * Trims a video passed in by path, writes the result to a compress-video folder, then either
 * finishes or hands the result on for compression. onCreate picks the output folder, reads
 * EXTRA_VIDEO_PATH and VIDEO_TOTAL_DURATION, and configures the HgLVideoTrimmer view with this
 * activity as both of its listeners. The trimmer's callbacks drive the rest: onTrimStarted shows a
 * progress dialog, and getResult, cancelAction and onError close it. getResult reads the output's
 * size and stores its path in AppHelper.path. Depending on AppHelper.video_cut, it then finishes
 * with a toast or opens CustomCompressorActivity with width and height.
 */
package mobi.oblenex.compressor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import mobi.oblenex.compressor.classes.AppHelper;
import mobi.oblenex.compressor.videoTrimmer.HgLVideoTrimmer;
import mobi.oblenex.compressor.videoTrimmer.interfaces.OnHgLVideoListener;
import mobi.oblenex.compressor.videoTrimmer.interfaces.OnTrimVideoListener;

public class VideoCutterActivity extends AppCompatActivity implements OnTrimVideoListener, OnHgLVideoListener {

    /**
     * Static reference set in onCreate and cleared in onDestroy; the "Video Saved" toast uses it
     * as its context.
     */
    public static Activity video_cutter_activity;

    /**
     * Output folder for trimmed videos, created in onCreate if it does not exist.
     */
    File video_cutter_path;
    private HgLVideoTrimmer mVideoTrimmer;
    private ProgressDialog mProgressDialog;

    boolean isPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cutter);

        video_cutter_activity = VideoCutterActivity.this;

        // The public folder is used only when external storage is mounted; otherwise the output
        // goes to a folder in an app-private directory from getDir.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isPresent) {

            video_cutter_path = new File(Environment.getExternalStoragePublicDirectory(
                    getString(R.string.folder_name)) + "/" + getString(R.string.folder_compress_video));

            if (!video_cutter_path.exists())
                video_cutter_path.mkdirs();

        } else {
            video_cutter_path = new File(getDir(getString(R.string.folder_name), Context.MODE_PRIVATE), getString(R.string.folder_compress_video));
            video_cutter_path.mkdirs();
        }

        Intent extraIntent = getIntent();
        String path = "";
        // Used when there is no intent; the duration also falls back to 10 when
        // VIDEO_TOTAL_DURATION is missing.
        int maxDuration = 10;

        if (extraIntent != null) {
            path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
            maxDuration = extraIntent.getIntExtra("VIDEO_TOTAL_DURATION", 10);
        }

        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so only getResult, cancelAction or onError close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Trimming Progress..");


        mVideoTrimmer = findViewById(R.id.timeLine);
        // The trimmer is configured only when the layout provides the timeLine view.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(maxDuration);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnHgLVideoListener(this);
            // The folder is passed with a trailing slash appended.
            mVideoTrimmer.setDestinationPath(video_cutter_path + "/");
            mVideoTrimmer.setVideoURI(Uri.parse(path));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }

    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {
        mProgressDialog.cancel();

        try {

            String path = uri.getPath();
            File file = new File(path);

            // The trimmed file is opened synchronously only to read its video width and height,
            // and is released before those values are used.
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(path);
            mp.prepare();

            int width = mp.getVideoWidth();
            int height = mp.getVideoHeight();
            mp.release();

            AppHelper.path = path;

            Log.e("tg", " path1 = " + path + " uri1 = " + Uri.fromFile(file));
            Log.e("tg", " file1 = " + file);
            Log.e("tg", " width = " + width + " height = " + height);

            // With AppHelper.video_cut set, the toast and finish go through runOnUiThread;
            // otherwise the dimensions are passed to CustomCompressorActivity and this screen
            // finishes.
            if (AppHelper.video_cut) {
                VideoCutterActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(video_cutter_activity, "Video Saved", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                Intent intent = new Intent(VideoCutterActivity.this, CustomCompressorActivity.class);
                intent.putExtra("video_width", width);
                intent.putExtra("video_height", height);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            // If the result cannot be read, the user is told and this screen stays open.
            e.printStackTrace();
            eu_consent_Class.ShowErrorToast(VideoCutterActivity.this, "Can't cut video!");
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("tg", "resultCode = " + resultCode + " data " + data);
    }

    /**
     * Closes the dialog and releases the trimmer before finishing.
     */
    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        mVideoTrimmer.destroy();
        finish();
    }

    /**
     * Shows the same fixed error toast whatever the message says, run on the UI thread; the screen
     * stays open.
     */
    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();

        VideoCutterActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                eu_consent_Class.ShowErrorToast(VideoCutterActivity.this, "Can't cut video!");
            }
        });
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still names this screen: a newer one may already have set it.
        if (video_cutter_activity == this) {
            video_cutter_activity = null;
        }
    }
}
