package com.smart.mobile.lin.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.smart.mobile.lin.keypad.lock.phone8.R;

/**
 * The settings screen: every on/off and text setting the lock screen reads, stored in the default
 * SharedPreferences. Changes take effect on the next lock screen.
 */
public class SetActivity extends PreferenceActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	addPreferencesFromResource(R.xml.settings);
    }
}
