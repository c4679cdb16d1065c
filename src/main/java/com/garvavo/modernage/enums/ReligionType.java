package com.garvavo.modernage.enums;

/**
 * Indexed by the country religion table, so the order is fixed. Names are stored in the database.
 */
public enum ReligionType {
    CATHOLICS,
    ORTHODOXY,
    PROTESTANTISM,
    ISLAM,
    JUDAISM,
    BUDDHISM,
    HINDUISM,
    CONFUCIANISM,
    DAOISM,
    SHINTOISM,
    SCIENTIFIC_ATHEISM;

    /**
     * Unknown names give null instead of throwing; a null name still throws NullPointerException.
     */
    public static ReligionType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
