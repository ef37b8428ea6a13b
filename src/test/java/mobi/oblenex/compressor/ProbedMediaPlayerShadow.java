package mobi.oblenex.compressor;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device's decoder: a MediaPlayer reports the real frame size of its file, read
 * with ffprobe, where Robolectric's own shadow answers 0.
 */
@Implements(MediaPlayer.class)
public class ProbedMediaPlayerShadow extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getVideoWidth() {
        return size()[0];
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return size()[1];
    }

    private int[] size() {
        String probe = AppTest.probe(path(getDataSource()), "stream=width,height", "v:0");
        String[] parts = probe.split("x|\\s+");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    static String path(Object dataSource) {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        return source.startsWith("file://") ? source.substring("file://".length()) : source;
    }
}
