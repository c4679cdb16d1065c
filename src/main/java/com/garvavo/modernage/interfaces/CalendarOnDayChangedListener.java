package com.garvavo.modernage.interfaces;

/**
 * Dialogs that register with CalendarController.addOnDayChangedListener to refresh themselves
 * each time the calendar moves on by a day.
 */
public interface CalendarOnDayChangedListener extends OnDayChanged {
}
