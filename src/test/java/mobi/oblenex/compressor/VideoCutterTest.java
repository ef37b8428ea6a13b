/*
 * Exercises the trimmer on real clips. The span is set in milliseconds on two SeekBars and saved,
 * then the test waits for the screen to finish or to start its next screen. It then checks the
 * cut's folder, its Cut_ prefix and its length through AppHelper.path. The tests also cover the
 * fallback to the app's own folder, a cut that fails on a missing file, the cut-and-compress route
 * into the custom compressor, and the bars refusing to cross.
 */
package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import mobi.oblenex.compressor.classes.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VideoCutterTest extends AppTest {

    /** Chooses the span on the trimmer's bars and saves it. */
    private static void cut(Activity cutter, int startMs, int endMs) {
        ((SeekBar) cutter.findViewById(R.id.seek_start)).setProgress(startMs);
        ((SeekBar) cutter.findViewById(R.id.seek_end)).setProgress(endMs);
        cutter.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void cutFromHomeSavesTheChosenSpan() throws Exception {
        File clip = video("clip.mp4", 1280, 720, 3);
        VideoCutterActivity cutter = next(pick(R.id.btn_cut, clip), VideoCutterActivity.class);

        cut(cutter, 1000, 2500);
        // Finishing marks the end of the background cut, so the checks below see the saved file.
        waitFor(cutter::isFinishing);

        assertEquals("Video Saved", ShadowToast.getTextOfLatestToast());
        // The cutter leaves the saved file's path in AppHelper.path.
        File saved = new File(AppHelper.path);
        assertEquals(outputFolder(R.string.folder_compress_video), saved.getParentFile());
        assertTrue(saved.getName().startsWith("Cut_"));
        // Cutting from 1000 to 2500 ms keeps 1500 ms; the 100 ms delta allows some slack in where
        // the cut lands.
        assertEquals(1500, durationMs(saved.getPath()), 100);
    }

    @Test
    public void withoutExternalStorageTheCutGoesToTheAppsOwnFolder() throws Exception {
        File clip = video("clip.mp4", 640, 360, 3);
        File folder = withoutExternalStorage(R.string.folder_compress_video);
        VideoCutterActivity cutter = next(pick(R.id.btn_cut, clip), VideoCutterActivity.class);

        cut(cutter, 1000, 2500);
        waitFor(cutter::isFinishing);

        assertEquals(folder, new File(AppHelper.path).getParentFile());
        assertEquals(1500, durationMs(AppHelper.path), 100);
    }

    @Test
    public void aCutThatFailsSaysSoAndStaysOpen() throws Exception {
        // Nothing here writes gone.mp4, so the cut has no source and fails.
        Intent intent = new Intent(app, VideoCutterActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", new File(app.getCacheDir(), "gone.mp4").getPath())
                .putExtra("VIDEO_TOTAL_DURATION", 3000);
        VideoCutterActivity cutter = Robolectric.buildActivity(VideoCutterActivity.class, intent).setup().get();

        cut(cutter, 1000, 2500);
        // The failure is reported only by a toast, and the screen stays open for another try.
        waitFor(() -> "Can't cut video!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cutter.isFinishing());
    }

    @Test
    public void cutAndCompressOpensTheCustomCompressorWithTheCutsSize() throws Exception {
        File clip = video("clip.mp4", 1280, 720, 3);
        VideoCompressActivity compress = next(pick(R.id.btn_compress, clip), VideoCompressActivity.class);
        // On this route the cutter, once the cut is done, starts the custom compressor instead of
        // just finishing.
        compress.findViewById(R.id.ll_cut_compress).performClick();
        VideoCutterActivity cutter = next(compress, VideoCutterActivity.class);

        cut(cutter, 1000, 2500);
        waitFor(() -> shadowOf(cutter).peekNextStartedActivity() != null);

        assertTrue(new File(AppHelper.path).getName().startsWith("Cut_"));
        TextView size = next(cutter, CustomCompressorActivity.class).findViewById(R.id.original_res);
        // The cut keeps the source's 1280x720 frame size.
        assertEquals("1280x720", size.getText().toString());
    }

    @Test
    public void theSpanCannotBeTurnedAroundAndCancelCloses() {
        Intent intent = new Intent(app, VideoCutterActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", "/sdcard/clip.mp4").putExtra("VIDEO_TOTAL_DURATION", 3000);
        VideoCutterActivity cutter = Robolectric.buildActivity(VideoCutterActivity.class, intent).setup().get();
        SeekBar start = cutter.findViewById(R.id.seek_start);
        SeekBar end = cutter.findViewById(R.id.seek_end);

        // The bars cannot cross: start set to 2000 stops at 999, one below end's 1000, and end set
        // to 0 is refused and stays at 1000.
        end.setProgress(1000);
        start.setProgress(2000);
        end.setProgress(0);
        assertEquals(999, start.getProgress());
        assertEquals(1000, end.getProgress());

        cutter.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cutter.isFinishing());
    }
}
