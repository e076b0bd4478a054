/*
 * Tests of the calculator, clock and camera shortcuts, with and without a pin, and of the camera
 * icon drag. Without a pin a shortcut starts its target and unlocks at once. With a pin it waits
 * on the pin page and starts only after the right pin, and leaving that page drops it.
 * nextTarget() reduces a started intent to a package or an action so each button is checked
 * against one expected string.
 */
package com.smart.mobile.lin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.provider.AlarmClock;
import android.view.MotionEvent;

import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.keypad.lock.phone8.R;

import org.junit.Before;
import org.junit.Test;

public class ShortcutTest extends LockTestBase {

    private static final String CAMERA = "android.media.action.STILL_IMAGE_CAMERA";

    @Before
    public void installCalculator() {
        // Registers a launcher activity for a calculator package so the calculator shortcut has
        // something to resolve.
        ComponentName calc = new ComponentName("com.example.calculator", "com.example.calculator.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calc);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calc, filter);
    }

    /**
     * Parallel arrays: button i must lead to target i.
     */
    private static final int[] BUTTONS = {R.id.quick_calculator, R.id.quick_clock, R.id.quick_camera};
    private static final String[] TARGETS = {"com.example.calculator", AlarmClock.ACTION_SET_ALARM, CAMERA};

    private String nextTarget() {
        Intent started = nextStarted();
        // Null when nothing started; a MAIN intent is named by its package, any other intent by
        // its action.
        return started == null ? null : Intent.ACTION_MAIN.equals(started.getAction())
                ? started.getComponent().getPackageName() : started.getAction();
    }

    @Test
    public void withoutPinEachShortcutOpensItsAppAndUnlocks() {
        for (int i = 0; i < BUTTONS.length; i++) {
            launch();
            view(BUTTONS[i]).performClick();
            assertEquals(TARGETS[i], nextTarget());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void withPinEachShortcutRunsAfterTheRightPinAndLeavingDropsIt() {
        prefs().putString("key_pin", "1234").commit();
        for (int i = 0; i < BUTTONS.length; i++) {
            launch();
            view(BUTTONS[i]).performClick();
            // With a pin the shortcut starts nothing yet and turns to the pin page.
            assertNull(nextTarget());
            assertEquals(0, pager().getCurrentItem());
            enterPin("1234");
            idle(300);
            assertEquals(TARGETS[i], nextTarget());
            assertTrue(activity.isFinishing());

            launch();
            view(BUTTONS[i]).performClick();
            // Leaving the pin page and coming back drops the pending shortcut, so the right pin
            // then unlocks without starting it.
            pager().setCurrentItem(1);
            pager().setCurrentItem(0);
            enterPin("1234");
            idle(300);
            assertNull(nextTarget());
            assertTrue(activity.isFinishing());
        }
        for (int i = 0; i < 2; i++) {
            launch();
            UnlockPinView pinView = view(R.id.password);
            if (i == 0) {
                // On a fresh launch with nothing pending, clearing either flag leaves nothing to
                // start once the pin is entered.
                pinView.setPendingCalculator(false);
            } else {
                pinView.setPendingClock(false);
            }
            pager().setCurrentItem(0);
            enterPin("1234");
            idle(300);
            assertNull(nextTarget());
            assertTrue(activity.isFinishing());
        }
    }

    private void dragCamera(int up) {
        Rect icon = new Rect();
        // Starts at the centre of the camera icon in window coordinates and drags straight up by
        // the given amount before releasing.
        view(R.id.camera).getGlobalVisibleRect(icon);
        touch(root, MotionEvent.ACTION_DOWN, icon.centerX(), icon.centerY());
        touch(root, MotionEvent.ACTION_MOVE, icon.centerX(), icon.centerY() - up);
        touch(root, MotionEvent.ACTION_UP, icon.centerX(), icon.centerY() - up);
    }

    @Test
    public void draggingTheCameraIconPastAThirdOpensTheCameraAndAShortDragSpringsBack() {
        launch();
        dragCamera(30);
        // A 30 pixel drag springs back to scroll 0 and opens nothing.
        assertEquals(0, root.getScrollY());
        assertNull(nextTarget());
        assertFalse(activity.isFinishing());
        // A drag of more than a third of the root height opens the camera and unlocks.
        dragCamera(root.getHeight() / 3 + 20);
        assertEquals(CAMERA, nextTarget());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraInSecureModeWithPinOpensTheSettings() {
        prefs().putString("key_pin", "1234").putBoolean("key_secure_mode", true).commit();
        launch();
        view(R.id.quick_camera).performClick();
        // In secure mode with a pin, both the camera button and the camera drag open the settings
        // activity, and neither unlocks.
        assertEquals(new ComponentName(app, SetActivity.class), nextStarted().getComponent());
        dragCamera(root.getHeight() / 3 + 20);
        assertEquals(new ComponentName(app, SetActivity.class), nextStarted().getComponent());
        assertFalse(activity.isFinishing());
    }
}
