/*
 * Replaces any arguments with a single thank-you message before EventInfoDialog builds the view.
 * With no title or second text, both of those views are hidden.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.utils.BundleUtil;

/**
 * Thanks the player after a completed purchase.
 */
public class InAppShopThanksDialog extends EventInfoDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setArguments(new BundleUtil().mes(R.string.in_app_shop_thanks_message).get());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
