/*
 * Implemented by the host of the lock screen view, which calls it to finish, reach or hide the
 * content and to change screen brightness.
 */
package com.smart.mobile.lin.unlock;

import android.view.View;

public interface UnlockCallback {

    void onUnlocked();

    View getContentView();

    void setContentVisibility(int visibility);

    /** brightness: 0..255 */
    void setBrightness(int brightness);
}
