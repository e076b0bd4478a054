/*
 * Shared base for the lock screen tests, keeping the application, the current LockActivity and its
 * RootView content. launch() replaces both fields, so view(), pager() and enterPin() always act on
 * the latest launch. Time only moves when a test calls idle() on the paused main looper, and
 * touch() feeds single motion events to a chosen view.
 */
package com.smart.mobile.lin.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.smart.mobile.lin.activity.LockActivity;
import com.smart.mobile.lin.keypad.lock.phone8.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the lock screen as the launcher does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class LockTestBase {

    /**
     * Indexed by digit: KEYS[d] is the button for digit d, which enterPin relies on.
     */
    static final int[] KEYS = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
            R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9};

    final Application app = RuntimeEnvironment.getApplication();
    LockActivity activity;
    RootView root;

    /**
     * A new editor each call; values reach the activity only if committed before launch().
     */
    SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /**
     * setup() runs create, start and resume; the earlier activity is left as it was.
     */
    void launch() {
        activity = Robolectric.buildActivity(LockActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        root = (RootView) activity.getContentView();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) root.findViewById(id);
    }

    ViewPager pager() {
        return view(R.id.viewpager);
    }

    /**
     * Advances the main looper clock by ms and runs every task due by then; idle(0) runs only
     * tasks already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void enterPin(String pin) {
        for (char c : pin.toCharArray()) {
            // c - '0' maps a digit character to its index, so '7' presses KEYS[7]; any other
            // character falls outside the array.
            view(KEYS[c - '0']).performClick();
        }
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event goes straight to v, not through its
        // parents, and is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
