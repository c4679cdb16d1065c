/*
 * Shows a collapsible column of counts for the 3D battle screen, each with an icon chosen by its
 * position. Collapsed it shows only the first count, and expanded it shows every count. Tapping
 * any row flips the visible flag and refreshes the list, unless the tutorial is running. While the
 * list is expanded, a one-shot touch listener on the activity content calls closeRecycler on the
 * static Map3DActivity instance. isStart picks between two row layouts, which share one holder
 * type.
 */
package com.garvavo.modernage.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers3DBattle.Interactive3DController;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.ArrayList;

public class War3dPowerAdapter extends RecyclerView.Adapter<War3dPowerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<BigInteger> count;
    /**
     * Fixed at construction. It selects the start or end row layout for every row this adapter
     * creates.
     */
    private boolean isStart;
    /**
     * Drives getItemCount, giving one row when false and the whole count list when true. Row
     * clicks flip it.
     */
    public boolean visible;

    Map3DActivity mContext;

    public War3dPowerAdapter(Map3DActivity context, ArrayList<BigInteger> count, boolean isStart) {
        this.mInflater = LayoutInflater.from(context);
        this.count = count;
        this.isStart = isStart;
        this.mContext = context;
    }

    @NonNull
    @Override
    public War3dPowerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(isStart){
            view = mInflater.inflate(R.layout.rv_item_war3d_power_start, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Each row is sized to one fiftieth of the screen height, whatever the layout
            // specifies. For example, a 2000 px tall screen gives 40 px rows.
            params.height = DisplayMetricsHelper.getScreenHeight()/50;
            view.setLayoutParams(params);
        }else {
            view = mInflater.inflate(R.layout.rv_item_war3d_power_end, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = DisplayMetricsHelper.getScreenHeight()/50;
            view.setLayoutParams(params);
        }
        return new War3dPowerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull War3dPowerAdapter.ViewHolder holder, int position) {
        holder.itemView.setVisibility(View.VISIBLE);

        // This runs on every bind while expanded. Each call replaces the content's previous touch
        // listener, so only one is active at a time.
        if(visible){
            mContext.getActivityContent().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener removes itself first, so it handles a single touch. Returning
                    // true consumes that touch.
                    mContext.getActivityContent().setOnTouchListener(null);
                    if(Map3DActivity.instance != null)
                        Map3DActivity.instance.closeRecycler();
                    return true;
                }
            });
        }

        holder.itemView.setOnClickListener(v -> {
            // During the tutorial, clicks are ignored and the list keeps its current state.
            if(!Interactive3DController.ourInstance().isTutorialStart) {
                visible = !visible;
                // Refreshing makes getItemCount switch between 1 and count.size(), which collapses
                // or expands the rows.
                GameEngineController.runOnUiThread(War3dPowerAdapter.this::notifyDataSetChanged);
                // When collapsing, the recycler is closed and the outside-touch listener set by
                // the bind step is removed.
                if(!visible) {
                    if(Map3DActivity.instance != null)
                        Map3DActivity.instance.closeRecycler();
                    mContext.getActivityContent().setOnTouchListener(null);
                }
            }
        });

        holder.text.setText(String.valueOf(count.get(position)));
        holder.icon.setImageResource(getImage(position));

        // The first and last rows have no divider. With a single row, that row matches both
        // checks.
        if(position == 0 || position == count.size() - 1){
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.icon.setImageResource(getImage(position));

        // The arrow appears only on the first row, which is also the only row shown when
        // collapsed.
        if(position == 0){
            holder.arrow.setVisibility(View.VISIBLE);
        }else {
            holder.arrow.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if(visible){
            return count.size();
        }else {
            return 1;
        }
    }

    /**
     * Holder shared by both the start and end layouts. Both must provide the icon, text, divider
     * and arrow ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView text;
        View divider;
        ImageView arrow;

        public ViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
            divider = itemView.findViewById(R.id.divider);
            arrow = itemView.findViewById(R.id.arrow);
        }
    }

    /**
     * Maps positions 0 to 6 to fixed small icons. Any other position falls back to the position 0
     * icon.
     */
    public int getImage(int id) {
        switch (id) {
            case 0:
                return R.drawable.ic_war3d_small_power;
            case 1:
                return R.drawable.ic_war3d_small_infantry;
            case 2:
                return R.drawable.ic_war3d_small_panzer;
            case 3:
                return R.drawable.ic_war3d_small_siege_weapon;
            case 4:
                return R.drawable.ic_war3d_small_bomber;
            case 5:
                return R.drawable.ic_war3d_small_submarine;
            case 6:
                return R.drawable.ic_war3d_small_warship;
            default:
                return R.drawable.ic_war3d_small_power;
        }
    }
}
