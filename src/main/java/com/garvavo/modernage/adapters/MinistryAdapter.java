/*
 * Shows one row per department of a single ministry, each with an icon, a daily cost and a seek
 * bar for its funding level, and applies the level changes the player confirms. Saved levels come
 * from the levels map, keyed by department enum name. A parallel list of MinistryAdapterViewModel
 * objects, one per position, keeps each row's pending level, cost colour, button visibility and
 * clicked flag, so recycled rows are redrawn with their unsaved state. Moving the seek bar records
 * a pending level and reveals the confirm and cancel buttons. Confirm checks budget growth and a
 * minimum level of 3 before saveChanges writes the map, the database and the main resources;
 * cancel, or a refused change, calls resetChanges to show the saved cost again.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.interfaces.Price;
import com.garvavo.modernage.models.MinistryAdapterViewModel;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.repository.MainResourcesRepository;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.CustomSeekBarView;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MinistryAdapter extends RecyclerView.Adapter<MinistryAdapter.ViewHolder> {

    /**
     * One view model per department, indexed like departments. It is built once in the
     * constructor, so its length is the department count at that time.
     */
    private List<MinistryAdapterViewModel> viewModels;

    /**
     * Department enums of this ministry. Each name() is the key into levels, and a department that
     * implements Price supplies its cost per level.
     */
    private List<Enum> departments;
    /**
     * True only for the SPORT ministry, whose icons are drawn on a black circle.
     */
    private boolean isNeedCircle;
    private MinistriesType.Ministries ministry;
    private LayoutInflater mInflater;
    /**
     * Saved level per department. The map passed in is kept and written by saveChanges, so the
     * caller's map sees confirmed levels. Every department name needs an entry, because bind and
     * the listeners unbox the value into a short.
     */
    private Map<String, Short> levels;

    public MinistryAdapter(Context context, List<Enum> departments,
                           MinistriesType.Ministries ministry,
                           Map<String, Short> levels) {
        mInflater = LayoutInflater.from(context);
        this.departments = departments;
        this.ministry = ministry;
        this.levels = levels;
        // Must run after departments is assigned, since it sizes the view-model list from it.
        this.setDefaultViewModels();
        if (ministry == MinistriesType.Ministries.SPORT) {
            isNeedCircle = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = mInflater.inflate(
                R.layout.rv_item_ministry_department,
                viewGroup,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The factory returns a resource id: the true flag selects the icon, and the false flag
        // further down selects the name string.
        holder.icon.setImageResource(
                MinistryResourcesFactory.getDepartmentRes(
                        ministry,
                        departments.get(position),
                        true));
        // Both branches are needed because a recycled view keeps whatever background it had
        // before.
        if (isNeedCircle) {
            holder.icon.setBackgroundResource(R.drawable.bg_black_circle);
        } else {
            holder.icon.setBackground(null);
        }
        holder.icon.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                Bundle params = new Bundle();
                // DISASTERS rows show the ENVIRONMENT info text instead of their own.
                if (MinistriesType.Ministries.DISASTERS == ministry) {
                    params.putString("message",
                            MinistryResourcesFactory.getInfoString(MinistriesType.Ministries.ENVIRONMENT));
                } else {
                    params.putString("message",
                            MinistryResourcesFactory.getInfoString(ministry));
                }
                params.putInt("gravityMes", Gravity.START | Gravity.CENTER_VERTICAL);
                GameEngineController.onEvent(EventType.BASE_INFO, params);
            }
        });

        holder.departmentName.setText(
                MinistryResourcesFactory.getDepartmentRes(
                        ministry,
                        departments.get(position),
                        false));

        short level = levels.get(departments.get(position).name());
        // A pending level of 0 means the row has no unsaved change. Any other value is the level
        // the seek bar was moved to but not yet confirmed.
        int differenceBetweenSegments = viewModels.get(position).getUpdatedLevel();
        // Departments that do not implement Price cost 0, so their shown cost is always 0.
        int coast = departments.get(position) instanceof Price
                ? ((Price) departments.get(position)).getPrice()
                : 0;

        // Example: price 5 at saved level 3 shows 15. After the bar is moved to 6 without
        // confirming, a rebind shows 30 instead.
        if (differenceBetweenSegments == 0) {
            holder.pricePerDay.setText(GameEngineController.getContext()
                    .getString(R.string.drill_level_per_day_cost, String.valueOf(coast * level)));
        } else {
            holder.pricePerDay.setText(GameEngineController.getContext()
                    .getString(R.string.drill_level_per_day_cost,
                            String.valueOf(coast * differenceBetweenSegments)));
        }

        holder.pricePerDay.setTextColor(viewModels.get(position).getTextColor());
        holder.buttonsContainer.setVisibility(viewModels.get(position).getButtonVisibility());

        // Restores the pending position on a recycled row, with the saved level as the base.
        holder.seekbar.setSegments(level, differenceBetweenSegments);
        final int finalCoast = coast;
        // Runs on each seek-bar move with the chosen level. Clearing the clicked flag re-arms
        // confirm and cancel, which ignore repeat taps until the bar moves again.
        holder.seekbar.setEventListener(
                value -> {
                    short savedLevel = this.levels.get(departments.get(position).name());
                    holder.pricePerDay.setText(GameEngineController.getContext()
                            .getString(R.string.drill_level_per_day_cost,
                                    String.valueOf(finalCoast * value)));
                    viewModels.get(position).setUpdatedLevel(value);
                    viewModels.get(position).setClicked(false);
                    // Only the increase over the saved level is compared with daily budget growth.
                    // For example, a difference of 2 at price 10 turns the cost red when growth is
                    // below 20. The colour is also stored so a rebind keeps it.
                    if (holder.seekbar.getDifference() * finalCoast
                            > PlayerCountry.getInstance().getMainResources().getBudgetGrowth()) {
                        holder.pricePerDay.setTextColor(
                                GameEngineController.getContext().getResources()
                                        .getColor(R.color.colorRed));
                        viewModels.get(position).setTextColor(
                                GameEngineController.getContext().getResources()
                                        .getColor(R.color.colorRed));
                    } else {
                        holder.pricePerDay.setTextColor(
                                GameEngineController.getContext().getResources()
                                        .getColor(R.color.colorDarkGrey));
                        viewModels.get(position).setTextColor(
                                GameEngineController.getContext().getResources()
                                        .getColor(R.color.colorDarkGrey));
                    }

                    // Moving back to the saved level hides the buttons, since nothing is left to
                    // confirm.
                    if (value == savedLevel) {
                        holder.buttonsContainer.setVisibility(View.GONE);
                        viewModels.get(position).setButtonVisibility(View.GONE);
                    } else {
                        holder.buttonsContainer.setVisibility(View.VISIBLE);
                        viewModels.get(position).setButtonVisibility(View.VISIBLE);
                    }
                    // During the additional tutorial each move advances a step, and the expenses
                    // mission tutorial completes only when the step reaches 4. Outside that
                    // tutorial, any move completes it at once.
                    if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                        InteractiveController.getInstance().incAdditionalStep();
                        InteractiveController.getInstance().missionTutorialUiLoaded(null);
                        if (InteractiveController.getInstance().getAdditionalStep() == 4) {
                            MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_EXPENSES_CONTROL);

                        }
                    } else {
                        MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_EXPENSES_CONTROL);
                    }
                }
        );

        // The clicked flag lets the first tap through and blocks further confirm or cancel taps
        // until the seek bar fires again.
        holder.confirmButton.setOnClickListener(v -> {
            if (viewModels.get(position).isClicked()) return;
            viewModels.get(position).setClicked(true);
            short oldLevel = this.levels.get(departments.get(position).name());
            short newLevel = (short) holder.seekbar.getNewLevel();
            short currentLevel = (short) holder.seekbar.getCurrentLevel();
            long budgetMinus = PlayerCountry.getInstance().getMainResources().getBudgetMinus();
            // An increase costs (new - current) * price per day and is refused when that exceeds
            // budget growth. For example, 2 to 4 at price 10 needs growth of at least 20; if
            // accepted, it lowers budgetMinus by 20.
            if (newLevel > currentLevel) {
                int total = (newLevel - currentLevel) * finalCoast;
                if (total > PlayerCountry.getInstance().getMainResources().getBudgetGrowth()) {
                    holder.seekbar.cancelChanges();
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .res(R.drawable.bg_diplomat).mes(R.string.dialog_negative_budget_growth).get());
                    resetChanges(holder, finalCoast, oldLevel, position);
                } else {
                    // The change is saved only while the interactive step is 0. Otherwise the row
                    // is still cleared below, but nothing is stored.
                    if (InteractiveController.getInstance().getStep() == 0) {
                        PlayerCountry.getInstance().getMainResources().setBudgetMinus(budgetMinus - total);
                        saveChanges(holder, position, newLevel, currentLevel);
                    }
                }
            } else if (newLevel < 3 && currentLevel < 3) {
                holder.seekbar.cancelChanges();
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                        .res(R.drawable.bg_diplomat).mes(R.string.ministry_financing_warning_2).get());
                resetChanges(holder, finalCoast, oldLevel, position);
            } else if (newLevel < 3) {
                holder.seekbar.cancelChanges();
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                        .res(R.drawable.bg_diplomat).mes(R.string.ministry_financing_warning_1).get());
                resetChanges(holder, finalCoast, oldLevel, position);
            } else {
                if (InteractiveController.getInstance().getStep() == 0) {
                    PlayerCountry.getInstance().getMainResources().setBudgetMinus(
                            budgetMinus + (currentLevel - newLevel) * finalCoast);
                    saveChanges(holder, position, newLevel, currentLevel);
                }
            }
            // Every path clears the pending level and ends with grey text and hidden buttons, so a
            // rebind shows the saved level.
            viewModels.get(position).setUpdatedLevel(0);
            holder.pricePerDay.setTextColor(
                    GameEngineController.getContext().getResources()
                            .getColor(R.color.colorDarkGrey));
            viewModels.get(position).setTextColor(
                    GameEngineController.getContext().getResources()
                            .getColor(R.color.colorDarkGrey));
            holder.buttonsContainer.setVisibility(View.GONE);
            viewModels.get(position).setButtonVisibility(View.GONE);
            if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().missionTutorialUiLoaded(null);
            }
            MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_EXPENSES_CONTROL);
        });

        // Cancel discards the pending level. The seek bar is rolled back first, then the cost text
        // returns to price times the saved level.
        holder.cancelButton.setOnClickListener(view -> {
            if (viewModels.get(position).isClicked()) return;
            viewModels.get(position).setClicked(true);
            viewModels.get(position).setUpdatedLevel(0);
            holder.seekbar.cancelChanges();
            short oldLevel = this.levels.get(departments.get(position).name());
            resetChanges(holder, finalCoast, oldLevel, position);

            if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().missionTutorialUiLoaded(null);
            }
            MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_EXPENSES_CONTROL);
        });

        // Only the last row has no background. The others get the drawable captured when the
        // holder was created, so a recycled former last row gets it back.
        if (position == departments.size() - 1) {
            holder.departmentContainer.setBackground(null);
        } else {
            holder.departmentContainer.setBackground(holder.containerBackground);
        }
    }

    /**
     * The map is written first. Then the ministry from PlayerCountry and the main resources,
     * holding the budgetMinus the caller just set, are persisted. Only after that does the seek
     * bar commit its segments and the ministry's spending get recalculated.
     */
    private void saveChanges(ViewHolder holder, int position, short newLevel, short currentLevel) {
        levels.put(departments.get(position).name(), newLevel);

        DatabaseHelper.update(
                PlayerCountry.getInstance().getMinistries().getUpdateMinistryString(ministry));
        new MainResourcesRepository().update(
                PlayerCountry.getInstance().getMainResources());

        holder.seekbar.applySegments();
        MinistriesController.getInstance().recalculateSpendGold(ministry);
        MissionType missionType = MissionsController.getInstance().getMissionTypeByMinistry(ministry);
        // Mission progress counts only increases, one per confirmed raise however many levels it
        // adds. Raising education or science also counts toward the PRODUCE mission for power
        // plants.
        if (missionType != null && currentLevel < newLevel) {
            MissionsController.getInstance().checkMissionForCompletion(
                    missionType, missionType.toString(), 1);
            if (missionType.equals(MissionType.INCREASE_MINISTRY_EDUCATION)
                    || missionType.equals(MissionType.INCREASE_MINISTRY_SCIENCE)) {
                MissionsController.getInstance().checkMissionForCompletion(
                        MissionType.PRODUCE, FossilBuildingType.POWER_PLANT.toString(),
                        1);
            }
        }
    }

    /**
     * Returns the row to its saved look: cost from oldLevel, grey colour and hidden buttons, with
     * the same colour and visibility stored in the view model. It leaves the pending level alone;
     * cancel clears it first and confirm clears it afterwards.
     */
    private void resetChanges(ViewHolder holder, int finalCoast, int oldLevel, int position) {
        holder.pricePerDay.setText(GameEngineController.getContext()
                .getString(R.string.drill_level_per_day_cost,
                        String.valueOf(finalCoast * oldLevel)));
        holder.pricePerDay.setTextColor(
                GameEngineController.getContext().getResources()
                        .getColor(R.color.colorDarkGrey));

        holder.buttonsContainer.setVisibility(View.GONE);
        viewModels.get(position).setTextColor(
                GameEngineController.getContext().getResources()
                        .getColor(R.color.colorDarkGrey));
        viewModels.get(position).setButtonVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    /**
     * Fresh view models carry no pending change, so every row starts from its saved level.
     */
    private void setDefaultViewModels() {
        viewModels = new ArrayList<>(departments.size());
        for (int i = 0; i < departments.size(); i++) {
            viewModels.add(new MinistryAdapterViewModel());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout departmentContainer;
        Drawable containerBackground;
        OpenSansTextView departmentName;
        OpenSansTextView pricePerDay;
        ImageView icon;
        View buttonsContainer;
        OpenSansButton confirmButton;
        OpenSansButton cancelButton;

        CustomSeekBarView seekbar;

        public ViewHolder(View view) {
            super(view);
            departmentContainer = view.findViewById(R.id.departmentContainer);
            // The original background is read before any bind can clear it, so onBindViewHolder
            // can put it back on recycled rows.
            containerBackground = departmentContainer.getBackground();
            icon = view.findViewById(R.id.ivDepartmentIcon);
            departmentName = view.findViewById(R.id.tvDepartmentName);
            pricePerDay = view.findViewById(R.id.tvCost);
            seekbar = view.findViewById(R.id.seekbarMinistries);
            buttonsContainer = view.findViewById(R.id.buttonsContainer);

            confirmButton = view.findViewById(R.id.yesButton);
            confirmButton.setText(R.string.foreign_queries_btn_ok);
            cancelButton = view.findViewById(R.id.noButton);
            cancelButton.setText(R.string.cancel);
        }
    }
}
