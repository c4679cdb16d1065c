package com.garvavo.modernage.enums;

/**
 * Names are stored in the database and read back with valueOf().
 */
public enum BanditType {
    ROBBERS,
    PIRATES_NEAR,
    PIRATES_FAR
}
