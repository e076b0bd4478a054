// A small replacement of an outside library (control-center slide-up panel): a layout whose first
// child fills it and whose second child is a panel dragged up from a visible bottom edge.
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the view with its first child and places its second child as a panel whose top sits
 * edgeHeight (24 dp) above the bottom at offset 0, then rises by the panel height minus that edge
 * as the offset goes to 1, which shows the whole panel. onInterceptTouchEvent and onTouchEvent
 * share one tracker. A vertical move that starts on the panel, passes the touch slop and is larger
 * than the horizontal move changes the offset. On release the panel settles open above 0.5 and
 * closed otherwise. Listeners, in the order they were added, hear only real changes of offset or
 * state.
 */
public class SlideLayout extends ViewGroup {

    public enum SlideState { COLLAPSED, EXPANDED, DRAGGING }

    public interface SlideListener {
        void onSlide(float slideOffset);
        void onStateChanged(SlideState state);
    }

    private final List<SlideListener> listeners = new ArrayList<SlideListener>();
    private final int edgeHeight;
    private final int touchSlop;
    private float offset;
    private SlideState state = SlideState.COLLAPSED;
    private boolean canDrag;
    private boolean dragging;
    private float downX;
    private float downY;
    private float dragStartOffset;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeHeight = Math.round(24 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSlideListener(SlideListener listener) {
        listeners.add(listener);
    }

    public float getSlideOffset() {
        return offset;
    }

    /** Slides to COLLAPSED or EXPANDED at once; ignores DRAGGING. */
    public void setSlideState(SlideState newState) {
        if (newState != SlideState.DRAGGING) {
            settle(newState);
        }
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int range() {
        View panel = panel();
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - edgeHeight);
    }

    private int panelTop() {
        return getHeight() - edgeHeight - Math.round(range() * offset);
    }

    private void setOffset(float value) {
        value = Math.max(0f, Math.min(1f, value));
        if (value == offset) {
            return;
        }
        offset = value;
        View panel = panel();
        if (panel != null && getHeight() > 0) {
            panel.offsetTopAndBottom(panelTop() - panel.getTop());
            invalidate();
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSlide(value);
        }
    }

    private void setState(SlideState newState) {
        if (state != newState) {
            state = newState;
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStateChanged(newState);
            }
        }
    }

    private void settle(SlideState to) {
        setOffset(to == SlideState.EXPANDED ? 1f : 0f);
        setState(to);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            getChildAt(0).measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        View panel = panel();
        if (panel != null) {
            int h = panel.getLayoutParams().height;
            panel.measure(widthSpec, h >= 0
                    ? MeasureSpec.makeMeasureSpec(Math.min(h, height), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, h == LayoutParams.MATCH_PARENT
                            ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, r - l, b - t);
        }
        View panel = panel();
        if (panel != null) {
            int top = panelTop();
            panel.layout(0, top, r - l, top + panel.getMeasuredHeight());
        }
    }

    /** DOWN, MOVE and UP/CANCEL of a drag that may start only on the panel's visible part. */
    private void track(MotionEvent ev) {
        int action = ev.getActionMasked();
        View panel = panel();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            canDrag = panel != null && panel.getVisibility() == VISIBLE && isEnabled()
                    && downY >= panel.getTop() && downY < panel.getBottom();
            // A gesture that starts on the opened panel stays with the panel and its children.
            if (canDrag && offset > 0f && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (action == MotionEvent.ACTION_MOVE && canDrag) {
            float dy = Math.abs(ev.getY() - downY);
            if (!dragging && dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                dragging = true;
                dragStartOffset = offset;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setState(SlideState.DRAGGING);
            }
            if (dragging && range() > 0) {
                setOffset(dragStartOffset + (downY - ev.getY()) / range());
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                settle(offset > 0.5f ? SlideState.EXPANDED : SlideState.COLLAPSED);
            }
            dragging = false;
            canDrag = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = canDrag;
        track(ev);
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN ? canDrag : handled;
    }
}
