/*
 * Lets the user pick a video and opens one of four tool screens on it. Each button launches the
 * system content picker with its own request code. onActivityResult turns the returned Uri into a
 * file path, stores it in AppHelper.path and uses the code to choose the screen to start. Only the
 * cutter is also given the path and the video length as extras; the other screens get no extras
 * here. AppHelper.video_cut is written only for compress (false) and cut (true).
 */
package mobi.oblenex.compressor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import mobi.oblenex.compressor.classes.AppHelper;

/**
 * Home screen: each button picks a video with the system picker and opens its tool on it.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * The request code is how onActivityResult tells which button started the pick, so the four
     * values must stay distinct.
     */
    private static final int REQUEST_COMPRESS = 1;
    private static final int REQUEST_CUT = 2;
    private static final int REQUEST_EXTRACT_AUDIO = 3;
    private static final int REQUEST_FAST_FORWARD = 4;

    Button btn_compress, btn_cut, btn_extract_audio, btn_fast_forward;

    /**
     * Set in onResume and read by VideoPreviewActivity.CloseAllActivities to finish this screen.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        btn_compress = findViewById(R.id.btn_compress);
        btn_cut = findViewById(R.id.btn_cut);
        btn_extract_audio = findViewById(R.id.btn_extract_audio);
        btn_fast_forward = findViewById(R.id.btn_fast_forward);

        btn_compress.setOnClickListener(v -> pickVideo(REQUEST_COMPRESS));
        btn_cut.setOnClickListener(v -> pickVideo(REQUEST_CUT));
        btn_extract_audio.setOnClickListener(v -> pickVideo(REQUEST_EXTRACT_AUDIO));
        btn_fast_forward.setOnClickListener(v -> pickVideo(REQUEST_FAST_FORWARD));
    }

    /**
     * The picker hands the same requestCode back to onActivityResult along with the chosen Uri.
     */
    private void pickVideo(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick opens nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        // The path can be null, when the Uri is neither file nor content or the query finds no
        // row, and it is stored in AppHelper.path as it is.
        String path = getPath(data.getData());
        AppHelper.path = path;

        Intent intent;
        switch (requestCode) {
            case REQUEST_COMPRESS:
                // Extract audio and fast forward leave video_cut at whatever an earlier pick set
                // it to.
                AppHelper.video_cut = false;
                intent = new Intent(HomeActivity.this, VideoCompressActivity.class);
                break;
            case REQUEST_CUT:
                AppHelper.video_cut = true;
                intent = new Intent(HomeActivity.this, VideoCutterActivity.class);
                intent.putExtra("EXTRA_VIDEO_PATH", path);
                // The length goes as an int in milliseconds, read from the file at the path just
                // stored.
                intent.putExtra("VIDEO_TOTAL_DURATION", getDuration(path));
                break;
            case REQUEST_EXTRACT_AUDIO:
                intent = new Intent(HomeActivity.this, ExtractAudioActivity.class);
                break;
            case REQUEST_FAST_FORWARD:
                intent = new Intent(HomeActivity.this, FastForwardActivity.class);
                break;
            // An unknown request code starts nothing.
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * A "file:" Uri gives its path; a "content:" Uri gives the MediaStore DATA column of its row.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first row is read; getColumnIndexOrThrow throws if the provider
                    // does not return the DATA column.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * The video length in ms, read as VideoCompressActivity.onCreate does.
     */
    private int getDuration(String path) {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        m.setDataSource(path);
        // The value is a decimal string of milliseconds, e.g. "83500" for 83.5 s, and it is parsed
        // only after the retriever is released.
        String time = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            m.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(time);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = this;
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
