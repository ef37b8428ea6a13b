package mobi.oblenex.compressor.classes;

import android.net.Uri;

/**
 * One video listed in My Work; duration is in milliseconds.
 */
public class VideoData {

    public int videoId;
    public String videoName;
    public String videoPath;
    public Uri videouri;
    public long duration;

}
