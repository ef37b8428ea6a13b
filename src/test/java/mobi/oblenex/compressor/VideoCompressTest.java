/*
 * Runs the compress screen end to end on real clips. A video is picked through Home or set
 * directly on AppHelper.path, the screen's VideoView is prepared and a preset button is pressed.
 * Once the background run starts the preview, the test reads the output path from the preview's
 * intent and probes the frame size. The tests cover the scaling of the presets, the fallback to
 * the app's own folder, and the size limit on the custom option.
 */
package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import mobi.oblenex.compressor.classes.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VideoCompressTest extends AppTest {

    @Test
    public void mediumPresetWritesAHalfSizeVideoAndOpensItsPreview() throws Exception {
        File clip = video("clip.mp4", 1280, 720, 2);
        VideoCompressActivity compress = compressed(clip, R.id.btn_medium);

        // Picking through Home stores the chosen path in the static AppHelper.path.
        assertEquals(clip.getPath(), AppHelper.path);
        assertTrue(compress.isFinishing());
        File output = new File(next(compress, VideoPreviewActivity.class).getIntent().getStringExtra("videourl"));
        assertEquals(outputFolder(R.string.folder_compress_video), output.getParentFile());
        assertTrue(output.getName().startsWith("Compress_clip"));
        // Medium halves both sides: 1280x720 becomes 640x360.
        assertEquals("640x360", probe(output.getPath(), "stream=width,height", "v:0"));
    }

    @Test
    public void lowPresetGivesEvenSidesWhereAThirdIsOdd() throws Exception {
        VideoCompressActivity compress = compressed(video("clip.mp4", 640, 360, 2), R.id.btn_low);
        String output = next(compress, VideoPreviewActivity.class).getIntent().getStringExtra("videourl");
        // 640/3 is 213.33 and 360/3 is 120, so the odd width comes out as 212 rather than 213.
        assertEquals("212x120", probe(output, "stream=width,height", "v:0"));

        VideoCompressActivity portrait = compressed(video("portrait.mp4", 360, 640, 2), R.id.btn_low);
        output = next(portrait, VideoPreviewActivity.class).getIntent().getStringExtra("videourl");
        // With the sides swapped the result is swapped too, so the rule is applied to each side,
        // not by orientation.
        assertEquals("120x212", probe(output, "stream=width,height", "v:0"));
    }

    @Test
    public void withoutExternalStorageTheVideoGoesToTheAppsOwnFolder() throws Exception {
        File clip = video("clip.mp4", 640, 360, 2);
        File folder = withoutExternalStorage(R.string.folder_compress_video);
        String output = next(compressed(clip, R.id.btn_medium), VideoPreviewActivity.class).getIntent()
                .getStringExtra("videourl");
        assertEquals(folder, new File(output).getParentFile());
        // 640x360 halved is 320x180, the same result as when external storage is present.
        assertEquals("320x180", probe(output, "stream=width,height", "v:0"));
    }

    @Test
    public void customIsRefusedForATooSmallVideoAndGetsTheSizeOfAPhoneVideo() throws Exception {
        // 320x240 is too small for the custom option, so a toast appears and no screen is started.
        VideoCompressActivity small = open(video("small.mp4", 320, 240, 2));
        small.findViewById(R.id.ll_compress).performClick();
        assertEquals("Video is too small so compression is not available!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(small).getNextStartedActivity());

        VideoCompressActivity phone = open(video("phone.mp4", 1280, 720, 2));
        phone.findViewById(R.id.ll_compress).performClick();
        TextView size = next(phone, CustomCompressorActivity.class).findViewById(R.id.original_res);
        // The custom screen shows the source's resolution.
        assertEquals("1280x720", size.getText().toString());
    }

    /** The compress screen for a video picked from Home, once the preset's ffmpeg run has ended. */
    private static VideoCompressActivity compressed(File clip, int preset) throws Exception {
        // The VideoView is prepared with the clip before the preset is pressed, so the screen has
        // the video's details when the ffmpeg run begins.
        VideoCompressActivity compress = next(pick(R.id.btn_compress, clip), VideoCompressActivity.class);
        prepare(compress.findViewById(R.id.vvScreen), clip.getPath());
        compress.findViewById(preset).performClick();
        // peek leaves the started intent in the queue for the caller's next() to read.
        waitFor(() -> shadowOf(compress).peekNextStartedActivity() != null);
        return compress;
    }

    private static VideoCompressActivity open(File video) throws IOException {
        // Setting the static directly skips the Home picker; the screen is built with no extras
        // and takes its video from AppHelper.path.
        AppHelper.path = video.getPath();
        VideoCompressActivity compress = Robolectric.buildActivity(VideoCompressActivity.class).setup().get();
        prepare(compress.findViewById(R.id.vvScreen), video.getPath());
        return compress;
    }
}
