/*
 * Custom view that plays a video and keeps a span, mStartPosition to mEndPosition in ms, which two
 * seek bars edit. The host sets the source with setVideoURI, the output folder with
 * setDestinationPath, and the length with setMaxDuration, which also resets the span to the whole
 * video. All three are set before Save is used. The bar listeners keep the start below the end,
 * move the video to the new start and refresh the info text. Save runs ffmpeg and reports
 * onTrimStarted, then getResult or onError, to the OnTrimVideoListener.
 */
package mobi.oblenex.compressor.videoTrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.oblenex.compressor.R;
import mobi.oblenex.compressor.videoTrimmer.interfaces.OnHgLVideoListener;
import mobi.oblenex.compressor.videoTrimmer.interfaces.OnTrimVideoListener;
import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Plays a video and lets the user pick a span of it with two seek bars, one for the start and one
 * for the end. Save cuts that span with ffmpeg into a new file in the destination folder; Cancel
 * only tells the listener.
 */
public class HgLVideoTrimmer extends FrameLayout {

    private VideoView mVideoView;
    private TextView mTextInfo;
    private SeekBar mSeekStart;
    private SeekBar mSeekEnd;

    private Uri mSrc;
    private String mFinalPath;
    /**
     * Length and span are all in milliseconds, the same unit as the seek bars' progress.
     */
    private int mMaxDuration;
    private int mStartPosition;
    private int mEndPosition;

    private OnTrimVideoListener mOnTrimVideoListener;
    private OnHgLVideoListener mOnHgLVideoListener;

    public HgLVideoTrimmer(Context context) {
        this(context, null);
    }

    public HgLVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);

        mVideoView = findViewById(R.id.video_loader);
        mTextInfo = findViewById(R.id.tv_video_info);
        mSeekStart = findViewById(R.id.seek_start);
        mSeekEnd = findViewById(R.id.seek_end);
        Button btn_cancel = findViewById(R.id.btn_cancel);
        Button btn_save = findViewById(R.id.btn_save);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once prepared, the video shows the span's start, even if the start bar moved
                // before loading finished.
                mVideoView.seekTo(mStartPosition);
                if (mOnHgLVideoListener != null) {
                    mOnHgLVideoListener.onVideoPrepared();
                }
            }
        });

        // A tap on the video plays or pauses it.
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });

        mSeekStart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start stays below the end; the bar is pushed back, which calls this again.
                if (progress >= mEndPosition) {
                    // Example: with the end at 5000 and the start dragged to 5200, the bar is set
                    // to 4999 and the callback stores 4999; when the end is 0 the start stays at
                    // 0.
                    seekBar.setProgress(Math.max(mEndPosition - 1, 0));
                    return;
                }
                mStartPosition = progress;
                // Only the start moves the video; the end bar changes the span but not the
                // picture.
                mVideoView.seekTo(mStartPosition);
                updateVideoInfo();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekEnd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The end stays above the start.
                if (progress <= mStartPosition) {
                    // Example: with the start at 3000 and the end dragged to 2500, the bar goes to
                    // 3001, but never past the whole length.
                    seekBar.setProgress(Math.min(mStartPosition + 1, mMaxDuration));
                    return;
                }
                mEndPosition = progress;
                updateVideoInfo();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.cancelAction();
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
            }
        });
    }

    /**
     * The whole length of the video in ms: the range of both bars. The span starts as the whole
     * video.
     */
    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
        mStartPosition = 0;
        // The fields are set before the bars so the callbacks the bars fire compare against the
        // new span. Example: with an old span of 2000 to 4000 and a new length of 10000, moving
        // the end bar to 10000 passes its check because the start is already 0.
        mEndPosition = maxDuration;
        mSeekStart.setMax(maxDuration);
        mSeekEnd.setMax(maxDuration);
        mSeekEnd.setProgress(maxDuration);
        mSeekStart.setProgress(0);
        updateVideoInfo();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setOnHgLVideoListener(OnHgLVideoListener onHgLVideoListener) {
        mOnHgLVideoListener = onHgLVideoListener;
    }

    /**
     * The folder the cut file is written to, ending in "/".
     */
    public void setDestinationPath(String finalPath) {
        mFinalPath = finalPath;
    }

    public void setVideoURI(Uri videoURI) {
        mSrc = videoURI;
        // Loading finishes later in onPrepared, which then seeks to the start.
        mVideoView.setVideoURI(mSrc);
    }

    public void setVideoInformationVisibility(boolean visible) {
        mTextInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void destroy() {
        // Stops playback; the host calls this when the view is no longer needed.
        mVideoView.stopPlayback();
    }

    private void updateVideoInfo() {
        mTextInfo.setText("Duration " + formatTime(mMaxDuration) + "  Selected "
                + formatTime(mStartPosition) + " - " + formatTime(mEndPosition));
    }

    private static String formatTime(int millis) {
        // Integer division drops the milliseconds, and minutes are not wrapped into hours: 83500
        // gives "01:23" and 3725000 gives "62:05".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String toSeconds(int millis) {
        // Locale.US keeps a dot as the decimal separator in the seconds value given to ffmpeg:
        // 83500 gives "83.500".
        return String.format(Locale.US, "%.3f", millis / 1000f);
    }

    /**
     * Copies the chosen span without re-encoding ("-c copy") into Cut_<date>.mp4.
     */
    private void saveVideo() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        if (mOnTrimVideoListener != null) {
            // The listener hears of the start before ffmpeg is run.
            mOnTrimVideoListener.onTrimStarted();
        }

        // Names differ only to the second; "-y" lets ffmpeg replace a file of the same name
        // instead of asking.
        String current_time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final File output = new File(mFinalPath + "Cut_" + current_time + ".mp4");

        // -ss before -i seeks the input, and -t is a length, not an end: a span of 2000 to 7500
        // gives "-ss 2.000 -t 5.500". mSrc.getPath() gives the Uri's path part, which is read as a
        // file path.
        FFmpeg.getInstance(getContext()).execute(new String[]{
                "-y",
                "-ss", toSeconds(mStartPosition),
                "-i", mSrc.getPath(),
                "-t", toSeconds(mEndPosition - mStartPosition),
                "-c", "copy",
                output.getPath()
        }, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String s) {
                if (mOnTrimVideoListener != null) {
                    // The result is a file Uri of the new cut; what happens next is up to the
                    // listener.
                    mOnTrimVideoListener.getResult(Uri.fromFile(output));
                }
            }

            @Override
            public void onFailure(String s) {
                if (mOnTrimVideoListener != null) {
                    // The string is what ffmpeg reported on failure.
                    mOnTrimVideoListener.onError(s);
                }
            }
        });
    }
}
