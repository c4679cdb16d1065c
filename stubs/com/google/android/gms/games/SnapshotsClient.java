// Stand-in for Google Play Games services (play-services-games is not served here): no player is
// signed in, so no saved-games picker opens.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

public class SnapshotsClient {

    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    /** A snapshot that opened cleanly, or the two versions of one in conflict. */
    public static class DataOrConflict<T> {

        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return data == null;
        }

        public T getData() {
            return data;
        }
    }

    SnapshotsClient() {
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
            int maxSnapshots) {
        return NotSignedIn.task();
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        return NotSignedIn.task();
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return NotSignedIn.task();
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        return NotSignedIn.task();
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return NotSignedIn.task();
    }
}
