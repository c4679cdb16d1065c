package com.garvavo.modernage.interfaces;

import java.util.Date;

/**
 * Receives the new game date each time the calendar moves on by a day.
 */
public interface CalendarOnDayChangedListener {
    void onDayChanged(Date date);
}
