// Stand-in for Google Play Games services (play-services-games is not served here): no player is
// signed in, so every call of the stand-in clients answers through this failed Task.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

final class NotSignedIn {

    private NotSignedIn() {
    }

    /**
     * A Task that has already failed with ApiException "4: Not signed in" (SIGN_IN_REQUIRED),
     * as the real clients answer without a signed-in player.
     */
    static <T> Task<T> task() {
        return Tasks.forException(new ApiException(
                new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Not signed in")));
    }
}
