/*
 * Declares a setter and getter pair for an integer current topic number.
 */
package com.garvavo.modernage.interfaces;

public interface ResourcesAdapter {
    void setCurrentTopic(int topicNumber);
    int getCurrentTopic();
}
