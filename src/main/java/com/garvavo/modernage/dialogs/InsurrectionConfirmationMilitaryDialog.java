package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Confirmation of a coup: the military equipment it costs ("valueOne"), the days until the
 * mercenaries arrive ("valueTwo") and the relations needed, given as text in "valueThree".
 */
public class InsurrectionConfirmationMilitaryDialog extends BaseConfirmationMilitaryDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.containsKey("valueThree")) {
            args.putString("valueTextTwo", args.getString("valueThree"));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
