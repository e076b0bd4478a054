/*
 * Builds the settings screen from R.xml.settings and checks the PIN entry, so that only a PIN the
 * lock screen can show gets stored.
 */
package com.smart.mobile.lin.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.smart.mobile.lin.keypad.lock.phone8.R;

/**
 * The settings screen, opened from its own launcher entry: every setting the lock screen reads,
 * stored in the default SharedPreferences. Changes take effect on the next lock screen.
 */
public class SetActivity extends PreferenceActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	addPreferencesFromResource(R.xml.settings);
	// The lock screen shows 4 indicators, or 6 for a six-digit PIN, so any other PIN is refused
	// and the stored one stays.
	findPreference("key_pin").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		    // The whole group is optional, so an empty string also passes and clears the PIN,
		    // which getLockType then reads as slide unlock. For example "1234" and "123456" pass,
		    // while "12345" and "12a4" are refused.
		    return newValue.toString().matches("(\\d{4}|\\d{6})?");
		}
	    });
    }
}
