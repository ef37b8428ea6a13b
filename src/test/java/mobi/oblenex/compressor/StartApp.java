/*
 * Renders the launcher screen without a device: lays the window out at a fixed 720x1280, prints
 * every visible non-empty text in view-tree order, then draws the screen into a bitmap and writes
 * it as a PNG under target.
 */
package mobi.oblenex.compressor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The README's start command (not part of the test run): starts the app in Robolectric from its
 * manifest, prints the texts the start screen shows and saves it as target/start-screen.png.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity start = StartActivityTest.launch(app);
        View screen = start.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 720x1280; measure and layout must run before draw,
        // or the views have no size to draw into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        System.out.println("Screen: " + start.getClass().getSimpleName());
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not visible skips its whole subtree, so texts inside hidden layouts such
        // as the ad views are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
