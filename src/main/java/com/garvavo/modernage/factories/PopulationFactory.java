package com.garvavo.modernage.factories;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.models.PopulationSegment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The groups of a country's population: the share of the starting population each holds, the
 * gold one person of the group costs to recruit, and its daily growth rate.
 */
public class PopulationFactory {

    /** Share of the starting population, gold cost, daily growth. */
    private static double[] spec(PopulationSegmentType type) {
        switch (type) {
            case PEASANTS:
                return new double[]{0.65, 0.5, 0.0003};
            case ARTISANS:
                return new double[]{0.30, 1, 0.0002};
            case WARRIORS:
                return new double[]{0.05, 2, 0.0001};
            case SPIES:
                return new double[]{0, 20, 0};
            case SABOTEURS:
            default:
                return new double[]{0, 30, 0};
        }
    }

    public Double getGoldCost(PopulationSegmentType type) {
        return spec(type)[1];
    }

    /** One segment per type; together they hold CountryConstants.populations[countryId]. */
    public static List<PopulationSegment> createDefaultPopulation(int countryId) {
        List<PopulationSegment> segments = new ArrayList<>();
        for (PopulationSegmentType type : PopulationSegmentType.values()) {
            double[] spec = spec(type);
            PopulationSegment segment = new PopulationSegment();
            segment.setCountryId(countryId);
            segment.setType(type);
            segment.setCount(BigDecimal.valueOf((long) (CountryConstants.populations[countryId] * spec[0])));
            segment.setGoldCost(spec[1]);
            segment.setGrowth(spec[2]);
            segments.add(segment);
        }
        return segments;
    }
}
