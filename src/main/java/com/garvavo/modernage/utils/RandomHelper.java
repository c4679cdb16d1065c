package com.garvavo.modernage.utils;

import java.math.BigDecimal;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Random draws; the integer ones include both bounds.
 */
public class RandomHelper {

    public static int randomBetween(int min, int max) {
        return (int) randomBetween((long) min, (long) max);
    }

    public static long randomBetween(long min, long max) {
        return min + (long) (ThreadLocalRandom.current().nextDouble() * (max - min + 1));
    }

    /** Uniform in [min, max). */
    public static double randomBetween(double min, double max) {
        return min + ThreadLocalRandom.current().nextDouble() * (max - min);
    }

    /** Uniform in [min, max), unrounded. */
    public static BigDecimal randomBetween(BigDecimal min, BigDecimal max) {
        return min.add(max.subtract(min).multiply(BigDecimal.valueOf(ThreadLocalRandom.current().nextDouble())));
    }

    /** A draw from 0 to range, both included. */
    public static int randomInWideRange(int range) {
        return randomBetween(0, range);
    }
}
