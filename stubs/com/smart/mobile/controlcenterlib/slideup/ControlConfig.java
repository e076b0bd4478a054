// A small replacement of an outside library (control-center slide-up panel): the running SDK level.
package com.smart.mobile.controlcenterlib.slideup;

import android.os.Build;

public final class ControlConfig {

    public static int sdkVersion = Build.VERSION.SDK_INT;
}
