package com.garvavo.modernage.interfaces;

/**
 * An object that writes itself back to the database with a single UPDATE statement.
 */
public interface Savable {
    String getUpdateString();
}
