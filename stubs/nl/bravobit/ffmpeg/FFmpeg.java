// Stand-in for the bravobit FFmpeg-Android library (not served by the registry): runs the host's
// `ffmpeg` binary (found on PATH) with the given arguments and reports back on the main looper.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    // True when an executable `ffmpeg` is on PATH.
    public boolean isSupported() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    // Calls onStart() before returning; then, from a background thread, posts onProgress(line) for
    // each output line, onSuccess(output) or onFailure(output) by exit code, and onFinish().
    public FFtask execute(String[] cmd, final ExecuteBinaryResponseHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        final FFtask task = new FFtask();
        handler.onStart();

        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        try {
            task.process = new ProcessBuilder(command).redirectErrorStream(true).start();
            task.process.getOutputStream().close();
        } catch (IOException e) {
            final String message = e.toString();
            main.post(() -> {
                handler.onFailure(message);
                handler.onFinish();
            });
            return task;
        }

        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exitCode = -1;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(task.process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    main.post(() -> handler.onProgress(progress));
                }
                exitCode = task.process.waitFor();
            } catch (IOException | InterruptedException e) {
                output.append(e).append('\n');
            }
            final String result = output.toString();
            final boolean success = exitCode == 0;
            main.post(() -> {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }).start();
        return task;
    }

    public boolean isCommandRunning(FFtask task) {
        return task != null && task.process != null && task.process.isAlive();
    }

    // Destroys the task's process; true if it was still running.
    public boolean killRunningProcesses(FFtask task) {
        if (isCommandRunning(task)) {
            task.process.destroy();
            return true;
        }
        return false;
    }
}
