/*
 * Declares a single no-argument, void callback named sellOutClosed for implementers.
 */
package com.garvavo.modernage.interfaces;

public interface SellOutClosed {
    void sellOutClosed();
}
