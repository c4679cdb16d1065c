/*
 * Orders money-statistics entries: a main header, then income and expense headers, each followed
 * by its items.
 */
package com.garvavo.modernage.enums;

public enum StatisticsMoneyType {
    HEADER_MAIN,

    HEADER_INCOME,
    INCOME_GOLD_MINES,
    INCOME_TRIBUTE,

    HEADER_EXPENSES,
    EXPENSES_DRILL,
    EXPENSES_OFFICERS,
    EXPENSES_EMBASSIES,
    EXPENSES_STORAGES,
    EXPENSES_RESEARCHES
}
