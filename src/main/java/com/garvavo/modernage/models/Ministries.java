/*
 * Stores department levels as a nested map: the outer key is a ministry constant's name and the
 * inner key is a department name. getMinistry finds or creates the inner map, and every
 * per-ministry getter and setMinistry goes through it, so callers read and write the stored map
 * directly. Reading a ministry that is absent therefore adds an empty entry for it. The two
 * update-string methods walk this map and build one UPDATE per department. Jackson reads and
 * writes only the ministries property, because the per-ministry getters are marked to be ignored.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.MinistriesType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Department levels of the player's ministries, by ministry and department name.
 */
public class Ministries {

    /**
     * Keys must be exact constant names, as produced by name(), because setMinistry and
     * getUpdateMinistriesString turn them back with valueOf. A key such as "police" would make
     * valueOf throw IllegalArgumentException.
     */
    private Map<String, Map<String, Short>> ministries = new HashMap<>();

    public Map<String, Map<String, Short>> getMinistries() {
        return ministries;
    }

    public void setMinistries(Map<String, Map<String, Short>> ministries) {
        this.ministries = ministries;
    }

    /**
     * The department levels of one ministry.
     */
    public Map<String, Short> getMinistry(MinistriesType.Ministries ministry) {
        Map<String, Short> departments = ministries.get(ministry.name());
        // An absent ministry gets an empty LinkedHashMap that is stored right away, so puts made
        // by the caller persist and departments keep their insertion order. Ministry order is not
        // kept, because the outer map is a HashMap.
        if (departments == null) {
            departments = new LinkedHashMap<>();
            ministries.put(ministry.name(), departments);
        }
        return departments;
    }

    public void setMinistry(String ministry, String department, short value) {
        // The ministry string is case-sensitive ("POLICE" works, "Police" throws). Setting a
        // department that already exists overwrites its level.
        getMinistry(MinistriesType.Ministries.valueOf(ministry)).put(department, value);
    }

    @JsonIgnore
    public Map<String, Short> getPolice() {
        return getMinistry(MinistriesType.Ministries.POLICE);
    }

    @JsonIgnore
    public Map<String, Short> getSport() {
        return getMinistry(MinistriesType.Ministries.SPORT);
    }

    @JsonIgnore
    public Map<String, Short> getHealth() {
        return getMinistry(MinistriesType.Ministries.HEALTH);
    }

    @JsonIgnore
    public Map<String, Short> getEducation() {
        return getMinistry(MinistriesType.Ministries.EDUCATION);
    }

    @JsonIgnore
    public Map<String, Short> getEnvironment() {
        return getMinistry(MinistriesType.Ministries.ENVIRONMENT);
    }

    @JsonIgnore
    public Map<String, Short> getScience() {
        return getMinistry(MinistriesType.Ministries.SCIENCE);
    }

    @JsonIgnore
    public Map<String, Short> getDisasters() {
        return getMinistry(MinistriesType.Ministries.DISASTERS);
    }

    /**
     * Statements that save the levels of one ministry.
     */
    public List<String> getUpdateMinistryString(MinistriesType.Ministries ministry) {
        List<String> queries = new ArrayList<>();
        // Produces one statement per department, in the map's insertion order. An empty or new
        // ministry gives an empty list, and it also gets an entry in the map.
        for (Map.Entry<String, Short> entry : getMinistry(ministry).entrySet()) {
            queries.add(String.format(Locale.US, "UPDATE MINISTRIES SET VALUE = %d WHERE MINISTRY = '%s' AND DEPARTMENT = '%s'",
                    entry.getValue(), ministry.name(), entry.getKey()));
        }
        return queries;
    }

    /**
     * Statements that save the levels of every ministry.
     */
    @JsonIgnore
    public List<String> getUpdateMinistriesString() {
        List<String> queries = new ArrayList<>();
        // Only ministries already present as keys are covered, so a ministry that was never
        // touched produces no statements.
        for (String ministry : ministries.keySet()) {
            queries.addAll(getUpdateMinistryString(MinistriesType.Ministries.valueOf(ministry)));
        }
        return queries;
    }
}
