/*
 * Opens the video preview directly, with an intent naming a fresh clip, and checks what the screen
 * shows and what its buttons do. The checks cover the displayed name, size and duration, sharing
 * the file, opening My Work, a confirmed delete, and Home closing the screens opened before it.
 * The Before method clears MyWorkActivity.activity so that the My Work button is offered.
 */
package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class VideoPreviewTest extends AppTest {

    File video;

    @Before
    public void setUpOutput() {
        // A fresh process: My Work has not been opened, so the preview offers it.
        MyWorkActivity.activity = null;
        video = video("clip_1700000000.mp4", 1280, 720, 2);
    }

    VideoPreviewActivity preview() {
        Intent intent = new Intent(app, VideoPreviewActivity.class)
                .putExtra("videourl", video.getPath()).putExtra("isfrommain", false);
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void previewShowsTheVideoSharesItAndOpensMyWork() throws Exception {
        VideoPreviewActivity preview = preview();
        // From clip_1700000000.mp4 the test expects both the underscore suffix and the extension
        // to be dropped.
        assertEquals("clip", text(preview, R.id.tv_videoname));
        // The expected size text comes from the activity's own static formatter, so the test
        // follows whatever format it uses.
        assertEquals(VideoPreviewActivity.getStringSizeLengthFile(video.length()), text(preview, R.id.tv_videosize));
        // The end time is read only after the VideoView has been prepared with the clip.
        prepare((VideoView) preview.findViewById(R.id.vvScreen), video.getPath());
        assertEquals("00:02", text(preview, R.id.tv_endtime));

        preview.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is a file Uri of the video itself.
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.ll_mywork).performClick();
        assertEquals(MyWorkActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // Opening My Work also finishes the preview.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFileAndCloses() {
        VideoPreviewActivity preview = preview();
        // The first delete is answered no, so the file stays and the screen stays open.
        preview.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_no).performClick();
        assertTrue(video.exists());
        assertFalse(preview.isFinishing());

        preview.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        assertFalse(video.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void homeClosesTheScreensOpenedBefore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        VideoPreviewActivity preview = preview();
        // Home finishes both the earlier HomeActivity and the preview; unlike delete, it keeps the
        // video file.
        preview.findViewById(R.id.ll_home).performClick();
        assertTrue(home.isFinishing());
        assertTrue(preview.isFinishing());
        assertTrue(video.exists());
    }
}
