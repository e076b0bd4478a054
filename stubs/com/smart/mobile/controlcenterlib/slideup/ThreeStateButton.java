// A small replacement of an outside library (control-center slide-up panel): an image button that
// cycles the ringer mode silent (0) -> vibrate (1) -> normal (2) on each click.
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ThreeStateButton extends ImageButton {

    public interface ThreeStateListener {
        void setMuteMode(int mode);
    }

    private int state;
    private ThreeStateListener listener;

    public ThreeStateButton(Context context) {
        super(context);
    }

    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThreeStateListener(ThreeStateListener listener) {
        this.listener = listener;
    }

    /** Stores the state (0..2) without any callback. */
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean performClick() {
        state = (state + 1) % 3;
        if (!ControlUtils.isRingerModeRestricted(getContext())) {
            ControlUtils.setRingerMode(getContext(), state);
        }
        if (listener != null) {
            listener.setMuteMode(state);
        }
        return super.performClick();
    }
}
