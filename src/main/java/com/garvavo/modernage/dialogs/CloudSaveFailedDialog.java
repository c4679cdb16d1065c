/*
 * Supplies its own arguments with the failure message, so EventInfoDialog can show it without any
 * data from the caller.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.utils.BundleUtil;

/**
 * Tells that saving the game in the cloud has failed.
 */
public class CloudSaveFailedDialog extends EventInfoDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces any caller arguments before the superclass reads them.
        setArguments(new BundleUtil().mes(R.string.cloud_save_failed_message).get());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
