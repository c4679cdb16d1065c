// Stand-in for Google Play Games services (play-services-games is not served here): the metadata
// of a saved game, as the saved-games picker returns it in its result Intent.
package com.google.android.gms.games.snapshot;

import android.os.Parcelable;

public interface SnapshotMetadata extends Parcelable {
}
