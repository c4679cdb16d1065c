/*
 * Shows the asked country's emblem and a list of every other country. Picking one closes the
 * dialog and runs ask, while No just closes it. ask records the request on the asked country and
 * decides the reply from relations and an invasion attempt. It then refreshes that country's info
 * dialog and delivers the reply as a country message.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the country in "CountryId" to attack a state the player picks (once a year). A friend
 * (rounded relations of 75 or more) with an army sends most of it; others refuse. Either way the
 * request is spent for the year and the answer comes as a country message.
 */
public class AskAttackDialog extends BaseCloseableDialog {

    /**
     * Threshold on rounded relations: 74 refuses, while 75 goes on to try the invasion.
     */
    private static final int FRIENDSHIP = 75;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_diplomat, R.layout.dialog_ask_attack, true);
        Country asked = args == null ? null : CountriesController.getInstance().getCountryById(BundleUtil.getCountyId(args));
        if (asked == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((ImageView) view.findViewById(R.id.iconCountry)).setImageBitmap(ResByName.countryEmblemById(asked.getId()));
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(R.string.ask_attack_dialog_message, asked.getNameTrans()));
        view.findViewById(R.id.noButton).setOnClickListener(v -> dismiss());

        // Copied into a new list that fixes the order; names is built from it in that same order,
        // so a clicked position indexes both lists alike.
        List<Country> targets = new ArrayList<>(CountriesController.getInstance().getCountriesExceptOne(asked.getId()));
        List<String> names = new ArrayList<>();
        for (Country target : targets) {
            names.add(target.getNameTrans());
        }
        ListView list = view.findViewById(R.id.countriesList);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, item, position, id) -> {
            dismiss();
            ask(asked, targets.get(position));
        });
        return view;
    }

    private static void ask(Country asked, Country target) {
        KievanLog.user("AskAttackDialog -> asked " + asked.getId() + " to attack " + target.getId());
        // The yearly counter is raised and handed to addUpdateToDB before relations are even
        // checked.
        asked.setSendAttackPerYear(asked.getSendAttackPerYear() + 1);
        GameEngineController.addUpdateToDB(asked);
        String answer;
        // Relations are checked first, so a country below the threshold never starts an invasion.
        if (asked.getRoundedRelationship() < FRIENDSHIP) {
            answer = GameEngineController.getString(R.string.ask_attack_refused);
        } else if (InvasionController.getInstance().generationRandomArmyAndInvasion(asked, target, true, 1, true)) {
            answer = GameEngineController.getString(R.string.ask_attack_agreed, target.getNameTrans());
        } else {
            answer = GameEngineController.getString(R.string.ask_attack_no_army, target.getNameTrans());
        }
        // CountryInfoAllDialog is refreshed for the asked id before the reply message is raised.
        UpdatesListener.updateFrag(CountryInfoAllDialog.class, asked.getId());
        GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil().id(asked.getId()).mes(answer).get());
    }
}
