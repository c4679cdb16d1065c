/*
 * Builds one row for each unit type the player has at home, each with a label showing that count
 * and a number field. On confirm the fields become whole unit counts, which are either sent as
 * allied troops or given away. Counts are checked against the home army again at tap time, and one
 * type over its count cancels the whole send. Sending goes through AlliedArmyController and
 * advances the SEND_ALLIED_ARMY mission; giving, in give, moves the units between the two armies,
 * saves both and raises relations.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AlliedArmyController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansEditText;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.EnumMap;
import java.util.Map;

/**
 * Units of the player's army at home for the country "CountryId". Without "bool" they march to
 * defend the ally (a defensive alliance is checked by the caller) and stay the player's; with
 * "bool" they are given to the country as a present, which raises relations. Warships are offered
 * only to a country with sea access. More units than are at home cannot be sent.
 */
public class SendArmyDialog extends BaseCloseableDialog {

    /** Units that make one point of relation when given. */
    private static final BigDecimal UNITS_PER_RELATION = new BigDecimal(50);

    /**
     * Number field for each shown unit type; types skipped when the rows were built have no entry,
     * so only shown types are read on confirm, in enum order as EnumMap keeps it.
     */
    private final Map<ArmyUnitType, OpenSansEditText> amounts = new EnumMap<>(ArmyUnitType.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_send_army, true);
        Country country = args == null ? null : CountriesController.getInstance().getCountryById(BundleUtil.getCountyId(args));
        if (view == null || country == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // Read from the same arguments as the country id; it picks the title, the button text and
        // which branch runs on confirm.
        boolean present = BundleUtil.isBool(args);

        ((OpenSansTextView) view.findViewById(R.id.title)).setText(present ? R.string.title_present_army : R.string.title_send_troops_to_an_ally);
        ((OpenSansTextView) view.findViewById(R.id.countryName)).setText(country.getNameTrans());

        LinearLayout list = view.findViewById(R.id.unitsList);
        PlayerCountry player = PlayerCountry.getInstance();
        // Four density-independent pixels between the unit icon and its label.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (ArmyUnitType type : ArmyUnitType.values()) {
            BigDecimal home = player.getArmyByTypeWithoutInv(type);
            // Types with fewer than one unit at home get no row, and warships get none for a
            // country without sea access, so neither can be entered.
            if (home.compareTo(BigDecimal.ONE) < 0 || (type == ArmyUnitType.WARSHIP && !country.isSeaAccess())) {
                continue;
            }
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            OpenSansTextView label = new OpenSansTextView(getContext());
            label.setText(GameEngineController.getString(StringsFactory.getDraftTitle(type)) + " (" + NumberHelp.get(home) + ")");
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(IconFactory.getResourceAttack(type), 0, 0, 0);
            label.setCompoundDrawablePadding(padding);
            // Zero width with weight 1 lets the label take all the room that the fixed-width
            // amount field leaves.
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            OpenSansEditText amount = new OpenSansEditText(getContext());
            amount.setInputType(InputType.TYPE_CLASS_NUMBER);
            amount.setText(BigDecimal.ZERO);
            // The amount field is 90 dp wide, converted to pixels by the screen density.
            row.addView(amount, new LinearLayout.LayoutParams((int) (90 * getResources().getDisplayMetrics().density),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            list.addView(row);
            amounts.put(type, amount);
        }

        setTextButton(present ? R.string.title_present_army : R.string.title_send_troops);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Built fresh on each tap, so an aborted attempt leaves nothing behind; total adds
                // up every unit sent, for the relation gain.
                Map<ArmyUnitType, BigInteger> units = new EnumMap<>(ArmyUnitType.class);
                BigDecimal total = BigDecimal.ZERO;
                for (Map.Entry<ArmyUnitType, OpenSansEditText> entry : amounts.entrySet()) {
                    // Fractions are cut off, not rounded: 12.7 counts as 12.
                    BigDecimal count = entry.getValue().getTextDecimal().setScale(0, BigDecimal.ROUND_DOWN);
                    // Compared with the home count at tap time, not with the number in the label;
                    // a single excess aborts before anything is sent or given.
                    if (count.compareTo(player.getArmyByTypeWithoutInv(entry.getKey())) > 0) {
                        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(
                                R.string.send_army_not_enough_units, GameEngineController.getString(StringsFactory.getDraftTitle(entry.getKey())))).get());
                        return;
                    }
                    // Zero fields are left out, so the map holds only types with something to
                    // send.
                    if (count.signum() > 0) {
                        units.put(entry.getKey(), count.toBigInteger());
                        total = total.add(count);
                    }
                }
                // When nothing was entered, the dialog stays open and nothing happens.
                if (units.isEmpty()) {
                    return;
                }
                if (present) {
                    give(player, country, units, total);
                } else {
                    KievanLog.user("SendArmyDialog -> troops " + units + " to " + country.getId());
                    AlliedArmyController.getInstance().sendPlayerArmy(country.getId(), units);
                    // Counts one completion step per send, however many units go.
                    MissionsController.getInstance().checkMissionForCompletion(MissionType.SEND_ALLIED_ARMY,
                            MissionType.SEND_ALLIED_ARMY.toString(), 1);
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_military)
                            .mes(R.string.send_army_troops_marching).get());
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * For each given type, the player's count and army maintenance drop by the amount and the
     * player's unit row is queued for saving; the country then gains the units, and its row is
     * queued when the country has that unit. Relations rise afterwards from the total.
     */
    private void give(PlayerCountry player, Country country, Map<ArmyUnitType, BigInteger> units, BigDecimal total) {
        KievanLog.user("SendArmyDialog -> present " + units + " to " + country.getId());
        for (Map.Entry<ArmyUnitType, BigInteger> entry : units.entrySet()) {
            BigDecimal count = new BigDecimal(entry.getValue());
            player.decArmyUnitByType(entry.getKey(), count);
            player.updateAddMaintenanceArmy(entry.getKey(), count.negate());
            GameEngineController.addUpdateToDB(player.getArmyUnitByType(entry.getKey()));
            country.addArmyUnitByType(entry.getKey(), count);
            if (country.getArmyUnitByType(entry.getKey()) != null) {
                GameEngineController.addUpdateToDB(country.getArmyUnitByType(entry.getKey()).getUpdateStringForCountry());
            }
        }
        // One point per 50 units, rounded half up, with a floor of one: 10 units give 0.2, lifted
        // to 1; 120 give 2.4, so 2; 125 give 2.5, so 3.
        long gain = Math.max(1, total.divide(UNITS_PER_RELATION, 0, BigDecimal.ROUND_HALF_UP).longValue());
        // Relations stop at 100: from 99, a gain of 3 leaves 100.
        country.setRelationship(Math.min(100, country.getRelationship() + gain));
        DatabaseHelper.update(country.getUpdateRelationshipString());
        // Signals army and military-action changes so that views listening for them can refresh.
        UpdatesListener.update(ArmyUnitUpdated.class);
        UpdatesListener.update(MilitaryActionsUpdated.class);
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat)
                .mes(R.string.send_army_present_done).get());
    }
}
