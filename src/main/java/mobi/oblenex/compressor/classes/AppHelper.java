package mobi.oblenex.compressor.classes;

/**
 * Values shared between the screens: the input video path and whether the cutter only saves the
 * cut (true) or goes on to the custom compressor (false).
 */
public class AppHelper {

    public static String path;

    public static boolean video_cut;

}
