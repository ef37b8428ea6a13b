// Stand-in for the bravobit FFmpeg-Android library (not served by the registry): the handle of one
// running ffmpeg command, holding its process.
package nl.bravobit.ffmpeg;

public class FFtask {

    Process process;
}
