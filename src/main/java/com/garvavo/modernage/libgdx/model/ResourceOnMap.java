package com.garvavo.modernage.libgdx.model;

/**
 * A resource icon of the map: fullName is the map object name "name_territory".
 */
public class ResourceOnMap {
    public String fullName;
    public String name;
    public String territoryId;
    public float x;
    public float y;
}
