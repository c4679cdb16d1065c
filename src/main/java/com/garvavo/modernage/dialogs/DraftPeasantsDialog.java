/*
 * onCreateView resolves the type, fills the info text and cost rows, and wires a quantity field.
 * The field's watcher passes each count to the cost adapter and, when the order is queued,
 * recomputes the training days and the gem price. Yes checks the count and calls order. The
 * instant layout pays the resource cost and then the gems, after which addUnits puts the units
 * straight into the army. The days field is shared between the watcher and the instant click, and
 * subclasses change the behaviour through the overridable hooks.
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
import com.garvavo.modernage.controllers.DraftController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.factories.ArmyBuildFactory;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.fragments.DraftPeasantsFragment;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.TextChangedListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansEditText;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Drafts units of the type in "type" (an ArmyUnitType name) from warriors and weapons: into the
 * training queue for their cost, or trained at once for gems. The army buildings cap how many
 * units of each type the army may keep. Subclasses change the cost and the order.
 */
public class DraftPeasantsDialog extends BaseCloseableDialog {

    /**
     * Set once in onCreateView; the hooks below read it, so none of them may run before it is set.
     */
    protected ArmyUnitType type;
    /**
     * Holds the cost rows; it receives the typed count, and it is passed to buyResourceOnGems to
     * charge that cost.
     */
    protected ResourceCostAdapter adapter;
    protected TextView infoMessage;
    private OpenSansEditText quantity;
    /**
     * Training days for the current count; the watcher recomputes it only when the order is
     * queued, so otherwise it stays zero. It prices the instant option.
     */
    private BigDecimal days = BigDecimal.ZERO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The base view is built before the type check; with no arguments, an unknown type or no
        // dialog window, the dialog closes and returns no view.
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_army_quantity, true);
        type = args == null ? null : IndustryType.getArmyUnit(BundleUtil.getType(args));
        if (type == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(IconFactory.getResourceAttack(type));
        ((TextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getDraftTitle(type));
        infoMessage = view.findViewById(R.id.infoMessage);
        // showInfo runs only after infoMessage is assigned, because every version of it writes to
        // that field.
        showInfo();

        adapter = new ResourceCostAdapter(getContext());
        // fillCost adds the rows before the adapter is attached to the RecyclerView.
        fillCost();
        adapter.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));

        TextView timeNeeded = view.findViewById(R.id.timeNeeded);
        TextView instantGems = view.findViewById(R.id.instantGems);
        View instantLayout = view.findViewById(R.id.buildInstantLayout);
        boolean queued = isQueued();
        // When the order is not queued, the training time and the instant option are hidden, so
        // Yes is the only way to order.
        instantLayout.setVisibility(queued ? View.VISIBLE : View.GONE);
        timeNeeded.setVisibility(queued ? View.VISIBLE : View.GONE);

        quantity = view.findViewById(R.id.quantity);
        quantity.setTransformationMethod(null);
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                BigDecimal count = quantity.getTextDecimal();
                // Each edit passes the typed count to the adapter and redraws its rows.
                adapter.setCount(count);
                adapter.notifyDataSetChanged();
                if (queued) {
                    // DraftController computes the days for the count with any fraction dropped,
                    // and those days also set the gem price shown for finishing at once.
                    days = DraftController.getInstance().calculateDays(type, count.toBigInteger());
                    timeNeeded.setText(GameEngineController.getString(R.string.draft_dialog_days, NumberHelp.get(days)));
                    instantGems.setText(adapter.getTextCostGems(days));
                }
            }
        });
        view.findViewById(R.id.maxQuantity).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The limit is floored at zero and then, if there are cost rows, capped by
                // adapter.maxAmountCount(); for example, a limit of 50 with a maxAmountCount of 30
                // gives 30, and a negative limit gives 0.
                BigDecimal max = getLimit().max(BigDecimal.ZERO);
                if (adapter.getItemCount() > 0) {
                    max = max.min(new BigDecimal(adapter.maxAmountCount()));
                }
                quantity.setText(max);
                // Moves the cursor to the end of the new text.
                quantity.setSelection(quantity.length());
            }
        });
        yesButton.setText(getButtonText());
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                BigDecimal count = quantity.getTextDecimal();
                // A count of zero or less just closes the dialog; otherwise isAllowed may refuse
                // with a message and keep the dialog open.
                if (count.signum() <= 0) {
                    dismiss();
                } else if (isAllowed(count)) {
                    order(count);
                }
            }
        });
        instantLayout.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                BigDecimal count = quantity.getTextDecimal();
                // Uses the same count and limit checks as Yes; a refused count leaves the dialog
                // open.
                if (count.signum() <= 0 || !isAllowed(count)) {
                    return;
                }
                // The units still cost their warriors and weapons; the gems only skip the training.
                BigDecimal gems = adapter.getCostGems(days);
                // Gems are checked before anything is charged, so a shortfall shows the no-gems
                // event and spends nothing.
                if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, gems)) {
                    GameEngineController.onEvent(EventType.NOT_GEMS, null);
                    return;
                }
                // The resource cost is charged first; only in its callback are the gems spent and
                // the units added, so these units skip the queue.
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () ->
                        GemsInstantController.getInstance().instantOnGems(gems, () -> {
                            KievanLog.user("DraftPeasantsDialog -> trained at once " + count + " of " + type);
                            addUnits(count);
                            dismiss();
                        }));
            }
        });
        // Runs last, after the watcher is registered, so any text it sets goes through the watcher
        // and fills in the cost, days and gems.
        quantity.setDefaultTextOne();
        return view;
    }

    /** True when the order goes through the training queue (and so can be finished for gems). */
    protected boolean isQueued() {
        return true;
    }

    protected int getButtonText() {
        return R.string.draft_dialog_btn_draft;
    }

    protected void showInfo() {
        // Shows the remaining allowance, floored at zero, next to the units already owned.
        infoMessage.setText(GameEngineController.getString(R.string.draft_dialog_allowed,
                NumberHelp.get(getLimit().max(BigDecimal.ZERO)), NumberHelp.get(owned())));
    }

    protected void fillCost() {
        // The rows are the build cost for one unit of the type.
        adapter.addResource(ArmyUnitFactory.costBuild(type));
    }

    /** How many more units may be ordered. */
    protected BigDecimal getLimit() {
        // Callers that show or check this value clamp it at zero, so a negative value means no
        // more units; for example, -5 is shown as 0 and any positive count is refused.
        return new BigDecimal(PlayerCountry.getInstance().getArmyUnitMaxAllowedByType(type, true));
    }

    /** Refuses, saying why, an order above the limit. */
    protected boolean isAllowed(BigDecimal count) {
        BigDecimal limit = getLimit().max(BigDecimal.ZERO);
        if (count.compareTo(limit) <= 0) {
            return true;
        }
        // The refusal names the limit and the building that drafts this type.
        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(
                R.string.draft_dialog_limit, NumberHelp.get(limit),
                GameEngineController.getString(ArmyBuildInfoDialog.getTitle(ArmyBuildFactory.getDraftBuildings(type))))).get());
        return false;
    }

    protected void order(BigDecimal count) {
        // The order is queued and the dialog closed inside the charge's callback, after the cost
        // is paid.
        GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
            KievanLog.user("DraftPeasantsDialog -> queued " + count + " of " + type);
            // toBigInteger drops any fraction; for example, 2.7 queues 2 units.
            DraftController.getInstance().addToQueue(type, count.toBigInteger());
            UpdatesListener.updateFrag(DraftPeasantsFragment.class);
            dismiss();
        });
    }

    /** Puts units straight into the army; their upkeep counts from now on. */
    protected void addUnits(BigDecimal count) {
        PlayerCountry country = PlayerCountry.getInstance();
        country.addArmyUnitByType(type, count);
        // Upkeep rises by the same count; DismissArmyDialog lowers it by the negated count.
        country.updateAddMaintenanceArmy(type, count);
        GameEngineController.addUpdateToDB(country.getArmyUnitByType(type));
        UpdatesListener.update(ArmyUnitUpdated.class);
        UpdatesListener.updateFrag(DraftPeasantsFragment.class);
    }

    protected BigInteger owned() {
        ArmyUnit unit = PlayerCountry.getInstance().getArmyUnitByType(type);
        // A type with no army unit record counts as zero owned.
        return unit == null ? BigInteger.ZERO : new BigInteger(unit.getAmount());
    }
}
