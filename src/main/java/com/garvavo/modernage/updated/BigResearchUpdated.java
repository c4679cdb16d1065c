package com.garvavo.modernage.updated;

import com.garvavo.modernage.enums.BigResearchType;

/**
 * Notified when a big research changes state.
 */
public interface BigResearchUpdated {
    void bigResearchUpdated(BigResearchType type);
}
