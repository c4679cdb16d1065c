package com.garvavo.modernage.models;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The saved groups of annexed countries whose names are drawn together on the map: the group ids
 * and the base line each group name is drawn along.
 */
public class MapNameGroupsAndLines {

    private Set<String> annexedCountriesIds = new HashSet<>();
    private Map<String, Vector2[]> lines = new HashMap<>();

    public Set<String> getAnnexedCountriesIds() {
        return annexedCountriesIds;
    }

    public void setAnnexedCountriesIds(Set<String> annexedCountriesIds) {
        this.annexedCountriesIds = annexedCountriesIds;
    }

    public Map<String, Vector2[]> getLines() {
        return lines;
    }

    public void setLines(Map<String, Vector2[]> lines) {
        this.lines = lines;
    }
}
