package com.garvavo.modernage.updated;

import com.garvavo.modernage.enums.MinistriesType;

/**
 * Notified when the statistics of the given ministry have changed.
 */
public interface MinistryStatisticsUpdated {
    void ministryStatisticsUpdated(MinistriesType.Ministries ministry);
}
