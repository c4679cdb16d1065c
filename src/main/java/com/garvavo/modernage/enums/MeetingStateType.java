/*
 * Three meeting states (pending, active and history) as plain constants.
 */
package com.garvavo.modernage.enums;

public enum MeetingStateType {
    PENDING,
    ACTIVE,
    HISTORY
}
