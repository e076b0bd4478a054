// A small replacement of an outside library (common Android base utilities): the settings reader
// of the shared core library, plus dp and sp conversions from the display metrics.
package com.app.common.lib.android.base.util;

import android.content.Context;
import android.util.TypedValue;

public class CommonUtils {

    public static class PrefsUtils extends com.shared.lib.core.data.storage.settings.prefs.PrefsUtils {

        public static int dpToPx(Context context, float dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics());
        }

        public static float spToPx(Context context, float sp) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    context.getResources().getDisplayMetrics());
        }
    }
}
