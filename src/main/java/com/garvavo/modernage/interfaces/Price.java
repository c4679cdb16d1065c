package com.garvavo.modernage.interfaces;

/**
 * Department constants that carry a price.
 */
public interface Price {
    int getPrice();
}
