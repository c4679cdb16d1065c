/*
 * On each broadcast, compares the engine's stored connection status with a fresh reading from
 * NetworkUtil and stores the new one when they differ. A change to any non-zero status also
 * notifies the engine's context, if that context implements NetworkStatusChanged.
 */
package com.garvavo.modernage.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.interfaces.NetworkStatusChanged;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NetworkUtil;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GameEngineController controller = GameEngineController.getInstance();
        int status = controller.getConnectionStatus();
        int currentStatus = NetworkUtil.getConnectivityStatusString(context);

        KievanLog.log("NetworkBroadcastReceiver -> onReceive, intent = " +
                intent + ", status = " + status + ", currentStatus " + currentStatus);

        // Example: stored 0 and current 1 stores 1 and notifies; stored 1 and current 0 stores 0
        // without notifying.
        if (currentStatus != status) {
            controller.setConnectionStatus(currentStatus);
            if (currentStatus != 0) {
                Context activity = GameEngineController.getContext();
                if (activity instanceof NetworkStatusChanged) {
                    ((NetworkStatusChanged) activity).networkEnabled();
                }
            }
        }
    }
}
