/*
 * TextView with helpers that set its size in sp and keep its text on one line that doesn't wrap.
 */
package com.smart.mobile.lin.text;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** The unlock text, animated by TextAnimator. */
public class UnlockTextView extends TextView {

    public UnlockTextView(Context context) {
        super(context);
    }

    public UnlockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyTextSize(float sp) {
        // COMPLEX_UNIT_SP makes the size follow the user's font scale; for example, 18 sp at scale
        // 1.0 on a density-2.0 screen is 36 px.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /** Keeps the text just set on one unwrapped line for the animation. */
    public void applyText() {
        setSingleLine(true);
        setHorizontallyScrolling(true);
        // A null ellipsize keeps the whole text instead of cutting it short with an ellipsis.
        setEllipsize(null);
    }
}
