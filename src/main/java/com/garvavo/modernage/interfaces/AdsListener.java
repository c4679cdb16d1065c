/*
 * Callbacks for ad setup and for showing, hiding or re-animating an ad button.
 */
package com.garvavo.modernage.interfaces;

public interface AdsListener {

    void adsInitialised();

    void showAdButton();

    void hideAdButton(boolean adsEnabled);

    void repeatAnimation();

}
