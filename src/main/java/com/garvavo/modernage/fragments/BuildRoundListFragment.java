/*
 * A subclass supplies the types and, for each type, its icon, title and owned amount, and
 * optionally its queued amount, end date and dismiss event. This class binds those values into
 * recycled grid cells and routes the taps. Item and info taps go back to the subclass. Instant,
 * cancel and dismiss taps are sent to GameEngineController as events, each carrying the type's
 * enum name. The adapter calls types() on every count and every bind, so the array must keep the
 * same order between refreshes.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.Date;

/**
 * A three-column grid of round items (rv_item_build_round), one per type: icon, title, the amount
 * owned, the amount queued with its end date and the instant button. A tap on the round opens the
 * type's dialog, the queued amount opens the cancel dialog, the instant button the instant build
 * dialog and the dismiss button, where the list has one, the dismiss dialog. The list is redrawn on resume and each day.
 */
abstract class BuildRoundListFragment<E extends Enum<E>> extends BaseFragment implements OnDayChanged {

    /**
     * Created in onCreateView and null until then. refresh checks for null, so a day change that
     * arrives before the view exists is ignored.
     */
    private RecyclerView.Adapter<ItemHolder> adapter;

    /**
     * Its order sets the grid order. If the order changes between getItemCount and
     * onBindViewHolder, a position binds a different type.
     */
    protected abstract E[] types();

    /**
     * Returns a drawable resource id that is passed to setImageResource. title likewise returns a
     * string id for setText.
     */
    protected abstract int icon(E type);

    protected abstract int title(E type);

    /** The amount owned, shown under the round. */
    protected abstract String count(E type);

    /** Amount in the build queue, zero when the type has no queue. */
    protected BigInteger queued(E type) {
        // Any amount of zero or less hides the queued label, the end date and the instant button
        // in bind.
        return BigInteger.ZERO;
    }

    protected String endDate(E type) {
        // Shown only when queued is above zero, so lists without a queue need not override it.
        return "";
    }

    protected abstract void onItemClicked(E type);

    protected abstract void onInfoClicked(E type);

    /** Event of the dismiss button under the round, null for lists without one. */
    protected EventType dismissEvent() {
        // Read when binding, to show or hide the button, and read again on tap, so the event that
        // is sent is whatever this returns at the moment of the tap.
        return null;
    }

    protected void onInstantClicked(E type) {
        // Sends the enum name, e.g. "SWORD", as the bundle's type. Subclasses override this for
        // lists that handle the instant action differently.
        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(type.name()).get());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        // With three columns, seven types fill two full rows and one cell of a third row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new RecyclerView.Adapter<ItemHolder>() {
            @NonNull
            @Override
            public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_build_round, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
                bind(holder, types()[position]);
            }

            @Override
            public int getItemCount() {
                return types().length;
            }
        };
        recyclerView.setAdapter(adapter);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    /**
     * Each visibility is set in both directions, because holders are reused: a cell that showed a
     * queue must hide it again when it is rebound to a type without one.
     */
    private void bind(ItemHolder holder, final E type) {
        holder.icon.setImageResource(icon(type));
        holder.title.setText(title(type));
        holder.count.setText(count(type));
        BigInteger queued = queued(type);
        // signum() > 0 treats zero and negative amounts alike as "nothing queued".
        boolean inQueue = queued.signum() > 0;
        holder.queued.setVisibility(inQueue ? View.VISIBLE : View.GONE);
        holder.time.setVisibility(inQueue ? View.VISIBLE : View.GONE);
        holder.instant.setVisibility(inQueue ? View.VISIBLE : View.GONE);
        if (inQueue) {
            // A queue of 150 is shown as "+150" next to the owned amount.
            holder.queued.setText("+" + queued);
            holder.time.setText(endDate(type));
        }
        OnOneClickListener itemClick = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onItemClicked(type);
                delayedReset();
            }
        };
        // The round, the icon and the build button share one listener, so a tap on any of them
        // makes the same single onItemClicked call.
        holder.round.setOnClickListener(itemClick);
        holder.icon.setOnClickListener(itemClick);
        holder.build.setOnClickListener(itemClick);
        holder.info.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onInfoClicked(type);
                delayedReset();
            }
        });
        holder.instant.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onInstantClicked(type);
                delayedReset();
            }
        });
        holder.dismiss.setVisibility(dismissEvent() == null ? View.GONE : View.VISIBLE);
        // The listener is attached even when the button is hidden. A GONE view receives no taps,
        // so lists without a dismiss event never send a null event from here.
        holder.dismiss.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(dismissEvent(), new BundleUtil().type(type.name()).get());
                delayedReset();
            }
        });
        holder.queued.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Only the queued label carries this listener, and that label is visible only
                // while something is queued.
                GameEngineController.onEvent(EventType.CANCEL_BUILD, new BundleUtil().type(type.name()).get());
                delayedReset();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume shows changes made while another screen was in front.
        refresh();
    }

    @Override
    public void onDayChanged(Date date) {
        refresh();
    }

    /**
     * notifyDataSetChanged rebinds every visible cell from the subclass getters. It is posted
     * through GameEngineController.runOnUiThread, because adapter updates must run on the UI
     * thread whichever thread calls refresh.
     */
    protected void refresh() {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView info;
        final ImageView round;
        final ImageView instant;
        final View build;
        final View dismiss;
        final OpenSansTextView title;
        final OpenSansTextView count;
        final OpenSansTextView queued;
        final OpenSansTextView time;

        ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.buildTypeIcon);
            info = itemView.findViewById(R.id.infoButton);
            round = itemView.findViewById(R.id.buildRound);
            instant = itemView.findViewById(R.id.buildInstantButton);
            build = itemView.findViewById(R.id.buildButton);
            dismiss = itemView.findViewById(R.id.dismissButton);
            // The ids do not follow the field names: the owned amount sits in buildCountTwo and
            // the queued amount in buildCount, so keep these pairs when editing
            // rv_item_build_round.
            title = itemView.findViewById(R.id.storageTitle);
            count = itemView.findViewById(R.id.buildCountTwo);
            queued = itemView.findViewById(R.id.buildCount);
            time = itemView.findViewById(R.id.buildTime);
        }
    }
}
