package com.garvavo.modernage.models;

import java.math.BigDecimal;

/**
 * A row of the sport statistics: icon, title string id and value.
 */
public class SportItem {

    private int image;
    private int type;
    private BigDecimal value;

    public SportItem(int image, int type, BigDecimal value) {
        this.image = image;
        this.type = type;
        this.value = value;
    }

    public int getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public BigDecimal getValue() {
        return value;
    }
}
