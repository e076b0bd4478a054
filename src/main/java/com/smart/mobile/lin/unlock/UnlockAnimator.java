/*
 * Builds and starts property animations that take a view off screen by sliding, shrinking,
 * flipping, zooming, fading or splitting it. Every effect goes through play, which runs its
 * animators together in one AnimatorSet and attaches the shared adapter. Because of that, the
 * UnlockListener hears one start and one end per instance, however many sets run. Only splitOut
 * sets a cleanup, which runs at that first end, before the listener, to remove its overlay views.
 * Since started and ended never reset, each unlock needs a new UnlockAnimator.
 */
package com.smart.mobile.lin.unlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

/** Animates the lock screen's content away; one instance per unlock. */
public class UnlockAnimator {

    public interface UnlockListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private static final long DEFAULT_DURATION = 500L;

    /**
     * May be null; the adapter then only runs the cleanup.
     */
    private UnlockListener listener;
    private boolean started;
    private boolean ended;
    /**
     * Set only by splitOut; it removes the overlay halves when the first animation ends.
     */
    private Runnable cleanup;

    // Shared by every animation: start and end reach the listener once each.
    private final AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (!started) {
                started = true;
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A cancelled set also arrives here, so a cancel counts as the end. Sets that end
            // later, such as a second effect, don't run the cleanup or the listener again.
            if (ended) {
                return;
            }
            ended = true;
            if (cleanup != null) {
                cleanup.run();
            }
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    };

    public UnlockAnimator(boolean secureMode) {
    }

    public void setListener(UnlockListener listener) {
        this.listener = listener;
    }

    /** direction: 1 left, 2 right, 3 up, 4 (or other) down. */
    public void slideOut(View view, long duration, long delay, int direction) {
        float w = view.getWidth();
        float h = view.getHeight();
        if (direction == 1 || direction == 2) {
            // The distance is the view's own width or height, read at call time; a 1080 px wide
            // view sent left ends at translationX -1080. A view with no size yet doesn't move.
            play(duration, delay, ObjectAnimator.ofFloat(view, View.TRANSLATION_X, direction == 1 ? -w : w));
        } else {
            play(duration, delay, ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, direction == 3 ? -h : h));
        }
    }

    public void shrinkOut(View view) {
        play(DEFAULT_DURATION, 0L, ObjectAnimator.ofFloat(view, View.SCALE_X, 0f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f));
    }

    public void flipOut(View view) {
        // Turns 90 degrees about the y axis, so the view ends edge-on.
        play(DEFAULT_DURATION, 0L, ObjectAnimator.ofFloat(view, View.ROTATION_Y, 90f));
    }

    public void zoomOut(View view, long duration, long delay) {
        // Grows to 150% while fading to fully transparent.
        play(duration, delay, ObjectAnimator.ofFloat(view, View.SCALE_X, 1.5f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.5f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 0f));
    }

    public void fadeOut(View view, long duration, long delay) {
        play(duration, delay, ObjectAnimator.ofFloat(view, View.ALPHA, 0f));
    }

    /**
     * Two halves of a snapshot of the view part, drawn in the parent's overlay: 0 left/right,
     * 1 top/bottom. Without a ViewGroup parent or size, the view itself collapses that way.
     */
    public void splitOut(View view, int orientation) {
        boolean horizontal = orientation == 0;
        int w = view.getWidth();
        int h = view.getHeight();
        // Falls back when the snapshot can't be split into two non-empty halves, or when there is
        // no parent overlay to draw them in.
        if (w < 2 || h < 2 || !(view.getParent() instanceof ViewGroup)) {
            play(DEFAULT_DURATION, 0L, ObjectAnimator.ofFloat(view, horizontal ? View.SCALE_X : View.SCALE_Y, 0f));
            return;
        }
        final ViewGroup parent = (ViewGroup) view.getParent();
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The snapshot is taken while the view is still opaque, before setAlpha below hides it.
        view.draw(new Canvas(shot));
        final View[] halves = new View[2];
        Animator[] parts = new Animator[2];
        for (int i = 0; i < 2; i++) {
            // Halves use integer division, so for an odd size the second half gets the extra
            // pixel; width 5 gives 0..2 and 2..5.
            int left = horizontal ? i * w / 2 : 0;
            int top = horizontal ? 0 : i * h / 2;
            int right = horizontal ? (i + 1) * w / 2 : w;
            int bottom = horizontal ? h : (i + 1) * h / 2;
            View half = new View(view.getContext());
            half.setBackground(new BitmapDrawable(view.getResources(),
                    Bitmap.createBitmap(shot, left, top, right - left, bottom - top)));
            // Placed at the view's own spot in parent coordinates, because views in an overlay are
            // laid out by hand.
            half.layout(view.getLeft() + left, view.getTop() + top, view.getLeft() + right, view.getTop() + bottom);
            parent.getOverlay().add(half);
            halves[i] = half;
            // Each half moves out by half the size, the first left or up and the second right or
            // down; with w 1000 they end at -500 and +500.
            float away = (i == 0 ? -1 : 1) * (horizontal ? w : h) / 2f;
            parts[i] = ObjectAnimator.ofFloat(half, horizontal ? View.TRANSLATION_X : View.TRANSLATION_Y, away);
        }
        // The real view is hidden only once the halves cover it, and its alpha is left at 0
        // afterwards.
        view.setAlpha(0f);
        cleanup = new Runnable() {
            @Override
            public void run() {
                parent.getOverlay().remove(halves[0]);
                parent.getOverlay().remove(halves[1]);
            }
        };
        play(DEFAULT_DURATION, 0L, parts);
    }

    private void play(long duration, long delay, Animator... parts) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(parts);
        set.setDuration(duration);
        set.setStartDelay(delay);
        set.addListener(adapter);
        set.start();
    }
}
