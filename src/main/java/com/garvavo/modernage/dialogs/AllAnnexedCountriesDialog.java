/*
 * Summarises the player's annexed provinces in one dialog. On creation it takes a snapshot of the
 * provinces and sums their buildings, population and income into a horizontal resource strip. It
 * also fills a tension list, and countryUpdated rebuilds that list on the UI thread whenever an
 * AnnexedCountryUpdated callback fires. Tapping a row closes the dialog and raises ANNEXED_COUNTRY
 * with that province's id. The hope and dark-night actions re-read the provinces when confirmed
 * rather than using the snapshot, and the hope and robbery actions refresh their menu item
 * afterwards.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.AnnexationAdapter;
import com.garvavo.modernage.adapters.CountryDialogMenuAdapter;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.AnnexedCountryUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.StorageListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The states the player has annexed, with their tension (a tap opens one), and the buildings,
 * people and income (their own daily gold, as CountryConstants.incomes gives it) they hold together.
 * Its menu (CountryDialogMenuAdapter.MENU_TYPE_6, no particular country) gives hope to, plunders
 * and calms with a dark night every province at once, as AnnexedCountryDialog does for one.
 */
public class AllAnnexedCountriesDialog extends BaseCloseableDialog implements AnnexedCountryUpdated {

    /**
     * Snapshot taken once in onCreateView. Rows in names are built from it in the same order, and
     * the click handler relies on that to turn a row position into a province.
     */
    private List<AnnexedCountry> annexed;
    /**
     * Backing list of namesAdapter. It is cleared and refilled in place, so the adapter always
     * sees the same list instance.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> namesAdapter;
    /**
     * Kept as a field so the confirm callbacks, which run after onCreateView has returned, can
     * refresh menu items 0 and 1.
     */
    private CountryDialogMenuAdapter menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout into its frame first. When there is no dialog or the
        // player holds no province, the dialog closes and returns no view.
        View view = super.onCreateView(inflater, DialogImageType.ANNEX, R.layout.dialog_all_annexed, true);
        annexed = provinces();
        if (getDialog() == null || annexed.isEmpty()) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // Totals are summed per building type across provinces. For example, two provinces holding
        // 3 and 2 of one fossil type give 5 for that key.
        HashMap<FossilBuildingType, Integer> fossil = new HashMap<>();
        HashMap<DomesticBuildingType, Integer> domestic = new HashMap<>();
        BigDecimal population = BigDecimal.ZERO;
        int income = 0;
        for (AnnexedCountry country : annexed) {
            add(fossil, country.getFossilBuildings());
            add(domestic, country.getDomesticBuildings());
            // Population is summed as a BigDecimal so the running total cannot overflow while it
            // accumulates.
            population = population.add(AnnexationController.getInstance().getCountryPopulationById(country.getCountryId()));
            // incomes is indexed directly by country id, so every annexed id must be a valid index
            // into that array.
            income += CountryConstants.incomes[country.getCountryId()];
        }
        ListView list = view.findViewById(R.id.countriesList);
        namesAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(namesAdapter);
        // Fills the rows for the first time, through the same path that later updates use.
        countryUpdated();
        // the frame scrolls, and a list in it would measure one row: it is as tall as all of them
        list.post(() -> {
            // Runs once the list has been laid out, so getWidth is known. Each row is measured at
            // that exact width with unbounded height, plus one divider: three 48 px rows with 1 px
            // dividers give 147 px.
            int height = 0;
            for (int i = 0; i < names.size(); i++) {
                View row = namesAdapter.getView(i, null, list);
                row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.UNSPECIFIED);
                height += row.getMeasuredHeight() + list.getDividerHeight();
            }
            list.getLayoutParams().height = height;
            list.requestLayout();
        });
        list.setOnItemClickListener((parent, item, position, id) -> {
            // Closes before raising ANNEXED_COUNTRY. The position indexes annexed, which matches
            // the order of names.
            dismiss();
            GameEngineController.onEvent(EventType.ANNEXED_COUNTRY, new BundleUtil().id(annexed.get(position).getCountryId()).get());
        });
        RecyclerView total = view.findViewById(R.id.resourceRecView);
        total.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // intValue keeps only the low 32 bits, so a population sum beyond the int range would
        // reach the adapter altered.
        total.setAdapter(new AnnexationAdapter(getContext(), fossil, domestic, income, population.intValue()));
        RecyclerView menu = view.findViewById(R.id.rvMenuContainer);
        menu.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The listener switches on the tapped action type. Any type other than these three does
        // nothing.
        menuAdapter = new CountryDialogMenuAdapter(getContext(), CountryDialogMenuAdapter.MENU_TYPE_6, -1, type -> {
            switch (type) {
                case GIVE_HOPE:
                    showGiveHopeDialog();
                    break;
                case ROB_RESOURCES:
                    showRobResourcesDialog();
                    break;
                case DARK_NIGHT:
                    showDarkNightDialog();
                    break;
            }
        });
        menu.setAdapter(menuAdapter);
        return view;
    }

    /**
     * Hope is offered to every province not promised it this year; it is refused when none is
     * left.
     */
    private void showGiveHopeDialog() {
        // Availability is checked before anything is offered. When nothing qualifies, the refusal
        // text is followed by the new-year date on its own line.
        if (AnnexationController.getInstance().isCountriesForHopeAvailable()) {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                    .mes(R.string.description_offer_hope)
                    .bool(true)
                    .confirm(StorageListener.put(() -> {
                        // Provinces are re-read at confirm time. Only those with fewer than one
                        // promise this year receive hope, so a province already promised is
                        // skipped rather than promised twice.
                        for (AnnexedCountry country : provinces()) {
                            if (country.getPromisesPerYear() < 1) {
                                // Tension is read before giveHope runs. Giving hope to a province
                                // at 25 or more also completes the annexed-territories tutorial
                                // mission.
                                if (country.getTensityLevel() >= 25) {
                                    MissionsController.getController()
                                            .completionMissionTutorial(MissionType.TUTORIAL_ANNEXED_TERRITORIES);
                                }
                                AnnexationController.getInstance().giveHope(country.getCountryId());
                            }
                        }
                        // Refreshes menu item 0 once the promises have changed.
                        menuAdapter.notifyItemChanged(0);
                    })).get());
        } else {
            String message = GameEngineController.getString(R.string.tip_wait_they_dont_believe_us)
                    + "\n" + CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                    .res(R.drawable.bg_diplomat).mes(message).gravity(Gravity.CENTER).get());
        }
    }

    /**
     * Every province not robbed this year is plundered; the whole loot is offered as trophies. It
     * is refused when none is left.
     */
    private void showRobResourcesDialog() {
        // Same shape as the hope action, but the refusal carries no diplomat image.
        if (!AnnexationController.getInstance().isCountriesForRobberyAvailable()) {
            String message = GameEngineController.getString(R.string.description_rob_province_nothing_left)
                    + "\n" + CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(message).gravity(Gravity.CENTER).get());
        } else {
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                    .mes(R.string.description_rob_province_army_is_ready)
                    .confirm(StorageListener.put(() -> {
                        // One controller call plunders every eligible province and returns a
                        // caravan id. The trophy callback captures that id, so the later TROPHY
                        // event refers to this loot.
                        int caravanId = AnnexationController.getInstance().robAnnexedCountriesResources();
                        menuAdapter.notifyItemChanged(1);
                        // A second confirm dialog offers the trophies; its dismiss button only
                        // closes it.
                        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                                .mes(R.string.description_rob_province_completed)
                                .yes(R.string.title_trophies)
                                .confirm(StorageListener.put(() -> {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("caravanId", caravanId);
                                    bundle.putBoolean("annexation", false);
                                    GameEngineController.onEvent(EventType.TROPHY, bundle);
                                }))
                                .no(R.string.war_end_dialog_btn_title_dismiss)
                                .get());
                    }))
                    .get());
        }
    }

    /**
     * Costs 100 gems for each province and lowers the tension of each by 100.
     */
    private void showDarkNightDialog() {
        // The price is fixed here, when the dialog opens: 4 provinces cost 400 gems. The provinces
        // calmed after payment are re-read inside the callback, though.
        BigDecimal gemValue = new BigDecimal(100 * provinces().size());
        Bundle bundle = new BundleUtil()
                .mes(R.string.description_dark_night)
                .confirm(StorageListener.put(() -> GemsInstantController.getInstance().instantOnGems(gemValue, () -> {
                    // Each province's tension is lowered by 100 through the controller, one call
                    // per province.
                    for (AnnexedCountry country : provinces()) {
                        AnnexationController.getInstance().decreaseTensity(country.getCountryId(), 100);
                    }
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .mes(R.string.description_dark_night_compteled).get());
                })))
                .get();
        // These extra keys describe the confirm dialog's two value rows: the gem price, and a
        // tension row showing 0 in dark green.
        bundle.putSerializable("valueOne", gemValue);
        bundle.putInt("iconOne", R.drawable.ic_gem_image);
        // The 0 is boxed as an Integer, whereas valueOne holds a BigDecimal.
        bundle.putSerializable("valueTwo", 0);
        bundle.putInt("iconTwo", R.drawable.ic_tensity_low);
        bundle.putString("valueTextTwo", GameEngineController.getString(R.string.title_tension_level) + ":");
        bundle.putInt("valueTwoColor", R.color.colorDarkGreen);
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
    }

    /**
     * The provinces' tension, as it is now.
     */
    @Override
    public void countryUpdated() {
        // Clearing names, refilling it and notifying the adapter all happen in one UI-thread task,
        // so the ListView never reads a half-built list.
        GameEngineController.runOnUiThread(() -> {
            names.clear();
            for (AnnexedCountry country : annexed) {
                // Rows read name and rounded tension from the snapshot objects, not from a fresh
                // query.
                names.add(GameEngineController.getString(R.string.all_annexed_tension, country.getName(), country.getRoundedTensityLevel()));
            }
            namesAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void tensityChanged() {
        // A tension change redraws the same rows as any other country update.
        countryUpdated();
    }

    /** The player's provinces as they are now (one may have been freed since the dialog opened). */
    private static List<AnnexedCountry> provinces() {
        // Queried anew by the player's country id on every call.
        return AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId());
    }

    /**
     * Adds part into sum key by key. A null part adds nothing, and a missing or null count counts
     * as 0: {A:2} plus {A:1, B:null} gives {A:3, B:0}.
     */
    private static <K> void add(Map<K, Integer> sum, Map<K, Integer> part) {
        if (part == null) {
            return;
        }
        for (Map.Entry<K, Integer> entry : part.entrySet()) {
            Integer value = sum.get(entry.getKey());
            sum.put(entry.getKey(), (value == null ? 0 : value) + (entry.getValue() == null ? 0 : entry.getValue()));
        }
    }
}
