/*
 * Lists compression presets, one row per Model with a percentage and a width-by-height size, and
 * runs an FFmpeg encode of the input video when a row's card is tapped. The tap picks the output
 * folder, turns the row's percentage into a file name and audio settings, and adds audio removal
 * or a grayscale filter from two static flags of CustomCompressorActivity. ExecuteFFMPEGTask runs
 * the command and drives one shared progress dialog, while durationToProgress and updateInMili
 * turn FFmpeg's time= lines into a percentage. The current run lives in adapter fields, so each
 * tap overwrites the previous run's references.
 */
package mobi.oblenex.compressor.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.ahp.AnimateHorizontalProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.oblenex.compressor.CustomCompressorActivity;
import mobi.oblenex.compressor.R;
import mobi.oblenex.compressor.VideoCompressActivity;
import mobi.oblenex.compressor.VideoPreviewActivity;
import mobi.oblenex.compressor.eu_consent_Class;
import mobi.oblenex.compressor.classes.AppHelper;
import mobi.oblenex.compressor.classes.Model;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

/**
 * The shared progress dialog must exist before ExecuteFFMPEGTask runs. onBindViewHolder creates it
 * on the first bind, and a tap can only come from a row that has been bound, so that order always
 * holds when a run starts.
 */
public class CustomCompressorAdapter extends RecyclerView.Adapter<CustomCompressorAdapter.ViewHolder> {
    /**
     * Name of the latest output: Compress_, a yyyyMMdd_HHmmss stamp, then the preset, so the 85
     * row ends in _85.mp4.
     */
    String saved_video_name;
    /**
     * Output folder, chosen again on each tap: the public folder when external storage is mounted,
     * otherwise the app-private fallback.
     */
    File video_save_path;
    private LayoutInflater m_Inflater;
    Context context;
    /**
     * The tapped row's size after rounding up to even numbers; joined as WIDTHxHEIGHT for the -s
     * option.
     */
    int resolutionWidth, resolutionHeight;
    /**
     * Output file of the latest run. The cancel, failure and success handlers read this field when
     * they fire rather than a copy, so a newer tap changes which file they act on.
     */
    File output_path;
    /**
     * Handle returned by execute for the latest run; the cancel button checks and kills this task
     * only.
     */
    FFtask ffmpeg_task;
    /**
     * Input video, rebuilt from AppHelper.path on each tap and passed after -i.
     */
    File path;
    /**
     * Matches a progress stamp such as time=00:01:05.50: two digits for hours, minutes and seconds
     * and two after the separator. The dot is unescaped, so any single character passes in that
     * place.
     */
    String time_format = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Input duration in seconds, recomputed on each matched stamp and used as the divisor in both
     * durationToProgress and updateInMili.
     */
    private float totalSecond;
    Dialog dialog_progress;
    AnimateHorizontalProgressBar progressBar;
    TextView tv_progress, tv_progress_per, tv_msg;
    RelativeLayout rl_cancel;
    /**
     * Wrapper instance used by the cancel handler; it is assigned only inside versionFFmpeg, which
     * loadFFMpegBinary calls only when the device is supported.
     */
    FFmpeg fFmpeg;
    private ProgressDialog pDialog_video;
    /**
     * Working value of updateInMili: the raw percentage plus 15, capped at 100.
     */
    private double progress_percent;
    /**
     * Percentage from the last line that held a time stamp; returned for lines that hold none.
     */
    int last = 0;
    /**
     * Percentage shown in the dialog; written only by the runnable that updateInMili posts.
     */
    int progress_value;
    /**
     * True when external storage is mounted; decides the output folder on each tap.
     */
    boolean isPresent;
    /**
     * Presets shown as rows; read by position both when binding and when a card is tapped.
     */
    ArrayList<Model> m;
    String file_type;

    /**
     * Stores the caller's list reference itself, so later changes to that list show up on the next
     * bind or tap.
     */
    public CustomCompressorAdapter(Context c, ArrayList<Model> m) {
        m_Inflater = LayoutInflater.from(c);
        this.m = m;
        this.context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = m_Inflater.inflate(R.layout.adapter_custom_compressor, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fills a row from its Model. The first bind also builds the progress dialog, which every row
     * and run then shares.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The percentage string is shown with a % sign, so "85" reads 85%. Width and height show
        // the row's raw values, not the even-rounded ones used when encoding.
        holder.tv_percentage.setText(m.get(position).getPercentage() + "%");
        holder.tv_width.setText(String.valueOf(m.get(position).getWidth()));
        holder.tv_x.setText("x");
        holder.tv_height.setText(String.valueOf(m.get(position).getHeight()));

        // Built once, so a bind during a run leaves the run's dialog in place. ExecuteFFMPEGTask
        // and its cancel handler use it.
        if (dialog_progress != null) {
            return;
        }
        dialog_progress = new Dialog(context);
        // A transparent window background lets only the dialog_progress layout's own drawing show.
        dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView; Android rejects window features
        // requested after content has been added.
        dialog_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_progress.setContentView(R.layout.dialog_progress);
        // Back and outside touches do not close it; only the cancel button and onFinish dismiss
        // it.
        dialog_progress.setCancelable(false);
    }


    @Override
    public int getItemCount() {
        return m.size();
    }

    /**
     * Holds one row. The whole row forwards clicks to the outside ItemClickListener, while the
     * card starts a compression run for that row's preset.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_percentage, tv_width, tv_x, tv_height;
        CardView cv_adapter;

        ViewHolder(View itemView) {
            super(itemView);
            tv_percentage = itemView.findViewById(R.id.tv_percentage);
            tv_width = itemView.findViewById(R.id.tv_width);
            tv_x = itemView.findViewById(R.id.tv_x);
            tv_height = itemView.findViewById(R.id.tv_height);
            cv_adapter = itemView.findViewById(R.id.cv_adapter);

            itemView.setOnClickListener(this);
            // Each tap on the card starts a new run and replaces the adapter's run fields, even
            // while an earlier run is still going.
            cv_adapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This only probes the binary and logs. The command below is built and
                    // executed whether or not the device reports support.
                    loadFFMpegBinary();
                    pDialog_video = new ProgressDialog(context);
                    pDialog_video.setCancelable(false);
                    pDialog_video.setMessage("Compressing Video ..");

                    // With external storage mounted, output goes to a public folder. Otherwise it
                    // goes to a folder in an app-private directory from getDir.
                    isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                    if (isPresent) {
                        // Public directory named by the folder_name string, with the
                        // folder_compress_video subfolder under it; it is created only when
                        // missing.
                        video_save_path = new File(Environment.getExternalStoragePublicDirectory(context.getString(R.string.folder_name)) + "/" + context.getString(R.string.folder_compress_video));
                        if (!video_save_path.exists()) {
                            video_save_path.mkdirs();
                        }
                    } else {
                        // getDir creates the private directory when needed, and mkdirs then adds
                        // the subfolder, doing nothing if it already exists.
                        video_save_path = new File(context.getDir(context.getString(R.string.folder_name), Context.MODE_PRIVATE), context.getString(R.string.folder_compress_video));
                        video_save_path.mkdirs();
                    }

                    // Locale.US keeps the stamp in ASCII digits in every locale. Two taps on the
                    // same preset within one second give the same name, and -y then overwrites the
                    // earlier file.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

                    // Read on each tap, so the input is whatever AppHelper.path holds at that
                    // moment.
                    path = new File(AppHelper.path);

                    // getAdapterPosition gives the row's current place in the list, so size and
                    // preset follow the list as it is now.
                    resolutionWidth = m.get(getAdapterPosition()).getWidth();
                    resolutionHeight = m.get(getAdapterPosition()).getHeight();
                    // libx264 needs an even width and height
                    if (resolutionWidth % 2 != 0) {
                        // For example 853x480 becomes 854x480, and 853x479 becomes 854x480.
                        resolutionWidth += 1;
                    }
                    if (resolutionHeight % 2 != 0) {
                        resolutionHeight += 1;
                    }

                    // Percentage strings are compared exactly. Sixteen values are handled, from
                    // "95" down to "20" in steps of 5; any other string starts no run and shows
                    // nothing. Within each preset the four flag branches cover every combination,
                    // so one command runs.
                    if (m.get(getAdapterPosition()).getPercentage().equals("95")) {
                        saved_video_name = "Compress_" + timeStamp + "_95.mp4";
                        // Plain string concatenation with "/" builds the full path inside the
                        // chosen folder.
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            // Arguments shared by every preset: -y overwrites an existing output,
                            // libx264 at preset veryfast with -b:v 500k and -crf 26, AAC at -ar
                            // 96000, and -s scales to the row's size. Preset 95 sets 4 audio
                            // channels at -b:a 1000000.
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "4", "-b:a", "1000000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            // -an drops the audio stream from the output, so the audio codec,
                            // rate, channel and bitrate options after it have no stream to act on.
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "4", "-b:a", "1000000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            // The hue filter with s=0 sets saturation to zero, giving a grayscale
                            // picture; audio is kept.
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "4", "-b:a", "1000000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            // Both options together: no audio and a grayscale picture.
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "4", "-b:a", "1000000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("90")) {
                        // Preset 90 changes only the file suffix and the audio: 3 channels at
                        // 800000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_90.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "3", "-b:a", "800000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "3", "-b:a", "800000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "3", "-b:a", "800000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "3", "-b:a", "800000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("85")) {
                        // Preset 85: 2 channels at 600000 bit/s; the video arguments match every
                        // other preset.
                        saved_video_name = "Compress_" + timeStamp + "_85.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "600000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "600000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "600000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "600000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("80")) {
                        // Preset 80: 2 channels at 400000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_80.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "400000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "400000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "400000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "400000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("75")) {
                        // Preset 75: 3 channels at 350000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_75.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "3", "-b:a", "350000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "3", "-b:a", "350000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "3", "-b:a", "350000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "3", "-b:a", "350000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("70")) {
                        // Preset 70: 2 channels at 300000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_70.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "300000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "300000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "300000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "300000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("65")) {
                        // Preset 65: 2 channels at 200000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_65.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "200000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "200000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "200000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "200000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("60")) {
                        // Preset 60: 2 channels at 180000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_60.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "180000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "180000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "180000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "180000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("55")) {
                        // Preset 55: 2 channels at 160000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_55.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "160000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "160000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "160000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "160000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("50")) {
                        // Preset 50: 2 channels at 140000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_50.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "140000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "140000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "140000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "140000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("45")) {
                        // Preset 45: 2 channels at 120000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_45.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "120000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "120000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "120000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "120000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("40")) {
                        // Preset 40: 2 channels at 100000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_40.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "100000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "100000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "100000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "2", "-b:a", "100000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("35")) {
                        // Presets 35 and below switch to 1 channel; 35 uses 96000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_35.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "96000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "96000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "96000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "96000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("30")) {
                        // Preset 30: 1 channel at 85000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_30.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "85000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "85000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "85000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "85000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("25")) {
                        // Preset 25: 1 channel at 90000 bit/s.
                        saved_video_name = "Compress_" + timeStamp + "_25.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "90000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "90000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "90000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "90000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    } else if (m.get(getAdapterPosition()).getPercentage().equals("20")) {
                        // Preset 20: 1 channel at 48000 bit/s, the lowest audio bitrate in the
                        // chain.
                        saved_video_name = "Compress_" + timeStamp + "_20.mp4";
                        output_path = new File(video_save_path + "/" + saved_video_name);
                        if (!CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "48000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && !CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "48000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (!CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "48000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        } else if (CustomCompressorActivity.audio_status && CustomCompressorActivity.grey_scale) {
                            ExecuteFFMPEGTask(new String[]{"-y", "-i", path.toString(), "-an", "-strict", "experimental", "-vf", "hue=s=0", "-vcodec", "libx264", "-preset", "veryfast", "-b:v", "500k", "-crf", "26", "-acodec", "aac", "-ar", "96000", "-ac", "1", "-b:a", "48000", "-s", resolutionWidth + "x" + resolutionHeight, output_path.toString()});
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // With no listener set, a row click does nothing; the card's own listener is
            // unaffected.
            if (m_ClickListener != null) m_ClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    private ItemClickListener m_ClickListener;

    /**
     * Replaces any earlier listener; passing null turns row-click forwarding off.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.m_ClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * Receives the clicked view and the row's current adapter position.
         */
        void onItemClick(View view, int position);
    }

    private void loadFFMpegBinary() {
        // Support is asked of the wrapper's shared instance for this context; when it is
        // unsupported, the only effect is a log line.
        if (FFmpeg.getInstance(context).isSupported()) {
            versionFFmpeg();
        } else {
            Log.e("FFMPEG :", "ffmpeg not supported!");
        }
    }

    private void versionFFmpeg() {

        // Keeps the first instance for the cancel handler; later calls leave the field as it is.
        if (fFmpeg == null) {
            Log.d("TAG", "ffmpeg : era nulo");
            fFmpeg = FFmpeg.getInstance(context);
        }

        // A separate -version run whose callbacks only write its output to the log.
        FFmpeg.getInstance(context).execute(new String[]{"-version"}, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                Log.d("VideoActivity", message);
            }

            @Override
            public void onProgress(String message) {
                Log.d("VideoActivity", message);
            }
        });
    }

    /**
     * Starts the command and keeps the returned task for the cancel button. The handler resets the
     * dialog at start, updates and shows it on each progress line, dismisses it at finish, and on
     * success or failure deletes the input or the output.
     */
    private void ExecuteFFMPEGTask(final String[] command) {

        ffmpeg_task = FFmpeg.getInstance(context).execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                Log.e("FFMPEG :", "on start");
                // The views are looked up again for each run from the one shared dialog, so these
                // fields point at the same views every time.
                progressBar = dialog_progress.findViewById(R.id.animate_progress_bar);
                tv_progress_per = dialog_progress.findViewById(R.id.tv_progress_per);
                tv_progress = dialog_progress.findViewById(R.id.tv_progress);
                rl_cancel = dialog_progress.findViewById(R.id.rl_cancel);
                tv_msg = dialog_progress.findViewById(R.id.tv_msg);
                // The bar runs from 0 to 100 and both labels read 0 until the first progress line
                // arrives.
                progressBar.setMax(100);
                progressBar.setProgress(0);
                tv_progress_per.setText(String.valueOf(0) + "%");
                tv_progress.setText(String.valueOf(0));
                // Acts only while the stored task is still running: it kills that process, deletes
                // the partial output with its media entry, and closes the dialog.
                rl_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fFmpeg.isCommandRunning(ffmpeg_task)) {
                            fFmpeg.killRunningProcesses(ffmpeg_task);
                            deleteCancelFile(output_path.toString());
                            dialog_progress.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                Log.e("FFMPEG :", "on finish");
                // The dialog closes whether the run succeeded or failed.
                dialog_progress.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                Log.e("FFMPEG :", s);
                // Removes the input video at AppHelper.path and its media entry; the output stays.
                deleteCancelFile(AppHelper.path);

                // Each screen is finished through its static activity reference; a null reference
                // is skipped.
                if (CustomCompressorActivity.activity != null) {
                    CustomCompressorActivity.activity.finish();
                }
                if (VideoCompressActivity.activity != null) {
                    VideoCompressActivity.activity.finish();
                }

                // The preview gets the output path under "videourl" and false under "isfrommain".
                Intent intent = new Intent(context, VideoPreviewActivity.class);
                intent.putExtra("videourl", output_path.toString());
                intent.putExtra("isfrommain", false);
                context.startActivity(intent);
            }

            // A failed run removes what it wrote of the output and tells the user.
            @Override
            public void onFailure(String s) {
                Log.e("FFMPEG :", s);
                deleteCancelFile(output_path.toString());
                eu_consent_Class.ShowErrorToast(context, "Can't compress video!");
            }

            @Override
            public void onProgress(String s) {
                Log.e("FFMPEG :", s);
                // The returned percentage is not used here. The bar and labels show
                // progress_value, which updateInMili sets from a runnable posted to the main
                // looper.
                durationToProgress(s);
                progressBar.setProgress(progress_value);
                tv_progress_per.setText(String.valueOf(progress_value) + "%");
                tv_progress.setText(String.valueOf(progress_value));
                // The message is set again on each line, overwriting whatever the layout showed
                // before.
                tv_msg.setText("Compressing Video ..");
                // The dialog first appears with the first progress line, not at onStart; later
                // calls leave it showing.
                dialog_progress.show();
            }
        });
    }

    /**
     * Runs only when the file exists: it deletes the file, then any MediaStore video row whose
     * DATA column equals the same path. A missing file leaves the media store untouched too.
     */
    private void deleteCancelFile(String delete_path) {
        File fDelete = new File(delete_path);
        if (fDelete.exists()) {
            fDelete.delete();
            Uri contenturi = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Images.Media.DATA and the video table's DATA both name the shared MediaColumns DATA
            // column, so the filter matches the video row.
            context.getContentResolver().delete(contenturi, MediaStore.Images.Media.DATA + "=?", new String[]{delete_path});
        }
    }

    /**
     * Turns one FFmpeg log line into a percentage of the input duration. For time=00:01:05.50 with
     * 200 seconds total, t is 65.5 and the result is 32. It also posts updateInMili with the same
     * t and records the result in last.
     */
    private int durationToProgress(String message) {
        Pattern regex = Pattern.compile(time_format);
        final Matcher matcher = regex.matcher(message);
        // An empty line, or one without "time=", returns the previous percentage unchanged.
        if (!TextUtils.isEmpty(message) && message.contains("time=")) {
            // If "time=" is present but no stamp matches the pattern, the loop never runs and 0 is
            // returned and stored in last.
            int progress = 0;
            // A line with several stamps keeps the percentage of the last one.
            while (matcher.find()) {
                String timeString = matcher.group();
                // Text after the last '=', e.g. 00:01:05.50, split on ':' into hours, minutes and
                // seconds with fraction.
                String startIndex = timeString.substring(timeString.lastIndexOf('=') + 1);
                String[] dateWithMilliseconds = startIndex.split(":");
                // 00, 01 and 05.50 give 0 * 3600 + 1 * 60 + 5.5 = 65.5 seconds.
                float t = Float.valueOf(dateWithMilliseconds[0]) * 3600 + Float.valueOf(dateWithMilliseconds[1]) * 60 + Float.valueOf(dateWithMilliseconds[2]);
                Log.e("time", "totalSecond:" + t);
                // Milliseconds to whole seconds, e.g. 200000 gives 200. A quotient of 0 makes the
                // next division produce Infinity or NaN, which the int cast turns into
                // Integer.MAX_VALUE or 0.
                totalSecond = VideoCompressActivity.fileduration_progress / 1000;
                // 65.5 * 100 / 200 is 32.75, which the int cast truncates to 32.
                float percent = (t * 100) / totalSecond;
                progress = (int) percent;
                // Each matched stamp posts its own update, so the last posted one sets the shown
                // value.
                updateInMili(t);
            }
            // Saved so that lines without a stamp keep showing the same value.
            last = progress;
            Log.e("Progress", String.valueOf(progress));
            Log.e("time", String.valueOf(VideoCompressActivity.fileduration_progress));
            return progress;
        } else {
            Log.e("time", "not contain time " +message);
            // Returns the value kept from the last line that held a stamp, 0 before any.
            return last;
        }
    }

    /**
     * Computes the displayed percentage on the main looper. It adds 15 to the raw share of the
     * duration, so a run shows 15 from its first stamp, and caps the result at 100.
     */
    private void updateInMili(final float time) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // totalSecond is read when the runnable runs, not when it is posted; 65.5 seconds
                // of 200 gives 32.75.
                progress_percent = (double) time * 100 / totalSecond;
                // 32.75 becomes 47.75; 190 seconds of 200 gives 95, and 110 is capped to 100.
                if (progress_percent + 15 > 100) {
                    progress_percent = 100.0d;
                } else {
                    progress_percent = progress_percent + 15;
                }

                Log.e("Progress2", String.valueOf((int) progress_percent));
                // The int cast truncates, so 47.75 is shown as 47.
                progress_value = (int) progress_percent;
            }
        });
    }
}
