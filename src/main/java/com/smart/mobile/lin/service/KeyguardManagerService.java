/*
 * Bound service that hands clients itself through KeyguardBinder. disableKeyguard turns the system
 * keyguard off with a KeyguardLock made on first use, and onDestroy turns it back on. The keyguard
 * therefore stays off for as long as the service lives after a disable call.
 */
package com.smart.mobile.lin.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** Bound by the lock screen to switch off the system keyguard while it runs. */
public class KeyguardManagerService extends Service {

    private final KeyguardBinder binder = new KeyguardBinder();
    private KeyguardManager.KeyguardLock keyguardLock;

    public class KeyguardBinder extends Binder {
        public KeyguardManagerService getService() {
            return KeyguardManagerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void disableKeyguard() {
        if (keyguardLock == null) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // Created once and reused, because reenableKeyguard has to be called on the same lock
            // that disabled the keyguard.
            keyguardLock = km.newKeyguardLock("KeyguardManagerService");
        }
        keyguardLock.disableKeyguard();
    }

    @Override
    public void onDestroy() {
        // Null when disableKeyguard was never called, in which case nothing is re-enabled.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        super.onDestroy();
    }
}
