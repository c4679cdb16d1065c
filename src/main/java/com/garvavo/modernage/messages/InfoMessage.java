/*
 * Shows a fixed notice naming the message's country. getText first looks for an InfoMessageType
 * whose name equals resType and, failing that, picks the text from the message type. There are no
 * buttons and no state changes.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.InfoMessageType;

/**
 * A plain notice about the country of the message. resType holds the name of an
 * InfoMessageType that picks the text; without one the message type picks it.
 */
public class InfoMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_info,
                GameEngineController.getString(getText(), MessageViews.name(countryName)));
    }

    private int getText() {
        // Names must match exactly, case included. A null resType matches nothing, since equals on
        // a name never accepts null, so it falls through to the message type.
        for (InfoMessageType infoType : InfoMessageType.values()) {
            if (infoType.name().equals(resType)) {
                return getText(infoType);
            }
        }
        switch (type) {
            case MILITARY_INFO:
                return R.string.msg_info_military_info;
            case MISSIONARY_WORK:
                return R.string.msg_info_missionary_success;
            case INSURRECTION:
                return R.string.msg_info_insurrection;
            // DEFENSIVE_ALLIANCE shares its text with the ALLIANCE_SUCCESS info type, as
            // ALLIED_ARMIES_DONE does with ALLIES_DONE_DUTY and MISSIONARY_WORK with
            // MISSIONARY_SUCCESS.
            case DEFENSIVE_ALLIANCE:
                return R.string.msg_info_alliance_success;
            case ALLIED_ARMIES_DONE:
                return R.string.msg_info_allies_done_duty;
            case CARAVAN_ATTACK:
                return R.string.msg_info_caravan_attack;
            case IDEOLOGY_CAMPAIGN:
                return R.string.msg_info_ideology_campaign;
            // Any message type not listed above shows the research contract text.
            default:
                return R.string.msg_info_research_contract;
        }
    }

    private static int getText(InfoMessageType infoType) {
        // For example, resType "ALLIANCE_BROKEN" gives msg_info_alliance_broken; info types not
        // listed fall to the state help request text.
        switch (infoType) {
            case ALLIANCE_SUCCESS:
                return R.string.msg_info_alliance_success;
            case ALLIANCE_FAIL_POWER:
                return R.string.msg_info_alliance_fail_power;
            case ALLIANCE_FAIL_RELATIONS:
                return R.string.msg_info_alliance_fail_relations;
            case ALLIANCE_BROKEN:
                return R.string.msg_info_alliance_broken;
            case ALLIES_DONE_DUTY:
                return R.string.msg_info_allies_done_duty;
            case MISSIONARY_SUCCESS:
                return R.string.msg_info_missionary_success;
            case MISSIONARY_FAIL:
                return R.string.msg_info_missionary_fail;
            case RESEARCH_BROKEN:
                return R.string.msg_info_research_broken;
            default:
                return R.string.msg_info_state_request_help;
        }
    }
}
