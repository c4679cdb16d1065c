package com.garvavo.modernage.controllers;

/**
 * Owns the statistics kept outside the database: the country ranking positions the ministries
 * cache in the shared preferences. A reset forgets them for a new game.
 */
public class StatisticsController {

    private static StatisticsController ourInstance;

    private StatisticsController() {
    }

    public static StatisticsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new StatisticsController();
        }
        return ourInstance;
    }

    /** Forgets the cached ranking positions, so the next game computes its own. */
    public void reset() {
        GameEngineController.getShared().edit()
                .remove(MinistriesController.SCIENCE_RATE_POSITION)
                .remove(MinistriesController.HEALTH_RATE_POSITION)
                .remove(MinistriesController.POLICE_RATE_POSITION)
                .remove(MinistriesController.EDUCATION_RATE_POSITION)
                .remove(MinistriesController.SPORT_RATE_POSITION)
                .remove(MinistriesController.HOUSE_COMMUNAL_RATE_POSITION)
                .apply();
        ourInstance = null;
    }
}
