/*
 * Exercises the custom compression screen, which lists percentage rows for a video of a given
 * width and height and runs ffmpeg for the row that is tapped. open passes the size in the intent
 * and lays the list out 20000 px tall so every row exists as a child view. rows reads the
 * percentage labels back, and compress taps one row, waits for the background run and returns the
 * output path that the preview receives. The source reaches the screen through the static
 * AppHelper.path, so each test sets it before opening the screen.
 */
package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import mobi.oblenex.compressor.classes.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomCompressorTest extends AppTest {

    /** The screen for a video of that size, its list laid out tall enough to show every row. */
    private CustomCompressorActivity open(int width, int height) {
        Intent intent = new Intent(app, CustomCompressorActivity.class)
                .putExtra("video_width", width).putExtra("video_height", height);
        CustomCompressorActivity custom = Robolectric.buildActivity(CustomCompressorActivity.class, intent).setup().get();
        RecyclerView list = custom.findViewById(R.id.recycler_view);
        // A RecyclerView only creates child views for rows that fit, so without this tall exact
        // layout rows would miss the lower percentages and getChildAt(9) could fail.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return custom;
    }

    /** The percentages the rows show, e.g. "95% 90%". */
    private static String rows(CustomCompressorActivity custom) {
        RecyclerView list = custom.findViewById(R.id.recycler_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView percentage = list.getChildAt(i).findViewById(R.id.tv_percentage);
            rows.append(i == 0 ? "" : " ").append(percentage.getText());
        }
        return rows.toString();
    }

    /** Taps the row's compress area; returns the output that the preview opens once the run has ended. */
    private static String compress(CustomCompressorActivity custom, int row) throws Exception {
        ((RecyclerView) custom.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(R.id.cv_adapter).performClick();
        // ffmpeg works off the main thread; waitFor pumps the main looper until the screen asks
        // for an activity, and next then checks that it is the video preview.
        waitFor(() -> shadowOf(custom).peekNextStartedActivity() != null);
        return next(custom, VideoPreviewActivity.class).getIntent().getStringExtra("videourl");
    }

    @Test
    public void aRowWritesTheScaledGrayVideoWithoutSoundAndOpensItsPreview() throws Exception {
        File clip = video("clip.mp4", 1280, 720, 2);
        File copy = new File(clip.getParent(), "copy.mp4");
        Files.copy(clip.toPath(), copy.toPath());
        // A copy is the source here because the run deletes its input, as the copy.exists check at
        // the end shows, while the clip itself stays in place.
        AppHelper.path = copy.getPath();
        CustomCompressorActivity custom = open(1280, 720);
        // For 1280x720 the rows run from 95% down to 35% in steps of 5, thirteen in all.
        assertEquals("95% 90% 85% 80% 75% 70% 65% 60% 55% 50% 45% 40% 35%", rows(custom));

        custom.findViewById(R.id.chk_gray_scale).performClick();
        custom.findViewById(R.id.chk_remove_audio).performClick();
        // Row 9 is the 50% row, which halves 1280x720 to the 640x360 checked next.
        String output = compress(custom, 9);
        assertEquals("640x360", probe(output, "stream=width,height", "v:0"));
        // With sound removed, only a single video stream remains for ffprobe to list.
        assertEquals("video", probe(output, "stream=codec_type", null));
        // SATMAX is the highest saturation found in the first frame; 0 means the frame holds no
        // colour.
        assertTrue(run("ffmpeg", "-i", output, "-frames:v", "1", "-vf",
                "signalstats,metadata=print:key=lavfi.signalstats.SATMAX", "-f", "null", "-").contains("SATMAX=0"));
        assertFalse(copy.exists());
        assertTrue(custom.isFinishing());
    }

    @Test
    public void aNewScreenStartsWithSoundAndColourWhateverTheLastScreenTicked() throws Exception {
        // The settings ticked on one screen must not carry over to a newly opened screen for the
        // same clip.
        AppHelper.path = video("clip.mp4", 1280, 720, 2).getPath();
        CustomCompressorActivity last = open(1280, 720);
        last.findViewById(R.id.chk_gray_scale).performClick();
        last.findViewById(R.id.chk_remove_audio).performClick();

        String output = compress(open(1280, 720), 0);
        // ffprobe prints one codec type per line, so a video and an audio stream read
        // "video\naudio".
        assertEquals("video\naudio", probe(output, "stream=codec_type", null));
        assertFalse(run("ffmpeg", "-i", output, "-frames:v", "1", "-vf",
                "signalstats,metadata=print:key=lavfi.signalstats.SATMAX", "-f", "null", "-").contains("SATMAX=0"));
    }

    @Test
    public void aRowWithAnOddHeightGetsTheNextEvenOne() throws Exception {
        // At 95%, 1280 scales exactly to 1216, while the height needs rounding up to the even 694.
        AppHelper.path = video("clip.mp4", 1280, 730, 2).getPath();
        // 95% of 730 is 693.
        assertEquals("1216x694", probe(compress(open(1280, 730), 0), "stream=width,height", "v:0"));
    }

    @Test
    public void withoutExternalStorageTheVideoGoesToTheAppsOwnFolder() throws Exception {
        AppHelper.path = video("clip.mp4", 1280, 720, 2).getPath();
        // Storage is unmounted only after the clip is written, so only the output moves to the
        // app's private compress folder.
        File folder = withoutExternalStorage(R.string.folder_compress_video);
        assertEquals(folder, new File(compress(open(1280, 720), 0)).getParentFile());
    }

    @Test
    public void rowsKeepBothSidesAboveTheLimitsOfTheVideosShape() {
        // Smaller videos get fewer rows: at the last row shown the short side is 264 or 252 pixels
        // (55% of 480, 70% of 360), and the next row would take it down to 240 or 234, so portrait
        // and landscape give the same list.
        assertEquals("95% 90% 85% 80% 75% 70% 65% 60% 55%", rows(open(854, 480)));
        assertEquals("95% 90% 85% 80% 75% 70% 65% 60% 55%", rows(open(480, 854)));
        assertEquals("95% 90% 85% 80% 75% 70%", rows(open(480, 360)));
    }

    @Test
    public void skipOpensThePreviewOfTheVideoAsItIs() throws Exception {
        AppHelper.path = video("clip.mp4", 1280, 720, 2).getPath();
        CustomCompressorActivity custom = open(1280, 720);

        // Skip closes the screen and hands the unchanged AppHelper.path to the preview.
        custom.findViewById(R.id.ll_skip).performClick();

        assertTrue(custom.isFinishing());
        assertEquals(AppHelper.path, next(custom, VideoPreviewActivity.class).getIntent().getStringExtra("videourl"));
    }
}
