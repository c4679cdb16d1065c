/*
 * Lists six military production laws in a RecyclerView with the same law row layout as the
 * economic list, taking icons and titles per law type from the factories. Each bind fetches the
 * current military law from the game engine, shows that row fully opaque with a chosen label and
 * dims the rest to half opacity. The info button builds its text here by turning each law's bonus
 * and penalty multipliers into whole percentages. A row tap reports only the law type to
 * OnClickListener. A Context and a listener are needed at construction.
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
import com.garvavo.modernage.enums.LawMilitaryType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class LawMilitaryAdapter extends RecyclerView.Adapter<LawMilitaryAdapter.ViewHolder> {

    /**
     * Static and filled once in the static block. Each row's position is its index here, and the
     * switch in onBindViewHolder relies on this same order.
     */
    private static final ArrayList<LawMilitaryType> menuItemTypes = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnClickListener mListener;
    private Context mContext;

    static {
        menuItemTypes.add(LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_ONE);
        menuItemTypes.add(LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_TWO);
        menuItemTypes.add(LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_THREE);
        menuItemTypes.add(LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_FOUR);
        menuItemTypes.add(LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_FIVE);
        menuItemTypes.add(LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_SIX);
    }

    public LawMilitaryAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        mContext = context;
    }

    @NonNull
    @Override
    public LawMilitaryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_law, parent, false);
        return new LawMilitaryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LawMilitaryAdapter.ViewHolder holder, int position) {
        final LawMilitaryType type = menuItemTypes.get(position);
        KievanLog.log("onBindViewHolder: MIL " + position);
        holder.lawIcon.setImageResource(IconFactory.getLaw(type));
        holder.lawTitle.setText(StringsFactory.getTitleMilitaryImproved(type));
        LawMilitaryType currentMilitaryLaw = GameEngineController.getInstance().getLawsController().getLaws().getCurrentMilitaryLaw();
        KievanLog.log("onBindViewHolder:CurrentLaw MIL " + currentMilitaryLaw);
        // Maps the current law to its row index; for example IMPROVED_MILITARY_PRODUCTION_FOUR
        // gives 3, so the fourth row is highlighted. A value outside these cases leaves -1, which
        // matches no position.
        int chosenLaw = -1;
        switch (currentMilitaryLaw) {
            case IMPROVED_MILITARY_PRODUCTION_ONE:
                chosenLaw = 0;
                break;
            case IMPROVED_MILITARY_PRODUCTION_TWO:
                chosenLaw = 1;
                break;
            case IMPROVED_MILITARY_PRODUCTION_THREE:
                chosenLaw = 2;
                break;
            case IMPROVED_MILITARY_PRODUCTION_FOUR:
                chosenLaw = 3;
                break;
            case IMPROVED_MILITARY_PRODUCTION_FIVE:
                chosenLaw = 4;
                break;
            case IMPROVED_MILITARY_PRODUCTION_SIX:
                chosenLaw = 5;
                break;
        }
        // Each branch resets every styled view, since a recycled holder still carries the previous
        // row's state.
        if (position == chosenLaw) {
            holder.setAlpha(1.0f);
            holder.infoButton.setImageResource(R.drawable.btn_info);
            holder.lawChoose.setText(R.string.law_choose_item_chosen);
        } else {
            holder.setAlpha(0.5f);
            holder.infoButton.setImageResource(R.drawable.btn_info_grey);
            holder.lawChoose.setText(mContext.getString(R.string.law_dialog_btn_title_select).toLowerCase());
        }
        // The detail text is computed when the button is pressed, not at bind time.
        holder.infoButton.setOnClickListener(v -> {
            String detail = getStringForType(type);
            mListener.infoClicked(detail);
        });
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Unlike the economic adapter, this passes no position; the listener receives only
                // the type.
                mListener.chooseMilitaryLawClicked(type);
                delayedReset();
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    public interface OnClickListener {
        void chooseMilitaryLawClicked(LawMilitaryType type);

        void infoClicked(String info);
    }

    /**
     * Converts a pair of multipliers into signed percentages by subtracting one and multiplying by
     * 100. For FOUR, 1.35 gives 35 and 0.6 gives -40, and these two numbers are formatted into the
     * two string resources. A type outside these cases keeps both values at zero.
     */
    private String getStringForType(LawMilitaryType type) {
        BigDecimal advantage = BigDecimal.ZERO;
        BigDecimal disadvantage = BigDecimal.ZERO;
        switch (type) {
            case IMPROVED_MILITARY_PRODUCTION_ONE:
                // BigDecimal.valueOf uses the double's shortest decimal form, so 1.15 becomes
                // exactly 1.15 and the advantage is exactly 15. The same steps in double
                // arithmetic give just under 15, which truncation would turn into 14.
                advantage = BigDecimal.valueOf(1.05).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.95).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_TWO:
                advantage = BigDecimal.valueOf(1.15).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.8).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_THREE:
                advantage = BigDecimal.valueOf(1.25).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.7).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_FOUR:
                advantage = BigDecimal.valueOf(1.35).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.6).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_FIVE:
                advantage = BigDecimal.valueOf(1.45).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.5).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
            case IMPROVED_MILITARY_PRODUCTION_SIX:
                advantage = BigDecimal.valueOf(1.5).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                disadvantage = BigDecimal.valueOf(0.4).subtract(BigDecimal.ONE).multiply(new BigDecimal("100"));
                break;
        }
        // intValue truncates toward zero, but every product above is already whole; for example
        // 0.95 gives -5.00 and intValue -5. The two formatted strings are joined with a comma and
        // newline, as in the economic list.
        return mContext.getString(R.string.law_dialog_military_advantage, advantage.intValue()).concat(", \n")
                .concat(mContext.getString(R.string.law_dialog_military_disadvantage, disadvantage.intValue()));

    }

    /**
     * Inner so its constructor can use the adapter's mContext for the initial lowercased select
     * label.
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
         * Dims only the image parts of the row; the text and the info button icon are set in
         * onBindViewHolder.
         */
        public void setAlpha(float alpha) {
            lawIcon.setAlpha(alpha);
            lawFrame.setAlpha(alpha);
            lawRound.setAlpha(alpha);
        }
    }

}
