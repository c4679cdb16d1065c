package com.garvavo.modernage.models;

/**
 * One country's votes on a resolution (negative votes are against).
 */
public class VotingResults {

    public String name;
    public int votes;
    public int id;

    public VotingResults(String name, int votes, int id) {
        this.name = name;
        this.votes = votes;
        this.id = id;
    }
}
