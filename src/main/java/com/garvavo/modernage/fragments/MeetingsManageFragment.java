/*
 * Manage tab: lists the pending resolutions from MeetingsController, each labelled with the days
 * left to vote, under a header with the proposal button. The button is dimmed and disabled while
 * the player already has a pending resolution. Otherwise it raises MEETINGS_ADD_DIALOG and, if the
 * additional tutorial is running, advances it one step.
 */
package com.garvavo.modernage.fragments;

import android.view.View;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;

import java.util.List;

/**
 * The resolutions put to the vote, in the order HighlightController counts them, with the button
 * to propose one of the player's own (addAgreement). The player has one proposal at a time.
 */
public class MeetingsManageFragment extends MeetingsListFragment {

    @Override
    protected List<Meeting> loadMeetings() {
        return MeetingsController.getInstance().getPendingMeetings();
    }

    @Override
    protected int title() {
        return R.string.meetings_tabhost_tab_title_manage;
    }

    @Override
    protected void bindHeader(View header) {
        ((TextView) header.findViewById(R.id.itemTitle)).setText(R.string.meetings_pending_title);
        View add = header.findViewById(R.id.addAgreement);
        // A null pending proposal means the player may propose; after a proposal, the next reload
        // disables the button and draws it at half alpha.
        boolean canPropose = MeetingsController.getInstance().getPlayerPendingMeeting() == null;
        add.setEnabled(canPropose);
        add.setAlpha(canPropose ? 1f : 0.5f);
        add.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("MeetingsManageFragment -> add resolution clicked");
                // The tap counts as a step of the additional tutorial only while that tutorial is
                // running.
                if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    InteractiveController.getInstance().incAdditionalStep();
                }
                GameEngineController.onEvent(EventType.MEETINGS_ADD_DIALOG, null);
                delayedReset();
            }
        });
    }

    @Override
    protected String state(Meeting meeting) {
        // Pending resolutions show only the days left to vote.
        return getString(R.string.meetings_days_to_vote, meeting.getDaysToVote());
    }
}
