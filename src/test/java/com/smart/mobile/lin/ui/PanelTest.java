/*
 * Tests of the slide-up control panel: dragging it open and closed, its effect on the list, text,
 * camera and blur, the toggles, the volume and brightness bars, the torch and the music buttons.
 * Touches go to the root view, so the panel's own routing decides which child handles a drag.
 * Deferred toggle work is checked by stepping the looper by exact milliseconds.
 */
package com.smart.mobile.lin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.lin.keypad.lock.phone8.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class PanelTest extends LockTestBase {

    /**
     * Presses 5 pixels above the panel's bottom edge and moves up by the given amount without
     * releasing, leaving the panel mid-drag for the caller.
     */
    private SlideLayout launchAndDragPanel(int up) {
        launch();
        SlideLayout panel = view(R.id.sliding_layout);
        touch(root, MotionEvent.ACTION_DOWN, 100, panel.getHeight() - 5);
        touch(root, MotionEvent.ACTION_MOVE, 100, panel.getHeight() - 5 - up);
        return panel;
    }

    @Test
    public void draggingThePanelUpOpensItHidingTheListTextAndCameraAndRaisingTheBlur() {
        SlideLayout panel = launchAndDragPanel(40);
        // Mid-drag, the list, text and camera are hidden and the blur layer's alpha has risen
        // above 0.
        assertEquals(View.INVISIBLE, view(R.id.msgView).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.libView).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ctr_camera).getVisibility());
        assertTrue(view(R.id.bg2).getAlpha() > 0);
        touch(root, MotionEvent.ACTION_MOVE, 100, 0);
        // Dragging to the top and releasing expands the panel fully (offset 1) and sets
        // root.pageLocked.
        touch(root, MotionEvent.ACTION_UP, 100, 0);
        assertEquals(1f, panel.getSlideOffset(), 0f);
        assertTrue(root.pageLocked);
        // Collapsing brings the list and camera back.
        panel.setSlideState(SlideLayout.SlideState.COLLAPSED);
        assertEquals(View.VISIBLE, view(R.id.msgView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ctr_camera).getVisibility());
    }

    @Test
    public void inSecureModeTheListAndTextFadeWithThePanel() {
        prefs().putBoolean("key_secure_mode", true).commit();
        SlideLayout panel = launchAndDragPanel(100);
        assertEquals(View.VISIBLE, view(R.id.msgView).getVisibility());
        // In secure mode the list stays visible but fades, and the text's alpha is 1 minus the
        // slide offset, so an offset of 0.25 gives 0.75.
        assertEquals(1 - panel.getSlideOffset(), view(R.id.libView).getAlpha(), 0.001f);
        assertTrue(view(R.id.msgView).getAlpha() < 1);
    }

    @Test
    public void wifiAndBluetoothTogglesApplyAfterTheDebounceAndRotateAtOnce() {
        launch();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        boolean wifiOn = wifi.isWifiEnabled();
        boolean btOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
        view(R.id.ctr_wifi).performClick();
        view(R.id.ctr_bluetooth).performClick();
        view(R.id.ctr_orientation).performClick();
        // The rotation toggle writes the setting at once.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        idle(499);
        // At 499 ms Wi-Fi and Bluetooth are unchanged; one more millisecond, 500 in all, applies
        // both flips.
        assertEquals(wifiOn, wifi.isWifiEnabled());
        assertEquals(btOn, BluetoothAdapter.getDefaultAdapter().isEnabled());
        idle(1);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        assertEquals(!btOn, BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void muteToggleSwitchesVibrateAndNormalOnlyWithPolicyAccess() {
        launch();
        AudioManager audio = app.getSystemService(AudioManager.class);
        view(R.id.ctr_mute).performClick();
        // Without notification policy access the mute toggle leaves the ringer on normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        view(R.id.ctr_mute).performClick();
        // With access granted, the first click still leaves normal and the next one switches to
        // vibrate.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        view(R.id.ctr_mute).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    private SeekBar dragAcross(int id, float from, float to) {
        SeekBar bar = view(id);
        Rect r = new Rect(0, 0, bar.getWidth(), bar.getHeight());
        // Moves the bar's bounds into root coordinates so the touches can be sent through the
        // root.
        root.offsetDescendantRectToMyCoords(bar, r);
        touch(root, MotionEvent.ACTION_DOWN, r.left + from * r.width(), r.centerY());
        for (int i = 1; i <= 4; i++) {
            // Four equal steps between the fractions; from 0.1 to 0.8 the moves land at 0.275,
            // 0.45, 0.625 and 0.8 of the width.
            touch(root, MotionEvent.ACTION_MOVE, r.left + (from + (to - from) * i / 4) * r.width(), r.centerY());
        }
        touch(root, MotionEvent.ACTION_UP, r.left + to * r.width(), r.centerY());
        return bar;
    }

    @Test
    public void fingerDragsOnTheOpenPanelMoveTheBarsAndAboveItTurnThePages() {
        launch();
        SlideLayout panel = view(R.id.sliding_layout);
        panel.setSlideState(SlideLayout.SlideState.EXPANDED);
        SeekBar volume = dragAcross(R.id.seekbar_volumn, 0.1f, 0.8f);
        assertTrue(volume.getProgress() > volume.getMax() / 2);
        // The volume bar writes its progress to the music stream.
        assertEquals(volume.getProgress(), app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar brightness = dragAcross(R.id.ctr_slideup_brightness, 0.1f, 0.8f);
        assertTrue(brightness.getProgress() > brightness.getMax() / 2);
        // Brightness progress is divided by 255 for the window attribute, so 204 gives 0.8.
        assertEquals(brightness.getProgress() / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Drags on the bars neither turn the page nor close the panel.
        assertEquals(1, pager().getCurrentItem());
        assertEquals(1f, panel.getSlideOffset(), 0f);
        assertFalse(activity.isFinishing());
        // Halfway up the space above the panel's second child, so the drag lands outside the bars.
        float y = panel.getChildAt(1).getTop() / 2f;
        touch(root, MotionEvent.ACTION_DOWN, 20, y);
        touch(root, MotionEvent.ACTION_MOVE, 60, y);
        touch(root, MotionEvent.ACTION_MOVE, root.getWidth() - 20, y);
        // Dragging rightwards there heads to page 0; with no pin saved this unlocks, and the panel
        // ends collapsed.
        touch(root, MotionEvent.ACTION_UP, root.getWidth() - 20, y);
        assertEquals(0f, panel.getSlideOffset(), 0f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndOff() {
        launch();
        view(R.id.quick_flash).performClick();
        // 500 ms lets the deferred torch work run before the camera is read.
        idle(500);
        // The torch state is read from the root's private camera field.
        Camera camera = ReflectionHelpers.getField(root, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        view(R.id.quick_flash).performClick();
        idle(500);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void musicButtonsSendPlayerCommandsAndTheTrackNameShows() {
        launch();
        view(R.id.music_prev).performClick();
        view(R.id.music_play).performClick();
        view(R.id.music_next).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        String[] expected = {"previous", "play", "next"};
        for (int i = 0; i < 3; i++) {
            // The last three broadcasts, in click order, must carry previous, play and next on the
            // music command action.
            Intent intent = sent.get(sent.size() - 3 + i);
            assertEquals("com.android.music.musicservicecommand", intent.getAction());
            assertEquals(expected[i], intent.getStringExtra("command"));
        }
        // A metadata change broadcast with a track extra puts that name on the music label.
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song A"));
        idle(0);
        assertEquals("Song A", ((TextView) view(R.id.music_name)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
