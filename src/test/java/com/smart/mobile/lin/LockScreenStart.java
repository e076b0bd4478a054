/*
 * Robolectric test that starts LockActivity with a launcher intent and runs it through setup. It
 * then prints the visible view tree from the window's decor view down, one line per view with its
 * class, id name and text. It makes no assertions.
 */
package com.smart.mobile.lin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.mobile.lin.activity.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the lock screen as the launcher does and prints the views it shows. Run with
 * mvn -q test -Dtest=LockScreenStart (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenStart {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start, post-create, resume and visible, so the content view is
        // attached before printing.
        LockActivity activity = Robolectric.buildActivity(LockActivity.class, launch).setup().get();
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        // isShown also checks every ancestor, so a hidden branch is skipped as a whole.
        if (!v.isShown()) {
            return;
        }
        // A view with no id prints no id; getResourceEntryName gives only the entry name, without
        // package or type.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each level is indented two more spaces than its parent.
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
