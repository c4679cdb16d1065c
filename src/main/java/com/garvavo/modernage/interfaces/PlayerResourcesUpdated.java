/*
 * Notified when the player's resources change, or when the budget changes, with the new budget
 * value.
 */
package com.garvavo.modernage.interfaces;

public interface PlayerResourcesUpdated {

    void playerResourcesUpdated();

    void playerBudgetUpdated(double playerBudget);

}
