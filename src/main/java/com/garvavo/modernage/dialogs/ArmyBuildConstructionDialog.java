/*
 * Lets the player order a quantity of one army building. It can either be queued against its
 * resource cost or built instantly for a gem price derived from the build time. The quantity field
 * drives everything: each edit sets the cost adapter's count, recomputes the days through
 * ArmyBuildingController and updates the instant gem price. Both buttons re-read the field when
 * tapped. On a new day, the field's text is refreshed through updateText.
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
import com.garvavo.modernage.controllers.ArmyBuildingController;
import com.garvavo.modernage.controllers.DraftController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.factories.ArmyBuildFactory;
import com.garvavo.modernage.fragments.DraftBuildFragment;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.TextChangedListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansEditText;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Orders army buildings of the type in "type" (an ArmyBuildType name): into the build queue for
 * their resources, or built at once for gems. Forges are limited to 99 in all.
 */
public class ArmyBuildConstructionDialog extends BaseCloseableDialog implements OnDayChanged {

    private ArmyBuildType type;
    private ResourceCostAdapter adapter;
    private OpenSansEditText quantity;
    /**
     * Build time last computed for the typed quantity. The instant button prices its gems from
     * this value, so it has to track the field.
     */
    private BigDecimal days = BigDecimal.ZERO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_army_quantity, true);
        // The type name in the arguments is mapped to an ArmyBuildType. When that yields null, or
        // there is no dialog, the dialog closes with no view.
        type = args == null ? null : IndustryType.getArmyBuild(BundleUtil.getType(args));
        if (type == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        setTextButton(R.string.build);

        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(ArmyBuildInfoDialog.getIcon(type));
        ((TextView) view.findViewById(R.id.typeName)).setText(ArmyBuildInfoDialog.getTitle(type));
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(R.string.army_build_dialog_built,
                PlayerCountry.getInstance().getArmyBuildingByType(type).getAmount(),
                ArmyBuildingController.getInstance().getArmyBuildingQueueItemsByType(type)));
        TextView timeNeeded = view.findViewById(R.id.timeNeeded);
        TextView instantGems = view.findViewById(R.id.instantGems);
        View instantLayout = view.findViewById(R.id.buildInstantLayout);
        instantLayout.setVisibility(View.VISIBLE);

        adapter = new ResourceCostAdapter(getContext());
        // Seeded with the cost of a single building and the construction cost from
        // ReligionController. setCount later scales the displayed cost to the typed quantity.
        adapter.addResource(ArmyBuildFactory.costBuild(type), ReligionController.getInstance().getConstructionCost());
        adapter.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));

        quantity = view.findViewById(R.id.quantity);
        // Clearing the transformation method shows the digits exactly as typed.
        quantity.setTransformationMethod(null);
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // All three figures come from the same count. Typing 5 sets the adapter count to 5
                // and asks calculateDays for 5 buildings. toBigInteger drops any fraction before
                // the days are computed.
                BigDecimal count = quantity.getTextDecimal();
                adapter.setCount(count);
                adapter.notifyDataSetChanged();
                days = ArmyBuildingController.getInstance().calculateDays(type, count.toBigInteger());
                timeNeeded.setText(GameEngineController.getString(R.string.army_build_dialog_days, NumberHelp.get(days)));
                instantGems.setText(adapter.getTextCostGems(days));
            }
        });
        view.findViewById(R.id.maxQuantity).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Fills in the most the resources allow. Forges are also capped by the remaining
                // forge allowance: 150 affordable with 40 available gives 40.
                BigDecimal max = new BigDecimal(adapter.maxAmountCount());
                if (type == ArmyBuildType.FORGE) {
                    max = max.min(BigDecimal.valueOf(PlayerCountry.getInstance().getMaxAvailableForgesAmount()));
                }
                quantity.setText(max);
                quantity.setSelection(quantity.length());
            }
        });

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                BigDecimal count = quantity.getTextDecimal();
                // Zero or a negative count closes the dialog without queuing anything. The instant
                // button ignores such a count and stays open instead.
                if (count.signum() <= 0) {
                    dismiss();
                    return;
                }
                // Over the forge limit an explanation is shown, and the dialog stays open for a
                // new number.
                if (isOverLimit(count)) {
                    return;
                }
                // The queue entry, log line and fragment refresh all happen inside the purchase
                // callback, so nothing is queued unless that callback runs.
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                    KievanLog.user("ArmyBuildConstructionDialog -> queued " + count + " of " + type);
                    // Whole units only: any fraction typed in the field is dropped.
                    ArmyBuildingController.getInstance().addToQueue(type, count.toBigInteger());
                    UpdatesListener.updateFrag(DraftBuildFragment.class);
                    dismiss();
                });
            }
        });
        instantLayout.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                BigDecimal count = quantity.getTextDecimal();
                if (count.signum() <= 0 || isOverLimit(count)) {
                    return;
                }
                // The gem price uses days as the text listener last set it, which matches the
                // count read here.
                GemsInstantController.getInstance().instantOnGems(adapter.getCostGems(days), () -> {
                    KievanLog.user("ArmyBuildConstructionDialog -> built at once " + count + " of " + type);
                    ArmyBuildingController.getInstance().buildBuilding(type, count.longValue());
                    // Forge count affects training, so unit build times are recalculated straight
                    // after forges are built.
                    if (type == ArmyBuildType.FORGE) {
                        DraftController.getInstance().updateUnitBuildingTime();
                    }
                    UpdatesListener.updateFrag(DraftBuildFragment.class);
                    dismiss();
                });
            }
        });
        // Called after the listener is attached, so any text it sets goes through afterTextChanged
        // and fills in the cost, days and gems.
        quantity.setDefaultTextOne();
        return view;
    }

    /**
     * Forges beyond the limit of 99 are refused with an explanation.
     */
    private boolean isOverLimit(BigDecimal count) {
        // Only forges are limited. A count equal to the allowance passes: with 40 allowed, 40 is
        // accepted and 41 refused.
        if (type != ArmyBuildType.FORGE) {
            return false;
        }
        int available = PlayerCountry.getInstance().getMaxAvailableForgesAmount();
        if (count.compareTo(BigDecimal.valueOf(available)) <= 0) {
            return false;
        }
        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                .mes(GameEngineController.getString(R.string.army_build_dialog_forge_limit, available)).get());
        return true;
    }

    @Override
    public void onDayChanged(Date date) {
        // Skipped once the dialog is detached. quantity is also checked because onCreateView may
        // have returned early.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(() -> {
                if (quantity != null) {
                    quantity.updateText();
                }
            });
        }
    }
}
