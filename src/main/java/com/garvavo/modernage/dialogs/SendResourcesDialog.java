/*
 * Builds the gift form for one country. onCreateView reads the country id from the arguments,
 * fills the goods picker from what the player country holds, and wires the max-quantity and send
 * buttons. Both buttons find the chosen goods through type(), which reads the adapter position
 * that the spinner listener keeps in step. The send button takes the province path when
 * AnnexationController knows the id, and the ordinary gift path of DiplomacyController otherwise,
 * then closes the dialog.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.TradeResourcesSpinnerAdapter;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansEditText;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends a gift of goods to the country "CountryId": the player picks one of the goods he holds
 * (military goods too, whatever embargo) in TradeResourcesSpinnerAdapter, and the amount. A free
 * country gets it through DiplomacyController.sendHelp (relations grow), a province of the player
 * through sendHelpToAnnexed (tension falls), which it may receive once a request cycle. A
 * shortfall is offered for gems.
 */
public class SendResourcesDialog extends BaseCloseableDialog {

    /**
     * Holds the grouped goods. It is created in onCreateView and read by type(), so type() works
     * only after the view is built.
     */
    private TradeResourcesSpinnerAdapter adapter;

    /**
     * Protected, so a subclass can reuse the whole dialog under another title; onCreateView sets
     * the title text through this call.
     */
    protected int titleRes() {
        return R.string.send_resources_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_send_resources, true);
        // The base class may return no view, and without arguments there is no target country, so
        // either case closes the dialog at once.
        if (view == null || args == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        final int countryId = BundleUtil.getCountyId(args);

        ((OpenSansTextView) view.findViewById(R.id.title)).setText(titleRes());
        ((OpenSansTextView) view.findViewById(R.id.countryName)).setText(ResByName.stringById(countryId));

        // Three groups in a fixed order, handed to the picker adapter as they are: index 0
        // military, 1 fossil, 2 domestic. The outer list from Arrays.asList has a fixed size, but
        // each inner ArrayList grows.
        List<List> goods = Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        PlayerCountry player = PlayerCountry.getInstance();
        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
            addIfHeld(player, type, goods.get(0));
        }
        for (FossilBuildingType type : FossilBuildingType.values()) {
            // Gold mine and power plant output are kept out of the fossil group, so they are never
            // offered as gifts here.
            if (type != FossilBuildingType.GOLD_MINE && type != FossilBuildingType.POWER_PLANT) {
                addIfHeld(player, type, goods.get(1));
            }
        }
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            addIfHeld(player, type, goods.get(2));
        }
        adapter = new TradeResourcesSpinnerAdapter(goods, true);
        Spinner spinner = view.findViewById(R.id.resourceSpinner);
        spinner.setAdapter(adapter);
        // Chooses the first position whose item is non-null and sets both the adapter and the
        // spinner to it, so type() has a value from the start whenever something is held.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                adapter.setCurrentTopic(i);
                spinner.setSelection(i);
                break;
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // type() reads the adapter's current topic, not the spinner, so every pick must be
                // copied here.
                adapter.setCurrentTopic(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        OpenSansEditText quantity = view.findViewById(R.id.quantity);
        // With no transformation method, the typed amount shows exactly as entered.
        quantity.setTransformationMethod(null);
        quantity.setDefaultTextOne();
        view.findViewById(R.id.maxQuantity).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Fills in the whole held amount of the chosen goods, cut down to a whole number
                // (12.7 held becomes 12), then moves the cursor to the end of the text.
                if (type() != null) {
                    quantity.setText(player.getResourcesByType(type())
                            .setScale(0, BigDecimal.ROUND_DOWN));
                    quantity.setSelection(quantity.length());
                }
            }
        });

        setTextButton(R.string.send_resources_send);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                BigDecimal amount = quantity.getTextDecimal();
                String type = type();
                // If nothing is chosen, or the amount is zero or below, the click does nothing and
                // the dialog stays open.
                if (type == null || amount.signum() <= 0) {
                    return;
                }
                // A non-null result means the id is one of the player's provinces. Any other id is
                // treated as a free country.
                AnnexedCountry province = AnnexationController.getInstance().getAnnexedCountryById(countryId);
                if (province != null) {
                    // The province takes help once in its 30-day request cycle: help sent clears
                    // its request, and the next is made the day after daysToHelp runs out.
                    if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getRequestedProductType() == 0) {
                        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat)
                                .mes(GameEngineController.getString(R.string.send_resources_province_wait, province.getDaysToHelp() + 1)).get());
                        return;
                    }
                    KievanLog.user("SendResourcesDialog -> help " + amount + " " + type + " to province " + countryId);
                    DiplomacyController.getInstance().sendHelpToAnnexed(amount, countryId, type);
                } else {
                    KievanLog.user("SendResourcesDialog -> gift " + amount + " " + type + " to " + countryId);
                    DiplomacyController.getInstance().sendHelp(amount, countryId, type);
                }
                // Reached after either send path; the early returns above leave the dialog open.
                dismiss();
            }
        });
        return view;
    }

    /** The goods chosen in the picker; null while none is. */
    private String type() {
        Object type = adapter.getItem(adapter.getCurrentTopic());
        // Picker items are enum constants of the three building types, and their name is the type
        // key passed to the controllers.
        return type == null ? null : ((Enum) type).name();
    }

    private static void addIfHeld(PlayerCountry player, Enum type, List<Enum> goods) {
        // At least one whole unit must be held, so holding 0.5 of a good keeps it out of the
        // picker.
        if (player.getResourcesByType(type).compareTo(BigDecimal.ONE) >= 0) {
            goods.add(type);
        }
    }
}
