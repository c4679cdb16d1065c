package com.garvavo.modernage.models;

import com.garvavo.modernage.enums.MinistriesType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Monthly statistics of the police, sport and environment ministries: values by ministry and
 * statistic name. month and year tell when they are next recalculated.
 */
public class Statistics {

    private Map<String, Map<String, Long>> statistics = new HashMap<>();

    public int month;
    public int year;

    public Map<String, Map<String, Long>> getStatistics() {
        return statistics;
    }

    public void setStatistics(Map<String, Map<String, Long>> statistics) {
        this.statistics = statistics;
    }

    /**
     * The values of one ministry by statistic name.
     */
    public Map<String, Long> getStatistic(MinistriesType.Ministries ministry) {
        Map<String, Long> values = statistics.get(ministry.name());
        if (values == null) {
            values = new LinkedHashMap<>();
            statistics.put(ministry.name(), values);
        }
        return values;
    }

    public void setStatistic(String ministry, String statistic, long value, int month, int year) {
        getStatistic(MinistriesType.Ministries.valueOf(ministry)).put(statistic, value);
        this.month = month;
        this.year = year;
    }

    public void setPoliceStatistic(MinistriesType.Police.Statistic statistic, long value) {
        getStatistic(MinistriesType.Ministries.POLICE).put(statistic.name(), value);
    }

    public void setSportStatistic(MinistriesType.Sport.Departments department, long value) {
        getStatistic(MinistriesType.Ministries.SPORT).put(department.name(), value);
    }

    public void setEnvironmentStatistic(MinistriesType.Environment.Statistic statistic, long value) {
        getStatistic(MinistriesType.Ministries.ENVIRONMENT).put(statistic.name(), value);
    }

    /**
     * Statements that save one ministry's values together with the date of its next update, which
     * this object keeps too.
     */
    public List<String> getUpdateMinistryString(MinistriesType.Ministries ministry, int month, int year) {
        this.month = month;
        this.year = year;
        List<String> queries = new ArrayList<>();
        for (Map.Entry<String, Long> entry : getStatistic(ministry).entrySet()) {
            queries.add(String.format(Locale.US, "UPDATE MINISTRIES_STATISTIC SET VALUE = %d, MONTH_UPDATE = %d, " +
                            "YEAR_UPDATE = %d WHERE MINISTRY = '%s' AND STATISTIC = '%s'",
                    entry.getValue(), month, year, ministry.name(), entry.getKey()));
        }
        return queries;
    }
}
