/*
 * Builds the launch screen for the country looked up from the bundle's countryId, showing the
 * player's missile stock and a quantity field. On launch the typed value is cut to whole missiles
 * and checked against a ready program and the stock. strike then spends the missiles, saves the
 * program and records the attack time with EventController. It takes one loss share from the
 * population and from each army unit, sets the relationship to 0, saves and broadcasts that
 * change, and shows the toll. The shown name is the bundle's country string, or else the country's
 * translated name.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.EventController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.NuclearProgramController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.NuclearProgram;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansEditText;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Launches the player's missiles at the country "countryId" ("country" is its name). Each missile
 * kills a tenth of its population and of its army, up to a half; the country then hates the
 * player. Only a finished nuclear program with missiles in store can strike. The strike's date is
 * stored: for a year after it the world may strike back (EventController.eventNuclearAttack).
 */
public class NuclearWarfareDialog extends BaseCloseableDialog {

    /**
     * Ten percent per missile, capped at half, so five or more missiles all do the same damage.
     */
    private static final BigDecimal LOSS_PER_MISSILE = new BigDecimal("0.1");
    private static final BigDecimal MAX_LOSS = new BigDecimal("0.5");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_military, R.layout.dialog_nuclear_warfare, true);
        Country country = args == null ? null : CountriesController.getInstance().getCountryById(args.getInt("countryId"));
        // yesButton is checked as well because the launch handler is attached to it below.
        if (view == null || country == null || yesButton == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        String name = args.getString("country", country.getNameTrans());
        NuclearProgramController controller = NuclearProgramController.getInstance();

        ((OpenSansTextView) view.findViewById(R.id.title)).setText(R.string.nuclear_title_nuclear_warfare);
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.nuclear_warfare_message, name, NumberHelp.get(controller.getMbrAmount())));
        OpenSansEditText quantity = view.findViewById(R.id.quantity);
        quantity.setTransformationMethod(null);
        quantity.setDefaultTextOne();

        setTextButton(R.string.nuclear_warfare_launch);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // DOWN drops fractions, so 2.9 launches 2 missiles and anything under 1 returns
                // without a message.
                BigDecimal missiles = quantity.getTextDecimal().setScale(0, RoundingMode.DOWN);
                if (missiles.signum() <= 0) {
                    return;
                }
                // The ready check comes before the stock check, so without a finished program the
                // player sees the program hint.
                if (controller.getNuclearProgramStatus().compareTo(NuclearProgramController.STATUS_READY) != 0) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.nuclear_access_to_nuclear_warfare_hint).get());
                    return;
                }
                // Asking for more than the stock shows the stock and launches nothing.
                if (controller.getMbrAmount().compareTo(missiles) < 0) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(
                            R.string.nuclear_warfare_not_enough, NumberHelp.get(controller.getMbrAmount()))).get());
                    return;
                }
                strike(country, name, missiles);
                dismiss();
            }
        });
        return view;
    }

    private void strike(Country country, String name, BigDecimal missiles) {
        KievanLog.user("NuclearWarfareDialog -> " + missiles + " missiles at " + country.getId());
        NuclearProgram program = NuclearProgramController.getInstance().getNuclearProgram();
        // The stock is reduced and saved before any damage is applied.
        program.setMbr(program.getMbr().subtract(missiles));
        new DatabaseRepositoryImpl().update(program);
        // The current game date becomes the last nuclear attack time.
        EventController.getInstance().setNuclearAttackLastTime(CalendarController.getInstance().getCurrentDateTime());

        // 3 missiles give 0.3; 7 would give 0.7 and are cut to 0.5.
        BigDecimal share = LOSS_PER_MISSILE.multiply(missiles).min(MAX_LOSS);
        BigDecimal population = country.getResourcesByType(OtherResourceType.POPULATION);
        // Rounded down to whole people: a population of 1,000,000 at 0.3 gives 300,000 dead.
        BigDecimal dead = population.multiply(share).setScale(0, RoundingMode.DOWN);
        country.decResourcesByType(OtherResourceType.POPULATION, dead);
        // Unit types the country lacks are skipped; each unit it has loses the same share, and
        // that unit's row update is queued.
        for (ArmyUnitType type : ArmyUnitType.values()) {
            ArmyUnit unit = country.getArmyUnitByType(type);
            if (unit != null) {
                country.decArmyUnitByType(type, new BigDecimal(unit.getAmount()).multiply(share).setScale(0, RoundingMode.DOWN));
                GameEngineController.addUpdateToDB(unit.getUpdateStringForCountry());
            }
        }
        country.setUpateLastDateArmy(true);
        // Relations drop to 0 and are saved, and RelationsUpdated listeners get this country's id.
        country.setRelationship(0);
        DatabaseHelper.update(country.getUpdateRelationshipString());
        UpdatesListener.update(RelationsUpdated.class, country.getId());
        // The result message uses the same dead count that was subtracted.
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_military)
                .mes(GameEngineController.getString(R.string.nuclear_warfare_result, name, NumberHelp.get(dead))).get());
    }
}
