// Stand-in for Google Play Games services (play-services-games is not served here): a saved game
// opened through SnapshotsClient.open.
package com.google.android.gms.games.snapshot;

public interface Snapshot {

    SnapshotContents getSnapshotContents();
}
