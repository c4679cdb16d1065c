package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MapController;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MapFilterType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MovementType;
import com.garvavo.modernage.libgdx.core.GdxFragment;
import com.garvavo.modernage.libgdx.core.GdxMap;
import com.garvavo.modernage.libgdx.model.BorderOnMap;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.libgdx.model.FlagpoleOnMap;
import com.garvavo.modernage.libgdx.model.MovementLineOnMap;
import com.garvavo.modernage.libgdx.model.SpearOnMap;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.MapBordersRepository;
import com.garvavo.modernage.updated.CountryAnnexed;
import com.garvavo.modernage.updated.CountryMapUpdate;
import com.garvavo.modernage.updated.MovementUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The world map of MapActivity: hosts GdxMap with the countries and borders of MapController and
 * turns its taps into dialogs (a country, its bandits); MapActivity passes the filter tabs through
 * UpdatesListener.updateFrag and the map changes through CountryMapUpdate and MovementUpdated.
 * The arguments are the activity's extras ("countryId", "mission", "banditsType").
 */
public class MapFragment extends GdxFragment implements GdxMap.OnMapActionListener, CountryMapUpdate,
        CountryAnnexed, MovementUpdated {

    /** Zoom of the first map, before the player has zoomed: about a quarter of the map wide. */
    private static final float DEFAULT_ZOOM = 2f;

    private GdxMap gdxMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle params = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        params.putInt("PlayerCountryId", PlayerCountry.getInstance().getId());
        params.putFloat("Zoom", GameEngineController.getShared().getFloat("Zoom", DEFAULT_ZOOM));
        MapController mapController = MapController.getInstance();
        gdxMap = new GdxMap(CountriesController.getInstance().getCountriesOnMap(),
                mapController.getBordersOnMap(), mapController.getBordersOutsideOnMap(), this, params);
        return initializeGdxView(gdxMap);
    }

    /** The filter chosen on MapActivity's tabs. */
    public void changeFilter(MapFilterType filter) {
        if (gdxMap != null && filter != null) {
            postRunnable(() -> gdxMap.changeFilter(filter));
        }
    }

    @Override
    public void onBanditsClicked(int id, BanditType type) {
        GameEngineController.runOnUiThread(() -> GameEngineController.onEvent(EventType.BANDITS_ON_MAP,
                new BundleUtil().id(id).type(type.toString()).get()));
    }

    @Override
    public void onCountryClicked(int id) {
        GameEngineController.runOnUiThread(() -> GameEngineController.onEvent(EventType.COUNTRY_ON_MAP,
                new BundleUtil().id(id).get()));
    }

    /** The player renamed the country: its name on the map is drawn again. */
    public void playerChangeName() {
        if (gdxMap != null) {
            postRunnable(gdxMap::playerChangeName);
        }
    }

    /** All borders were classified for the first time: they replace the stored ones. */
    @Override
    public void bordersOnMapInitialized(List<BorderOnMap> list) {
        List<BorderOnMap> borders = new ArrayList<>(list);
        MapBordersRepository repository = new MapBordersRepository();
        repository.dropTable();
        for (BorderOnMap border : borders) {
            repository.save(border);
        }
        MapController.getInstance().setBordersOnMap(borders);
    }

    @Override
    public void borderOnMapUpdated(BorderOnMap borderOnMap) {
        if (borderOnMap != null) {
            MapController.getInstance().setBorderOnMap(borderOnMap);
        }
    }

    /** Priority 2 marks loading milestones; 0 is detail. */
    @Override
    public void onLog(int priority, String s) {
        if (priority > 0) {
            KievanLog.main(s);
        } else {
            KievanLog.log(s);
        }
    }

    /**
     * An annexed country joins its annexer's borders and name; a released one gets them back. The
     * map blocks while it loads, so the change is drawn from its own thread.
     */
    @Override
    public void countryMapUpdate(CountryOnMap countryOnMap) {
        if (gdxMap == null || countryOnMap == null) {
            return;
        }
        new Thread(() -> {
            if (countryOnMap.isAnnexed()) {
                List<CountryOnMap> countries = new ArrayList<>();
                countries.add(countryOnMap);
                gdxMap.annexCountry(countries);
            } else {
                gdxMap.restoreCountry(countryOnMap);
            }
        }, "map country update").start();
    }

    @Override
    public void countryAnnexed(List<CountryOnMap> countries) {
        if (gdxMap != null && countries != null && !countries.isEmpty()) {
            List<CountryOnMap> annexed = new ArrayList<>(countries);
            new Thread(() -> gdxMap.annexCountry(annexed), "map annexation").start();
        }
    }

    @Override
    public void addBanditsOnMap(int banditsId) {
        if (gdxMap != null) {
            gdxMap.addBanditsOnMap(banditsId);
        }
    }

    @Override
    public void changeBanditsStatus(int banditsId, int status) {
        if (gdxMap != null) {
            gdxMap.changeBanditsStatus(banditsId, status);
        }
    }

    @Override
    public void deleteBanditsFromMap(int banditsId) {
        if (gdxMap != null) {
            gdxMap.deleteBanditsFromMap(banditsId);
        }
    }

    @Override
    public void findPirates() {
        if (gdxMap != null) {
            postRunnable(gdxMap::findPirates);
        }
    }

    @Override
    public void updateCamera(BanditType type) {
        if (gdxMap != null && type != null) {
            postRunnable(() -> gdxMap.updateCamera(type));
        }
    }

    @Override
    public void displayMovement(FlagpoleOnMap flagpole, SpearOnMap spear, MovementLineOnMap line) {
        if (gdxMap != null) {
            gdxMap.displayMovement(flagpole, spear, line);
        }
    }

    @Override
    public void deleteFlagpole(MovementType movementType, MilitaryActionType actionType, int id) {
        if (gdxMap != null) {
            gdxMap.deleteFlagpole(movementType, id);
        }
    }

    @Override
    public void deleteSpear(MovementType movementType, int id) {
        if (gdxMap != null) {
            gdxMap.deleteSpear(movementType, id);
        }
    }
}
