/*
 * Votes tab: merges active resolutions and past ones into one list with the active ones first, and
 * words each state from acceptance and days to expiry. The header shows the tab title and hides
 * the proposal button.
 */
package com.garvavo.modernage.fragments;

import android.view.View;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.models.Meeting;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolutions already voted on: those in force with their days left, then the recent results.
 */
public class MeetingsVotesFragment extends MeetingsListFragment {

    @Override
    protected List<Meeting> loadMeetings() {
        List<Meeting> list = new ArrayList<>(MeetingsController.getInstance().getActiveMeetings());
        for (Meeting meeting : MeetingsController.getInstance().getHistoryMeetings()) {
            // contains relies on Meeting's equals, so a meeting in both lists appears once, at its
            // place among the active ones.
            if (!list.contains(meeting)) {
                list.add(meeting);
            }
        }
        return list;
    }

    @Override
    protected int title() {
        return R.string.meetings_tabhost_tab_title_votes;
    }

    @Override
    protected void bindHeader(View header) {
        ((TextView) header.findViewById(R.id.itemTitle)).setText(R.string.meetings_tabhost_tab_title_votes);
        header.findViewById(R.id.addAgreement).setVisibility(View.GONE);
    }

    @Override
    protected String state(Meeting meeting) {
        // Accepted with days remaining shows the days in force; accepted with zero or fewer days
        // shows accepted, and anything not accepted shows rejected.
        if (meeting.isAccepted() && meeting.getDaysToExpire() > 0) {
            return getString(R.string.meetings_in_force, meeting.getDaysToExpire());
        }
        return getString(meeting.isAccepted() ? R.string.meetings_accepted : R.string.meetings_rejected);
    }
}
