/*
 * Callback contract with two methods: one signals that data has loaded, one reports an integer
 * progress value.
 */
package com.garvavo.modernage.interfaces;

public interface OnGdxFragmentAction {
    void dataLoaded();
    void loadingProgress(int progress);
}
