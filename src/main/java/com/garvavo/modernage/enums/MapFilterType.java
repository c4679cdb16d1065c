/*
 * Three map filter choices as plain constants, with no data or methods.
 */
package com.garvavo.modernage.enums;

public enum MapFilterType {
    LANDSCAPE,
    RELATIONS,
    RESOURCES
}
