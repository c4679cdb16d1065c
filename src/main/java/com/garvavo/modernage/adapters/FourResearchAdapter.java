/*
 * Shows three research branches, counts the finished researches of each, and marks the branch of
 * the player's current research with its progress and days left. update repaints only a holder's
 * progress part, so a row can be refreshed without a full rebind; positionChange records which row
 * that is. Taps reach the listener once, guarded by flag.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.BigResearchController;
import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.factories.BigResearchFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * The research branches (economy, military, diplomacy): icon, title, finished researches of the
 * branch, and for the branch of the running research its progress and days left. A tap opens
 * the research map of the branch.
 */
public class FourResearchAdapter extends RecyclerView.Adapter<FourResearchAdapter.ViewHolder> {

    /**
     * Row order: position n shows branches[n].
     */
    private static final BigResearchGdxType[] branches = {
            BigResearchGdxType.ECONOMY_GDX, BigResearchGdxType.MILITARY_GDX, BigResearchGdxType.DIPLOMACY_GDX};

    /** Taps are taken while true; a tap clears it until the screen resumes. */
    public boolean flag = true;
    /** Row of the branch whose research is running, refreshed daily through update. */
    public int positionChange = -1;

    private LayoutInflater mInflater;
    private OnClickListener mListener;

    public FourResearchAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    public interface OnClickListener {
        void partyItemClicked(BigResearchGdxType type);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_four_research, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BigResearchGdxType branch = branches[position];
        // Stored on the holder so update can tell which branch the row shows.
        holder.branch = branch;
        holder.icon.setImageResource(BigResearchFactory.getIconForAdapter(branch));
        holder.title.setText(BigResearchFactory.getTextForAdapter(branch));

        // Walks every research type and counts those of this branch that the controller reports
        // finished; for example, two finished give "2/" followed by the branch's total.
        int finished = 0;
        for (BigResearchType type : BigResearchType.values()) {
            if (BigResearchFactory.getResearchGdx(type) == branch && BigResearchController.getInstance().isFinish(type)) {
                finished++;
            }
        }
        holder.status.setText(finished + "/" + BigResearchFactory.getCountResearch(branch));
        // Sets the progress visibility for this row, which also hides it on recycled rows of other
        // branches.
        update(holder);

        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Only the first tap reaches the listener; later taps do nothing until flag is set
                // back to true from outside.
                if (flag) {
                    flag = false;
                    mListener.partyItemClicked(branch);
                }
                delayedReset();
            }
        });
    }

    /** Shows the running research's progress in its branch's row; null (row not laid out) is skipped. */
    public void update(ViewHolder holder) {
        // The branch is set in onBindViewHolder, so a holder that was never bound is skipped as
        // well.
        if (holder == null || holder.branch == null) {
            return;
        }
        BigResearchType current = PlayerCountry.getInstance().getCurrentResearch();
        // RESEARCH_NOTHING and null both count as no running research.
        boolean running = current != null && current != BigResearchType.RESEARCH_NOTHING
                && BigResearchFactory.getResearchGdx(current) == holder.branch;
        if (running) {
            // Remembers the row so a caller can find its holder for the refresh.
            positionChange = holder.getAdapterPosition();
            BigResearchController controller = BigResearchController.getInstance();
            // The percentage is cut to an int: 37.9 shows as 37.
            holder.progressBar.setProgress((int) controller.getProcentProgress(current));
            holder.time.setText(String.valueOf(controller.getLeftDays(current)));
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return branches.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        BigResearchGdxType branch;
        ImageView icon;
        OpenSansTextView title;
        OpenSansTextView status;
        OpenSansTextView time;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.researchIcon);
            title = itemView.findViewById(R.id.researchTitle);
            status = itemView.findViewById(R.id.researchStatus);
            time = itemView.findViewById(R.id.researchTime);
            progressBar = itemView.findViewById(R.id.researchProgressBar);
        }
    }
}
