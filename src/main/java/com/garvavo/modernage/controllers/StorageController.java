package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.Storage;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.StoragesRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The player's storages, one per kind of goods. A storage level holds a fixed amount of each
 * resource of its kind. An upgrade raises the level when it is ordered, but the new level counts
 * only once its days have run out. At the end of every day resources above the capacity are lost.
 */
public class StorageController implements GameControllerObserver {

    private static StorageController ourInstance;

    private final List<Storage> storages;

    private StorageController() {
        List<Storage> stored = new StoragesRepository().listAll();
        storages = stored == null ? new ArrayList<>() : stored;
        for (StorageType type : StorageType.values()) {
            if (getStorage(type) == null) {
                Storage storage = new Storage();
                storage.setStorageType(type);
                storage.setStorageLevel(1);
                storage.setDaysToUpgrade(0);
                storages.add(storage);
                new StoragesRepository().save(storage);
            }
        }
    }

    public static StorageController getInstance() {
        if (ourInstance == null) {
            ourInstance = new StorageController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public List<Storage> getStorages() {
        return storages;
    }

    public Storage getStorage(StorageType type) {
        for (Storage storage : storages) {
            if (storage.getStorageType() == type) {
                return storage;
            }
        }
        return null;
    }

    /** What one resource of the kind may reach: the kind's base capacity times the finished level. */
    public BigDecimal getMaxResourcesInStorages(StorageType type) {
        long base;
        switch (type) {
            case GOLD:
                base = 10_000_000L;
                break;
            case MILITARY:
                base = 20_000L;
                break;
            default:
                base = 100_000L;
                break;
        }
        Storage storage = getStorage(type);
        int level = storage.getDaysToUpgrade() > 0 ? storage.getStorageLevel() - 1 : storage.getStorageLevel();
        return BigDecimal.valueOf(base * Math.max(1, level));
    }

    /** The formatted end of the running upgrade, "" when none runs. */
    public String getEndDate(StorageType type) {
        int days = getStorage(type).getDaysToUpgrade();
        return days <= 0 ? "" : CalendarController.getInstance().getFormatTime(days);
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        for (Storage storage : storages) {
            if (storage.getDaysToUpgrade() > 0) {
                storage.setDaysToUpgrade(storage.getDaysToUpgrade() - 1);
            }
        }
    }

    /** Cuts every resource down to its storage's capacity; the clock calls it after the day's production. */
    public void limitResources() {
        for (FossilBuildingType type : FossilBuildingType.values()) {
            if (type != FossilBuildingType.POWER_PLANT) {
                limit(type, StorageType.FOSSIL);
            }
        }
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            limit(type, StorageType.DOMESTIC);
        }
        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
            limit(type, StorageType.MILITARY);
        }
        limit(OtherResourceType.GOLD, StorageType.GOLD);
    }

    private void limit(Enum resource, StorageType storageType) {
        PlayerCountry player = PlayerCountry.getInstance();
        BigDecimal max = getMaxResourcesInStorages(storageType);
        if (player.getResourcesByType(resource).compareTo(max) > 0) {
            player.setResourcesByType(resource, max);
        }
    }
}
