package com.garvavo.modernage.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the goods kept in stock and traded: military goods, fossil resources (without gold
 * and electricity) and domestic goods, in that order.
 */
public final class ResourcesType {

    private static final List<String> NAMES = new ArrayList<>();

    static {
        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
            NAMES.add(type.name());
        }
        for (FossilBuildingType type : FossilBuildingType.getResButGold()) {
            if (type != FossilBuildingType.POWER_PLANT) {
                NAMES.add(type.name());
            }
        }
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            NAMES.add(type.name());
        }
    }

    private ResourcesType() {
    }

    public static String get(int position) {
        return NAMES.get(position);
    }

    public static int size() {
        return NAMES.size();
    }
}
