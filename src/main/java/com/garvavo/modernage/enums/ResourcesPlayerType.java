/*
 * Lists three categories of player resources: Equipment, FOOD and Resources.
 */
package com.garvavo.modernage.enums;

public enum ResourcesPlayerType {
    Equipment,
    FOOD,
    Resources
}
