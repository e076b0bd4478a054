/*
 * Tests of the notification list on the lock screen, fed by a NotificationService built fresh for
 * each test. post() either adds a notification that already exists when the activity starts or
 * also delivers it as newly posted. list() lays the list out at a fixed size so its rows can be
 * read as child views. Tests then check rows, updates, taps that go through the pin page and
 * sideways swipes that remove a row.
 */
package com.smart.mobile.lin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.mobile.lin.keypad.lock.phone8.R;
import com.smart.mobile.lin.notification.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends LockTestBase {

    /**
     * Created before and destroyed after each test, so no notifications carry over.
     */
    private NotificationService service;

    @Before
    public void startService() {
        service = Robolectric.setupService(NotificationService.class);
    }

    @After
    public void stopService() {
        service.onDestroy();
    }

    private void post(String pkg, int id, String text, boolean active) {
        // The content intent action "open." plus the package lets a tap be traced to its row; id
        // as request code keeps each pending intent distinct.
        Notification n = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("From " + pkg).setContentText(text).setContentIntent(PendingIntent.getActivity(
                        app, id, new Intent("open." + pkg), PendingIntent.FLAG_IMMUTABLE)).build();
        shadowOf(service).addActiveNotification(pkg, id, n);
        // Inactive posts model a live arrival and rely on the newly added entry being last in the
        // active list.
        if (!active) {
            StatusBarNotification[] all = service.getActiveNotifications();
            service.onNotificationPosted(all[all.length - 1]);
        }
    }

    private NotyListView list() {
        NotyListView list = view(R.id.msgView);
        // idle(0) lets queued list updates land before measuring.
        idle(0);
        // Measures and lays out at 320 by 400 pixels so rows exist as children; every call repeats
        // this, so counts read fresh data.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        return list;
    }

    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void activeAndLaterNotificationsAreListedAndUpdated() {
        post("com.example.chat", 1, "Hi", true);
        launch();
        post("com.example.mail", 2, "New mail", false);
        // Two rows: one active before launch plus one posted after it.
        assertEquals(2, list().getCount());
        post("com.example.mail", 3, "Lunch at 1?", false);
        assertEquals(3, list().getCount());
        assertEquals("From com.example.chat", text(0, R.id.msg_title));
        assertEquals("Hi", text(0, R.id.msg_subTitle));
        // The time column must be two digits, a colon and two digits.
        assertTrue(text(0, R.id.msg_time).matches("\\d\\d:\\d\\d"));
        assertNotNull(((ImageView) list().getChildAt(0).findViewById(R.id.msg_icon)).getDrawable());
        assertEquals("New mail", text(1, R.id.msg_subTitle));
        assertEquals("Lunch at 1?", text(2, R.id.msg_subTitle));
        // Reposting the same package and id 2 replaces row 1 in place, so the count stays 3.
        post("com.example.mail", 2, "Two new mails", false);
        assertEquals(3, list().getCount());
        assertEquals("Two new mails", text(1, R.id.msg_subTitle));
    }

    @Test
    public void tappingARowOpensItAndUnlocksWithPinAfterThePin() {
        post("com.example.chat", 1, "Hi", true);
        prefs().putString("key_pin", "1234").commit();
        launch();
        NotyListView list = list();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // With a pin saved, the tap starts nothing yet and turns to the pin page; the right pin
        // then sends the row's intent and unlocks.
        assertNull(nextStarted());
        assertEquals(0, pager().getCurrentItem());
        enterPin("1234");
        idle(300);
        assertEquals("open.com.example.chat", nextStarted().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRowSwipedSidewaysLeavesTheList() {
        post("com.example.chat", 1, "Hi", true);
        launch();
        NotyListView list = list();
        float y = list.getChildAt(0).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 20, y);
        // The move from x 20 to 60 starts a sideways drag on the first row, and the move to 250
        // carries it far enough to remove the row without opening it.
        touch(list, MotionEvent.ACTION_MOVE, 60, y);
        touch(list, MotionEvent.ACTION_MOVE, 250, y);
        touch(list, MotionEvent.ACTION_UP, 250, y);
        assertEquals(0, list().getCount());
        assertNull(nextStarted());
    }
}
