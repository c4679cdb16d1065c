/*
 * Shows the nuclear menu as a list whose rows depend on the nuclear program status read from the
 * game engine's NuclearProgramController. The item list is built once from that status, but each
 * bind reads the status again and picks one of three layouts: status zero dims every entry except
 * the program, status one shows the program's end date with an instant-build button, and any other
 * status enables every entry and shows the MBR stock and queue. Icon taps go to the owner's
 * listener with a code of 0, 1 or 10 that matches the status branch. After the program ends,
 * finishProgram rebuilds the list.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.NuclearProgramController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.NuclearDialogType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

public class NuclearAdapter extends RecyclerView.Adapter<NuclearAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Holds the entries in display order; its size is the item count, and positions index straight
     * into it.
     */
    private ArrayList<NuclearDialogType> menuItemTypes;
    private NuclearAdapter.OnClickListener mListener;
    /**
     * Taken from the GameEngineController singleton in initItems, so finishProgram fetches it
     * again.
     */
    private NuclearProgramController controller;

    /**
     * Builds three entries while the program status is not TEN and two (MBR, NUCLEAR_WAR) once it
     * is, so the program row disappears after completion.
     */
    private void initItems() {
        controller = GameEngineController.getInstance().getNuclearProgramController();
        menuItemTypes = new ArrayList<>();
        if (!controller.getNuclearProgramStatus().equals(BigDecimal.TEN)) {
            menuItemTypes.add(NuclearDialogType.NUCLEAR_PROGRAM);
        }
        menuItemTypes.add(NuclearDialogType.MBR);
        menuItemTypes.add(NuclearDialogType.NUCLEAR_WAR);
    }

    public NuclearAdapter(Context context, NuclearAdapter.OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        initItems();
    }

    @Override
    public NuclearAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_nuclear, parent, false);
        return new NuclearAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NuclearAdapter.ViewHolder holder, int position) {
        final NuclearDialogType type = menuItemTypes.get(position);
        holder.itemIcon.setImageResource(getResourceIconForType(type));
        // Holders are recycled, so the time, build-count and instant-build views start hidden on
        // every bind. Each branch below turns on only what it needs.
        holder.btnInstantBuild.setVisibility(View.GONE);
        holder.itemBuildCount.setVisibility(View.GONE);
        holder.itemTitle.setText(getResourceStringForType(type));
        holder.researchTime.setVisibility(View.GONE);
        // Default tap reports code ZERO and position 0; the status-one and final branches always
        // replace it, so it only survives in the status-zero branch.
        holder.itemIcon.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                mListener.nuclearItemClicked(type, BigInteger.ZERO, 0);
            }
        });

        holder.itemTitle.setTextSize(DisplayMetricsHelper.pxToDp((int) GameEngineController.getContext().getResources().getDimension(R.dimen.font_small)));
        holder.itemBuildCount.setTextSize(DisplayMetricsHelper.pxToDp((int) GameEngineController.getContext().getResources().getDimension(R.dimen.font_small)));
        // The status is read again on each bind rather than taken from initItems, so a status
        // change shows on the next bind even if the list is not rebuilt.
        if (controller.getNuclearProgramStatus().equals(BigDecimal.ZERO)) {
            if (type != NuclearDialogType.NUCLEAR_PROGRAM) {
                holder.itemIcon.setAlpha(0.5f);
                holder.itemIcon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        mListener.nuclearItemClicked(type, BigInteger.ZERO, 0);
                    }
                });
            }
        } else if (controller.getNuclearProgramStatus().equals(BigDecimal.ONE)) {
            if (type == NuclearDialogType.NUCLEAR_PROGRAM) {
                // Replaces the inactive program icon set above while the program is running.
                holder.itemIcon.setImageResource(R.drawable.ic_nuclear_program);
                String endDate = controller.getEndDate(type);
                holder.researchTime.setVisibility(View.VISIBLE);
                holder.researchTime.setText(endDate);
                holder.btnInstantBuild.setVisibility(View.VISIBLE);
                holder.btnInstantBuild.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // The program's instant build goes straight to the engine as an
                        // INSTANT_BUILD event whose type is the enum name, not through the
                        // listener as the MBR row does.
                        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(NuclearDialogType.NUCLEAR_PROGRAM.name()).get());
                    }
                });
            } else {
                holder.itemIcon.setAlpha(0.5f);
            }
            holder.itemIcon.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    mListener.nuclearItemClicked(type, BigInteger.ONE, 0);
                }
            });
        } else {
            // Full alpha is restored here because a recycled holder may still carry the 0.5
            // dimming from an earlier status.
            holder.itemIcon.setAlpha(1f);
            if (type == NuclearDialogType.MBR) {
                // In this state the MBR title shows the stock count instead of the label, for
                // example "12".
                holder.itemTitle.setText(String.valueOf(controller.getMbrAmount()));
                BigInteger amountInQueue = controller.getMbrInQueue();
                // An empty queue keeps the time and count views hidden; a queue of 3 shows "+3"
                // beside the stock, plus the end date and an instant-build button.
                if (amountInQueue.equals(BigInteger.ZERO)) {
                    holder.itemBuildCount.setVisibility(View.GONE);
                    holder.researchTime.setVisibility(View.GONE);
                } else {
                    holder.itemTitle.setTextSize(DisplayMetricsHelper.pxToDp((int) GameEngineController.getContext().getResources().getDimension(R.dimen.font_small_general)));
                    holder.itemBuildCount.setTextSize(DisplayMetricsHelper.pxToDp((int) GameEngineController.getContext().getResources().getDimension(R.dimen.font_small_general)));
                    String endDate = controller.getEndDate(type);
                    holder.itemBuildCount.setVisibility(View.VISIBLE);
                    holder.itemBuildCount.setText(new StringBuilder("+" + amountInQueue));
                    holder.researchTime.setVisibility(View.VISIBLE);
                    holder.researchTime.setText(endDate);
                    holder.btnInstantBuild.setVisibility(View.VISIBLE);
                    holder.btnInstantBuild.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            mListener.onBuildInstantClicked(type);
                        }
                    });
                }
            }
            holder.itemIcon.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The position is read when the tap happens, not captured at bind, so it
                    // follows later moves; RecyclerView gives NO_POSITION (-1) if the item has
                    // been removed.
                    mListener.nuclearItemClicked(type, BigInteger.TEN, holder.getAdapterPosition());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * Maps each entry to its title string; any other constant gets 0.
     */
    private @StringRes
    int getResourceStringForType(NuclearDialogType type) {
        switch (type) {
            case NUCLEAR_PROGRAM:
                return R.string.nuclear_title_nuclear_program;
            case MBR:
                return R.string.nuclear_title_mbr;
            case NUCLEAR_WAR:
                return R.string.nuclear_title_nuclear_warfare;
        }
        return 0;
    }

    /**
     * The program icon starts as the inactive drawable; the status-one branch swaps it for the
     * active one.
     */
    private @DrawableRes
    int getResourceIconForType(NuclearDialogType type) {
        switch (type) {
            case NUCLEAR_PROGRAM:
                return R.drawable.ic_nuclear_program_inactive;
            case MBR:
                return R.drawable.ic_nuclear_mbr;
            case NUCLEAR_WAR:
                return R.drawable.ic_nuclear_war;
        }
        return 0;
    }

    /**
     * Clears the entries and rebuilds them from the current status, which drops the program row
     * once the status is TEN; this method only changes the list and makes no notify call.
     */
    public void finishProgram() {
        menuItemTypes.clear();
        initItems();
    }

    /**
     * Caches the row's views by id; each bind sets the visibility of researchTime, itemBuildCount
     * and btnInstantBuild.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        OpenSansTextView itemTitle, researchTime, itemBuildCount;
        ImageView itemIcon, btnInstantBuild;

        public ViewHolder(View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.storageIcon);
            btnInstantBuild = itemView.findViewById(R.id.buildInstantButton);
            itemTitle = itemView.findViewById(R.id.industryTitle);
            researchTime = itemView.findViewById(R.id.researchTime);
            itemBuildCount = itemView.findViewById(R.id.unitBuildCount);
        }
    }

    public interface OnClickListener {
        /**
         * coreBuildAvailable is ZERO, ONE or TEN depending on the status branch the row was bound
         * in; position is 0 except in the final branch.
         */
        void nuclearItemClicked(NuclearDialogType type, BigInteger coreBuildAvailable, int position);

        void onBuildInstantClicked(NuclearDialogType type);
    }
}
