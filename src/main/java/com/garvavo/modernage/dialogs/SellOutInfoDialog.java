/*
 * Shows the running sale offers side by side in a horizontal list filled by InAppShopSellAdapter,
 * along with the sale's remaining time from SellOutInfoController. A single tap on a card maps its
 * adapter position into OFFERS, hands that offer to SellOutStartDialog.buy, and closes the dialog.
 * The button closes the dialog and starts InAppShopActivity.
 */
package com.garvavo.modernage.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.InAppShopActivity;
import com.garvavo.modernage.adapters.InAppShopSellAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.SellOutInfoController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * The running sale, opened from the sell-out button: the four offer cards (Easy Start, Gems
 * Madness, Royal Set, Top 3 Sales, in the adapter's order) and the time the sale has left. Tapping
 * a card buys that offer; the other button opens the shop.
 */
public class SellOutInfoDialog extends BaseDialog {

    /**
     * Indexed by adapter position, so its order must follow the order in which
     * InAppShopSellAdapter lays out its cards.
     */
    private static final InAppPurchaseType[] OFFERS = {InAppPurchaseType.EASY_START,
            InAppPurchaseType.GEMS_MADNESS, InAppPurchaseType.ROYAL_SET, InAppPurchaseType.TOP_3_SALES};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_77, R.layout.dialog_sell_out_info, true);
        // The shop handler below is set on yesButton, so a base view without that button closes
        // the dialog instead.
        if (view == null || yesButton == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((OpenSansTextView) view.findViewById(R.id.title)).setText(R.string.sell_out_title);
        ((OpenSansTextView) view.findViewById(R.id.offerTimeLeft)).setText(
                GameEngineController.getString(R.string.sell_out_time_left, SellOutInfoController.getLastTimeSell()));

        RecyclerView offers = view.findViewById(R.id.offersRecView);
        offers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        offers.setAdapter(new InAppShopSellAdapter(getContext()));
        // Reports true only when a single tap is lifted; a drag or scroll of the list never
        // reaches onSingleTapUp, so swiping through the cards buys nothing.
        GestureDetector tap = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        offers.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Null when the touch lands between cards or past the last one, which lets the
                // event go on to the list.
                View card = rv.findChildViewUnder(e.getX(), e.getY());
                if (card != null && tap.onTouchEvent(e)) {
                    int position = rv.getChildAdapterPosition(card);
                    if (position != RecyclerView.NO_POSITION) {
                        // Positions past the end of OFFERS fall on the last entry: position 5
                        // gives index min(5, 3) = 3, TOP_3_SALES.
                        SellOutStartDialog.buy(OFFERS[Math.min(position, OFFERS.length - 1)]);
                        dismiss();
                        // Claims the gesture for this listener, so the list does not handle the
                        // same tap as well.
                        return true;
                    }
                }
                return false;
            }
        });

        setTextButton(R.string.sell_out_open_shop);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Closes before starting the shop activity from the engine's context.
                dismiss();
                GameEngineController.getContext().startActivity(
                        new Intent(GameEngineController.getContext(), InAppShopActivity.class));
            }
        });
        return view;
    }
}
