// Stand-in for Google Play Games services (play-services-games is not served here): no player is
// signed in, so no saved-games picker opens.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class SnapshotsClient {

    SnapshotsClient() {
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
            int maxSnapshots) {
        return NotSignedIn.task();
    }
}
