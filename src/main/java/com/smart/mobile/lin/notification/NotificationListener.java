/*
 * Callback fed both the items that setListener replays and each newly posted notification.
 */
package com.smart.mobile.lin.notification;

/** Receives notifications loaded or posted by {@link NotificationService}. */
public interface NotificationListener {
    void onNotificationAdded(NotificationItem item);
}
