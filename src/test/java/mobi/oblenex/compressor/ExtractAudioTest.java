/*
 * Runs the extract-audio screen end to end. A video is picked on Home, its player is prepared by
 * hand, and the extract button starts ffmpeg in the background while the test waits for the screen
 * to ask for its next activity. extracted bundles these steps for the tests that expect success.
 * The silent-video test repeats them but waits instead for the progress dialog to close. The mp3
 * is checked with ffprobe, either in the public extract-audio folder or, once external storage is
 * unmounted, in the app's private folder.
 */
package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExtractAudioTest extends AppTest {

    /** The screen for a video picked from Home, once its extraction has asked for the preview. */
    private static ExtractAudioActivity extracted(File video) throws Exception {
        ExtractAudioActivity extract = next(pick(R.id.btn_extract_audio, video), ExtractAudioActivity.class);
        // Robolectric's VideoView never opens a file itself, so prepare gives it the real duration
        // and calls its prepared listener before extraction is asked for.
        prepare(extract.findViewById(R.id.vvScreen), video.getPath());
        extract.findViewById(R.id.ll_extract_audio).performClick();
        waitFor(() -> shadowOf(extract).peekNextStartedActivity() != null);
        return extract;
    }

    @Test
    public void extractsTheSoundAsMp3AndItsPreviewDeletesIt() throws Exception {
        ExtractAudioActivity extract = extracted(video("holiday.mp4", 1280, 720, 2));

        AudioPreviewActivity preview = next(extract, AudioPreviewActivity.class);
        assertTrue(extract.isFinishing());
        // The preview learns the new file only through the "audiopath" extra.
        File mp3 = new File(preview.getIntent().getStringExtra("audiopath"));
        assertEquals(outputFolder(R.string.folder_extract_audio), mp3.getParentFile());
        // ffprobe reports the codec of the first audio stream, so this proves the file really
        // holds mp3 sound.
        assertEquals("mp3", probe(mp3.getPath(), "stream=codec_name", "a:0"));

        preview.findViewById(R.id.ll_delete).performClick();
        // Confirming with yes deletes the mp3 and closes the preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        assertFalse(mp3.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aVideoWithoutSoundLeavesTheUserOnTheScreenWithAMessage() throws Exception {
        // With no sine input the file has no audio stream, and it is kept out of the movies folder
        // that video() fills.
        File silent = new File(app.getCacheDir(), "silent.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=1280x720", "-t", "2",
                "-pix_fmt", "yuv420p", silent.getPath());
        ExtractAudioActivity extract = next(pick(R.id.btn_extract_audio, silent), ExtractAudioActivity.class);
        prepare(extract.findViewById(R.id.vvScreen), silent.getPath());

        extract.findViewById(R.id.ll_extract_audio).performClick();
        // The progress dialog shows on ffmpeg's first line and closes when it has finished.
        waitFor(() -> {
            Dialog progress = ShadowDialog.getLatestDialog();
            return progress != null && !progress.isShowing();
        });

        // On failure nothing is started and the screen stays open, with only a toast.
        assertNull(shadowOf(extract).getNextStartedActivity());
        assertFalse(extract.isFinishing());
        assertEquals("Can't extract audio!", ShadowToast.getTextOfLatestToast());
        // list() gives null when the folder does not exist, so this expects the run to have made
        // the folder but left nothing in it.
        String[] written = outputFolder(R.string.folder_extract_audio).list();
        assertEquals(0, written.length);
    }

    @Test
    public void withoutExternalStorageTheSoundGoesToTheAppsOwnFolder() throws Exception {
        File video = video("holiday.mp4", 1280, 720, 2);
        // Storage is unmounted after the clip is written, so only the folder the mp3 goes to
        // changes.
        File folder = withoutExternalStorage(R.string.folder_extract_audio);
        File mp3 = new File(next(extracted(video), AudioPreviewActivity.class).getIntent().getStringExtra("audiopath"));
        assertEquals(folder, mp3.getParentFile());
        assertEquals("mp3", probe(mp3.getPath(), "stream=codec_name", "a:0"));
    }
}
