// A small replacement of an outside library (control-center slide-up panel): sends a media command
// ("previous", "play", "pause", "next") to the music service as a broadcast.
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.content.Intent;

public final class MusicControl {

    public static void sendCommand(Context context, String command) {
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", command);
        context.sendBroadcast(intent);
    }
}
