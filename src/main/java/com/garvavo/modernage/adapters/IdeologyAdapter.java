/*
 * Lists ideologies as rows with an icon, a title, an optional bonus line and buttons that depend
 * on IdeologyController's days-to-change counter. The row whose type equals newIdeology shows the
 * days left and the instant button while that counter is above zero. The choose button shows on
 * every row except ANARCHISM, and only when the counter is zero. Clicks go to OnClickListener with
 * the row's type. Callers record the adoption with setNewIdeology and call changeIdeology to
 * refresh. Once the counter reaches zero, changeIdeology swaps that row for the ideology it
 * replaced and clears newIdeology.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;

/**
 * The ideologies the player can turn to, below the one in effect. The ideology being adopted
 * (newIdeology, while its countdown runs) shows the days left and a button to finish at once;
 * while it runs no other ideology can be chosen. Anarchism is listed but never chosen.
 */
public class IdeologyAdapter extends RecyclerView.Adapter<IdeologyAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor, so the in-place set in changeIdeology also changes
     * the caller's list.
     */
    private ArrayList<IdeologyType> ideologies;
    private OnClickListener mListener;
    /**
     * Null means no adoption is running; it is set only by setNewIdeology and cleared only in
     * changeIdeology.
     */
    private IdeologyType newIdeology;

    public IdeologyAdapter(Context context, ArrayList<IdeologyType> ideologies, OnClickListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.ideologies = ideologies;
        this.mListener = listener;
    }

    public interface OnClickListener {
        void chooseIdeologyClicked(IdeologyType ideology);

        void instantIdeologyClicked(IdeologyType ideology);
    }

    /**
     * Nothing is redrawn here; the rows show the new value only after changeIdeology or another
     * notify.
     */
    public void setNewIdeology(IdeologyType newIdeology) {
        this.newIdeology = newIdeology;
    }

    /**
     * Once the adopted ideology is in effect it moves to the top of the screen, so its row now
     * shows the one it replaced (prevIdeology). While the countdown still runs only the days are
     * redrawn.
     */
    public void changeIdeology(IdeologyType prevIdeology) {
        // The swap needs both a finished countdown and a recorded adoption; while days are still
        // above zero, only the redraw below runs.
        if (IdeologyController.getInstance().getDaysToIdeologyChange() == 0 && newIdeology != null) {
            int index = ideologies.indexOf(newIdeology);
            // A missing newIdeology (index -1 would make set throw) and a null prevIdeology are
            // both skipped, and the contains check keeps duplicates out. Example: [A, B] with new
            // B and prev C gives [A, C]; with prev A the list stays as it is.
            if (index >= 0 && prevIdeology != null && !ideologies.contains(prevIdeology)) {
                ideologies.set(index, prevIdeology);
            }
            // Cleared even when no swap happened, so the next bind treats no row as adopting.
            newIdeology = null;
        }
        // The whole list is redrawn because the days text, and the choose buttons on every row,
        // change with the counter.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_ideology, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final IdeologyType type = ideologies.get(position);
        holder.icon.setImageResource(IconFactory.getIdeology(type));
        holder.title.setText(StringsFactory.getIdeologyTitle(type));
        String bonus = StringsFactory.getIdeologyBonus(type, context);
        holder.bonus.setText(bonus);
        // The line collapses when StringsFactory returns null or an empty bonus.
        holder.bonus.setVisibility(bonus == null || bonus.isEmpty() ? View.GONE : View.VISIBLE);

        int days = IdeologyController.getInstance().getDaysToIdeologyChange();
        // Example: with days 3 and type equal to newIdeology, the timer and instant button show;
        // with days 0 no row is adopting, even if newIdeology is still set.
        boolean adopting = days > 0 && type == newIdeology;
        holder.timeLeft.setVisibility(adopting ? View.VISIBLE : View.GONE);
        holder.instantButton.setVisibility(adopting ? View.VISIBLE : View.GONE);
        if (adopting) {
            holder.timeLeft.setText(context.getString(R.string.meetings_info_cancel_days_left) + ": " + days);
        }
        // While any countdown runs, choose is hidden on every row, so only one adoption can run at
        // a time.
        holder.chooseButton.setVisibility(days == 0 && type != IdeologyType.ANARCHISM ? View.VISIBLE : View.GONE);

        // Listeners are set again on each bind because holders are reused; each one captures the
        // row's current type.
        holder.chooseButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.chooseIdeologyClicked(type);
                delayedReset();
            }
        });
        holder.instantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.instantIdeologyClicked(type);
                delayedReset();
            }
        });
    }

    @Override
    public int getItemCount() {
        return ideologies.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView instantButton;
        OpenSansTextView title;
        OpenSansTextView bonus;
        OpenSansTextView timeLeft;
        OpenSansButton chooseButton;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivIdeology);
            instantButton = itemView.findViewById(R.id.buildInstantButton);
            title = itemView.findViewById(R.id.tvIdeology);
            bonus = itemView.findViewById(R.id.tvIdeologyValue);
            timeLeft = itemView.findViewById(R.id.timeLeft);
            chooseButton = itemView.findViewById(R.id.btnAction);
            // Set once per holder because the label is the same on every row.
            chooseButton.setText(R.string.law_dialog_btn_title_select);
        }
    }
}
