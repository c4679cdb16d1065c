package com.garvavo.modernage.models;

import java.math.BigDecimal;

/**
 * One line of a spy report: what was seen (type), its amount and its power.
 */
public class SpyReportItem {

    public String type;
    public BigDecimal amount;
    public int power;
}
