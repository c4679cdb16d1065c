/*
 * Base for the meeting tabs. Subclasses supply the resolutions, the tab title, the header setup
 * and each resolution's state line, and this class renders them in one RecyclerView with the
 * header at position 0. onMeetingsUpdated replaces the list from loadMeetings on the UI thread; it
 * runs on resume, on each day change and when meetings change. Each resolution's button raises the
 * VOTING event with its meeting id.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.MeetingsActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.EmblemFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.AgreeDisagree;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.updated.MeetingsUpdated;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A list of resolutions of the international meeting (rv_item_meeting) below a header row
 * (rv_header_meetings), so the first resolution is at position 1. The button of a resolution
 * opens the voting dialog. Redrawn when the meetings change and each day.
 */
abstract class MeetingsListFragment extends BaseFragment implements MeetingsUpdated, OnDayChanged {

    /**
     * Adapter view types: only position 0 uses the header type.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MEETING = 1;

    /**
     * The rows the adapter shows. onMeetingsUpdated replaces them all at once, and they are read
     * with an offset of one because of the header.
     */
    private final List<Meeting> meetings = new ArrayList<>();
    /**
     * Null until onCreateView runs; onMeetingsUpdated skips the reload while it is null.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Called on the UI thread on each reload; the result is copied into meetings, not kept.
     */
    protected abstract List<Meeting> loadMeetings();

    /**
     * A string resource, set as the MeetingsActivity title on every resume.
     */
    protected abstract int title();

    /** Sets up the header row. */
    protected abstract void bindHeader(View header);

    /** The state line of a resolution: days to vote, days in force, or the result. */
    protected abstract String state(Meeting meeting);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // An anonymous adapter, so it reads the fragment's meetings list and calls the subclass
        // hooks directly.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return position == 0 ? TYPE_HEADER : TYPE_MEETING;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                if (viewType == TYPE_HEADER) {
                    // The header row needs no fields, so an empty anonymous holder is enough;
                    // bindHeader finds its views itself.
                    return new RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.rv_header_meetings, parent, false)) {
                    };
                }
                return new MeetingHolder(layoutInflater.inflate(R.layout.rv_item_meeting, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof MeetingHolder) {
                    // The header takes position 0, so position 1 maps to index 0; with three
                    // meetings, positions 1 to 3 read indices 0 to 2.
                    bind((MeetingHolder) holder, meetings.get(position - 1));
                } else {
                    bindHeader(holder.itemView);
                }
            }

            @Override
            public int getItemCount() {
                // One more than the number of meetings, so an empty list still shows the header.
                return meetings.size() + 1;
            }
        };
        recyclerView.setAdapter(adapter);
        // Hands the inflated layout to HighlightController once the views exist.
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    private void bind(MeetingHolder holder, final Meeting meeting) {
        holder.emblem.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(meeting.getCountryId()));
        String title = getString(StringsFactory.getMeetingsType(meeting.getType()));
        // Only a positive target id adds a target country name; otherwise the title is just the
        // meeting type.
        if (meeting.getTargetCountryId() > 0) {
            title += ": " + ResByName.stringById(meeting.getTargetCountryId());
        }
        holder.title.setText(title);
        holder.state.setText(state(meeting));
        // Vote counts come from MeetingsController rather than from the Meeting object.
        AgreeDisagree votes = MeetingsController.getInstance().getVotes(meeting);
        holder.votes.setText(getString(R.string.meetings_votes_for_against, votes.getAgree(), votes.getDisagree()));
        // Voting is offered while days to vote is zero or more and the player has not answered
        // (-1); otherwise the same button reads details. Both labels lead to the VOTING event.
        boolean toVote = meeting.getDaysToVote() >= 0 && meeting.getPlayerAgreed() == -1;
        holder.details.setText(toVote ? R.string.meetings_vote : R.string.meetings_details);
        holder.details.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("MeetingsListFragment -> meeting clicked - " + meeting.getMeetingId());
                Bundle bundle = new Bundle();
                bundle.putInt("meetingId", meeting.getMeetingId());
                GameEngineController.onEvent(EventType.VOTING, bundle);
                delayedReset();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a MeetingsActivity host has a title to change. The list is reloaded on every resume
        // so that changes made elsewhere show up.
        if (getActivity() instanceof MeetingsActivity) {
            ((MeetingsActivity) getActivity()).changeTitle(title());
        }
        onMeetingsUpdated();
    }

    @Override
    public void onDayChanged(Date date) {
        onMeetingsUpdated();
    }

    @Override
    public void onMeetingsUpdated() {
        // Reloads are posted to the UI thread. The isAdded check drops any that arrive after the
        // fragment has detached, when getString and the views can no longer be used.
        GameEngineController.runOnUiThread(() -> {
            if (adapter != null && isAdded()) {
                meetings.clear();
                meetings.addAll(loadMeetings());
                // A full refresh, because the number and order of resolutions may change freely
                // between reloads.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the views of one resolution row, looked up once when the row is created.
     */
    static class MeetingHolder extends RecyclerView.ViewHolder {
        final ImageView emblem;
        final OpenSansTextView title;
        final OpenSansTextView state;
        final OpenSansTextView votes;
        final OpenSansButton details;

        MeetingHolder(View itemView) {
            super(itemView);
            emblem = itemView.findViewById(R.id.countryEmblem);
            title = itemView.findViewById(R.id.itemTitle);
            state = itemView.findViewById(R.id.itemInfo);
            votes = itemView.findViewById(R.id.tvVotes);
            details = itemView.findViewById(R.id.detailsButton);
        }
    }
}
