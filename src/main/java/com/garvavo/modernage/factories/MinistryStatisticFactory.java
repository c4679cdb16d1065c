/*
 * Maps a ministry to the enum constants used as its statistic items: SPORT uses its department
 * enum, ENVIRONMENT its own statistic enum, and any other ministry falls back to the police
 * statistic enum.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.enums.MinistriesType;

import java.util.Arrays;
import java.util.List;

public class MinistryStatisticFactory {
    public static List<Enum> getStatisticItems(MinistriesType.Ministries ministry) {
        switch (ministry) {
            case SPORT:
                return list(MinistriesType.Sport.Departments.values());
            case ENVIRONMENT:
                return list(MinistriesType.Environment.Statistic.values());
            default:
                return list(MinistriesType.Police.Statistic.values());
        }
    }

    /**
     * Arrays.asList returns a fixed-size list, so callers cannot add or remove items.
     */
    private static List<Enum> list(Enum[] enums) {
        return Arrays.asList(enums);
    }
}
