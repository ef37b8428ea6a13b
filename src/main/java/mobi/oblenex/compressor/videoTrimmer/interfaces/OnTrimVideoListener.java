package mobi.oblenex.compressor.videoTrimmer.interfaces;

import android.net.Uri;

/**
 * Told by HgLVideoTrimmer when a cut starts, ends with the new file, fails or is cancelled.
 */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(final Uri uri);

    void cancelAction();

    void onError(final String message);
}
