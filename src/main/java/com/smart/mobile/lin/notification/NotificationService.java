/*
 * Runs as the system notification listener and exposes the running instance through a static
 * field, so other code can reach it. loadNotifications snapshots the active notifications into a
 * list. setListener replays that list to the new listener, and after that onNotificationPosted
 * forwards each new notification as it arrives. makeItem turns each StatusBarNotification into a
 * NotificationItem. Call loadNotifications before setListener, or the replay delivers an older or
 * empty list.
 */
package com.smart.mobile.lin.notification;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Collects the status bar notifications and hands them to one listener. */
public class NotificationService extends NotificationListenerService {

    private static NotificationService instance;

    private final List<NotificationItem> items = new ArrayList<NotificationItem>();
    private NotificationListener listener;

    /** The running service, or null when the system has not started it. */
    public static NotificationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and cleared only by this same instance in onDestroy, so getInstance stays null
        // until the system creates the service.
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Clears the field only while it still points here, so a newer instance that was created
        // first is not wiped out.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Replaces the kept items with the currently active notifications. */
    public void loadNotifications() {
        // The list is cleared first, so a failed or null read leaves it empty rather than holding
        // old items.
        items.clear();
        StatusBarNotification[] active = null;
        try {
            active = getActiveNotifications();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (active == null) {
            return;
        }
        for (StatusBarNotification sbn : active) {
            if (sbn != null) {
                items.add(makeItem(sbn));
            }
        }
    }

    /** Keeps the listener and hands it every loaded item. */
    public void setListener(NotificationListener listener) {
        this.listener = listener;
        if (listener != null) {
            for (NotificationItem item : items) {
                listener.onNotificationAdded(item);
            }
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // A post that arrives while no listener is set is dropped and not added to items; only
        // loadNotifications fills that list.
        if (listener != null) {
            listener.onNotificationAdded(makeItem(sbn));
        }
    }

    private NotificationItem makeItem(StatusBarNotification sbn) {
        NotificationItem item = new NotificationItem();
        item.key = sbn.getKey();
        item.id = sbn.getId();
        Notification n = sbn.getNotification();
        Bundle extras = n != null ? n.extras : null;
        if (extras != null) {
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            item.title = title != null ? title.toString() : null;
            item.text = text != null ? text.toString() : null;
        }
        // Formats the post time in local time; for example, a post at 14:05 gives "14:05".
        item.time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(sbn.getPostTime()));
        PackageManager pm = getPackageManager();
        try {
            item.icon = pm.getApplicationIcon(sbn.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // If the posting package can't be found, the platform's default activity icon is used,
            // so icon is not left unset.
            item.icon = pm.getDefaultActivityIcon();
        }
        item.contentIntent = n != null ? n.contentIntent : null;
        return item;
    }
}
