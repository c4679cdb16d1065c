/*
 * Shows the votes of one meeting, found by the "meetingId" argument, and lets the player bribe a
 * country's votes while the meeting is pending. While pending, a header row sorts the list:
 * tapping a column switches between its down and up order, re-sorts the adapter and flips that
 * column's arrow. A deal click either shows an at-war notice or opens a bribe confirmation. Its
 * confirm action passes a gold cost to GemsInstantController, and the callback from that call
 * bribes the country. Meeting updates and country deletions refresh the list, switch it to the
 * read-only layout once the meeting leaves PENDING, or dismiss the dialog when a participant
 * country disappears.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.adapters.MeetingsVotingAdapter;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MeetingStateType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.SortCountyType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.updated.CountryDeleted;
import com.garvavo.modernage.updated.MeetingsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;

public class MeetingsVotesDialog extends BaseCloseableDialog implements
        MeetingsVotingAdapter.DealOnClickListener, MeetingsUpdated, CountryDeleted {

    /**
     * Set once in onCreateView; onMeetingsUpdated and countryDeleted read it without a null check.
     */
    private Meeting meeting;
    /**
     * State cached at creation; onMeetingsUpdated compares it with the live state, and on a change
     * it only switches to the non-pending layout.
     */
    private boolean pending;
    private MeetingsVotingAdapter adapter;
    private RecyclerView votesView;
    /**
     * Starts at NAME_DOWN in onCreateView, but the adapter only receives it on the first
     * updateAdapter call.
     */
    private SortCountyType sortCountyType;
    /**
     * The three sort blocks are bound only when the meeting is pending and stay null otherwise.
     */
    private LinearLayout headerContainer, countryBlock, votesBlock, decisionBlock;
    /**
     * Bound only when pending; updateArrow keeps at most one of them visible.
     */
    private ImageView arrowCountry, arrowVotes, arrowDecision;

    private boolean isPaused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // The base class inflates the layout at LARGE_50 size; a null view or missing arguments
        // dismiss the dialog at once.
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_meetings_votes, true);
        if (view == null || arguments == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        headerContainer = view.findViewById(R.id.headerContainer);
        sortCountyType = SortCountyType.NAME_DOWN;

        // Bundle.getInt returns 0 when the key is absent, and an unknown id dismisses the dialog
        // below.
        meeting = MeetingsController.getInstance().getMeetingById(arguments.getInt("meetingId"));
        if (meeting == null) {
            dismiss();
            return null;
        }
        pending = meeting.getState() == MeetingStateType.PENDING;

        votesView = view.findViewById(R.id.votesView);
        // A pending list takes 67% of the LARGE_50 height to leave room for the sort header, and
        // any other state takes the full height; for a height of 600 that is Math.round(402.0) =
        // 402 against 600.
        if (pending) {
            votesView.getLayoutParams().height = Math.round(
                    DialogImageType.LARGE_50.getHeight() * 0.67f);
        } else {
            votesView.getLayoutParams().height = Math.round(
                    DialogImageType.LARGE_50.getHeight() * 1.0f);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // With auto-measure off, the list keeps the explicit height set above instead of sizing
        // itself to its content.
        layoutManager.setAutoMeasureEnabled(false);
        votesView.setLayoutManager(layoutManager);
        adapter = new MeetingsVotingAdapter(getContext(), this, pending, meeting);
        votesView.setAdapter(adapter);

        if (pending) {
            countryBlock = view.findViewById(R.id.countryBlock);
            votesBlock = view.findViewById(R.id.votesBlock);
            decisionBlock = view.findViewById(R.id.decisionBlock);
            arrowCountry = view.findViewById(R.id.arrowCountry);
            arrowVotes = view.findViewById(R.id.arrowVotes);
            arrowDecision = view.findViewById(R.id.arrowDecision);
            // The list is made non-focusable and the header asks for focus, so initial focus
            // starts on the header rather than on a list row.
            votesView.setFocusable(false);
            headerContainer.requestFocus();
            setOnClickListeners();
        } else {
            // A meeting that is not pending has no sorting and no bribing, so the header is
            // hidden.
            headerContainer.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Each header block is paired with the down/up pair of its sort key: name, power, relation.
     */
    private void setOnClickListeners() {
        setOnClickSort(countryBlock, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
        setOnClickSort(votesBlock, SortCountyType.POWER_DOWN, SortCountyType.POWER_UP);
        setOnClickSort(decisionBlock, SortCountyType.RELATION_DOWN, SortCountyType.RELATION_UP);
    }

    /**
     * A tap selects the block's down order unless that order is already current, in which case it
     * selects up. Starting from NAME_DOWN, tapping votes gives POWER_DOWN, again gives POWER_UP,
     * and again gives POWER_DOWN.
     */
    public void setOnClickSort(View view, final SortCountyType down, final SortCountyType up) {
        view.setOnClickListener(v -> {
            if (sortCountyType == down) {
                sortCountyType = up;
            } else {
                sortCountyType = down;
            }
            updateAdapter();
            updateArrow();
        });
    }

    /**
     * Posted to the UI thread. The active column's arrow is shown and the other two are hidden;
     * scaleY -1 flips it for UP orders and 1 restores it for DOWN orders. The default branch
     * covers NAME_DOWN and any other value.
     */
    public void updateArrow() {
        GameEngineController.runOnUiThread(() -> {
            switch (sortCountyType) {
                case NAME_UP:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(-1);
                    arrowVotes.setVisibility(View.INVISIBLE);
                    arrowDecision.setVisibility(View.INVISIBLE);
                    break;
                case POWER_UP:
                    arrowVotes.setVisibility(View.VISIBLE);
                    arrowVotes.setScaleY(-1);
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowDecision.setVisibility(View.INVISIBLE);
                    break;
                case POWER_DOWN:
                    arrowVotes.setVisibility(View.VISIBLE);
                    arrowVotes.setScaleY(1);
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowDecision.setVisibility(View.INVISIBLE);
                    break;
                case RELATION_UP:
                    arrowDecision.setVisibility(View.VISIBLE);
                    arrowDecision.setScaleY(-1);
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowVotes.setVisibility(View.INVISIBLE);
                    break;
                case RELATION_DOWN:
                    arrowDecision.setVisibility(View.VISIBLE);
                    arrowDecision.setScaleY(1);
                    arrowCountry.setVisibility(View.INVISIBLE);
                    arrowVotes.setVisibility(View.INVISIBLE);
                    break;
                case NAME_DOWN:
                default:
                    arrowCountry.setVisibility(View.VISIBLE);
                    arrowCountry.setScaleY(1);
                    arrowVotes.setVisibility(View.INVISIBLE);
                    arrowDecision.setVisibility(View.INVISIBLE);
                    break;
            }
        });
    }

    /**
     * Skipped until the adapter exists; otherwise the current order is passed on, the rows are
     * re-sorted and the list is redrawn, all on the UI thread.
     */
    private void updateAdapter() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> {
                adapter.setSortCountyType(sortCountyType);
                adapter.sortCountries();
                adapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Id of the country whose bribe confirmation was opened last. It stays 0 until the first deal
     * click, and both the confirm callback and countryDeleted read it.
     */
    private int countryIdDialog;

    @Override
    public void dealClicked(int countryId, boolean isTarget) {
        // Clicks on an id with no country are ignored.
        Country country = CountriesController.getInstance().getCountryById(countryId);
        if (country == null) {
            return;
        }

        // Outside the additional tutorial, a country at war with the player gets an info notice
        // instead of a bribe offer.
        if (InvasionController.getInstance().isPlayerInWarWithCountry(countryId) &&
                !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            Bundle bundle = new BundleUtil()
                    .res(R.drawable.bg_diplomat).mes(R.string.dialog_we_are_at_war)
                    .get();
            GameEngineController.onEvent(EventType.BASE_INFO, bundle);
        } else {

            countryIdDialog = countryId;

            // Relationship is capped at 100 above 99 and otherwise truncated. Cost is votes ×
            // bribe coefficient × (101 − relationship): 5 votes, coefficient 10 and relationship
            // 60.7 give 5×10×41 = 2050, and a relationship of 99.5 becomes 100, giving a factor of
            // 1.
            int relationship = country.getRelationship() > 99 ? 100 : (int) country.getRelationship();
            final int votesCost = country.getVotes()
                    * MeetingsController.getInstance().getBribeCoefByType(meeting)
                    * (101 - relationship);

            Bundle bundle = new BundleUtil()
                    .title(StringsFactory.getMeetingsType(meeting.getType()))
                    .mesTwo(R.string.diplomacy_bribed_votes_amount)
                    .no(R.string.cancel).yes(R.string.title_bribe)
                    .confirm(StorageListener.put(() -> {
                        // The confirm action stored through StorageListener builds a one-entry
                        // gold cost and hands it to buyResourceOnGems.
                        ResourceCostAdapter adapter = new ResourceCostAdapter(1);
                        adapter.addResource(OtherResourceType.GOLD, votesCost);
                        GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                            // The country may have been deleted while the confirmation was open,
                            // so it is looked up again before bribing.
                            if (CountriesController.getInstance().getCountryById(countryIdDialog) == null) {
                                return;
                            }

                            MeetingsController.getInstance().bribeCountry(meeting, countryIdDialog, isTarget);
                            // this.adapter is needed because the local ResourceCostAdapter named
                            // adapter shadows the field here.
                            this.adapter.updateCountriesList();
                            updateAdapter();
                            UpdatesListener.update(MeetingsUpdated.class);
                        });
                    })).get();
            // The confirmation dialog reads the cost and the country's vote count from these
            // extras.
            bundle.putInt("cost", votesCost);
            bundle.putInt("votes", CountriesController.getInstance().getCountryById(countryId).getVotes());
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, bundle);
        }
    }

    @Override
    public void onMeetingsUpdated() {
        // Runs on the UI thread. When the live state no longer matches the cached flag, any open
        // bribe confirmation and not-resource dialog are closed, the list takes the full height,
        // the adapter gets the new flag and the header is hidden. The list is re-sorted in every
        // case.
        GameEngineController.runOnUiThread(() -> {
            if (pending != (meeting.getState() == MeetingStateType.PENDING)) {
                UpdatesListener.close(ConfirmationDiplomacyDialog.class);
                UpdatesListener.close(NotResourceDialog.class);
                pending = meeting.getState() == MeetingStateType.PENDING;
                votesView.getLayoutParams().height = Math.round(
                        DialogImageType.LARGE_50.getHeight() * 1.0f);
                adapter.setPending(pending);
                headerContainer.setVisibility(View.GONE);
            }
            updateAdapter();
        });
    }

    @Override
    public void countryDeleted(int countryId) {
        // Deletions are ignored once the meeting is in HISTORY. Losing the initiating or target
        // country dismisses the dialog, and any other loss reloads and re-sorts the list.
        if (meeting.getState() != MeetingStateType.HISTORY) {
            if (meeting.getTargetCountryId() == countryId || meeting.getCountryId() == countryId) {
                dismiss();
            } else {
                adapter.updateCountriesList();
                updateAdapter();
            }
            // Open bribe dialogs are closed when the deleted country is the one last offered a
            // bribe or a meeting participant.
            if (countryIdDialog == countryId || meeting.getTargetCountryId() == countryId ||
                    meeting.getCountryId() == countryId) {
                UpdatesListener.close(ConfirmationDiplomacyDialog.class);
                UpdatesListener.close(NotResourceDialog.class);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The engine context is cast to BaseActivity, which throws ClassCastException for any
        // other activity, and the dialog is handed to it for back-press handling during tutorials.
        BaseActivity activity = (BaseActivity) GameEngineController.getContext();
        activity.onBackPressedForTutorialDialog(getDialog());
    }

}
