/*
 * Callback that NetworkBroadcastReceiver invokes on the engine's context when the connection
 * status changes to non-zero.
 */
package com.garvavo.modernage.interfaces;

public interface NetworkStatusChanged {

    void networkEnabled();

}
