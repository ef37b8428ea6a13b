// Stand-in for the bravobit FFmpeg-Android library (not served by the registry): the callbacks of
// one ffmpeg command; callers override the ones they need.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
