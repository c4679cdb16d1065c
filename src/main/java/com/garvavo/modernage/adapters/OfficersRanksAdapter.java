/*
 * Lists the ranks of one officer type, which is fixed at construction, as five rows. Row 0 is a
 * header with the type's title, and rows 1 to 4 are rank rows that share the same layout and view
 * type, so visibility is switched both ways on every bind. Each rank row reads the officer's
 * current rank from OfficersController, shows the icon, bonus percentage and maintenance cost, and
 * labels its button Dismiss for the held rank or Hire otherwise. The top rank replaces the price
 * with a donate notice. Taps on the button or the row pass the type and rank to the listener.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.OfficersController;
import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.OfficersFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Officer;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class OfficersRanksAdapter extends RecyclerView.Adapter<OfficersRanksAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OnClickListener mListener;
    /**
     * The officer type shown in every row, passed to each factory lookup and to the listener.
     */
    private OfficerType mType;

    public OfficersRanksAdapter(Context context, OfficerType type, OnClickListener onClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = onClickListener;
        this.mType = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_officer_rank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 is the header; every other position is a rank row.
        if (position != 0) {
            // Rows map as position 1 to rank 4, 2 to rank 1, 3 to rank 2 and 4 to rank 3.
            int rankIndex = getRankIndex(position);
            holder.typeOfficer.setVisibility(View.GONE);
            holder.rankRow.setVisibility(View.VISIBLE);
            // Read again on every bind, so a hire or dismiss shows once the rows are rebound.
            Officer officer = OfficersController.getInstance().getOfficer(mType);
            // IconFactory is indexed from zero, so rank 4 asks for index 3.
            holder.officerRankIcon.setImageResource(IconFactory.getResourceOficer(rankIndex - 1, mType));
            // Only the held rank is shown at full alpha with Dismiss; the other ranks are dimmed
            // to 0.7 and offer Hire.
            if (rankIndex == officer.getOfficerRank()) {
                holder.officerRankIcon.setAlpha(1f);
                holder.btnAction.setText(R.string.dismiss);
            } else {
                holder.officerRankIcon.setAlpha(0.7f);
                holder.btnAction.setText(R.string.hire);
            }
            holder.officerRankBonus.setText(getBonusStringForType(rankIndex, mType));
            holder.officerRankPrice.setText(String.valueOf(OfficersFactory.getOfficerMaintainCost(mType,rankIndex)));
            // Price, donate text and divider are reset to the common case first, because a
            // recycled holder may have been the rank 4 or rank 3 row.
            holder.priceContainer.setVisibility(View.VISIBLE);
            holder.officerRankDonate.setVisibility(View.GONE);
            holder.officerRankDivider.setVisibility(View.VISIBLE);
            // The rank 4 notice reads as the donate title, a space, then the restore note in
            // parentheses, and the price is hidden.
            if (rankIndex == 4) {
                holder.priceContainer.setVisibility(View.GONE);
                holder.officerRankDonate.setVisibility(View.VISIBLE);
                String restorePurchaseLabel = "(" + GameEngineController.getString(R.string.title_purchase_is_restored_after_restart_or_loss) + ")";
                String titleText = GameEngineController.getString(R.string.officer_dialog_title_donate) + " " + restorePurchaseLabel;
                SpannableStringBuilder strSpannable = new SpannableStringBuilder(titleText);
                // The span covers only the donate title, from 0 to its length, and draws it bold,
                // dark grey and without underline; the parenthesised note keeps the view's own
                // style.
                strSpannable.setSpan(new StyleSpan(Typeface.BOLD) {
                    @Override
                    public void updateDrawState(TextPaint p) {
                        super.updateDrawState(p);
                        p.setUnderlineText(false);
                        p.setTypeface(Typeface.DEFAULT_BOLD);
                        p.setColor(GameEngineController.getColor(R.color.colorDarkGrey));
                    }
                }, 0, GameEngineController.getString(R.string.officer_dialog_title_donate).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.officerRankDonate.setText(strSpannable);
            } else if (rankIndex == 3) {
                holder.officerRankDivider.setVisibility(View.GONE);
            }
            // rankIndex is effectively final, so both listeners capture the rank mapped for this
            // bind.
            holder.btnAction.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.chooseOfficerRankClicked(mType, rankIndex);
                }
            });
            holder.rankRow.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.chooseOfficerRankClicked(mType, rankIndex);
                }
            });

        } else {
            holder.typeOfficer.setVisibility(View.VISIBLE);
            holder.rankRow.setVisibility(View.GONE);
            holder.typeOfficer.setText(StringsFactory.getTitleOfficer(mType));
        }
    }

    /**
     * Turns the rank's coefficient into a whole percentage: (coeff - 1) * 100, truncated by
     * intValue, so 1.155 gives 15.5 and then 15. Each type uses its own coefficient, and any other
     * type returns an empty string.
     */
    private String getBonusStringForType(int rankIndex, OfficerType type) {
        Context context = GameEngineController.getContext();
        switch (type) {
            case NAVY_OFFICER:
                return context.getString(R.string.officer_dialog_bonus_navy_officer,
                        OfficersFactory.getFleetAttackDefenseCoeff(rankIndex).
                                subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).intValue());
            case MILITARY_OFFICER:
                return context.getString(R.string.officer_dialog_bonus_military_officer,
                        OfficersFactory.getMilitaryAttackDefenseCoeff(rankIndex).
                                subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).intValue());
            case GENERAL_OFFICER:
                return context.getString(R.string.officer_dialog_bonus_general_officer,
                        OfficersFactory.getArmyAttackDefenseCoeff(rankIndex).
                                subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).intValue());
            case TRIBUTE_OFFICER:
                return context.getString(R.string.officer_dialog_bonus_tribute_officer,
                        OfficersFactory.geTributeIncomeCoeff(rankIndex).
                                subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).intValue());
            case BUILDING_OFFICER:
                return context.getString(R.string.officer_dialog_bonus_building_officer,
                        OfficersFactory.getBuildSpeedCoeff(rankIndex).
                                subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).intValue());
        }
        return "";
    }

    // Row 1 shows the top (donate) rank; the remaining rows follow in ascending order.
    private int getRankIndex(int pos) {
        if (pos == 1)
            return 4;
        else
            return pos - 1;
    }

    @Override
    public int getItemCount() {
        // One header row plus four ranks.
        return 5;
    }

    public interface OnClickListener {
        /**
         * rank is the mapped rank from 1 to 4, not the adapter position.
         */
        void chooseOfficerRankClicked(OfficerType type, int rank);
    }

    /**
     * One layout serves both the header (typeOfficer) and the rank rows (rankRow); binding shows
     * one of them and hides the other.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView officerRankIcon;
        OpenSansTextView typeOfficer;
        OpenSansTextView officerRankBonus;
        OpenSansTextView officerRankPrice;
        OpenSansButton btnAction;
        LinearLayout officerRankDivider;
        LinearLayout priceContainer;
        OpenSansTextView officerRankDonate;
        ConstraintLayout rankRow;
        public ViewHolder(View itemView) {
            super(itemView);
            this.officerRankIcon = itemView.findViewById(R.id.officerRankIcon);
            this.officerRankBonus = itemView.findViewById(R.id.officerRankBonus);
            this.officerRankPrice = itemView.findViewById(R.id.officerRankPrice);
            this.officerRankDonate = itemView.findViewById(R.id.officerRankDonate);
            this.priceContainer = itemView.findViewById(R.id.officerRankPriceContainer);
            this.officerRankDivider = itemView.findViewById(R.id.officerRankDivider);
            this.rankRow = itemView.findViewById(R.id.rankRow);
            this.typeOfficer = itemView.findViewById(R.id.typeOfficer);
            this.btnAction = itemView.findViewById(R.id.btnAction);
        }
    }
}
