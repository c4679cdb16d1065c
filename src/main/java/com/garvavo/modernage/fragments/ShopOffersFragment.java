/*
 * Base for shop tabs that list offers supplied by a subclass through loadOffers. onCreateView
 * builds an inline adapter over the shared offers list. refresh, called on resume and open to
 * subclasses, refills that list on the UI thread and redraws it. Each row's button runs its
 * offer's action, or stays disabled and faded when the offer has none.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop tab: a list of offers (rv_item_offer), each with icon, title, description, price and the
 * button that takes it. Offers are rebuilt on resume and on refresh, as purchases change them.
 */
abstract class ShopOffersFragment extends BaseFragment {

    /** One row of the shop. A null action shows the button disabled (already owned). */
    static final class Offer {
        /**
         * Drawable resource for the row icon.
         */
        final int icon;
        final CharSequence title;
        final CharSequence info;
        final CharSequence price;
        /**
         * String resource id for the button label, passed to setText as an id.
         */
        final int button;
        /**
         * Run on tap; null marks the offer as not available and disables the button.
         */
        final Runnable action;

        Offer(int icon, CharSequence title, CharSequence info, CharSequence price, int button, Runnable action) {
            this.icon = icon;
            this.title = title;
            this.info = info;
            this.price = price;
            this.button = button;
            this.action = action;
        }
    }

    /**
     * Read by the adapter and changed only inside refresh's UI-thread task, just before
     * notifyDataSetChanged.
     */
    private final List<Offer> offers = new ArrayList<>();
    /**
     * Null until onCreateView, so refresh does nothing before the view exists.
     */
    private RecyclerView.Adapter<OfferHolder> adapter;

    /**
     * Called on the UI thread at each refresh; its result is copied into offers, so a reused list
     * may be returned.
     */
    protected abstract List<Offer> loadOffers();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<OfferHolder>() {
            @NonNull
            @Override
            public OfferHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new OfferHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_offer, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull OfferHolder holder, int position) {
                final Offer offer = offers.get(position);
                holder.icon.setImageResource(offer.icon);
                holder.title.setText(offer.title);
                holder.info.setText(offer.info);
                holder.price.setText(offer.price);
                holder.button.setText(offer.button);
                // Enabled state and alpha are set on every bind because holders are recycled: a
                // row that was disabled must turn active again when rebound to an offer that has
                // an action.
                holder.button.setEnabled(offer.action != null);
                holder.button.setAlpha(offer.action != null ? 1f : 0.5f);
                holder.button.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Checked again even though a button with no action is disabled.
                        if (offer.action != null) {
                            offer.action.run();
                        }
                        delayedReset();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return offers.size();
            }
        };
        recyclerView.setAdapter(adapter);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Posted to the UI thread so it can be called from any thread. isAdded keeps loadOffers from
     * running when the task arrives after the fragment has been detached.
     */
    protected void refresh() {
        GameEngineController.runOnUiThread(() -> {
            if (adapter != null && isAdded()) {
                offers.clear();
                offers.addAll(loadOffers());
                adapter.notifyDataSetChanged();
            }
        });
    }

    static class OfferHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final OpenSansTextView title;
        final OpenSansTextView info;
        final OpenSansTextView price;
        final OpenSansButton button;

        OfferHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.itemIcon);
            title = itemView.findViewById(R.id.itemTitle);
            info = itemView.findViewById(R.id.itemInfo);
            price = itemView.findViewById(R.id.itemAmount);
            button = itemView.findViewById(R.id.btnAction);
        }
    }
}
