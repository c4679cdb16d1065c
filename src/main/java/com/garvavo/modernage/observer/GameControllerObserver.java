package com.garvavo.modernage.observer;

import java.util.Date;

/**
 * A controller that GameEngineController notifies once per game day, in registration order.
 */
public interface GameControllerObserver {
    void dayChangedEvent(Date date);
}
