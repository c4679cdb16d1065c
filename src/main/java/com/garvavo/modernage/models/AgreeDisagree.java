package com.garvavo.modernage.models;

/**
 * Votes for and against a meeting resolution.
 */
public class AgreeDisagree {

    private int agree;
    private int disagree;

    public int getAgree() {
        return agree;
    }

    public int getDisagree() {
        return disagree;
    }

    public void addAgree(int votes) {
        agree += votes;
    }

    public void addDisagree(int votes) {
        disagree += votes;
    }

    /**
     * A resolution passes with more votes for than against.
     */
    public boolean isAccepted() {
        return agree > disagree;
    }
}
