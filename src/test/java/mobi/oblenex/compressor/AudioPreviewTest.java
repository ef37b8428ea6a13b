/*
 * Drives the audio preview screen against real mp3 files that ffmpeg writes into the extract-audio
 * output folder. open builds the screen from an intent that carries the file path, and icon reads
 * which drawable a button's background was inflated from, so the play and pause state can be
 * checked. One test plays the three-second tone by advancing the main looper's clock, then shares
 * the file, declines deletion and goes home. The other makes the shadow player throw on the file
 * and checks that an error toast appears and the play icon stays.
 */
package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class AudioPreviewTest extends AppTest {

    /** An mp3 in the extract-audio folder, as the extract job leaves it. */
    File mp3(String name) {
        // The folder has to exist before ffmpeg writes into it, and it only resolves to the public
        // path because setUpDevice mounted external storage.
        File folder = outputFolder(R.string.folder_extract_audio);
        folder.mkdirs();
        File file = new File(folder, name);
        // The .mp3 extension makes ffmpeg choose the mp3 format, and three seconds of tone gives
        // the "00:03" end time checked below.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "3", file.getPath());
        return file;
    }

    AudioPreviewActivity open(File audio) {
        // The screen finds its file only through the "audiopath" extra, so it is opened straight
        // from an intent rather than through the extract screen.
        Intent intent = new Intent(app, AudioPreviewActivity.class)
                .putExtra("audiopath", audio.getPath()).putExtra("isfrommain", false);
        return Robolectric.buildActivity(AudioPreviewActivity.class, intent).setup().get();
    }

    /**
     * getCreatedFromResId gives the resource id the background drawable came from, so comparing it
     * with R.drawable.ic_pause or ic_play tells which icon is showing.
     */
    static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void playsSharesKeepsOnNoAndGoesHome() throws Exception {
        // Home is built first so that the home button at the end can be seen to finish it as well
        // as the preview.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File song = mp3("song_1.mp3");
        AudioPreviewActivity preview = open(song);
        // The shown name drops the "_1.mp3" ending: "song_1.mp3" becomes "song".
        assertEquals("song", ((TextView) preview.findViewById(R.id.tv_audioname)).getText().toString());
        // The size is bytes divided by 1024 with two decimals, so a 2048-byte file would read
        // "2.00 KB".
        assertEquals(new DecimalFormat("0.00").format(song.length() / 1024f) + " KB",
                ((TextView) preview.findViewById(R.id.tv_audiosize)).getText().toString());
        assertEquals("00:03", ((TextView) preview.findViewById(R.id.tv_endtime)).getText().toString());

        View play = preview.findViewById(R.id.btn_play_audio);
        play.performClick();
        assertEquals(R.drawable.ic_pause, icon(play));
        // Idling for 1.6 seconds also advances the shadow player's clock, so the screen's updates
        // see about 1600 ms: the label truncates to "00:01" and the seek bar's progress passes
        // 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("00:01", ((TextView) preview.findViewById(R.id.tv_starttime)).getText().toString());
        assertTrue(((SeekBar) preview.findViewById(R.id.seekbar_audio)).getProgress() >= 1000);
        // At the end it stands ready to play again from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Another 2 seconds brings the total to 3.6 s, past the 3 s tone, so completion has fired
        // and reset the icon, bar and label.
        assertEquals(R.drawable.ic_play, icon(play));
        assertEquals(0, ((SeekBar) preview.findViewById(R.id.seekbar_audio)).getProgress());
        assertEquals("00:00", ((TextView) preview.findViewById(R.id.tv_starttime)).getText().toString());

        preview.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(song), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Answering no in the confirmation dialog must keep both the file and the screen.
        preview.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_no).performClick();
        assertTrue(song.exists());
        assertFalse(preview.isFinishing());

        // The home button finishes the preview and the home screen built at the start.
        preview.findViewById(R.id.ll_home).performClick();
        assertTrue(home.isFinishing());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aFileThePlayerCannotOpenShowsAnErrorAndDoesNotPlay() throws Exception {
        File broken = mp3("broken_1.mp3");
        // addException makes the shadow player throw this IOException when the path is set as its
        // data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unsupported"));
        AudioPreviewActivity preview = open(broken);
        assertEquals("Can't play audio!", ShadowToast.getTextOfLatestToast());

        View play = preview.findViewById(R.id.btn_play_audio);
        // After a failed open, the play button must not switch to the pause icon.
        play.performClick();
        assertEquals(R.drawable.ic_play, icon(play));
    }
}
