/*
 * Reuses AttackCountryDialog's screen and attack flow, pointing its hooks at a bandit group looked
 * up by id in BanditsController. readTarget runs first and fills bandits, which every later hook
 * reads. The group must exist and be active, or the base dialog closes. Attacks on bandits are
 * never refused and change no relations.
 */
package com.garvavo.modernage.dialogs;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.utils.BundleUtil;

import java.math.BigInteger;
import java.util.Map;

/**
 * Sends the army at home against the bandits in "CountryId": pirates only by warships, robbers
 * only by land units. The march takes the bandits' travelling days.
 */
public class AttackBanditsDialog extends AttackCountryDialog {

    private Bandits bandits;

    @Override
    protected boolean readTarget(Bundle args) {
        targetId = BundleUtil.getCountyId(args);
        bandits = BanditsController.getInstance().getBanditsById(targetId);
        // A group that is gone or no longer active makes readTarget return false, and the base
        // class then dismisses the dialog.
        return bandits != null && bandits.getStatus() == BanditsController.BANDITS_ACTIVE;
    }

    @Override
    protected String getTargetName() {
        return BanditsController.getInstance().getBanditsNameByType(bandits.getType());
    }

    @Override
    protected Bitmap getEmblem() {
        return BanditsController.getInstance().getBanditsEmblemById(targetId);
    }

    @Override
    protected BigInteger getTargetPotential() {
        return BanditsController.getInstance().getBanditsPotential(targetId);
    }

    @Override
    protected boolean canSend(ArmyUnitType type) {
        // Only robbers are reached by land: for robbers the right side is false, so only
        // non-warship types pass; for any other bandit type it is true, so only warships pass.
        return (type == ArmyUnitType.WARSHIP) == (bandits.getType() != BanditType.ROBBERS);
    }

    @Override
    protected int getDays(Map<ArmyUnitType, String> army) {
        // The march lasts at least one day, even when the bandits report zero or fewer travelling
        // days.
        return Math.max(1, bandits.getTravellingDays());
    }

    @Override
    protected boolean isRefused() {
        return false;
    }

    @Override
    protected void onAttackStarted() {
    }
}
