/*
 * Reuses the draft dialog's layout and click handling but turns it into a removal. It has no cost
 * rows and no queue, its limit equals the units owned, and its order removes units instead of
 * adding them.
 */
package com.garvavo.modernage.dialogs;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;

/**
 * Dismisses units of the type in "type": they leave the army and their warriors go back to the
 * population. Nothing is refunded.
 */
public class DismissArmyDialog extends DraftPeasantsDialog {

    @Override
    protected boolean isQueued() {
        // Returning false hides the training time and the gems instant layout inherited from the
        // draft dialog.
        return false;
    }

    @Override
    protected int getButtonText() {
        return R.string.dismiss;
    }

    @Override
    protected void showInfo() {
        infoMessage.setText(GameEngineController.getString(R.string.dismiss_dialog_owned, NumberHelp.get(owned())));
    }

    @Override
    protected void fillCost() {
    }

    @Override
    protected BigDecimal getLimit() {
        return new BigDecimal(owned());
    }

    @Override
    protected boolean isAllowed(BigDecimal count) {
        // An order up to the number of units owned passes; for example, with 40 owned, 41 shows
        // the limit message and returns false.
        if (count.compareTo(getLimit()) <= 0) {
            return true;
        }
        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                .mes(GameEngineController.getString(R.string.dismiss_dialog_limit, NumberHelp.get(owned()))).get());
        return false;
    }

    @Override
    protected void order(BigDecimal count) {
        KievanLog.user("DismissArmyDialog -> dismissed " + count + " of " + type);
        PlayerCountry country = PlayerCountry.getInstance();
        country.decArmyUnitByType(type, count);
        // Upkeep goes down by the same count, the reverse of addUnits in the parent, which raises
        // it.
        country.updateAddMaintenanceArmy(type, count.negate());
        // Warriors returned are the per-unit warrior cost of building the type times the count;
        // for example, 2 per unit and 15 dismissed gives 30. Types that cost no warriors skip the
        // population update.
        BigDecimal warriors = ArmyUnitFactory.costBuild(type).getCost(PopulationSegmentType.WARRIORS);
        if (warriors.signum() > 0) {
            country.addResourcesByType(PopulationSegmentType.WARRIORS, warriors.multiply(count));
            UpdatesListener.update(PopulationUpdated.class);
        }
        // The changed army unit record is saved before the views are refreshed.
        GameEngineController.addUpdateToDB(country.getArmyUnitByType(type));
        UpdatesListener.update(ArmyUnitUpdated.class);
        dismiss();
    }
}
