/*
 * Lets the player order new domestic (food) or fossil buildings of the type named in the dialog
 * arguments, either queued for construction or built at once for gems. onCreateView reads the
 * type, configureViewsWithType binds the views and listeners, and setResourceAndPerDay fills the
 * cost adapter and the per-building production and energy values. Each edit of the quantity field
 * reruns one listener, which recomputes resource costs, electricity use, construction days and the
 * gem price from the fields produce, daysNeeded and electricityConsumptionDefault. Day changes and
 * some research updates refresh the quantity text, and research updates also refresh the base
 * values.
 */
package com.garvavo.modernage.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.DomesticBuildingController;
import com.garvavo.modernage.controllers.DomesticResourcesController;
import com.garvavo.modernage.controllers.FossilBuildingController;
import com.garvavo.modernage.controllers.FossilResourcesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.FossilBuildFactory;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.fragments.ProductionDomesticFragment;
import com.garvavo.modernage.fragments.ProductionFossilFragment;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.DomesticBuilding;
import com.garvavo.modernage.models.FossilBuilding;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.TextChangedListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.NewsTextView;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansEditText;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

import static com.garvavo.modernage.controllers.GameEngineController.editTextViewForMultiLines;
import static com.garvavo.modernage.enums.EventType.CANCEL_BUILD;
import static com.garvavo.modernage.enums.EventType.INSTANT_BUILD;
import static com.garvavo.modernage.enums.EventType.UNAVAILABLE_RESOURCE;
import static com.garvavo.modernage.enums.FossilBuildingType.POWER_PLANT;
import static com.garvavo.modernage.enums.IndustryType.getFood;
import static com.garvavo.modernage.enums.IndustryType.getFossil;
import static com.garvavo.modernage.enums.IndustryType.getInd;

public class BuildConstructionDialog extends BaseCloseableDialog implements OnDayChanged, BigResearchUpdated {

    /**
     * Enum name of the building chosen by the caller; getInd sends it to the food or the fossil
     * branch everywhere in this class.
     */
    private String type;

    private OpenSansTextView perDay;
    private OpenSansTextView allDays;
    /**
     * Daily output of a single building, set in setResourceAndPerDay and multiplied by the entered
     * quantity in the text listener.
     */
    private BigDecimal produce;
    /**
     * Construction time for the current quantity, recomputed on every text change and passed to
     * getCostGems when pricing an instant build.
     */
    private BigDecimal daysNeeded;
    /**
     * Energy use of one building, taken from the factory cost of the building type.
     */
    private double electricityConsumptionDefault;
    private ImageView typeBuildImage;
    private OpenSansEditText quantity;
    private ResourceCostAdapter adapter;
    private OpenSansButton buildButton;
    private LinearLayout buildInstantLayout;
    private OpenSansTextView tvElectricityTitle;
    private OpenSansTextView tvElectricityConsumption;
    private NewsTextView instantGems;

    @Override
    public void onResume() {
        super.onResume();
        Context context = GameEngineController.getContext();
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            if (!activity.isNoFragment(INSTANT_BUILD) || !activity.isNoFragment(CANCEL_BUILD)) {
                dismiss();
            }
            // Runs even when dismiss was just called above.
            activity.onBackPressedForTutorialDialog(getDialog());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog can be closed by back or an outside touch only at tutorial step 0 with no
        // additional tutorial running, or while the electricity-deficit tutorial is running;
        // otherwise the player must use the dialog's own controls.
        boolean canceled;
        if(InteractiveController.getInstance().getStep() == 0 && !InteractiveController.getInstance().isAdditionalTutorialStarted()){
            canceled = true;
        } else {
            canceled = false;
        }
        if(InteractiveController.getInstance().getStartedTutorialType() == MissionType.TUTORIAL_ELECTRICITY_DEFICIT){
            canceled = true;
        }

        Bundle bundle = getArguments();

        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_build_construction, canceled);
        // Without a view or arguments there is no building type, so the dialog closes itself.
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        setCancelable(canceled);
        getDialog().setCanceledOnTouchOutside(canceled);
        closeDialog.setVisibility(View.VISIBLE);

        // Must run before configureViewsWithType, which reads type to pick icons, names and
        // branches.
        type = BundleUtil.getType(bundle);

        configureViewsWithType(view);

        // Runs for every open; the main tutorial gets a second uiLoaded call below when its step
        // is above zero.
        InteractiveController.getInstance().uiLoaded((ViewGroup) view);
        setInputMethodManager(view, R.id.constraint);

        if (InteractiveController.getInstance().getStep() > 0 && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().uiLoaded((ViewGroup)view);
        } else if(InteractiveController.getInstance().isAdditionalTutorialStarted()){
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup)view);
        }

        return view;

    }

    public void configureViewsWithType(View v) {
        // The production, time and energy rows reuse one row layout, so each title, icon and count
        // view is looked up inside its own row container.
        View layoutProduction = v.findViewById(R.id.layoutProduction);
        OpenSansTextView title = layoutProduction.findViewById(R.id.stringTitle);
        title.setText(R.string.production_dialog_title_production);
        ImageView icon = layoutProduction.findViewById(R.id.stringIcon);
        icon.setImageResource(IconFactory.getResourceTrade(type));
        perDay = layoutProduction.findViewById(R.id.stringCount);

        View layoutDays = v.findViewById(R.id.layoutTime);
        OpenSansTextView title1 = layoutDays.findViewById(R.id.stringTitle);
        title1.setText(R.string.dialog_construction_time);
        ImageView icon1 = layoutDays.findViewById(R.id.stringIcon);
        icon1.setImageResource(R.drawable.ic_timer);
        allDays = layoutDays.findViewById(R.id.stringCount);

        View layoutEnergy = v.findViewById(R.id.layoutEnergy);
        tvElectricityTitle = layoutEnergy.findViewById(R.id.stringTitle);
        tvElectricityTitle.setText(R.string.title_electric_power_consumption);
        ImageView icon2 = layoutEnergy.findViewById(R.id.stringIcon);
        icon2.setImageResource(R.drawable.ic_resources_electricity);
        tvElectricityConsumption = layoutEnergy.findViewById(R.id.stringCount);

        typeBuildImage = v.findViewById(R.id.typeDraftImage);
        OpenSansTextView buildName = v.findViewById(R.id.typeName);
        buildName.setText(StringsFactory.getProductionBuild(type));
        editTextViewForMultiLines(buildName);
        ImageButton maxQuantity = v.findViewById(R.id.maxQuantity);
        quantity = v.findViewById(R.id.quantity);
        // Clearing the transformation method shows the quantity exactly as typed.
        quantity.setTransformationMethod(null);

        buildButton = v.findViewById(R.id.buildButton);
        buildButton.setText(R.string.build);
        buildInstantLayout = v.findViewById(R.id.buildInstantLayout);
        instantGems = v.findViewById(R.id.instantGems);

        // Only the fossil power plant hides the energy row; every other type shows it, and the
        // text listener keeps it current.
        if (getInd(type).equals(IndustryType.FOSSIL) && getFossil(type).equals(POWER_PLANT)) {
            layoutEnergy.setVisibility(View.GONE);
        } else {
            layoutEnergy.setVisibility(View.VISIBLE);
        }

        // Created before setResourceAndPerDay, which clears and fills it with the building cost.
        adapter = new ResourceCostAdapter(getContext());


        // Sets produce and electricityConsumptionDefault before the text listener that reads them
        // is attached.
        setResourceAndPerDay();

        RecyclerView rv = v.findViewById(R.id.resourceRecView);
        adapter.setRecyclerView(rv);
        adapter.notifyDataSetChanged();

        // Instant build: skips unavailable fossil resources and non-positive quantities, prices
        // the build from daysNeeded, and only in the gem callback builds count.longValue()
        // buildings directly, so 2.9 builds 2.
        buildInstantLayout.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (isUnavailableResource(type)) {
                    return;
                }
                BigDecimal count = quantity.getTextDecimal();
                if (count.compareTo(BigDecimal.ZERO) > 0) {
                    GemsInstantController.getInstance().instantOnGems(adapter.getCostGems(daysNeeded), () -> {
                        switch (getInd(type)) {
                            case FOOD:
                                DomesticBuildingController.getInstance().buildBuilding(getFood(type), count.longValue());
                                UpdatesListener.updateFrag(ProductionDomesticFragment.class);
                                break;
                            case FOSSIL:
                            default:
                                FossilBuildingController.getInstance().buildBuilding(getFossil(type),  count.longValue());
                                // A new gold mine changes gold income, so the gold-mine budget is
                                // recalculated and budget listeners are told.
                                if (type.equals(FossilBuildingType.GOLD_MINE.name())) {
                                    PlayerCountry.getInstance().getMainResources().setBudgetGoldMine(FossilResourcesController.getInstance().calculateGoldMinesIncome(false).doubleValue());
                                    UpdatesListener.baseBudgetUpdated();
                                }
                                UpdatesListener.updateFrag(ProductionFossilFragment.class);
                                break;
                        }
                        dismiss();
                    });
                }
            }
        });

        // Queued build: the adapter is handed to buyResourceOnGems, and its callback adds
        // textQuantity.toBigInteger() buildings to the construction queue.
        buildButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {

                if (isUnavailableResource(type)) {
                    return;
                }

                BigDecimal textQuantity = quantity.getTextDecimal();

                if (textQuantity.compareTo(BigDecimal.ZERO) > 0) {

                    GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                        switch (getInd(type)) {
                            case FOOD:
                                DomesticBuildingController.getInstance().addBuildingToQueue(getFood(type), textQuantity.toBigInteger());
                                UpdatesListener.updateFrag(ProductionDomesticFragment.class);
                                // Queuing salt or a gold mine completes the matching tutorial
                                // mission.
                                if (type.equals(DomesticBuildingType.SALT.name())) {
                                    MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_DOMESTIC_RESERVE);
                                }
                                break;
                            case FOSSIL:
                            default:
                                FossilBuildingController.getInstance().addBuildingToQueue(getFossil(type), textQuantity.toBigInteger());
                                UpdatesListener.updateFrag(ProductionFossilFragment.class);
                                if (type.equals(FossilBuildingType.GOLD_MINE.name())) {
                                    MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_FOUNDATION_OF_WELFARE);
                                }
                                break;
                        }
                        dismiss();
                    });
                } else {
                    // A zero or negative quantity closes the dialog without buying anything.
                    dismiss();
                }

                // Tutorial progress is advanced as soon as buyResourceOnGems returns, whether or
                // not its callback has run, and also after the zero-quantity dismiss.
                if(InteractiveController.getInstance().isAdditionalTutorialStarted()){
                    InteractiveController.getInstance().incAdditionalStep();
                    InteractiveController.getInstance().missionTutorialUiLoaded(null);
                } else {
                    InteractiveController.getInstance().approveAction();
                    InteractiveController.getInstance().uiLoaded(null);
                }
            }
        });

        // Single place where the quantity drives the display: resource counts, electricity, days,
        // production and gem price all follow the current text.
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                BigDecimal count = quantity.getTextDecimal();
                adapter.setCount(count);
                adapter.notifyDataSetChanged();

                // True for every type except the fossil power plant, matching the rows hidden or
                // shown above.
                if (!(getInd(type).equals(IndustryType.FOSSIL)) || !getFossil(type).equals(POWER_PLANT)) {
                    // Energy use is per building times the whole part of the quantity, for example
                    // 1.5 × 4 = 6.00; a quantity of 4.7 also gives 6.00.
                    NumberHelp.setRoundText(tvElectricityConsumption, new BigDecimal(electricityConsumptionDefault * count.longValue()).setScale(2, RoundingMode.HALF_UP));

                    BigDecimal elProduction = FossilResourcesController.getInstance().getElectricityProduction();
                    BigDecimal elConsumption = FossilResourcesController.getInstance().getElectricityConsumption();

                    // Production must strictly exceed current use plus the new buildings: with 100
                    // produced, 94 used and 6 added, 100 > 100 is false, so the row turns red.
                    boolean isEnoughEl = elProduction.compareTo(elConsumption.add(new BigDecimal(electricityConsumptionDefault * count.longValue()))) > 0;

                    if (!isEnoughEl) {
                        tvElectricityTitle.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
                        tvElectricityConsumption.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorRed));
                    } else {
                        tvElectricityTitle.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                        tvElectricityConsumption.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
                    }
                }

                // Days depend on the type and on the whole-number quantity, so typing 3.6 prices
                // three buildings.
                switch (getInd(type)) {
                    case FOOD:
                        daysNeeded = DomesticBuildingController.getInstance().calculateDays(getFood(type), count.toBigInteger());
                        break;
                    case FOSSIL:
                    default:
                        daysNeeded = FossilBuildingController.getInstance().calculateDays(getFossil(type), count.toBigInteger());
                        break;
                }

                // Per-day output scales linearly, for example 3 buildings × 12.5 = 37.5.
                NumberHelp.setRoundText(perDay, count.multiply(produce));
                NumberHelp.setRoundText(allDays, daysNeeded);
                // The gem-cost text is rewritten only when it differs from the one on screen.
                if (!instantGems.getText().toString().equals(adapter.getTextCostGems(daysNeeded))) {
                    instantGems.setText(adapter.getTextCostGems(daysNeeded));
                }
            }
        });


        // Fills in the largest quantity the adapter reports as affordable; the new text fires the
        // change listener, and the cursor moves to the end.
        maxQuantity.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                quantity.setText(adapter.maxAmountCount());
                quantity.setSelection(quantity.length());
            }
        });

        // Starts the field at one.
        quantity.setDefaultTextOne();
    }

    /**
     * Rebuilds costs from scratch, applying the religion construction-cost modifier through
     * addResource, so it can run again after research changes production or cost.
     */
    public void setResourceAndPerDay() {
        adapter.removeAllResources();
        switch (getInd(type)) {
            case FOOD:
                adapter.addResource(DomesticBuildFactory.costBuild(getFood(type)), ReligionController.getInstance().getConstructionCost());
                DomesticBuilding buildingFood = PlayerCountry.getInstance().getDomesticBuildingByType(getFood(type));
                produce = DomesticResourcesController.getInstance().getBuildingProductionPerDay(buildingFood.getType());
                perDay.setText(NumberHelp.get(produce));
                typeBuildImage.setImageResource(IconFactory.getBuild(getFood(type)));
                electricityConsumptionDefault = DomesticBuildFactory.costBuild(buildingFood.getType()).getEnergy();
                break;
            case FOSSIL:
            default:
                adapter.addResource(FossilBuildFactory.costBuild(getFossil(type)), ReligionController.getInstance().getConstructionCost());
                FossilBuilding buildingFossil = PlayerCountry.getInstance().getFossilBuildingByType(getFossil(type));
                produce = FossilResourcesController.getInstance().getBuildingProductionPerDay(buildingFossil.getType());
                perDay.setText(NumberHelp.get(produce));
                typeBuildImage.setImageResource(IconFactory.getBuild(getFossil(type)));
                electricityConsumptionDefault = FossilBuildFactory.costBuild(buildingFossil.getType()).getEnergy();

                // Shows the energy of a single building until the text listener replaces it with
                // the total; power plants keep their row hidden.
                if (!getFossil(type).equals(POWER_PLANT)) {
                    NumberHelp.setRoundText(tvElectricityConsumption, new BigDecimal(electricityConsumptionDefault).setScale(2, RoundingMode.HALF_UP));
                }
                break;
        }
    }

    /**
     * Food types are always available; a fossil type missing from the player's available resources
     * raises the unavailable-resource event, closes the dialog and returns true, so both build
     * listeners stop.
     */
    public boolean isUnavailableResource(String type) {

        if (IndustryType.getInd(type) != IndustryType.FOSSIL) {
            return false;
        }

        Map<FossilBuildingType, Boolean> fossilAvailable = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);

        if (!fossilAvailable.get(IndustryType.getFossil(type))) {
            GameEngineController.onEvent(UNAVAILABLE_RESOURCE,
                    new BundleUtil().type(IndustryType.getFossil(type).name()).get());
            dismiss();
            return true;
        }

        return false;
    }

    @Override
    public void onDayChanged(Date newdate) {

        // Day changes can come while the dialog is detached, so the refresh is posted to the UI
        // thread only while it is attached to an activity.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(() -> {
                // Covers a day change that arrives before onCreateView has bound the field.
                if (quantity == null) {
                    return;
                }
                quantity.updateText();
            });
        }

    }

    @Override
    public void bigResearchUpdated(BigResearchType type) {
        // Only these economy researches refresh the dialog; all other research types fall through
        // without effect.
        switch (type) {
            case ECONOMY_ONE_FOCUS_PRODUCT:
            case ECONOMY_TWO_ADVANCED_METAL:
            case ECONOMY_THREE_GOLD_REFINING:
            case ECONOMY_FOUR_GOLD_PRODUCTION:
            case ECONOMY_FOUR_WOOD_PRODUCTION:
            case ECONOMY_FOUR_QUARRYING:
            case ECONOMY_FOUR_IRON_PRODUCTION:
            case ECONOMY_FOUR_LEAD_PRODUCTION:
            case ECONOMY_FOUR_COPPER_PRODUCTION:
                GameEngineController.runOnUiThread(() -> {
                    // Production and cost are recomputed first, then updateText is called on the
                    // quantity field when it exists.
                    setResourceAndPerDay();
                    if (quantity == null) {
                        return;
                    }
                    quantity.updateText();
                });
                break;
        }
    }

}
