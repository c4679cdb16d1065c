package com.garvavo.modernage.updated;

/**
 * Notified when the games service sign-in state has changed.
 */
public interface SignInUpdated {
    void signInUpdated();
}
