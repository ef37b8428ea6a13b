/*
 * Tests the fast-forward screen. A video is picked on Home, its player is prepared, a speed is
 * chosen on the spinner, and ffmpeg runs in the background until the screen opens the video
 * preview. open and fastForwarded hold those steps, and ffprobe measures the result's size,
 * duration and folder. The cancel test instead waits for the progress dialog, presses its cancel
 * area, then waits until the FFmpeg instance reports that the screen's task has stopped, before
 * checking that nothing was written or started.
 */
package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;

import java.io.File;

import nl.bravobit.ffmpeg.FFmpeg;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FastForwardTest extends AppTest {

    FastForwardActivity open(File video) throws Exception {
        FastForwardActivity screen = next(pick(R.id.btn_fast_forward, video), FastForwardActivity.class);
        prepare(screen.findViewById(R.id.vvScreen), video.getPath());
        return screen;
    }

    /** Starts the work; returns the preview that the screen opens once it is done. */
    static VideoPreviewActivity fastForwarded(FastForwardActivity screen) throws Exception {
        screen.findViewById(R.id.ll_fast_forward).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen, VideoPreviewActivity.class);
    }

    @Test
    public void writesAShorterVideoAndOpensItsPreview() throws Exception {
        File video = video("holiday.mp4", 1280, 720, 3);
        FastForwardActivity screen = open(video);
        Spinner spinner = screen.findViewById(R.id.spinner);
        // Index 3 is the fourth entry, "4.0x"; idling runs whatever the selection posted to the
        // main looper before the work is started.
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4.0x", spinner.getSelectedItem());

        VideoPreviewActivity preview = fastForwarded(screen);
        assertTrue(screen.isFinishing());
        File output = new File(preview.getIntent().getStringExtra("videourl"));
        assertEquals(outputFolder(R.string.folder_compress_video), output.getParentFile());
        assertEquals("1280x720", probe(output.getPath(), "stream=width,height", "v:0"));
        // At 4x a 3 s clip should last about 0.75 s, so staying under 60% of the source is a loose
        // bound that still proves the speed-up.
        assertTrue(durationMs(output.getPath()) < durationMs(video.getPath()) * 0.6);
    }

    @Test
    public void eachSpeedShortensPictureAndSoundAlike() throws Exception {
        File video = video("holiday.mp4", 640, 360, 3);
        // These are the spinner entries in order, so index i selects speeds[i].
        double[] speeds = {2.0, 3.0, 3.5, 4.0};
        for (int i = 0; i < speeds.length; i++) {
            FastForwardActivity screen = open(video);
            ((Spinner) screen.findViewById(R.id.spinner)).setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            String output = fastForwarded(screen).getIntent().getStringExtra("videourl");
            // The picture keeps its last frame a little longer.
            assertEquals("x" + speeds[i], 3 / speeds[i], Double.parseDouble(probe(output, "stream=duration", "v:0")), 0.15);
            // The sound must match the speed closely, within 0.05 s; at 3.5x, for example, 3 / 3.5
            // is about 0.857 s.
            assertEquals("x" + speeds[i], 3 / speeds[i], Double.parseDouble(probe(output, "stream=duration", "a:0")), 0.05);
        }
    }

    @Test
    public void withoutExternalStorageTheVideoGoesToTheAppsOwnFolder() throws Exception {
        File video = video("holiday.mp4", 640, 360, 2);
        File folder = withoutExternalStorage(R.string.folder_compress_video);
        FastForwardActivity screen = open(video);
        // Idling lets what the screen posted on start run before the click; the spinner keeps its
        // first entry.
        shadowOf(Looper.getMainLooper()).idle();

        File output = new File(fastForwarded(screen).getIntent().getStringExtra("videourl"));
        assertEquals(folder, output.getParentFile());
        assertTrue(output.length() > 0);
    }

    @Test
    public void cancelStopsTheWorkAndLeavesNoFile() throws Exception {
        FastForwardActivity screen = open(video("holiday.mp4", 1280, 720, 3));
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.ll_fast_forward).performClick();
        // Cancel is only pressed once the progress dialog is showing, so it reaches a task that
        // has started.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.findViewById(R.id.rl_cancel).performClick();

        assertFalse(progress.isShowing());
        // The dialog closes at once, but the ffmpeg process may still be ending, so the folder is
        // only listed once FFmpeg no longer reports screen.ffmpeg_task as running.
        waitFor(() -> !FFmpeg.getInstance(screen).isCommandRunning(screen.ffmpeg_task));
        // list() would be null without the folder, so this also expects the folder to exist but
        // hold no file.
        assertEquals(0, outputFolder(R.string.folder_compress_video).list().length);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
