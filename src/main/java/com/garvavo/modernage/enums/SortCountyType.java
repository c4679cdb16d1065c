/*
 * Eight sort orders: name, power, relation and votes, each with UP and DOWN.
 */
package com.garvavo.modernage.enums;

public enum SortCountyType {
    NAME_UP,
    NAME_DOWN,
    POWER_UP,
    POWER_DOWN,
    RELATION_UP,
    RELATION_DOWN,
    VOTES_UP,
    VOTES_DOWN
}
