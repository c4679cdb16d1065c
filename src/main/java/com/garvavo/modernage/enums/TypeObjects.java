package com.garvavo.modernage.enums;

/**
 * Kinds of objects on the 3D battle field. The mixed-case names are used as they are.
 */
public enum TypeObjects {
    Nothing,
    Infantryman,
    Siege_Weapon,
    Boat,
    Panzer,
    Plane,
    Bomber,
    Submarine,
    Rocket,
    Core,
    Tree,
    Hill,
    Lake,
    Sea
}
