/*
 * Declares one no-argument, void method, cancelNotification, for implementers to provide.
 */
package com.garvavo.modernage.interfaces;

public interface TimerNotificationListener {
    void cancelNotification();
}
