package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.SortCountyType;
import com.garvavo.modernage.factories.EmblemFactory;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.VotingResults;
import com.garvavo.modernage.repository.MeetingsRepository;
import com.garvavo.modernage.updated.MeetingsUpdated;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.Comparator;
import java.util.List;

/**
 * The votes of every country on one meeting (MeetingsController.getVotingResults): emblem, name
 * and votes, green for and red against. The player's row stays on top. While the meeting is
 * pending every other country can be bribed to turn its vote, and on another country's resolution
 * the player votes yes or no in the own row.
 */
public class MeetingsVotingAdapter extends RecyclerView.Adapter<MeetingsVotingAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private DealOnClickListener mListener;
    private boolean pending;
    private Meeting meeting;
    private SortCountyType sortCountyType = SortCountyType.NAME_DOWN;
    private List<VotingResults> votingResults;

    public MeetingsVotingAdapter(Context context, DealOnClickListener listener, boolean pending, Meeting meeting) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.pending = pending;
        this.meeting = meeting;
        updateCountriesList();
    }

    public interface DealOnClickListener {
        /** agree: the vote the country is bribed to give. */
        void dealClicked(int countryId, boolean agree);
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setSortCountyType(SortCountyType sortCountyType) {
        this.sortCountyType = sortCountyType;
    }

    /** Reloads the votes (after a bribe or a deleted country) in the current order. */
    public void updateCountriesList() {
        votingResults = MeetingsController.getInstance().getVotingResults(meeting);
        sortCountries();
    }

    /**
     * Orders the rows by name (NAME), number of votes (POWER) or decision (RELATION: for before
     * against), DOWN ascending, UP reversed; the player's row is kept first.
     */
    public void sortCountries() {
        Comparator<VotingResults> comparator;
        switch (sortCountyType) {
            case POWER_UP:
            case POWER_DOWN:
                comparator = Comparator.comparingInt(vote -> Math.abs(vote.votes));
                break;
            case RELATION_UP:
            case RELATION_DOWN:
                comparator = Comparator.comparingInt(vote -> vote.votes >= 0 ? 0 : 1);
                break;
            default:
                comparator = (a, b) -> a.name.compareToIgnoreCase(b.name);
                break;
        }
        if (sortCountyType == SortCountyType.NAME_UP || sortCountyType == SortCountyType.POWER_UP
                || sortCountyType == SortCountyType.RELATION_UP) {
            comparator = comparator.reversed();
        }
        final int playerId = PlayerCountry.getInstance().getId();
        Comparator<VotingResults> playerFirst = Comparator.comparingInt(vote -> vote.id == playerId ? 0 : 1);
        votingResults.sort(playerFirst.thenComparing(comparator));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_meeting_vote, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final VotingResults vote = votingResults.get(position);
        holder.emblem.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(vote.id));
        holder.name.setText(vote.name);
        holder.votes.setText(String.valueOf(Math.abs(vote.votes)));
        holder.votes.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                vote.votes >= 0 ? R.color.colorDarkGreen : R.color.colorRed));

        boolean player = vote.id == PlayerCountry.getInstance().getId();
        // On a foreign resolution the player's own row holds the player's vote: yes or no.
        boolean voter = pending && player && meeting.getCountryId() != vote.id;
        holder.bribe.setVisibility(pending && (!player || voter) ? View.VISIBLE : View.GONE);
        holder.bribe.setText(voter ? R.string.confirmation_dialog_btn_title_yes : R.string.title_bribe);
        holder.against.setVisibility(voter ? View.VISIBLE : View.GONE);
        holder.bribe.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (voter) {
                    vote(1);
                } else {
                    mListener.dealClicked(vote.id, vote.votes < 0);
                }
                delayedReset();
            }
        });
        holder.against.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                vote(0);
                delayedReset();
            }
        });
    }

    /** Saves the player's vote (1 yes, 0 no) on the meeting and shows it in the list and the HUD badge. */
    private void vote(int agreed) {
        KievanLog.user("MeetingsVotingAdapter -> voted " + agreed + " on meeting " + meeting.getMeetingId());
        meeting.setPlayerAgreed(agreed);
        new MeetingsRepository().update(meeting);
        MissionsController.getInstance().checkMissionForCompletion(MissionType.VOTE, MissionType.VOTE.toString(), 1);
        updateCountriesList();
        notifyDataSetChanged();
        UpdatesListener.update(MeetingsUpdated.class);
        UpdatesListener.onPendingMeetingsUpdated();
    }

    @Override
    public int getItemCount() {
        return votingResults.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView emblem;
        OpenSansTextView name;
        OpenSansTextView votes;
        OpenSansButton bribe;
        OpenSansButton against;

        public ViewHolder(View itemView) {
            super(itemView);
            emblem = itemView.findViewById(R.id.countryEmblem);
            name = itemView.findViewById(R.id.countryName);
            votes = itemView.findViewById(R.id.tvVotes);
            bribe = itemView.findViewById(R.id.btnAction);
            against = itemView.findViewById(R.id.btnActionLeft);
        }
    }
}
