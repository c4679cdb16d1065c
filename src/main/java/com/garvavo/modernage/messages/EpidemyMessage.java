/*
 * Shows the result of an epidemic as a single text: the disease name comes from getDiseaseName,
 * and MessageViews.number formats the dead and cured counts, printing a missing count as zero.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;

/**
 * The outcome of an epidemic: epidemyType names the disease, epidemyMeasureType the measure
 * taken, dead the deceased and saved the cured.
 */
public class EpidemyMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_epidemy_result, GameEngineController.getString(R.string.msg_epidemy,
                GameEngineController.getString(getDiseaseName()), MessageViews.number(dead), MessageViews.number(saved)));
    }

    private int getDiseaseName() {
        // The guard is needed because a switch on a null enum throws NullPointerException; a
        // missing disease and any disease not listed below both show the unknown text.
        if (epidemyType == null) {
            return R.string.msg_epidemy_unknown;
        }
        switch (epidemyType) {
            case FLU:
                return R.string.msg_epidemy_flu;
            case MEASLES:
                return R.string.msg_epidemy_measles;
            case TUBERCULOSIS:
                return R.string.msg_epidemy_tuberculosis;
            case URTI:
                return R.string.msg_epidemy_urti;
            default:
                return R.string.msg_epidemy_unknown;
        }
    }
}
