/*
 * Sends one typed gold amount to every known state. The adapter prices one gold per state for each
 * unit typed, and the text listener keeps its count in step with the field. On send, the adapter's
 * total goes to GemsInstantController.buyResourceOnGems. Its callback gives each state the full
 * amount and raises relations. Every state is written to the database, and then RelationsUpdated
 * listeners are told.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.TextChangedListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Sends the same amount of gold to every state at once. As with single help, each state's
 * relations grow by a point per 750 gold received (at least one).
 */
public class HelpToAllDialog extends BaseCloseableDialog {

    /**
     * The gold that buys one point of relations; the result is rounded half-up.
     */
    private static final BigDecimal GOLD_PER_RELATION = new BigDecimal(750);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_army_quantity, true);
        List<Country> countries = CountriesController.getInstance().getCountryNonSort();
        // With no dialog window the view is returned as it is, without dismissing.
        if (getDialog() == null) {
            return view;
        }
        // With no states the dialog closes and an info notice explains why.
        if (countries.isEmpty()) {
            dismiss();
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.help_to_all_no_countries).get());
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(R.drawable.ic_report_gold);
        ((TextView) view.findViewById(R.id.typeName)).setText(R.string.help_to_all_title);
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(R.string.help_to_all_message, countries.size()));
        view.findViewById(R.id.timeNeeded).setVisibility(View.GONE);

        // One gold per state for each unit typed: the adapter multiplies by the amount.
        ResourceCostAdapter adapter = new ResourceCostAdapter(getContext());
        // The per-unit price is the state count. With 12 states and 500 typed, the adapter charges
        // 6000 gold.
        adapter.addResource(OtherResourceType.GOLD, (long) countries.size());
        adapter.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));
        OpenSansEditText quantity = view.findViewById(R.id.quantity);
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit resets the adapter's multiplier, so the cost rows follow the field.
                adapter.setCount(quantity.getTextDecimal());
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.maxQuantity).setOnClickListener(v -> {
            // The field is filled with the largest count the adapter reports as affordable, and
            // the cursor is moved to the end.
            quantity.setText(adapter.maxAmountCount());
            quantity.setSelection(quantity.length());
        });
        yesButton.setText(R.string.help_to_all_btn_send);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                BigDecimal amount = quantity.getTextDecimal();
                // An empty, zero or negative amount closes the dialog without any charge.
                if (amount.signum() <= 0) {
                    dismiss();
                    return;
                }
                // The transfer runs only inside this callback, after buyResourceOnGems has handled
                // the adapter's cost.
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                    KievanLog.user("HelpToAllDialog -> " + amount + " gold sent to every state");
                    // 2000 gold gives 2.67, which rounds to 3 points. 300 gives 0.4, which rounds
                    // to 0 and is raised to 1.
                    long relation = amount.divide(GOLD_PER_RELATION, 0, RoundingMode.HALF_UP).max(BigDecimal.ONE).longValue();
                    for (Country country : countries) {
                        // Each state gets the whole amount, not a share of it.
                        country.addResourcesByType(OtherResourceType.GOLD, amount);
                        country.setRelationship(country.getRelationship() + relation);
                        GameEngineController.addUpdateToDB(country);
                    }
                    UpdatesListener.update(RelationsUpdated.class);
                    dismiss();
                });
            }
        });
        // The default is set after the listener is attached, so the starting value also reaches
        // the adapter's count.
        quantity.setDefaultTextOne();
        return view;
    }
}
