package com.garvavo.modernage.interfaces;

/**
 * Screen controls that the tutorial needs: the back button and a restart of the screen.
 */
public interface TutorialViewControl {
    void disableBackButton();

    void enableBackButton();

    void restart();
}
