// Stand-in for Google Play Games services (play-services-games is not served here): no player is
// signed in, so the popup settings fail with "Not signed in".
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        return NotSignedIn.task();
    }

    public Task<Void> setGravityForPopups(int gravity) {
        return NotSignedIn.task();
    }
}
