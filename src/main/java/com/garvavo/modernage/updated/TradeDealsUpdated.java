package com.garvavo.modernage.updated;

/**
 * Notified when the trade deals have changed.
 */
public interface TradeDealsUpdated {
    void tradeDealsUpdated();
}
