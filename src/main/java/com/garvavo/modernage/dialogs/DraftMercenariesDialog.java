package com.garvavo.modernage.dialogs;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.utils.KievanLog;

import java.math.BigDecimal;

/**
 * Hires mercenaries of the type in "type": they cost only gold and join the army at once, within
 * the same limit as drafted units.
 */
public class DraftMercenariesDialog extends DraftPeasantsDialog {

    @Override
    protected boolean isQueued() {
        return false;
    }

    @Override
    protected int getButtonText() {
        return R.string.draft_dialog_btn_hire;
    }

    @Override
    protected void fillCost() {
        adapter.addResource(OtherResourceType.GOLD, (long) ArmyUnitFactory.getMercenaryGoldCostForType(type));
    }

    @Override
    protected void order(BigDecimal count) {
        GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
            KievanLog.user("DraftMercenariesDialog -> hired " + count + " of " + type);
            addUnits(count);
            dismiss();
        });
    }
}
