/*
 * Robolectric tests of the lock activity's start page, unlock animations, screen and call
 * broadcasts, keyguard binding and the settings screen. Each test writes default shared
 * preferences through prefs(), commits them, then calls launch() to build a fresh LockActivity, so
 * a preference only takes effect on the next launch. The pager has three pages: 0 is the pin page,
 * 1 the slide page and 2 an empty page. Tests then drive views, send broadcasts and advance the
 * paused main looper with idle().
 */
package com.smart.mobile.lin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.keypad.lock.phone8.R;
import com.smart.mobile.lin.service.KeyguardManagerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class LockScreenTest extends LockTestBase {

    @Test
    public void opensOnTheSlidePageWithWallpaperBlurLayerAndUnlockText() {
        prefs().putString("key_your_text", "Hello").commit();
        launch();
        // Three pages, starting on the middle one, so the slide page sits between the pin page (0)
        // and the empty page (2).
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(1, pager().getCurrentItem());
        assertNotNull(view(R.id.bg).getBackground());
        assertNotNull(view(R.id.bg2).getBackground());
        // bg2 is the blur layer over the wallpaper; it starts fully transparent, and PanelTest
        // expects its alpha to rise as the panel opens.
        assertEquals(0f, view(R.id.bg2).getAlpha(), 0f);
        // The saved text is shown with a "> " prefix, so "Hello" becomes "> Hello".
        assertEquals("> Hello", ((TextView) view(R.id.libView)).getText().toString());
        assertTrue(view(R.id.sliding_layout).isShown());
        // With no key_pin saved, no view with id password is in the tree.
        assertNull(view(R.id.password));
    }

    @Test
    public void longUnlockTextIsCutToTheScreenWidth() {
        // new char[2000] is all '\0', and replace turns every one into 'w', giving a
        // 2000-character line far wider than any screen.
        prefs().putString("key_your_text", new String(new char[2000]).replace('\0', 'w')).commit();
        launch();
        TextView text = view(R.id.libView);
        assertTrue(text.getText().toString().startsWith("> w"));
        // The shown text, prefix included, must measure no wider than the display width in pixels.
        assertTrue(text.getPaint().measureText(text.getText().toString()) <= app.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void swipingToThePinSlotUnlocksThroughEachAnimation() {
        // Styles 0 through 10 of key_unlock_anim are each tried on a fresh launch, with the swipe
        // to the pin slot made while no pin is set.
        for (int style = 0; style <= 10; style++) {
            prefs().putInt("key_unlock_anim", style).commit();
            launch();
            pager().setCurrentItem(0);
            // Right after the swipe only style 0 has finished; every other style waits for its
            // animation.
            assertEquals("style " + style, style == 0, activity.isFinishing());
            // 600 ms of looper time is enough for every animated style to run and finish the
            // activity.
            idle(600);
            assertTrue("style " + style, activity.isFinishing());
            View content = activity.getContentView();
            // Each animated style must leave the content view moved, scaled, rotated about Y or
            // faded; style 0 finishes without animating, so it is exempt.
            assertTrue("style " + style, style == 0 || content.getTranslationX() != 0 || content.getTranslationY() != 0
                    || content.getScaleX() != 1 || content.getRotationY() != 0 || content.getAlpha() != 1);
        }
    }

    @Test
    public void theEmptyPageSnapsBackToTheSlidePage() {
        launch();
        pager().setCurrentItem(2);
        // Selecting the empty page puts the pager straight back on page 1, and this must not
        // unlock.
        assertEquals(1, pager().getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showUnlockPageUnlocksWithoutPinAndShowsThePinPageWithOne() {
        launch();
        // With no pin saved, showUnlockPage finishes the activity directly.
        root.showUnlockPage();
        assertTrue(activity.isFinishing());
        prefs().putString("key_pin", "1234").commit();
        launch();
        // Once a pin is saved and the activity relaunched, the same call turns to the pin page and
        // does not finish.
        root.showUnlockPage();
        assertEquals(0, pager().getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theUnlockTextAnimatesOnlyWhileTheScreenIsOn() {
        launch();
        View text = view(R.id.libView);
        assertNotNull(text.getAnimation());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle(0) runs the queued broadcast delivery so the receiver has acted before the assert.
        idle(0);
        assertNull(text.getAnimation());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertNotNull(text.getAnimation());
    }

    @Test
    public void aCallHidesTheLockContentAndIdleShowsIt() {
        launch();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // The shadow's call state must be set before the broadcast, because the receiver reads the
        // state rather than the intent.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(0);
        assertEquals(View.GONE, root.getVisibility());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(0);
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    @Test
    public void theKeyguardIsDisabledWhileTheLockScreenIsShown() {
        KeyguardManagerService service = Robolectric.setupService(KeyguardManagerService.class);
        // Makes bindService for this service's intent connect to the instance built above, so the
        // activity's binding works inside the test.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, KeyguardManagerService.class),
                new ComponentName(app, KeyguardManagerService.class), service.onBind(null));
        KeyguardManager km = app.getSystemService(KeyguardManager.class);
        // A new lock object reads the keyguard state: enabled before launch, disabled once the
        // activity has bound the service and the looper has run.
        assertTrue(shadowOf(km.newKeyguardLock("probe")).isEnabled());
        launch();
        idle(0);
        assertFalse(shadowOf(km.newKeyguardLock("probe")).isEnabled());
    }

    @Test
    public void settingsFromTheirLauncherEntryTakeAPinOf4Or6DigitsAndNumberChoices() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        boolean listed = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // OR-accumulates across all launcher entries of the package; one match for SetActivity
            // is enough.
            listed |= info.activityInfo.name.equals(SetActivity.class.getName());
        }
        assertTrue(listed);
        PreferenceActivity settings = Robolectric.buildActivity(SetActivity.class, launcher).setup().get();
        for (String key : new String[] {"key_pin", "key_your_text", "key_camera", "key_ramdom_psw", "key_etf",
                "key_secure_mode", "key_pin_alpha", "key_photo_pin", "key_photo_background", "key_pin_photo_9",
                "key_text_size", "key_photo_border_color", "key_password_color"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // These two keys must not appear on the settings screen, even though PinTest writes
        // key_extra_feature straight into preferences.
        assertNull(settings.findPreference("key_extra_feature"));
        assertNull(settings.findPreference("key_auto_unlock"));
        EditTextPreference pin = (EditTextPreference) settings.findPreference("key_pin");
        // Each value is typed into the pin dialog and confirmed; the four-digit "2580" is kept and
        // the five-digit "12345" is refused, so the text stays "2580".
        for (String value : new String[] {"2580", "12345"}) {
            // onClick is not public on the preference, so reflection opens its dialog as a tap
            // would.
            ReflectionHelpers.callInstanceMethod(pin, "onClick");
            pin.getEditText().setText(value);
            ((AlertDialog) pin.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
        }
        assertEquals("2580", pin.getText());
        choose(settings, "key_unlock_anim", "Flip");
        choose(settings, "key_text_color", "Yellow");
        // The Flip and Yellow choices from the list preferences must reach the next launch.
        launch();
        pager().setCurrentItem(0);
        assertEquals(Color.YELLOW, ((TextView) view(R.id.pin_title)).getCurrentTextColor());
        enterPin("2580");
        idle(900);
        assertTrue(activity.isFinishing());
        // After 900 ms the Flip style has left the content rotated 90 degrees about Y.
        assertEquals(90f, activity.getContentView().getRotationY(), 0.01f);
    }

    /**
     * Picks a list entry by its shown label; a label not in the entries gives index -1, so a wrong
     * name fails the test here instead of choosing some other entry.
     */
    private static void choose(PreferenceActivity settings, String key, String name) {
        ListPreference list = (ListPreference) settings.findPreference(key);
        list.setValueIndex(Arrays.asList(list.getEntries()).indexOf(name));
    }
}
