/*
 * Runs the map screen. On its first start it attaches a MapFragment and keeps three filter tabs
 * (relations, resources, landscape) in step with the filter sent to that fragment. Country, bandit
 * and movement calls are passed to whichever attached fragments implement CountryMapUpdate or
 * MovementUpdated. Those references are caught in onAttachFragment, so each relay does nothing
 * until such a fragment attaches. Bandit changes also refresh the map button, which shows a pirate
 * shortcut only while BanditsController reports active pirates. The loadingChecker flag keeps the
 * map from being rebuilt when onStart runs again on each return to this screen.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.dialogs.CountryInfoAllDialog;
import com.garvavo.modernage.dialogs.InstantBuildDialog;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.MapFilterType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MovementType;
import com.garvavo.modernage.fragments.MapFragment;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.libgdx.model.FlagpoleOnMap;
import com.garvavo.modernage.libgdx.model.MovementLineOnMap;
import com.garvavo.modernage.libgdx.model.SpearOnMap;
import com.garvavo.modernage.updated.CountryMapUpdate;
import com.garvavo.modernage.updated.MovementUpdated;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;

public class MapActivity extends BaseGdxActivity implements CountryMapUpdate, MovementUpdated {

    /**
     * Null until the first onStart sets it to LANDSCAPE; the tab listeners then switch it between
     * the three filters.
     */
    private MapFilterType currentFilter;
    /**
     * Null until a fragment implementing CountryMapUpdate attaches; every country and bandit relay
     * checks for null first.
     */
    private CountryMapUpdate countryMapUpdateFragment;
    private MovementUpdated mapMovementFragment;
    private ImageView mapButton;
    private ImageView tabRelations;
    private ImageView tabResources;
    private ImageView tabLandscape;
    /**
     * Becomes true once the map fragment has been created, so later onStart calls skip building it
     * again.
     */
    private boolean loadingChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        if (!isTargetDevice()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        loadingChecker = false;
        Bundle extras = getIntent().getExtras();
        // The key is checked first, so an inherited lastSpeed stays unchanged when the extra is
        // absent.
        if ((extras != null) && extras.containsKey("LastSpeed")) {
            lastSpeed = extras.getInt("LastSpeed", R.id.pauseButton);
        }
        mapButton = findViewById(R.id.mapButton);
        tabRelations = findViewById(R.id.mapTabRelations);
        tabRelations.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Tapping the tab that is already active calls reset() instead of applying the
                // same filter again; the other two tabs work the same way with their own filter.
                if (currentFilter == MapFilterType.RELATIONS) {
                    reset();
                    return;
                }
                currentFilter = MapFilterType.RELATIONS;
                updateMapTabs();
            }
        });

        tabResources = findViewById(R.id.mapTabResources);
        tabResources.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (currentFilter == MapFilterType.RESOURCES) {
                    reset();
                    return;
                }
                currentFilter = MapFilterType.RESOURCES;
                updateMapTabs();
            }
        });

        tabLandscape = findViewById(R.id.mapTabLandscape);
        tabLandscape.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (currentFilter == MapFilterType.LANDSCAPE) {
                    reset();
                    return;
                }
                currentFilter = MapFilterType.LANDSCAPE;
                updateMapTabs();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map is built only when the inherited loading flag is off and this instance has not
        // built it yet.
        if (!loading && !loadingChecker) {
            currentFilter = MapFilterType.LANDSCAPE;
            updateMapTabs();
            MapFragment fragment = new MapFragment();
            // Hands this activity's launch extras to the fragment unchanged.
            fragment.setArguments(getIntent().getExtras());
            initMap(fragment, false, true);
            loadingChecker = true;
        }
        // Runs on every start, so the pirate button reflects bandit changes made while the screen
        // was away.
        configureMapButton();
        UpdatesListener.close(InstantBuildDialog.class);

        // One second after start, if the first-cell counter or the gems icon is showing, the
        // toolbars are collapsed down to btToolbar alone.
        TimerController.postDelayed(() -> {
            if (countFirstCellConst.getVisibility() == View.VISIBLE || imgGems.getVisibility() == View.VISIBLE) {
                toolbarGoldGemsVisibility(View.GONE);
                hideAllToolBars();
                btToolbar.setVisibility(View.VISIBLE);
                countFirstCellConst.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The two checks are separate because one fragment can implement both interfaces and fill
        // both fields.
        if (fragment instanceof CountryMapUpdate) {
            countryMapUpdateFragment = (CountryMapUpdate) fragment;
        }
        if (fragment instanceof MovementUpdated) {
            mapMovementFragment = (MovementUpdated) fragment;
        }
    }

    private void updateMapTabs() {
        // The fragment is told the filter first; then every tab is dimmed to 0.7 and only the
        // selected one is raised to 1.0. With RESOURCES, for example, relations is 0.7, resources
        // is 1.0 and landscape is 0.7.
        UpdatesListener.updateFrag(MapFragment.class, currentFilter);
        tabRelations.setAlpha(0.7f);
        tabResources.setAlpha(0.7f);
        tabLandscape.setAlpha(0.7f);
        switch (currentFilter) {
            case RELATIONS:
                tabRelations.setAlpha(1.0f);
                break;
            case RESOURCES:
                tabResources.setAlpha(1.0f);
                break;
            case LANDSCAPE:
                tabLandscape.setAlpha(1.0f);
                break;
            default:
                break;
        }
    }

    @Override
    public void displayMovement(FlagpoleOnMap flagpoleOnMap, SpearOnMap spearOnMap, MovementLineOnMap movementLineOnMap) {
        // If no movement fragment has attached yet, the call is dropped without error.
        if (mapMovementFragment != null) {
            mapMovementFragment.displayMovement(flagpoleOnMap, spearOnMap, movementLineOnMap);
        }
    }

    @Override
    public void deleteFlagpole(MovementType playerMovementStage, MilitaryActionType actionId, int aoOwnerCountryId) {
        if (mapMovementFragment != null) {
            mapMovementFragment.deleteFlagpole(playerMovementStage, actionId, aoOwnerCountryId);
        }
    }

    @Override
    public void deleteSpear(MovementType playerMovementStage, int aoOwnerCountryId) {
        if (mapMovementFragment != null) {
            mapMovementFragment.deleteSpear(playerMovementStage, aoOwnerCountryId);
        }
    }

    private void configureMapButton() {
        // Both branches go through runOnUiThread, so the bandit callbacks below can call this from
        // any thread; on the UI thread the runnable runs at once.
        if (BanditsController.getInstance().isActivePiratesAmountNotNull()) {
            runOnUiThread(() -> {
                mapButton.setVisibility(View.VISIBLE);
                mapButton.setImageResource(R.drawable.bt_map_pirate);
                mapButton.setOnClickListener(view -> findPirates());
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            runOnUiThread(() -> mapButton.setVisibility(View.INVISIBLE));
        }
    }

    @Override
    public void countryMapUpdate(CountryOnMap country) {
        if (countryMapUpdateFragment != null) {
            countryMapUpdateFragment.countryMapUpdate(country);
        }
    }

    @Override
    public void addBanditsOnMap(int countries) {
        if (countryMapUpdateFragment != null) {
            countryMapUpdateFragment.addBanditsOnMap(countries);
        }
        // The button is refreshed after forwarding because adding, removing or changing bandits
        // can change whether any pirates are active.
        configureMapButton();
    }

    @Override
    public void deleteBanditsFromMap(int countries) {
        if (countryMapUpdateFragment != null) {
            countryMapUpdateFragment.deleteBanditsFromMap(countries);
        }
        configureMapButton();
    }

    @Override
    public void changeBanditsStatus(int countryId, int status) {
        if (countryMapUpdateFragment != null) {
            countryMapUpdateFragment.changeBanditsStatus(countryId, status);
        }
        configureMapButton();
    }

    @Override
    public void findPirates() {
        if (countryMapUpdateFragment != null) {
            countryMapUpdateFragment.findPirates();
        }
    }

    @Override
    protected void onDestroy() {
        // Map movements are cleared only when the engine's context is a MainActivity.
        if (GameEngineController.getContext() instanceof MainActivity) {
            GameEngineController.getInstance().getMapController().clearMovements();
        }
        super.onDestroy();
        // The country info dialog is closed after the base class has finished its own teardown.
        UpdatesListener.close(CountryInfoAllDialog.class);
    }

    @Override
    public void updateCamera(BanditType type) {
        if (countryMapUpdateFragment != null) {
            countryMapUpdateFragment.updateCamera(type);
        }
    }
}
