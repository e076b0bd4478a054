/*
 * Inflates the lock layout into a RootView and registers itself as that view's UnlockCallback. It
 * then serves the view's requests: it finishes on unlock, hands out and hides the content, and
 * sets the window brightness.
 */
package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.smart.mobile.lin.keypad.lock.phone8.R;
import com.smart.mobile.lin.ui.RootView;
import com.smart.mobile.lin.unlock.UnlockCallback;

/**
 * The launcher activity: shows the lock screen and closes when it is unlocked.
 */
public class LockActivity extends Activity implements UnlockCallback {

    private RootView rootView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	rootView = (RootView) getLayoutInflater().inflate(R.layout.lock, null);
	// The callback is handed over before setContentView, so the view has it when it is attached.
	rootView.setUnlockCallback(this);
	setContentView(rootView);
    }

    public void onUnlocked() {
	finish();
    }

    public View getContentView() {
	return rootView;
    }

    public void setContentVisibility(final int visibility) {
	rootView.setVisibility(visibility);
    }

    public void setBrightness(final int brightness) {
	final WindowManager.LayoutParams params = getWindow().getAttributes();
	// Maps the 0..255 scale to the window's 0..1 float, so 255 gives 1.0 and 128 gives about
	// 0.502. Values outside 0..255 are passed on unclamped.
	params.screenBrightness = brightness / 255.0f;
	getWindow().setAttributes(params);
    }
}
