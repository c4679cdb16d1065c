/*
 * Lists the main menu entries as plain constants with no data. Because entries are read back by
 * name, renaming or removing a constant makes valueOf() throw IllegalArgumentException for any
 * string that still holds the old name.
 */
package com.garvavo.modernage.enums;

/**
 * Names are passed around as strings and read back with valueOf().
 */
public enum MainMenuItemType {
    PRODUCTION,
    TRADE,
    STORAGES,
    RESEARCH,
    POPULATION,
    DRAFT,
    ARMY,
    ARMY_BUILDING,
    ARMY_POTENTIAL,
    OFFICERS,
    COMMAND_STUFF,
    DEPARTMENTS,
    FOREIGN_AFFAIRS,
    FOREIGN,
    DEFENCE,
    SECURITY,
    SECURITY_SERVICE,
    NATIONAL_GUARD,
    POLICE,
    SCIENCE,
    HEALTH,
    EDUCATION,
    CULTURE,
    SPORT,
    ENVIRONMENT,
    INFRASTRUCTURE,
    HOUSE_COMMUNAL,
    LAWS,
    IDEOLOGY,
    RELIGION,
    TRIBUTE,
    STATISTICS
}
