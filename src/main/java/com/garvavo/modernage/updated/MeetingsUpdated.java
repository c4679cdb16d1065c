package com.garvavo.modernage.updated;

/**
 * Notified when the international meetings have changed.
 */
public interface MeetingsUpdated {
    void onMeetingsUpdated();
}
