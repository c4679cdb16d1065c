/*
 * Shows a fixed list of six economic laws in a RecyclerView, each row built from the shared law
 * item layout with an icon and a title looked up for its law type. On every bind the adapter asks
 * the game engine for the current economic law. It renders that row at full opacity with a chosen
 * label and dims every other row to half opacity with a lowercased select label. Taps go out
 * through OnClickListener: the info button sends a combined advantage and disadvantage text, and a
 * row tap sends the law type with its position.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;

public class LawEconimicAdapter extends RecyclerView.Adapter<LawEconimicAdapter.ViewHolder> {

    /**
     * Shared by every instance and filled once in the static block. A row's position is its index
     * here, so this order must match the index numbers in the switch in onBindViewHolder.
     */
    private static final ArrayList<LawEconomicType> menuItemTypes = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnClickListener mListener;
    private Context mContext;

    static {
        menuItemTypes.add(LawEconomicType.IMPROVED_EXPORT);
        menuItemTypes.add(LawEconomicType.IMPROVED_PRODUCTION);
        menuItemTypes.add(LawEconomicType.IMPROVED_IMPORT);
        menuItemTypes.add(LawEconomicType.IMPROVED_DIPLOMACY);
        menuItemTypes.add(LawEconomicType.IMPROVED_BUILDING);
        menuItemTypes.add(LawEconomicType.IMPROVED_GOODS_PRODUCTION);
    }

    public LawEconimicAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        mContext = context;
    }

    @NonNull
    @Override
    public LawEconimicAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_law, parent, false);
        return new LawEconimicAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LawEconimicAdapter.ViewHolder holder, int position) {
        final LawEconomicType type = menuItemTypes.get(position);
        KievanLog.log("onBindViewHolder: ECO " + position);
        holder.lawIcon.setImageResource(IconFactory.getLaw(type));
        holder.lawTitle.setText(StringsFactory.getTitleEconomic(type));
        // The current law is read on each bind rather than cached, so after it changes the host
        // must rebind the rows (for example with notifyDataSetChanged) for the highlight to move.
        LawEconomicType currentEconomicLaw = GameEngineController.getInstance().getLawsController().getLaws().getCurrentEconomicLaw();
        KievanLog.log("onBindViewHolder:CurrentLaw ECO " + currentEconomicLaw);
        // Turns the current law into its list index; for example IMPROVED_IMPORT gives 2, so only
        // the third row is highlighted. A law outside these six cases leaves chosenLaw at -1,
        // which matches no position, so no row is highlighted.
        int chosenLaw = -1;
        switch (currentEconomicLaw) {
            case IMPROVED_EXPORT:
                chosenLaw = 0;
                break;
            case IMPROVED_PRODUCTION:
                chosenLaw = 1;
                break;
            case IMPROVED_IMPORT:
                chosenLaw = 2;
                break;
            case IMPROVED_DIPLOMACY:
                chosenLaw = 3;
                break;
            case IMPROVED_BUILDING:
                chosenLaw = 4;
                break;
            case IMPROVED_GOODS_PRODUCTION:
                chosenLaw = 5;
                break;
        }
        // Both branches set alpha, info icon and label, because a recycled holder keeps whatever
        // its previous bind left.
        if (position == chosenLaw) {
            holder.setAlpha(1.0f);
            holder.infoButton.setImageResource(R.drawable.btn_info);
            holder.lawChoose.setText(R.string.law_choose_item_chosen);
        } else {
            holder.setAlpha(0.5f);
            holder.infoButton.setImageResource(R.drawable.btn_info_grey);
            holder.lawChoose.setText(mContext.getString(R.string.law_dialog_btn_title_select).toLowerCase());
        }
        // The info text is built at click time from the type captured for this row: the advantage
        // string, then a comma and newline, then the disadvantage string.
        holder.infoButton.setOnClickListener(v -> {
            String detail = mContext.getString(StringsFactory.getDialogEconomicAdvantage(type)).concat(", \n")
                    .concat(mContext.getString(StringsFactory.getDialogEconomicDisadvantage(type)));
            mListener.infoClicked(detail);
        });
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Passes the position from bind time along with the type, and the two always agree
                // because the list is fixed.
                mListener.chooseEconomicLawClicked(type, position);
                delayedReset();
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    public interface OnClickListener {
        void chooseEconomicLawClicked(LawEconomicType type, int position);

        void infoClicked(String info);
    }


    /**
     * Inner rather than static so its constructor can read the adapter's mContext for the initial
     * label. It finds each child view once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView lawIcon;
        FrameLayout lawFrame;
        ImageView lawRound;
        OpenSansTextView lawTitle;
        ImageButton infoButton;
        OpenSansTextView lawChoose;

        public ViewHolder(View itemView) {
            super(itemView);
            lawIcon = itemView.findViewById(R.id.lawIcon);
            lawFrame = itemView.findViewById(R.id.lawFrame);
            lawRound = itemView.findViewById(R.id.lawRound);
            lawTitle = itemView.findViewById(R.id.lawTitle);
            infoButton = itemView.findViewById(R.id.infoButton);
            lawChoose = itemView.findViewById(R.id.lawChoose);
            lawChoose.setText(mContext.getString(R.string.law_dialog_btn_title_select).toLowerCase());
        }

        /**
         * Fades only the icon, frame and round image; the title, the label and the info button are
         * styled separately in onBindViewHolder.
         */
        public void setAlpha(float alpha) {
            lawIcon.setAlpha(alpha);
            lawFrame.setAlpha(alpha);
            lawRound.setAlpha(alpha);
        }
    }

}
