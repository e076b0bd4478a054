/*
 * Adds swipe-to-dismiss on top of ListView's own scrolling and clicks. Each gesture records its
 * down point and row in startGesture. checkSwipe is called from both onInterceptTouchEvent and
 * onTouchEvent, and once the finger leaves the touch slop it decides whether the gesture is
 * sideways; if so, that row's child follows the finger. On up or cancel, finishSwipe puts the row
 * back and asks the DismissCallback to remove it if it travelled past a third of the width.
 * Nothing of this runs until setDismissEnabled(true).
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.ListView;

/** A ListView whose items can be swiped away sideways. */
public class NotyListView extends ListView {

    /**
     * canDismiss is asked first. onDismiss is expected to remove the row from the adapter's data,
     * and the list refreshes afterwards.
     */
    public interface DismissCallback {
        boolean canDismiss(int position);

        void onDismiss(int position);
    }

    private final int touchSlop;
    private boolean dismissEnabled;
    private DismissCallback callback;
    private float downX;
    private float downY;
    /**
     * The row under the finger at touch down, or INVALID_POSITION when the gesture started off a
     * row or was judged vertical.
     */
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private View swipedChild;

    public NotyListView(Context context) {
        this(context, null);
    }

    public NotyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissEnabled(boolean enabled) {
        dismissEnabled = enabled;
    }

    public void setDismissCallback(DismissCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dismissEnabled) {
            // The down is recorded here as well as in onTouchEvent, because when a child takes the
            // touch, onTouchEvent never sees the down.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startGesture(ev);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
                // Returning true takes the gesture from the child, so later events come to
                // onTouchEvent.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dismissEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startGesture(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (checkSwipe(ev)) {
                        if (swipedChild != null) {
                            // The row follows the finger's x offset from the down point; for
                            // example, down at 100 and now at 160 shifts it 60 px right.
                            swipedChild.setTranslationX(ev.getX() - downX);
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swiping) {
                        finishSwipe(ev.getX() - downX);
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        // pointToPosition gives INVALID_POSITION for a point between or past the rows, which turns
        // swiping off for this gesture.
        downPosition = pointToPosition((int) downX, (int) downY);
        swiping = false;
        swipedChild = null;
    }

    /** Decides once, when the finger leaves the slop, whether this gesture is a sideways swipe. */
    private boolean checkSwipe(MotionEvent ev) {
        if (swiping || downPosition == INVALID_POSITION) {
            return swiping;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Inside the slop nothing is decided yet, so the next move checks again.
        if (dx <= touchSlop && dy <= touchSlop) {
            return false;
        }
        // Vertical motion rules out a swipe for the rest of the gesture by clearing downPosition.
        // A tie also counts as vertical: dx 20 with dy 20 is no swipe.
        if (dx <= dy) {
            downPosition = INVALID_POSITION;
            return false;
        }
        swiping = true;
        // The child index is the adapter position minus the first visible position; for example,
        // position 7 with row 5 at the top is child 2.
        swipedChild = getChildAt(downPosition - getFirstVisiblePosition());
        // Keeps ancestors from intercepting from now on. The synthetic cancel then ends ListView's
        // own scroll and press handling for this gesture.
        requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private void finishSwipe(float dx) {
        int position = downPosition;
        if (swipedChild != null) {
            swipedChild.setTranslationX(0);
        }
        swiping = false;
        swipedChild = null;
        downPosition = INVALID_POSITION;
        // The translation is reset whatever the outcome. The row is dismissed only past a third of
        // the width in either direction; on a 900 px list the finger must travel more than 300 px.
        if (Math.abs(dx) > getWidth() / 3f && callback != null && callback.canDismiss(position)) {
            callback.onDismiss(position);
            // Only a BaseAdapter is told to refresh here; with any other adapter the callback has
            // to refresh the list itself.
            if (getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }
        }
    }
}
