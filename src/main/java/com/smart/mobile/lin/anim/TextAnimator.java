/*
 * Runs one endless alpha pulse on an UnlockTextView, fading between full and 30% opacity. It
 * remembers the last view it was started on, so that release can clear it.
 */
package com.smart.mobile.lin.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.smart.mobile.lin.text.UnlockTextView;

/** Repeating alpha pulse on the unlock text. */
public class TextAnimator {

    private static final long PULSE_DURATION = 1200L;

    private Animation pulse;
    private UnlockTextView target;
    private boolean released;

    public void start(UnlockTextView view) {
        if (released || view == null) {
            return;
        }
        // Skips a restart when the view is already running this pulse, so repeated start calls
        // don't reset the fade.
        if (pulse != null && view.getAnimation() == pulse) {
            return;
        }
        pulse = new AlphaAnimation(1.0f, 0.3f);
        pulse.setDuration(PULSE_DURATION);
        // REVERSE with INFINITE makes each 1200 ms leg alternate direction, so one fade out and
        // back in takes 2400 ms.
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        target = view;
        view.startAnimation(pulse);
    }

    public void stop(UnlockTextView view) {
        if (view != null) {
            view.clearAnimation();
        }
        // stop leaves target and released as they are, so start may be called again afterwards;
        // only release blocks that.
        pulse = null;
    }

    /** Stops for good: later start calls do nothing. */
    public void release() {
        released = true;
        stop(target);
        target = null;
    }
}
