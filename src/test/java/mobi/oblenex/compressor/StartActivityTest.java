/*
 * Checks the app's entry point: the manifest's launcher is StartActivity running under
 * FireBaseInitializeApp, with the ad ids filled in and the ad views hidden. The Start and My Work
 * tiles open their screens only while write permission for storage is granted, and back goes
 * through a yes/no dialog. Other test classes use the launch helper to reach the start screen as a
 * user would.
 */
package mobi.oblenex.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartActivityTest extends AppTest {

    /** Launches what the manifest names as the launcher, as the home screen of the device does. */
    static Activity launch(android.content.Context context) throws ClassNotFoundException {
        // getLaunchIntentForPackage resolves the activity the manifest marks as launcher, so
        // changing the launcher there changes what every test that uses this helper starts from.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name so the helper follows the manifest rather than naming
        // StartActivity; asSubclass throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // fully shown.
        return Robolectric.buildActivity(start, launcher).setup().get();
    }

    @Test
    public void appStartsOnTheStartScreenWithAdsHidden() throws Exception {
        assertTrue(app instanceof FireBaseInitializeApp);
        // The ad ids come from the native library, split as the application expects.
        assertEquals("placeholder-native-id", eu_consent_Helper.ad_mob_native_ad_id);
        assertEquals("placeholder-fb-interstitial-id", eu_consent_Helper.fb_interstitial_id);

        Activity start = launch(app);

        assertTrue(start instanceof StartActivity);
        assertEquals(View.VISIBLE, start.findViewById(R.id.rl_start).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.rel_staticad).getVisibility());
    }

    @Test
    public void startAndMyWorkOpenOnlyWithStoragePermissions() throws Exception {
        Activity start = launch(app);

        start.findViewById(R.id.rl_start).performClick();
        // With the permission granted, each click starts its screen; each intent is removed from
        // the queue as it is checked.
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.rl_mywork).performClick();
        assertEquals(MyWorkActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Once the permission is denied, neither tile starts anything, so the queue of started
        // intents stays empty.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start.findViewById(R.id.rl_start).performClick();
        start.findViewById(R.id.rl_mywork).performClick();
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        Activity start = launch(app);

        // Back shows a confirmation dialog instead of finishing at once.
        start.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog and keeps the screen; yes, after a second back, finishes it.
        dialog.findViewById(R.id.rltv_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(start.isFinishing());

        start.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        assertTrue(start.isFinishing());
    }
}
