/*
 * Reports loading progress as a percent, then signals that the data has loaded.
 */
package com.garvavo.modernage.interfaces;

public interface DataLoadingListener {

    void onProgressChanged(int percent);
    void dataLoaded();

}
