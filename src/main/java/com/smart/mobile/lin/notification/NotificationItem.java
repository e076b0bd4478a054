/*
 * Plain holder filled by NotificationService.makeItem from one StatusBarNotification; title, text
 * and contentIntent stay null when the notification lacks them.
 */
package com.smart.mobile.lin.notification;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/** One listed notification. */
public class NotificationItem {
    /** Identity of one notification (StatusBarNotification.getKey()). */
    public String key;
    /**
     * The id from getId; unlike key, it can repeat across apps.
     */
    public int id;
    public String title;
    public String text;
    /** Post time as "HH:mm". */
    public String time;
    public Drawable icon;
    public PendingIntent contentIntent;
}
