/*
 * Static helpers for the lock screen. They read its settings through PrefsUtils under fixed "key_"
 * names and pick typefaces. They also process bitmaps: loading the user's wallpaper, box-blurring
 * it and cutting photos into circles. The rest fit text to a width and make a shuffled digit
 * order. Each settings getter returns its stated default when nothing is stored.
 */
package com.smart.mobile.lin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.shared.lib.core.data.storage.settings.prefs.PrefsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {

    /**
     * Each output pixel averages up to 2 * 4 + 1 = 9 pixels along a line, and fewer at the edges.
     */
    private static final int BLUR_RADIUS = 4;

    /** Full-screen, immersive look for the lock screen. */
    public static void setupView(View view) {
        // Hides the status and navigation bars and lays content out behind them; with
        // IMMERSIVE_STICKY, an edge swipe shows the bars only for a moment.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isSecureMode(Context context) {
        return PrefsUtils.getBoolean(context, "key_secure_mode", false);
    }

    /** 1 (PIN) when a non-empty PIN is stored, else 0 (slide). */
    public static int getLockType(Context context) {
        String pin = PrefsUtils.getString(context, "key_pin", "");
        // Reads the same "key_pin" that SetActivity checks.
        return pin != null && pin.length() > 0 ? 1 : 0;
    }

    public static int getUnlockType(Context context) {
        // Returns the same value as getLockType.
        return getLockType(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The user's wallpaper file, or null when none is stored or it can't be decoded. */
    public static Bitmap getWallpaperBitmap(Context context) {
        String path = PrefsUtils.getString(context, "key_wallpaper_path", "");
        if (path == null || path.length() == 0) {
            return null;
        }
        // Decoded at the file's full size, with no scaling to the screen.
        return BitmapFactory.decodeFile(path);
    }

    /** A new, box-blurred ARGB_8888 copy of the bitmap (horizontal then vertical pass). */
    public static Bitmap blur(Bitmap src, Context context) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] a = new int[w * h];
        int[] b = new int[w * h];
        // Both buffers hold the whole image row by row, with pixel (x, y) at index y * w + x.
        src.getPixels(a, 0, w, 0, 0, w, h);
        // The first pass runs along rows from a into b: step 1, with each row starting w later.
        // The second runs down columns from b back into a: step w, with each column starting 1
        // later. After both passes, a holds the result.
        boxPass(a, b, w, h, 1, w);
        boxPass(b, a, h, w, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(a, 0, w, 0, 0, w, h);
        return out;
    }

    // Averages each pixel with its neighbours along lines of length len.
    private static void boxPass(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            // base is the first index of line l, and element i of that line is at base + i * step.
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int sa = 0, sr = 0, sg = 0, sb = 0, n = 0;
                // The window is clipped to the line, so n runs from 5 at the ends to 9 in the
                // middle; i 0 averages k 0..4.
                int end = Math.min(len - 1, i + BLUR_RADIUS);
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= end; k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255 even when its top bit makes c
                    // negative.
                    sa += c >>> 24;
                    sr += (c >> 16) & 0xFF;
                    sg += (c >> 8) & 0xFF;
                    sb += c & 0xFF;
                    n++;
                }
                // Each channel is averaged on its own and truncated by integer division; reds 10,
                // 11 and 11 give 32 / 3 = 10.
                out[base + i * step] = (sa / n) << 24 | (sr / n) << 16 | (sg / n) << 8 | sb / n;
            }
        }
    }

    /** Unlock text size in sp. */
    public static float getTextSize(Context context) {
        // The stored int is widened to float; 18 when unset.
        return PrefsUtils.getInt(context, "key_text_size", 18);
    }

    public static int getTextColor(Context context) {
        return PrefsUtils.getInt(context, "key_text_color", Color.WHITE);
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getDefaultTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getDigitTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /** The text cut to fit width with that paint; unchanged if it already fits. */
    public static String fitText(Paint paint, String text, int width) {
        int end = text == null ? 0 : text.length();
        // Drops one character at a time from the end until the prefix measures no more than width.
        // When even one character is too wide, the result is an empty string; null stays null.
        while (end > 0 && paint.measureText(text, 0, end) > width) {
            end--;
        }
        return text == null ? null : text.substring(0, end);
    }

    public static boolean isPinAlphaEnabled(Context context) {
        return PrefsUtils.getBoolean(context, "key_pin_alpha", false);
    }

    public static boolean isPhotoPinEnabled(Context context) {
        return PrefsUtils.getBoolean(context, "key_photo_pin", false);
    }

    public static boolean isBigDigits(Context context) {
        return PrefsUtils.getBoolean(context, "key_big_digits", false);
    }

    public static boolean isPhotoBackgroundEnabled(Context context) {
        return PrefsUtils.getBoolean(context, "key_photo_background", false);
    }

    /** Paid extra features: only on when the (not bought) upgrade flag is stored. */
    public static boolean isExtraFeatureEnabled(Context context) {
        return PrefsUtils.getBoolean(context, "key_extra_feature", false);
    }

    /** "0".."n-1" in random order. */
    public static String[] shuffledDigits(int n) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            list.add(String.valueOf(i));
        }
        // Uses Collections.shuffle's default random source, so each call gives a fresh order.
        Collections.shuffle(list);
        return list.toArray(new String[n]);
    }

    /** A new diameter x diameter bitmap: src scaled in and cut to a circle. */
    public static Bitmap toRoundBitmap(Bitmap src, int diameter) {
        Bitmap out = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float r = diameter / 2f;
        // The opaque circle drawn first acts as a mask: SRC_IN then keeps the bitmap only where
        // the circle is.
        canvas.drawCircle(r, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // src is stretched to the square without keeping its aspect ratio, so a 200 x 100 image is
        // squeezed to diameter x diameter.
        canvas.drawBitmap(src, null, new Rect(0, 0, diameter, diameter), paint);
        return out;
    }
}
