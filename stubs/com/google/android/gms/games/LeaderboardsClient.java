// Stand-in for Google Play Games services (play-services-games is not served here): no player is
// signed in, so scores are not submitted and no leaderboard screen opens.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {

    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan) {
        return NotSignedIn.task();
    }

    public Task<Void> submitScoreImmediate(String leaderboardId, long score) {
        return NotSignedIn.task();
    }
}
