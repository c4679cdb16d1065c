/*
 * Confirms cancelling every queued item of one production type and lists the resources shown for
 * that cancellation. The type string picks one of six categories: food, army building, army unit,
 * nuclear MBR, ministry production, or fossil by default. The same six-way switch appears in
 * createAdapter, the yes handler and onDayChanged, so a new category must be added to all three.
 * createAdapter reads the queued amount and per-item costs; the adapter is scaled by that amount;
 * yes calls addAllResource, empties the queue and refreshes the matching screen. onDayChanged
 * keeps the amount current, and onResume closes the dialog when certain other build dialogs are
 * showing.
 */
package com.garvavo.modernage.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.ArmyBuildingController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.DomesticBuildingController;
import com.garvavo.modernage.controllers.DraftController;
import com.garvavo.modernage.controllers.FossilBuildingController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MinistryProductionController;
import com.garvavo.modernage.controllers.NuclearProgramController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.ArmyBuildFactory;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.FossilBuildFactory;
import com.garvavo.modernage.fragments.DraftBuildFragment;
import com.garvavo.modernage.fragments.MinistryProductionFragment;
import com.garvavo.modernage.fragments.ProductionDomesticFragment;
import com.garvavo.modernage.fragments.ProductionFossilFragment;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.MinistryBuilding;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class BuildCancelDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * The raw type string from the arguments; IndustryType converts it to a category and then to
     * the category-specific enum.
     */
    private String type;
    /**
     * The queue size for the type; it is refreshed every day and used both for scaling the adapter
     * and for the log line.
     */
    private BigInteger amount;
    private ResourceCostAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        Context context = GameEngineController.getContext();
        // Only checked when the engine context is a BaseActivity. The dialog dismisses if
        // isNoFragment reports false for any of the six listed event types.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (!activity.isNoFragment(EventType.INSTANT_BUILD)
                    || !activity.isNoFragment(EventType.BUILD_CONSTRUCTION)
                    || !activity.isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION)
                    || !activity.isNoFragment(EventType.DRAFT_PEASANTS)
                    || !activity.isNoFragment(EventType.NUCLEAR_MBR)
                    || !activity.isNoFragment(EventType.DISMISS_ARMY)
            ) {
                dismiss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before the arguments check; it is applied only after the view exists, because
        // setCanceledOnTouchOutside needs getDialog().
        boolean isColseble = InteractiveController.getInstance().getStep() == 0;
        Bundle data = getArguments();
        if (data == null) {
            dismiss();
            return null;
        }
        type = BundleUtil.getType(data);
        // The adapter is filled before the view is built, because its row count picks the dialog
        // size. For example, 5 rows give LARGE_62 and 4 rows give LARGE_50.
        createAdapter();

        View view;
        if (adapter.getItemCount() > 4) {
            view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_build_cancel, true);
        } else {
            view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_build_cancel, true);
        }

        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(isColseble);
        getDialog().setCanceledOnTouchOutside(isColseble);

        // The no label goes on the first button and the yes label on the second, matching the
        // yesButton handler below.
        setTextButton(R.string.confirmation_dialog_btn_title_no,
                R.string.confirmation_dialog_btn_title_yes);
        configureResourcesViewForType(view);

        return view;
    }

    private void createAdapter() {
        adapter = new ResourceCostAdapter(getContext());
        // Each case reads the current queue count and adds that type's per-item cost rows. The
        // default case treats any other category as a fossil building.
        final IndustryType ind = IndustryType.getInd(type);

        switch (ind) {
            case FOOD:
                amount = DomesticBuildingController.getInstance()
                        .getDomesticBuildingQueueItemsByType(IndustryType.getFood(type));
                adapter.addResourceCancel(DomesticBuildFactory.costBuild(IndustryType.getFood(type)));
                break;
            case ARMY_BUILDING:
                amount = ArmyBuildingController.getInstance()
                        .getArmyBuildingQueueItemsByType(IndustryType.getArmyBuild(type));
                adapter.addResourceCancel(ArmyBuildFactory.costBuild(IndustryType.getArmyBuild(type)));
                break;
            case ARMY_UNIT:
                amount = DraftController.getInstance().getArmyUnitsInQueue(IndustryType.getArmyUnit(type));
                adapter.addResourceCancel(ArmyUnitFactory.costBuild(IndustryType.getArmyUnit(type)));
                break;
            case NUCLEAR_MBR:
                amount = NuclearProgramController.getInstance().getMbrInQueue();
                // The nuclear MBR costs are fixed in this class: 40000 gold and 500 under the
                // uranium mine entry, rather than coming from a factory.
                adapter.addResourceCancel(OtherResourceType.GOLD, 40000);
                adapter.addResourceCancel(FossilBuildingType.URANIUM_MINE, 500);
                break;
            case MINISTRY_PRODUCTION:
                amount = MinistryProductionController.getInstance()
                        .getMinistryBuildingQueueSizeItemsByType(MinistriesType.buildFromString(type));
                // Ministry costs come from the player's MinistryBuilding of that type. Seven
                // resource rows are added, from iron through rubber.
                MinistryBuilding ministryBuilding = PlayerCountry.getInstance()
                        .getMinistryBuildingByType(MinistriesType.buildFromString(type));

                adapter.addResourceCancel(FossilBuildingType.IRON_MINE, ministryBuilding.getIron());
                adapter.addResourceCancel(FossilBuildingType.COPPER_MINE, ministryBuilding.getCopper());
                adapter.addResourceCancel(FossilBuildingType.PLUMBUM_MINE, ministryBuilding.getPlumbum());
                adapter.addResourceCancel(FossilBuildingType.SAWMILL, ministryBuilding.getWood());
                adapter.addResourceCancel(FossilBuildingType.QUARRY, ministryBuilding.getStone());
                adapter.addResourceCancel(FossilBuildingType.ALUMINUM_MINE, ministryBuilding.getAluminium());
                adapter.addResourceCancel(FossilBuildingType.RUBBER_MINE, ministryBuilding.getRubber());

                break;
            default:
                amount = FossilBuildingController.getInstance()
                        .getFossilBuildingQueueItemsByType(IndustryType.getFossil(type));
                adapter.addResourceCancel(FossilBuildFactory.costBuild(IndustryType.getFossil(type)));
                break;
        }
        adapter.getSortResourceCosts(adapter.getNoSortResourceCosts());
        // Green text is switched on for every category.
        adapter.setGreenText(true);
    }

    private void configureResourcesViewForType(View view) {
        adapter.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));
        // The count is set from the queue size so the cost rows are scaled for the whole queue;
        // notifyDataSetChanged redraws them.
        adapter.setCount(new BigDecimal(amount));
        adapter.notifyDataSetChanged();

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The log records the amount as it was last refreshed, which is the same count
                // that addAllResource uses.
                KievanLog.user("CancelDialog -> ordered " + amount + " of " + type);
                // Resources are added back before the queue is cleared, using the count last set
                // on the adapter.
                adapter.addAllResource();
                GameEngineController.getContext();
                final IndustryType ind = IndustryType.getInd(type);

                switch (ind) {
                    case FOOD:
                        DomesticBuildingController.getInstance()
                                .removeAllFromQueue(IndustryType.getFood(type));
                        UpdatesListener.updateFrag(ProductionDomesticFragment.class);
                        break;
                    case ARMY_BUILDING:
                        ArmyBuildingController.getInstance()
                                .removeAllFromQueue(IndustryType.getArmyBuild(type));
                        UpdatesListener.updateFrag(DraftBuildFragment.class);
                        break;
                    case ARMY_UNIT:
                        // Army units use removeFromQueue and a global ArmyUnitUpdated refresh
                        // instead of a fragment update.
                        DraftController.getInstance()
                                .removeFromQueue(IndustryType.getArmyUnit(type));
                        UpdatesListener.update(ArmyUnitUpdated.class);
                        break;
                    case NUCLEAR_MBR:
                        // For nuclear MBR, a day-changed event is processed first with the current
                        // date, then the queue is removed; no screen refresh follows.
                        NuclearProgramController.getInstance().dayChangedEvent(CalendarController.getInstance().getCurrentDateTime());
                        NuclearProgramController.getInstance().removeFromQueue();
                        break;
                    case MINISTRY_PRODUCTION:
                        MinistryProductionController.getInstance()
                                .removeAllFromQueue(MinistriesType.buildFromString(type));
                        UpdatesListener.updateFrag(MinistryProductionFragment.class);
                        break;
                    default:
                        FossilBuildingController.getInstance()
                                .removeAllFromQueue(IndustryType.getFossil(type));
                        UpdatesListener.updateFrag(ProductionFossilFragment.class);
                        break;
                }
                // Reached after every category, so the dialog closes once the queue is cleared.
                dismiss();
            }
        });
    }

    @Override
    public void onDayChanged(Date date) {
        // Posted to the UI thread because it touches the adapter. The null check covers a day
        // change that arrives before onCreateView has set type, and therefore before the adapter
        // exists.
        GameEngineController.runOnUiThread(() -> {
            if (type == null) {
                return;
            }
            // Only the amount is recomputed; the per-item cost rows added in createAdapter stay as
            // they were.
            final IndustryType ind = IndustryType.getInd(type);

            switch (ind) {
                case FOOD:
                    amount = DomesticBuildingController.getInstance()
                            .getDomesticBuildingQueueItemsByType(IndustryType.getFood(type));
                    break;
                case ARMY_BUILDING:
                    amount = ArmyBuildingController.getInstance()
                            .getArmyBuildingQueueItemsByType(IndustryType.getArmyBuild(type));
                    break;
                case ARMY_UNIT:
                    amount = DraftController.getInstance().getArmyUnitsInQueue(IndustryType.getArmyUnit(type));
                    break;
                case NUCLEAR_MBR:
                    amount = NuclearProgramController.getInstance().getMbrInQueue();
                    break;
                case MINISTRY_PRODUCTION:
                    amount = MinistryProductionController.getInstance()
                            .getMinistryBuildingQueueSizeItemsByType(MinistriesType.buildFromString(type));
                    break;
                default:
                    amount = FossilBuildingController.getInstance()
                            .getFossilBuildingQueueItemsByType(IndustryType.getFossil(type));
                    break;
            }
            // For example, if the queue drops from 3 to 2 overnight, the rows are rescaled to 2
            // items before the player confirms.
            adapter.setCount(new BigDecimal(amount));
            adapter.notifyDataSetChanged();
        });
    }

}
