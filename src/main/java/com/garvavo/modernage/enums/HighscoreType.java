package com.garvavo.modernage.enums;

/**
 * Kinds of high score kept in HIGH_SCORE and in cloud saves. No code records a high score, so no
 * kind is declared; stored rows of unknown kinds are skipped when loading.
 */
public enum HighscoreType {
}
