/*
 * Drives the My Work screen in Robolectric against real files on disk. Setup puts two copies of
 * one clip, with different modification times, in the compressed-video output folder, and an
 * ffmpeg-made tone in the extracted-audio folder. Each test opens the screen, either from the
 * start screen or directly, and checks list order, previews, rename, share and delete. Static
 * helpers wait for the video scan, build rows through the adapter, open a row's menu dialog and
 * idle the main looper before the audio RecyclerView is read. Two tests hook the MediaPlayer info
 * provider to block or re-enter the screen's listing, so they can check how the background video
 * scan interleaves with main-thread work.
 */
package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MyWorkTest extends AppTest {

    /**
     * Created fresh by setUpOutputs before each test; older and newer have the same content and
     * differ only in name and modification time.
     */
    File older, newer, song;

    /**
     * Runs before every test, so each one starts from the same two videos and one audio file.
     */
    @Before
    public void setUpOutputs() throws Exception {
        File videos = outputFolder(R.string.folder_compress_video);
        File audios = outputFolder(R.string.folder_extract_audio);
        // mkdirs does nothing when a folder already exists, so running this setup again is
        // harmless.
        videos.mkdirs();
        audios.mkdirs();
        File clip = video("clip.mp4", 1280, 720, 2);
        // Files.copy throws if the target exists, so each test must start without these names in
        // the output folder.
        older = Files.copy(clip.toPath(), new File(videos, "older.mp4").toPath()).toFile();
        newer = Files.copy(clip.toPath(), new File(videos, "newer.mp4").toPath()).toFile();
        // Only these times separate the two copies; the tests expect newer, with the larger time,
        // in row 0.
        older.setLastModified(1_600_000_000_000L);
        newer.setLastModified(1_700_000_000_000L);
        song = new File(audios, "song.mp3");
        // ffmpeg's lavfi sine source generates a 440 Hz tone; -t 2 cuts it to two seconds, the
        // .mp3 extension selects the encoder, and -v error keeps only errors in the log.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "2", song.getPath());
    }

    /**
     * Reaches My Work as a user does: launch the manifest's launcher, tap its My Work tile, and
     * take the MyWorkActivity that the click started.
     */
    MyWorkActivity openMyWork() throws Exception {
        Activity start = StartActivityTest.launch(app);
        start.findViewById(R.id.rl_mywork).performClick();
        return next(start, MyWorkActivity.class);
    }

    /** The video list once the background scan has delivered the given number of rows. */
    static ListView videos(Activity work, int rows) throws InterruptedException {
        ListView list = work.findViewById(R.id.lvMyVideo);
        // Waiting on the row count as well as the hidden loader lets callers call this again after
        // a rename or delete and block until the list shows the new number of rows.
        waitFor(() -> work.findViewById(R.id.mkloader).getVisibility() == View.GONE
                && list.getAdapter().getCount() == rows);
        return list;
    }

    static View row(ListView list, int position) {
        // Builds the row through the adapter's getView with no recycled view, so no layout pass is
        // needed and each call returns a new view.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens a row's menu and picks an entry; returns the dialog that entry shows. */
    static Dialog menu(View row, int menuButton, int entry) {
        row.findViewById(menuButton).performClick();
        // The first latest dialog is the row's menu; clicking the entry may open another dialog,
        // and whatever is latest after that is returned.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The audio list as the screen lays it out next. */
    static RecyclerView audios(Activity work) {
        // Idling runs pending layout work, so the RecyclerView has bound its children before
        // getChildCount and getChildAt are read.
        shadowOf(Looper.getMainLooper()).idle();
        return work.findViewById(R.id.rv_mywork);
    }

    @Test
    public void myWorkListsTheOutputsNewestFirstAndOpensTheirPreviews() throws Exception {
        MyWorkActivity work = openMyWork();

        // Blocks until the background scan has listed both copies.
        ListView videos = videos(work, 2);
        assertEquals("newer.mp4", text(row(videos, 0), R.id.tv_videoName));
        assertEquals("older.mp4", text(row(videos, 1), R.id.tv_videoName));
        // Two seconds of clip, shown as minutes:seconds.
        assertEquals("DURATION - 00:02", text(row(videos, 1), R.id.fileduration));
        row(videos, 1).performClick();
        // getNextStartedActivity removes the intent from the queue, so the later check sees only
        // the intent from the audio click.
        Intent preview = shadowOf(work).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(older.getPath(), preview.getStringExtra("videourl"));

        // The audio tab hides the video ListView; it stays in the layout.
        work.findViewById(R.id.rl_audio).performClick();
        assertEquals(View.GONE, videos.getVisibility());
        RecyclerView audios = audios(work);
        // One row, because song.mp3 is the only file in the audio folder in this test.
        assertEquals(1, audios.getChildCount());
        assertEquals("song.mp3", text(audios.getChildAt(0), R.id.tvname));
        audios.getChildAt(0).performClick();
        Intent play = shadowOf(work).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(song.getPath(), play.getStringExtra("audiopath"));
    }

    @Test
    public void videoRowsAreRenamedOnlyToAFreeNameAndDeletedAfterYes() throws Exception {
        MyWorkActivity work = openMyWork();
        ListView videos = videos(work, 2);

        Dialog rename = menu(row(videos, 1), R.id.rl_menu, R.id.tvrename);
        EditText name = rename.findViewById(R.id.txt_rename);
        // The field starts with the file name without its extension.
        assertEquals("older", name.getText().toString());
        // Blank input and an exact clash with newer both keep the dialog open and show an error.
        name.setText("  ");
        rename.findViewById(R.id.tv_ok).performClick();
        assertEquals("Enter File Name", text(rename.getWindow().getDecorView(), R.id.tv_error_msg));
        name.setText("newer");
        rename.findViewById(R.id.tv_ok).performClick();
        assertEquals("File Aiready Exist", text(rename.getWindow().getDecorView(), R.id.tv_error_msg));
        assertTrue(older.exists() && newer.exists() && rename.isShowing());
        // A trailing space must not get past the clash check: older keeps its name and the dialog
        // stays up.
        name.setText("newer ");
        rename.findViewById(R.id.tv_ok).performClick();
        assertTrue(older.exists() && rename.isShowing());

        // A free name renames the file in its folder, keeps .mp4 and closes the dialog.
        name.setText("holiday");
        rename.findViewById(R.id.tv_ok).performClick();
        assertFalse(older.exists());
        assertTrue(new File(older.getParent(), "holiday.mp4").exists());
        assertFalse(rename.isShowing());
        // The list is rescanned, and row 1 now shows the new name.
        assertEquals("holiday.mp4", text(row(videos(work, 2), 1), R.id.tv_videoName));

        menu(row(videos, 0), R.id.rl_menu, R.id.tvshare);
        // The started intent is a chooser; its EXTRA_INTENT holds the actual share intent.
        Intent share = shadowOf(work).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());

        // Delete asks for confirmation first; only after yes is the file gone and the list down to
        // one row.
        menu(row(videos, 0), R.id.rl_menu, R.id.tvdelete).findViewById(R.id.rltv_btn_yes).performClick();
        assertFalse(newer.exists());
        assertEquals("holiday.mp4", text(row(videos(work, 1), 0), R.id.tv_videoName));
    }

    @Test
    public void audioRowsKeepTheirExtensionOnRenameAndLeaveTheListOnDelete() throws Exception {
        // A second audio file with the earlier modification time gives two rows, with song.mp3
        // expected in row 0.
        File other = Files.copy(song.toPath(), new File(song.getParent(), "other.mp3").toPath()).toFile();
        other.setLastModified(1_600_000_000_000L);
        MyWorkActivity work = openMyWork();
        work.findViewById(R.id.rl_audio).performClick();

        // Audio rows open their menu from rl_expand, not rl_menu.
        Dialog rename = menu(audios(work).getChildAt(0), R.id.rl_expand, R.id.tvrename);
        EditText name = rename.findViewById(R.id.txt_rename);
        // Names are typed without the extension and the extension is kept, so "other " clashes
        // with other.mp3 and "tune" becomes tune.mp3.
        name.setText("other ");
        rename.findViewById(R.id.tv_ok).performClick();
        assertEquals("File Aiready Exist", text(rename.getWindow().getDecorView(), R.id.tv_error_msg));
        assertTrue(song.exists() && rename.isShowing());
        name.setText("tune");
        rename.findViewById(R.id.tv_ok).performClick();
        File tune = new File(song.getParent(), "tune.mp3");
        assertTrue(tune.exists());
        assertEquals("tune.mp3", text(audios(work).getChildAt(0), R.id.tvname));

        menu(audios(work).getChildAt(0), R.id.rl_expand, R.id.tvdelete).findViewById(R.id.rltv_btn_yes).performClick();
        assertFalse(tune.exists());
        // After tune.mp3 is deleted, other.mp3 is the only row left.
        assertEquals(1, audios(work).getChildCount());
    }

    @Test
    public void theVideoScanKeepsItsOwnFilesWhileTheAudioFolderIsListed() throws Exception {
        // onResume starts the video scan in the background and lists the audio folder on the main
        // thread meanwhile; here that listing lands while the scan is between its two videos.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The provider runs for each video the scan reads, so calling the static listing here
            // places it mid-scan; the asserts then expect the count and order to be unchanged.
            MyWorkActivity.getFromSdcard();
            // Every source reports 2000 ms and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        MyWorkActivity work = openMyWork();
        // Only the loader is waited for here, not a row count, so the count check below sees
        // exactly what the scan delivered.
        waitFor(() -> work.findViewById(R.id.mkloader).getVisibility() == View.GONE);
        ListView videos = work.findViewById(R.id.lvMyVideo);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("older.mp4", text(row(videos, 1), R.id.tv_videoName));
    }

    @Test
    public void comingBackWhileTheVideosAreStillScannedListsEachOnce() throws Exception {
        CountDownLatch back = new CountDownLatch(1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // Each info lookup blocks until the latch is released, which holds the first scan
                // open while the screen is paused and resumed.
                back.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        // setup runs through resume and starts the first scan.
        ActivityController<MyWorkActivity> work = Robolectric.buildActivity(MyWorkActivity.class).setup();
        // The second resume starts another scan while the first is still blocked.
        work.pause().resume();
        back.countDown();
        // Runs once both scans have ended; their results then reach the main looper.
        CountDownLatch scanned = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this marker task
        // cannot start before the scans ahead of it.
        AsyncTask.SERIAL_EXECUTOR.execute(scanned::countDown);
        scanned.await();
        // Robolectric's main looper runs posted work only when idled, so the results are applied
        // here before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView videos = work.get().findViewById(R.id.lvMyVideo);
        // Two rows, not four: the second scan must not add to the list left by the first.
        assertEquals(2, videos.getAdapter().getCount());
    }

    @Test
    public void previewsOfferMyWorkOnlyWhileAMyWorkScreenIsOpen() throws Exception {
        ActivityController<MyWorkActivity> work = Robolectric.buildActivity(MyWorkActivity.class).setup();
        row(videos(work.get(), 2), 0).performClick();
        // While this My Work screen is alive, the preview hides its My Work button.
        assertEquals(View.GONE, next(work.get(), VideoPreviewActivity.class).findViewById(R.id.ll_mywork).getVisibility());

        // Back closes My Work, and the system destroys the finished screen.
        work.get().onBackPressed();
        // After the screen is destroyed, newly opened previews show the button again.
        work.pause().stop().destroy();
        Intent audio = new Intent(app, AudioPreviewActivity.class).putExtra("audiopath", song.getPath());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(AudioPreviewActivity.class, audio).setup().get()
                .findViewById(R.id.ll_mywork).getVisibility());
        Intent video = new Intent(app, VideoPreviewActivity.class).putExtra("videourl", newer.getPath());
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, video).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_mywork).getVisibility());
        preview.findViewById(R.id.ll_mywork).performClick();
        // Clicking the button must start a new My Work screen.
        next(preview, MyWorkActivity.class);
    }
}
