/*
 * Lists one row per ArmyUnitType, in enum declaration order, comparing player and enemy casualties
 * taken from a single WarEndDialogItem. Each row reads its unit type's before-battle and casualty
 * entries from the item's four maps. Each side's result is formatted by
 * StringsFactory.getResultBattle. Unit types that neither side had before the battle still take a
 * row slot, but that row is blanked.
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
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.WarEndDialogItem;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;

/**
 * The row count does not depend on the data: it always equals the number of ArmyUnitType
 * constants.
 */
public class WarCasualtiesAdapter extends RecyclerView.Adapter<WarCasualtiesAdapter.VHItem> {

    private LayoutInflater mInflater;
    private WarEndDialogItem warEndDialogItem;

    public WarCasualtiesAdapter(Context context, WarEndDialogItem warEndDialogItem) {
        this.warEndDialogItem = warEndDialogItem;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public VHItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_war_casualties, parent, false);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VHItem holder, int position) {

        // The position indexes the enum constants directly. This stays in range because
        // getItemCount returns values().length.
        ArmyUnitType unitType = ArmyUnitType.values()[position];
        // Map entries are cast to ArmyUnit. A missing unit type gives null, which the check below
        // treats as no units.
        ArmyUnit boforePlayerAU = (ArmyUnit) warEndDialogItem.getBeforePlayerHash().get(unitType);
        ArmyUnit boforeEnemyAU = (ArmyUnit) warEndDialogItem.getBeforeEnemyHash().get(unitType);

        // The row is filled only when either side had a positive amount of this unit before the
        // battle. Otherwise the holder's icon and texts are cleared.
        if((boforePlayerAU != null && new BigDecimal(boforePlayerAU.getAmount()).compareTo(BigDecimal.ZERO) > 0)
                || (boforeEnemyAU != null && new BigDecimal(boforeEnemyAU.getAmount()).compareTo(BigDecimal.ZERO) > 0)) {

            // The casualty entry and the before-battle entry for the same side and unit are passed
            // together to build that side's text.
            holder.icon.setImageResource(IconFactory.getResourceAttack(unitType));
            holder.playerWarCasualties.setText(
                    StringsFactory.getResultBattle(
                            (ArmyUnit) warEndDialogItem.getCasualtiesPlayerHash().get(unitType),
                            (ArmyUnit) warEndDialogItem.getBeforePlayerHash().get(unitType)
                    )
            );
            holder.enemyWarCasualties.setText(
                    StringsFactory.getResultBattle(
                            (ArmyUnit) warEndDialogItem.getCasualtiesEnemyHash().get(unitType),
                            (ArmyUnit) warEndDialogItem.getBeforeEnemyHash().get(unitType)
                    )
            );
        } else {
            // Holders are recycled between unit types, so an empty row must clear what a previous
            // bind left behind.
            holder.icon.setImageDrawable(null);
            holder.playerWarCasualties.setText("");
            holder.enemyWarCasualties.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return ArmyUnitType.values().length;
    }

    /**
     * Row holder with one icon and two texts, for the player's and the enemy's casualties.
     */
    public class VHItem extends RecyclerView.ViewHolder{

        ImageView icon;
        OpenSansTextView playerWarCasualties;
        OpenSansTextView enemyWarCasualties;

        public VHItem(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            playerWarCasualties = itemView.findViewById(R.id.playerWarCasualties);
            enemyWarCasualties = itemView.findViewById(R.id.enemyWarCasualties);
        }
    }
}
