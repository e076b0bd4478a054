/*
 * Holds the drawable ids of the bundled wallpapers; with one entry, index 0 is the only valid
 * index.
 */
package com.smart.mobile.lin.activity;

import com.smart.mobile.lin.keypad.lock.phone8.R;

/**
 * The bundled wallpapers; RootView falls back to the first when no own wallpaper is stored.
 */
public final class Wallpaper {

    public static final Integer[] wallpaperResIds = { R.drawable.wallpaper };
}
