/*
 * Opens Settings from the start screen's settings icon and checks in one pass that share builds a
 * plain-text chooser naming the app and its store page, that rate views the same store URL, and
 * that back finishes the screen.
 */
package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class SettingActivityTest extends AppTest {

    @Test
    public void settingsIconOpensSharingRatingAndBack() throws Exception {
        String store = "https://play.google.com/store/apps/details?id=mobi.oblenex.compressor";
        Activity start = StartActivityTest.launch(app);
        start.findViewById(R.id.img_setting).performClick();
        SettingActivity settings = next(start, SettingActivity.class);

        settings.findViewById(R.id.tv_share).performClick();
        // Each call removes one started intent, so the rate check below sees only its own intent.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a failed check shows what was actually
        // shared.
        assertTrue(text, text.contains("Video Compressor") && text.contains(store));

        settings.findViewById(R.id.tv_rate).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        settings.findViewById(R.id.img_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
