/*
 * Lets a ListPreference, whose entry values are strings, store and read back its choice as an int:
 * the string is parsed on save, and the stored int is turned back into a string for the list.
 */
package com.smart.mobile.lin.activity;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list of named choices whose chosen value is stored as an int, since the lock screen reads
 * these settings with getInt.
 */
public class IntListPreference extends ListPreference {

    public IntListPreference(final Context context, final AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    protected boolean persistString(final String value) {
	// Entry values must be decimal ints; anything else makes parseInt throw NumberFormatException.
	return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(final String defaultReturnValue) {
	// The contains check sends a missing key to defaultReturnValue, so the 0 given to
	// getPersistedInt is not used for a missing key.
	return getSharedPreferences().contains(getKey()) ? String.valueOf(getPersistedInt(0)) : defaultReturnValue;
    }
}
