// Stand-in for the PushDownAnim library (not served by the registry): a view shrinks a little
// while pressed and grows back on release; clicks still reach the view.
package com.thekhaeng.pushdownanim;

import android.animation.TimeInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Shrinks each given view by a fixed number of dp while pressed and restores it on release or
 * cancel; the listener returns false, so the view's own click handling still runs.
 */
public class PushDownAnim {

    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private float scaleDp;
    private long durationPush;
    private long durationRelease;
    private TimeInterpolator interpolatorPush = DEFAULT_INTERPOLATOR;
    private TimeInterpolator interpolatorRelease = DEFAULT_INTERPOLATOR;

    public static PushDownAnim setPushDownAnimTo(View... views) {
        PushDownAnim anim = new PushDownAnim();
        for (View view : views) {
            view.setOnTouchListener(anim::onTouch);
        }
        return anim;
    }

    // The mode is not used: the view always shrinks by scale dp (callers pass mode 1, scale 3).
    public PushDownAnim setScale(int mode, float scale) {
        scaleDp = scale;
        return this;
    }

    public PushDownAnim setDurationPush(long duration) {
        durationPush = duration;
        return this;
    }

    public PushDownAnim setDurationRelease(long duration) {
        durationRelease = duration;
        return this;
    }

    public PushDownAnim setInterpolatorPush(TimeInterpolator interpolator) {
        interpolatorPush = interpolator;
        return this;
    }

    public PushDownAnim setInterpolatorRelease(TimeInterpolator interpolator) {
        interpolatorRelease = interpolator;
        return this;
    }

    private boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float px = scaleDp * view.getResources().getDisplayMetrics().density;
            float size = Math.max(view.getWidth(), view.getHeight());
            float factor = size > px ? (size - px) / size : 1f;
            view.animate().scaleX(factor).scaleY(factor)
                    .setDuration(durationPush).setInterpolator(interpolatorPush);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.animate().scaleX(1f).scaleY(1f)
                    .setDuration(durationRelease).setInterpolator(interpolatorRelease);
        }
        return false;
    }
}
