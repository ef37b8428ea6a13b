package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import mobi.oblenex.compressor.classes.AppHelper;

public class HomeActivityTest extends AppTest {

    /** Clicks a tool's button, answers the system picker and returns what the home screen started. */
    static Intent pick(Activity home, int button, int result, Uri picked) {
        home.findViewById(button).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // Robolectric also records a request for a result among the plain started activities, so
        // it is taken off here; otherwise the return line would give back the picker request
        // instead of the tool screen.
        assertEquals(request, shadowOf(home).getNextStartedActivity()); // also listed as started
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        // With no picked Uri the result carries no data intent at all.
        shadowOf(home).receiveResult(request, result, picked == null ? null : new Intent().setData(picked));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aPickedVideoOpensEachToolOnIt() throws Exception {
        File video = video("clip.mp4", 1280, 720, 2);
        Uri picked = Uri.fromFile(video);
        // The home screen is reached through the start screen, as the user reaches it.
        Activity start = StartActivityTest.launch(app);
        start.findViewById(R.id.rl_start).performClick();
        HomeActivity home = next(start, HomeActivity.class);

        Intent cut = pick(home, R.id.btn_cut, Activity.RESULT_OK, picked);
        assertEquals(VideoCutterActivity.class.getName(), cut.getComponent().getClassName());
        // Cutting sets video_cut and passes the path and the millisecond duration as extras, while
        // compress leaves the path in AppHelper.
        assertTrue(AppHelper.video_cut);
        assertEquals(video.getPath(), cut.getStringExtra("EXTRA_VIDEO_PATH"));
        assertEquals(durationMs(video.getPath()), cut.getIntExtra("VIDEO_TOTAL_DURATION", -1));

        Intent compress = pick(home, R.id.btn_compress, Activity.RESULT_OK, picked);
        assertEquals(VideoCompressActivity.class.getName(), compress.getComponent().getClassName());
        // Choosing compress after cut resets video_cut to false.
        assertFalse(AppHelper.video_cut);
        assertEquals(video.getPath(), AppHelper.path);

        // The path is cleared before each pick, so the following check proves that this pick set
        // it.
        AppHelper.path = null;
        assertEquals(ExtractAudioActivity.class.getName(),
                pick(home, R.id.btn_extract_audio, Activity.RESULT_OK, picked).getComponent().getClassName());
        assertEquals(video.getPath(), AppHelper.path);
        AppHelper.path = null;
        assertEquals(FastForwardActivity.class.getName(),
                pick(home, R.id.btn_fast_forward, Activity.RESULT_OK, picked).getComponent().getClassName());
        assertEquals(video.getPath(), AppHelper.path);
    }

    @Test
    public void aCancelledPickOpensNothingAndAGalleryPickGivesTheFilePath() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHelper.path = "/earlier.mp4";
        // Neither a cancelled pick nor an OK answer without data starts anything, and
        // AppHelper.path keeps its earlier value.
        assertNull(pick(home, R.id.btn_compress, Activity.RESULT_CANCELED, null));
        assertNull(pick(home, R.id.btn_cut, Activity.RESULT_OK, null));
        assertEquals("/earlier.mp4", AppHelper.path);

        // A gallery app answers with a content: Uri whose row holds the file path.
        File video = video("gallery.mp4", 1280, 720, 2);
        // The "test.gallery" authority matches the content Uri below, and its query returns one
        // row whose _data column holds the real file path.
        ShadowContentResolver.registerProviderInternal("test.gallery", new MediaStoreStandIn() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
                cursor.addRow(new Object[]{video.getPath()});
                return cursor;
            }
        });
        // The content Uri is resolved through that query, so the cut screen gets the same path and
        // duration as a file Uri would give.
        Intent cut = pick(home, R.id.btn_cut, Activity.RESULT_OK, Uri.parse("content://test.gallery/video/7"));
        assertEquals(video.getPath(), AppHelper.path);
        assertEquals(video.getPath(), cut.getStringExtra("EXTRA_VIDEO_PATH"));
        assertEquals(durationMs(video.getPath()), cut.getIntExtra("VIDEO_TOTAL_DURATION", -1));
    }
}
