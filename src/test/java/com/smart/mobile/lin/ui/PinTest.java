/*
 * Tests of the pin page: matching and wrong entries, six-digit pins, delete and cancel, the
 * shuffled keypad, touch hit-testing on the photo keypad, the emergency label and dimming during a
 * swipe. launchWithPin() saves the pin, launches and turns to page 0. indicator() reads which
 * drawable resource each entry dot was built from, with pin_normal for empty and pin_press for
 * filled.
 */
package com.smart.mobile.lin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.mobile.lin.keypad.lock.phone8.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

public class PinTest extends LockTestBase {

    private void launchWithPin(String pin) {
        prefs().putString("key_pin", pin).commit();
        launch();
        pager().setCurrentItem(0);
    }

    private int indicator(int i) {
        return shadowOf(((ImageView) ((ViewGroup) view(R.id.pin_indicate)).getChildAt(i)).getDrawable())
                .getCreatedFromResId();
    }

    private String cancelText() {
        return ((TextView) view(R.id.cancel)).getText().toString();
    }

    @Test
    public void rightPinUnlocksAndWrongPinShakesAndResets() {
        launchWithPin("1234");
        enterPin("1111");
        // Four wrong digits start a shake on the indicator row.
        assertNotNull(view(R.id.pin_indicate).getAnimation());
        idle(1000);
        // After 1000 ms the entry is cleared: the last dot is empty again and the button reads
        // Cancel.
        assertEquals(R.drawable.pin_normal, indicator(3));
        assertEquals("Cancel", cancelText());
        assertFalse(activity.isFinishing());
        enterPin("123");
        // After "123" the third dot is filled and the fourth is still empty.
        assertEquals(R.drawable.pin_press, indicator(2));
        assertEquals(R.drawable.pin_normal, indicator(3));
        enterPin("4");
        // 300 ms is enough for a correct entry to finish the activity.
        idle(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sixDigitPinGetsTwoMoreIndicators() {
        launchWithPin("123456");
        // A six-digit pin gets six dots.
        assertEquals(6, ((ViewGroup) view(R.id.pin_indicate)).getChildCount());
        enterPin("12345");
        idle(300);
        assertFalse(activity.isFinishing());
        enterPin("6");
        idle(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesADigitAndCancelOnAnEmptyEntryGoesBack() {
        launchWithPin("1234");
        enterPin("12");
        // While digits are entered the button reads Delete, and each click removes the last digit.
        assertEquals("Delete", cancelText());
        view(R.id.cancel).performClick();
        assertEquals(R.drawable.pin_normal, indicator(1));
        assertEquals(R.drawable.pin_press, indicator(0));
        view(R.id.cancel).performClick();
        assertEquals("Cancel", cancelText());
        assertEquals(0, pager().getCurrentItem());
        view(R.id.cancel).performClick();
        // With an empty entry the button reads Cancel and goes back to the slide page.
        assertEquals(1, pager().getCurrentItem());
        enterPin("34");
        // "34" typed after leaving does not join the earlier "12" into a match.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shuffledKeypadShowsAndEntersItsShuffledDigits() {
        prefs().putBoolean("key_ramdom_psw", true).commit();
        launchWithPin("1234");
        Map<String, View> byDigit = new HashMap<String, View>();
        // On the shuffled keypad each of the ten buttons shows a different digit, so the map from
        // label to button has ten entries.
        for (int id : KEYS) {
            byDigit.put(((TextView) view(id)).getText().toString(), view(id));
        }
        assertEquals(10, byDigit.size());
        for (char c : "1234".toCharArray()) {
            assertNotNull(byDigit.get("" + c));
            // Pressing by label must enter that label's digit wherever its button sits.
            byDigit.get("" + c).performClick();
        }
        idle(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void photoKeypadHitTestsTouchesOnlyWithTheExtraFeature() {
        prefs().putBoolean("key_photo_background", true).commit();
        launchWithPin("135890");
        // The photo background alone keeps the normal key group visible.
        assertEquals(View.VISIBLE, view(R.id.pin_group).getVisibility());
        prefs().putBoolean("key_extra_feature", true).commit();
        launchWithPin("135890");
        // With key_extra_feature also set the key group is hidden and the pad hit-tests touches
        // itself.
        assertEquals(View.INVISIBLE, view(R.id.pin_group).getVisibility());
        View pad = view(R.id.password);
        float density = app.getResources().getDisplayMetrics().density;
        // Integer steps round the key size down to an even number; at density 1, 70 / 2 * 2 = 70
        // plus 18 gives 88 pixels between key centres.
        int step = (int) (70 * density) / 2 * 2 + (int) (18 * density);
        float cx = pad.getWidth() / 2, cy = pad.getHeight() / 2;
        touch(pad, MotionEvent.ACTION_DOWN, cx - step, cy - step);
        // A press on key 1 that ends in a cancel enters nothing.
        touch(pad, MotionEvent.ACTION_CANCEL, cx - step, cy - step);
        assertEquals(R.drawable.pin_normal, indicator(0));
        for (char c : "135890".toCharArray()) {
            int d = c - '0';
            // Digits 1 to 9 sit on a 3 by 3 grid around the centre and 0 below the middle column;
            // for 8, column 7 % 3 - 1 = 0 and row 7 / 3 - 1 = 1, giving (cx, cy + step).
            float x = cx + (d == 0 ? 0 : (d - 1) % 3 - 1) * step, y = cy + (d == 0 ? 2 : (d - 1) / 3 - 1) * step;
            touch(pad, MotionEvent.ACTION_DOWN, x, y);
            touch(pad, MotionEvent.ACTION_UP, x, y);
        }
        idle(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchesBesideTheNormalKeypadEnterNothing() {
        launchWithPin("1234");
        View pad = view(R.id.password);
        // These points lie beside the keys on the normal keypad, so no dot fills and the later pin
        // still matches.
        for (float[] p : new float[][] {{20, 20}, {300, 150}, {20, 400}}) {
            touch(pad, MotionEvent.ACTION_DOWN, p[0], p[1]);
            touch(pad, MotionEvent.ACTION_UP, p[0], p[1]);
        }
        assertEquals(R.drawable.pin_normal, indicator(0));
        enterPin("1234");
        idle(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emergencyLabelShowsOnlyWithTheExtraFeature() {
        prefs().putBoolean("key_etf", true).commit();
        launchWithPin("1234");
        // key_etf alone leaves the emergency label gone; it shows only when key_extra_feature is
        // also set.
        assertEquals(View.GONE, view(R.id.fac).getVisibility());
        prefs().putBoolean("key_extra_feature", true).commit();
        launchWithPin("1234");
        assertEquals(View.VISIBLE, view(R.id.fac).getVisibility());
        assertEquals("Emergency", ((TextView) view(R.id.fac)).getText().toString());
        view(R.id.fac).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent must carry FLAG_ACTIVITY_NEW_TASK and must not unlock.
        assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void swipingTowardsThePinPageDimsThePages() {
        prefs().putString("key_pin", "1234").commit();
        launch();
        pager().beginFakeDrag();
        // Dragging a quarter of the width towards the pin page dims both backgrounds by the same
        // alpha, above 0 and below 0.6 of 255, which is 153.
        pager().fakeDragBy(pager().getWidth() / 4f);
        int alpha = ((ColorDrawable) view(R.id.backgroud).getBackground()).getAlpha();
        assertTrue(alpha > 0 && alpha < 0.6f * 255);
        assertEquals(alpha, ((ColorDrawable) view(R.id.password).getBackground()).getAlpha());
        pager().endFakeDrag();
    }
}
