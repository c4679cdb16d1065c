/*
 * Builds the attack screen from protected hooks (target lookup, name, emblem, potential, which
 * units may go, days, refusal and the after-attack step) that subclasses such as
 * AttackBanditsDialog override. onCreateView calls readTarget before any other hook, so targetId
 * is always set when the others run. Yes leads to attack, which checks refusal and the army again,
 * creates and starts the invasion, runs onAttackStarted and notifies MilitaryActionsUpdated
 * listeners. The army map is rebuilt from the units at home each time it is needed.
 */
package com.garvavo.modernage.dialogs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * Sends the army at home against the country in "CountryId". Warships and siege weapons go only
 * when both sides reach the sea. An ally has to be left first, and an army that cannot march is
 * refused with the reason. The attack ends the country's friendship (relations 0).
 */
public class AttackCountryDialog extends BaseCloseableDialog {

    /**
     * Filled by readTarget: a country id here, or the bandit group's id in a subclass.
     */
    protected int targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.ATTACK, R.layout.dialog_attack, true);
        // The check short-circuits, so readTarget runs only when there are arguments and a dialog.
        // A false result closes the dialog.
        if (args == null || getDialog() == null || !readTarget(args)) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // This map serves only the shown potential and days; attack gathers the army again, so the
        // click uses the counts at that moment.
        Map<ArmyUnitType, String> army = getArmy();
        ((ImageView) view.findViewById(R.id.countryEmblem)).setImageBitmap(getEmblem());
        ((TextView) view.findViewById(R.id.countryName)).setText(getTargetName());
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(R.string.attack_dialog_message,
                NumberHelp.get(new BigDecimal(potential(army))), NumberHelp.get(new BigDecimal(getTargetPotential()))));
        ((TextView) view.findViewById(R.id.timeNeeded)).setText(GameEngineController.getString(R.string.attack_dialog_days, getDays(army)));
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                attack();
            }
        });
        // The terrorists' tutorial shows the army to send against the robbers.
        if (InteractiveController.getInstance().getStartedTutorialType() == MissionType.TUTORIAL_DESTROY_TERRORISTS) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) view);
        }
        return view;
    }

    /** Reads the target from the arguments; false when it no longer exists. */
    protected boolean readTarget(Bundle args) {
        targetId = BundleUtil.getCountyId(args);
        // Only checks that the country exists. The getters below look it up again without a null
        // check and rely on this result.
        return CountriesController.getInstance().getCountryById(targetId) != null;
    }

    protected String getTargetName() {
        return ResByName.stringById(targetId);
    }

    protected Bitmap getEmblem() {
        return ResByName.countryEmblemById(targetId);
    }

    protected BigInteger getTargetPotential() {
        return CountriesController.getInstance().getCountryById(targetId).getMilitaryPotential();
    }

    protected boolean isTargetAtSea() {
        return CountriesController.getInstance().getCountryById(targetId).isSeaAccess();
    }

    /** Units that can reach a target with (or without) sea access. */
    protected boolean canSend(ArmyUnitType type) {
        boolean naval = type == ArmyUnitType.WARSHIP || type == ArmyUnitType.SIEGE_WEAPON;
        // Land units always go. Naval units go only when both the player and the target reach the
        // sea: for example, a coastal player attacking a landlocked country keeps warships and
        // siege weapons at home.
        return !naval || (PlayerCountry.getInstance().isSeaAccess() && isTargetAtSea());
    }

    protected int getDays(Map<ArmyUnitType, String> army) {
        double coefficient = InvasionController.getInstance().calculateInvasionTravelTimeCoefficient(army);
        // The player's distance (factor 1.0) times the army's travel coefficient, cut to an int,
        // with a floor of one. A distance of 7 with a coefficient of 0.5 gives 3.5, so 3 days; a
        // coefficient of 0.1 gives 0, raised to 1.
        return Math.max(1, (int) (CountryDistances.getDistancePlayer(targetId, 1.0) * coefficient));
    }

    /** Refuses, saying why, an attack the game does not allow. */
    protected boolean isRefused() {
        // Any positive defensive-alliance value blocks the attack. The info event tells the player
        // to end the alliance first, and the dialog stays open.
        if (DiplomacyController.getInstance().getDiplomacyAsset(targetId).getHasDefensiveAlliance() > 0) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.tip_terminate_alliance_before_attack).get());
            return true;
        }
        return false;
    }

    /** Called once the invasion has started. */
    protected void onAttackStarted() {
        Country target = CountriesController.getInstance().getCountryById(targetId);
        if (target != null) {
            // The relationship drops to 0 only after the invasion has started, and the change is
            // queued for saving.
            target.setRelationship(0, true);
            GameEngineController.addUpdateToDB(target);
        }
    }

    private Map<ArmyUnitType, String> getArmy() {
        // Starts from ArmyUnitFactory's default map. Only the types canSend allows are overwritten
        // with the count at home, cut to a whole number, so types that cannot go keep the default
        // value.
        Map<ArmyUnitType, String> army = ArmyUnitFactory.getArmyHashDefoult();
        for (ArmyUnitType type : ArmyUnitType.values()) {
            if (canSend(type)) {
                // toBigInteger drops any fraction of the unit count, so the string always parses
                // back in potential.
                army.put(type, PlayerCountry.getInstance().getArmyByTypeWithoutInv(type).toBigInteger().toString());
            }
        }
        return army;
    }

    private static BigInteger potential(Map<ArmyUnitType, String> army) {
        // Sums each count times its type's default strength: 10 units of strength 5 plus 3 of
        // strength 20 give 110. Each value must be an integer string, or new BigInteger throws.
        BigInteger sum = BigInteger.ZERO;
        for (Map.Entry<ArmyUnitType, String> entry : army.entrySet()) {
            sum = sum.add(new BigInteger(entry.getValue()).multiply(BigInteger.valueOf(ArmyUnitFactory.getDefaultStrengthForType(entry.getKey()))));
        }
        return sum;
    }

    private void attack() {
        // Refusal is checked before the army is gathered, so a blocked attack never reaches the
        // invasion code.
        if (isRefused()) {
            return;
        }
        Map<ArmyUnitType, String> army = getArmy();
        // With no strength to send, an info event is shown and the dialog stays open for another
        // try.
        if (potential(army).signum() <= 0) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.attack_dialog_no_army).get());
            return;
        }
        KievanLog.user(getClass().getSimpleName() + " -> attack on " + targetId);
        InvasionController invasions = InvasionController.getInstance();
        // The days are computed from the same fresh army as the invasion, so they match what is
        // sent rather than what was shown.
        Invasion invasion = invasions.createInvasion(army, PlayerCountry.getInstance().getId(), targetId, getDays(army), false);
        invasions.startInvasion(invasion);
        // The target's own step runs after the invasion starts and before listeners refresh and
        // the dialog closes.
        onAttackStarted();
        UpdatesListener.update(MilitaryActionsUpdated.class);
        dismiss();
        // The army is on its way: the terrorists' tutorial ends.
        if (InteractiveController.getInstance().getStartedTutorialType() == MissionType.TUTORIAL_DESTROY_TERRORISTS) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded(null);
        }
    }
}
