package com.garvavo.modernage.enums;

/**
 * Indexed (1-based) by the country ideology table. LIBERALISM is the paid one; ANARCHISM is
 * always listed last on the ideology screen.
 */
public enum IdeologyType {
    MONARCHY,
    DEMOCRACY,
    COMMUNISM,
    NATIONALISM,
    THEOCRACY,
    LIBERALISM,
    ANARCHISM
}
