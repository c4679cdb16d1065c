/*
 * Lets the player propose a resolution to the assembly with four spinners: kind, term, target
 * country and restricted resource. Each spinner's position is mapped back by index into a list
 * built in the same order as its labels: MeetingsType.values(), TERMS, targets and resources.
 * Selecting a kind shows only the spinner it needs and the relationship it requires. The propose
 * button checks the refusal rules, records the proposal in MeetingsController, advances the
 * MEETING_OFFER mission, notifies listeners and closes, and moves the tutorial on when one is
 * running.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.MeetingsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The player puts a resolution to the assembly of nations: its kind, how long it shall be in
 * force, and its target country (army embargo, invasion resolution) or resource (production
 * restriction). Refused while the player's own proposal waits for the vote, during his cooldown
 * after a proposal, and when a resolution of the kind is already pending or in force.
 */
public class MeetingsAddDialog extends BaseCloseableDialog {

    /**
     * Term choices in days, in spinner order; position 4 gives 365 days.
     */
    private static final int[] TERMS = {30, 61, 182, 273, 365, 730, 1095};

    /**
     * Parallel to the labels of their spinners: the selected position indexes straight into these
     * lists.
     */
    private final List<Country> targets = new ArrayList<>();
    private final List<String> resources = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_meetings_add, true);
        if (view == null) {
            dismiss();
            return null;
        }
        // While the additional tutorial runs, neither back nor an outside tap closes the dialog.
        setCancelable(!InteractiveController.getInstance().isAdditionalTutorialStarted());
        getDialog().setCanceledOnTouchOutside(!InteractiveController.getInstance().isAdditionalTutorialStarted());
        ((OpenSansTextView) view.findViewById(R.id.title)).setText(R.string.meetings_add_resolution);

        // Labels follow MeetingsType.values() order, which is how the selected position is read
        // back.
        List<String> typeNames = new ArrayList<>();
        for (MeetingsType type : MeetingsType.values()) {
            typeNames.add(GameEngineController.getString(StringsFactory.getMeetingsType(type)));
        }
        Spinner typeSpinner = view.findViewById(R.id.typeSpinner);
        typeSpinner.setAdapter(spinnerAdapter(typeNames));

        List<String> termNames = new ArrayList<>();
        for (int days : TERMS) {
            termNames.add(GameEngineController.getString(R.string.meetings_add_term, days));
        }
        Spinner termSpinner = view.findViewById(R.id.termSpinner);
        termSpinner.setAdapter(spinnerAdapter(termNames));

        List<String> targetNames = new ArrayList<>();
        // Countries in controller order; each label's index matches its country in targets.
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            targets.add(country);
            targetNames.add(country.getNameTrans());
        }
        Spinner targetSpinner = view.findViewById(R.id.targetSpinner);
        targetSpinner.setAdapter(spinnerAdapter(targetNames));

        List<String> resourceNames = new ArrayList<>();
        // Resources are fossil types from getResButGold without POWER_PLANT, then every domestic
        // type; their names go into resources and the labels are built from that list so both stay
        // in the same order.
        for (FossilBuildingType type : FossilBuildingType.getResButGold()) {
            if (type != FossilBuildingType.POWER_PLANT) {
                resources.add(type.name());
            }
        }
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            resources.add(type.name());
        }
        for (String type : resources) {
            resourceNames.add(GameEngineController.getString(StringsFactory.getProduction(type)));
        }
        Spinner resourceSpinner = view.findViewById(R.id.resourceSpinner);
        resourceSpinner.setAdapter(spinnerAdapter(resourceNames));

        OpenSansTextView info = view.findViewById(R.id.infoMessage);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The position is valid in MeetingsType.values() because the adapter was built
                // from that array.
                MeetingsType type = MeetingsType.values()[position];
                // Only army embargo and invasion resolutions need a target country; only a
                // production restriction needs a resource; other kinds hide both spinners.
                boolean withTarget = type == MeetingsType.EMBARGO_ARMY_BUILD || type == MeetingsType.INVASION_RESOLUTION;
                targetSpinner.setVisibility(withTarget ? View.VISIBLE : View.GONE);
                resourceSpinner.setVisibility(type == MeetingsType.PRODUCTION_RESTRICTED ? View.VISIBLE : View.GONE);
                // Shows the minimum relationship that MeetingsController gives for the selected
                // kind.
                info.setText(GameEngineController.getString(R.string.meetings_add_votes,
                        MeetingsController.getInstance().getMinRelationshipForType(type)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setTextButton(R.string.meetings_add_propose);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The kind is read again from the spinner at tap time, not from the last selection
                // event.
                MeetingsType type = MeetingsType.values()[typeSpinner.getSelectedItemPosition()];
                // A non-zero result is a string id explaining why the proposal is refused; it is
                // shown and nothing is proposed.
                int refusal = refusal(type);
                if (refusal != 0) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(refusal).get());
                    return;
                }
                // -1 is passed as the target for kinds without a country; with no countries in the
                // list a targeted proposal is silently dropped.
                int target = -1;
                if (type == MeetingsType.EMBARGO_ARMY_BUILD || type == MeetingsType.INVASION_RESOLUTION) {
                    if (targets.isEmpty()) {
                        return;
                    }
                    target = targets.get(targetSpinner.getSelectedItemPosition()).getId();
                }
                // The resource is null unless the kind is PRODUCTION_RESTRICTED.
                String resource = type == MeetingsType.PRODUCTION_RESTRICTED ? resources.get(resourceSpinner.getSelectedItemPosition()) : null;
                // The term index maps into TERMS, e.g. the first entry gives 30 days.
                int days = TERMS[termSpinner.getSelectedItemPosition()];
                KievanLog.user("MeetingsAddDialog -> proposed " + type + " for " + days + " days");
                // Recorded before the mission check and the listener updates, so they see the new
                // proposal.
                MeetingsController.getInstance().addMeetingPlayer(type, days, target, resource);
                MissionsController.getInstance().checkMissionForCompletion(MissionType.MEETING_OFFER, MissionType.MEETING_OFFER.toString(), 1);
                UpdatesListener.update(MeetingsUpdated.class);
                UpdatesListener.onPendingMeetingsUpdated();
                dismiss();
                // The tutorial step is advanced after the dismiss, and the controller gets no view
                // since the dialog is closing.
                if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    InteractiveController.getInstance().incAdditionalStep();
                    InteractiveController.getInstance().missionTutorialUiLoaded(null);
                }
                MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_FOREIGN_AFFAIRS);
            }
        });
        // The opening view is handed to the tutorial only when the additional tutorial is running.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) view);
        }
        return view;
    }

    /**
     * Rules are tried in order and the first one that fails wins: a pending own proposal, then the
     * cooldown above 0, then an ongoing resolution of the same kind. 0 means allowed, since a
     * string resource id is never 0.
     */
    private static int refusal(MeetingsType type) {
        MeetingsController meetings = MeetingsController.getInstance();
        if (meetings.getPlayerPendingMeeting() != null) {
            return R.string.meetings_add_pending;
        }
        if (PlayerCountry.getInstance().getMeetingsCooldown() > 0) {
            return R.string.meetings_add_cooldown;
        }
        if (meetings.checkOngoingMeetingByType(type)) {
            return R.string.meetings_add_ongoing;
        }
        return 0;
    }

    /**
     * Standard spinner item and dropdown layouts on the dialog's context.
     */
    private ArrayAdapter<String> spinnerAdapter(List<String> names) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
