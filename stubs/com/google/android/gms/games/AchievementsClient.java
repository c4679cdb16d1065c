// Stand-in for Google Play Games services (play-services-games is not served here): no player is
// signed in, so no achievements screen opens.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return NotSignedIn.task();
    }
}
