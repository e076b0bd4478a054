// A small replacement of an outside library (control-center slide-up panel): a checkable image
// button; a click flips the checked state and reports it, and the state reaches the drawable state.
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

public class ToggleImageButton extends ImageButton implements Checkable {

    public interface ToggleListener {
        void onToggleChanged(ToggleImageButton v, boolean checked);
    }

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    private ToggleListener toggleListener;

    public ToggleImageButton(Context context) {
        super(context);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggleListener(ToggleListener listener) {
        toggleListener = listener;
    }

    /** Shows the state without calling the toggle listener. */
    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        if (toggleListener != null) {
            toggleListener.onToggleChanged(this, checked);
        }
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
