/*
 * Asks the player to confirm buying a quantity of a resource from another country at a set price,
 * and shows the expected arrival date. onCreateView reads the offer from the fragment arguments,
 * compares the price with the player's budget, and wires the yes button only when the player can
 * pay. From onResume until onDestroyView the dialog listens to CalendarController, re-checks the
 * budget each day, and switches the yes button between enabled and "not enough gold" as the budget
 * crosses the price. Accepting logs the deal, raises the seller's relationship by 0.5 and closes
 * the dialog.
 */
package com.garvavo.modernage.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.interfaces.CalendarOnDayChangedListener;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.Date;
import java.util.Locale;

public class ConfirmationTradeOfferDialog extends BaseCloseableDialog implements CalendarOnDayChangedListener {

    private String quantity;
    private String type;
    private String price;
    private int countryId;

    private Country country;
    private boolean enoughGold;
    private MainResources mainResources;
    private double goldneeded;

    private OpenSansButton yesButton;

    @Override
    public void onResume() {
        super.onResume();
        CalendarController calendarController = CalendarController.getInstance();
        calendarController.addOnDayChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CalendarController calendarController = CalendarController.getInstance();
        calendarController.removeOnDayChangedListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = super.onCreateView(inflater, "small", R.layout.dialog_confirmation, true);
        // A null view from the base class means the dialog cannot be built, so it closes at once.
        if (dialogView == null) {
            dismiss();
            return null;
        }

        // The arguments must hold countryId, type, quantity, price and country; each is read
        // without a null check on the bundle.
        Bundle bundle = getArguments();

        Context context = GameEngineController.getContext();

        countryId = bundle.getInt("countryId");
        type = bundle.getString("type");
        quantity = bundle.getString("quantity");
        price = bundle.getString("price");
        country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        mainResources = PlayerCountry.getInstance().getMainResources();

        String countryTitle = bundle.getString("country");
        // The resource label comes from a string resource named after the type; for example, type
        // "OIL" looks up "production_oil". Locale.ENGLISH keeps the lower-casing independent of
        // the device language.
        String typeTitle = ResByName.stringByName("production_" + type.toLowerCase(Locale.ENGLISH), context.getPackageName(), context);
        // price must parse as a number. The offer is affordable when the price is at most the
        // budget; for example, a price of "500" with a budget of exactly 500 is enough.
        goldneeded = Double.valueOf(price);
        enoughGold = goldneeded <= mainResources.getBudget();

        String daysLabel = getString(R.string.trade_title_date);

        // The arrival date uses a quarter of the country's travelling days.
        String date = GameEngineController.getInstance().getCaravanController()
                .getArrivalDate(country.getTravellingDays() / 4);

        String text = GameEngineController.getContext().getResources().getString
                (R.string.confirmation_dialog_message_deal_offer, countryTitle, quantity, typeTitle, price, daysLabel, date);
        OpenSansTextView confirmationMessage = dialogView.findViewById(R.id.confirmationMessage);
        confirmationMessage.setText(text);

        OpenSansButton noButton = dialogView.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        yesButton = dialogView.findViewById(R.id.yesButton);
        // When the player cannot pay, no click listener is attached here; onDayChanged attaches
        // one later if the budget grows.
        if (!enoughGold) {
            yesButton.setEnabled(false);
            yesButton.setText(context.getString(R.string.not_enough_gold));
        } else {
            yesButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    makeBuyDeal();
                }
            });
        }

        return dialogView;
    }

    private void makeBuyDeal() {
        KievanLog.user("ConfirmationTradeOfferDialog -> agreed to buy " + quantity + " of " + type + " for " + price + " from " + country.getName());
        // Each accepted deal adds 0.5 to the relationship with the selling country.
        if (country != null) {
            country.setRelationship(country.getRelationship() + 0.5);
        }
        dismiss();
    }

    @Override
    public void onDayChanged(Date currentDate) {
        ((Activity) GameEngineController.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KievanLog.log("TradeOfferDialog onDayChanged listener worked");
                // enoughGold mirrors the button's current state, so the button only changes when
                // the budget crosses the price. For example, with a price of 500, a budget rising
                // from 400 to 520 enables the button and attaches the buy listener.
                if (!enoughGold && mainResources.getBudget() >= goldneeded) {
                    KievanLog.log("TradeOfferDialog onDayChanged yes button enabled");
                    yesButton.setEnabled(true);
                    yesButton.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            makeBuyDeal();
                        }
                    });
                    yesButton.setText(R.string.confirmation_dialog_btn_title_yes);
                    enoughGold = true;
                } else if (enoughGold && mainResources.getBudget() < goldneeded) {
                    KievanLog.log("TradeOfferDialog onDayChanged yes button disabled");
                    yesButton.setEnabled(false);
                    yesButton.setText(R.string.not_enough_gold);
                    enoughGold = false;
                }
            }
        });
    }
}
