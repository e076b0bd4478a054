// A small replacement of an outside library (control-center slide-up panel): reads and sets the
// Wi-Fi, Bluetooth, auto-rotate, brightness and ringer-mode settings behind the panel's controls.
package com.smart.mobile.controlcenterlib.slideup;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Reads and sets device settings through Android services: Wi-Fi through the application context's
 * WifiManager, Bluetooth through the default adapter (reported off when there is none),
 * auto-rotate and brightness through Settings.System, and the ringer mode through AudioManager.
 * Each setter catches SecurityException and only prints its stack trace, and isMuted counts any
 * mode other than normal as muted.
 */
@SuppressWarnings("deprecation")
public final class ControlUtils {

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        return wifi(context).isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        try {
            wifi(context).setWifiEnabled(enabled);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null && enabled) {
                adapter.enable();
            } else if (adapter != null) {
                adapter.disable();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static boolean isAutoRotateEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void setAutoRotateEnabled(Context context, boolean enabled) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** Screen brightness 0..255; 128 when the setting is missing. */
    public static int getBrightness(Context context) {
        int value = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128);
        return Math.max(0, Math.min(255, value));
    }

    /** 0 silent, 1 vibrate, 2 normal (AudioManager.RINGER_MODE_*). */
    public static int getRingerMode(Context context) {
        return audio(context).getRingerMode();
    }

    public static void setRingerMode(Context context, int mode) {
        try {
            audio(context).setRingerMode(mode);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static boolean isMuted(Context context) {
        return getRingerMode(context) != AudioManager.RINGER_MODE_NORMAL;
    }

    /** True on API 24+ when the app lacks Do Not Disturb access, so may not change the ringer. */
    public static boolean isRingerModeRestricted(Context context) {
        return Build.VERSION.SDK_INT >= 24 && !((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
    }
}
