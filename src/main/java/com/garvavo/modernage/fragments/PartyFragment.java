/*
 * Lists every party type in the round list of the base class and opens the matching dialog on a
 * tap. Running state comes from the party controller: a type with no party, or a party with zero
 * days left, counts as not running. While an additional tutorial is active, creating the view
 * moves the tutorial on one step and reports that the UI has loaded.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.PartyController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.factories.PartyFactory;
import com.garvavo.modernage.models.Party;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;

/**
 * Events of the culture ministry (feast, fair, carnival ...). The round shows the days an event
 * lasts, or the days left while it runs; a tap opens the event dialog, or the progress dialog of
 * a running event.
 */
public class PartyFragment extends BuildRoundListFragment<PartyType> {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class builds the list view first, and only then is the tutorial stepped, so the
        // view exists when it is told.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A mission tutorial that pointed at this tab goes on to its events.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded(null);
        }
        return view;
    }

    @Override
    protected PartyType[] types() {
        // Every party type, in enum order.
        return PartyType.values();
    }

    @Override
    protected int icon(PartyType type) {
        return PartyFactory.getIcon(type);
    }

    @Override
    protected int title(PartyType type) {
        return PartyFactory.getName(type);
    }

    @Override
    protected String count(PartyType type) {
        // Example: a running party with 3 days left shows the label with 3. With no party running,
        // it shows the event's full length from PartyFactory.getDays under the same label.
        int daysLeft = daysLeft(type);
        return getString(R.string.meetings_info_cancel_days_left) + ": "
                + (daysLeft > 0 ? daysLeft : PartyFactory.getDays(type));
    }

    private int daysLeft(PartyType type) {
        Party party = PartyController.getInstance().getPartyByType(type);
        // A result of 0 means not running, whether there is no party or the party's days have
        // reached 0.
        return party == null ? 0 : party.getDaysLeft();
    }

    @Override
    protected void onItemClicked(PartyType type) {
        KievanLog.user("PartyFragment -> party clicked - " + type);
        // Uses the same days check as count, so the round and the opened dialog agree on whether
        // the event runs.
        GameEngineController.onEvent(daysLeft(type) > 0 ? EventType.PARTY_IN_PROGRESS : EventType.PARTY_DIALOG,
                new BundleUtil().type(type.name()).get());
    }

    @Override
    protected void onInfoClicked(PartyType type) {
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                .title(PartyFactory.getName(type))
                .mes(R.string.party_info)
                .gravity()
                .get());
    }
}
