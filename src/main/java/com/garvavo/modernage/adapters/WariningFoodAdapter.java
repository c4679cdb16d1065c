/*
 * Shows one row per entry in a list of drawable resource ids. Each row draws the id as its icon
 * over the same fixed circle image.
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

import java.util.ArrayList;

public class WariningFoodAdapter extends RecyclerView.Adapter<WariningFoodAdapter.VHItem> {

    private LayoutInflater mInflater;
    /**
     * Each entry is a drawable resource id, not a quantity. It is passed straight to
     * setImageResource.
     */
    private ArrayList<Integer> foodList;

    public WariningFoodAdapter(Context context, ArrayList<Integer> food) {
        this.foodList = food;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public VHItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_view_food_item, parent, false);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VHItem holder, int position) {

        Integer food = foodList.get(position);

        holder.icon.setImageResource(food);
        // The circle image is the same on every row. Only the icon changes with the position.
        holder.circle.setImageResource(R.drawable.ic_statistics_population_negative);

    }

    @Override
    public int getItemCount() {
        // One row per list entry. An empty list shows no rows.
        return foodList.size();
    }

    public class VHItem extends RecyclerView.ViewHolder {

        public ImageView icon;
        public ImageView circle;

        public VHItem(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.foodIcon);
            circle = itemView.findViewById(R.id.circle);
        }
    }
}
