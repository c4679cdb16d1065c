/*
 * Holds the Play Games session in one lazily created instance: a signed-in flag, the account, and
 * the achievements and leaderboards clients, each set from outside through its setter.
 * checkIfSignedIn compares the flag with the account that Google Sign-In last remembers for the
 * activity, and clears the whole session when that account is gone.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.activities.BaseActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

/**
 * The Play Games session: the signed-in account and its achievements and leaderboards clients.
 */
public class GameServicesController {

    private static GameServicesController ourInstance;

    private GoogleSignInAccount googleSignInAccount;
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;
    /**
     * Changed only through setSignedIn; the account and the clients are stored apart from it, so
     * callers set them alongside the flag.
     */
    private boolean signedIn;

    private GameServicesController() {
    }

    public static GameServicesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new GameServicesController();
        }
        return ourInstance;
    }

    /**
     * True while the player is signed in. A session without the last signed-in account is signed
     * out here.
     */
    public boolean checkIfSignedIn(BaseActivity activity) {
        // Only a session flagged as signed in is checked; a false flag is returned without asking
        // Google Sign-In. When no account remains, the flag, the account and both clients are
        // cleared together, so no stale client is handed out afterwards.
        if (signedIn && GoogleSignIn.getLastSignedInAccount(activity) == null) {
            setSignedIn(false);
            googleSignInAccount = null;
            achievementsClient = null;
            leaderboardsClient = null;
        }
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public GoogleSignInAccount getGoogleSignInAccount() {
        return googleSignInAccount;
    }

    public void setGoogleSignInAccount(GoogleSignInAccount account) {
        googleSignInAccount = account;
    }

    public AchievementsClient getAchievementsClient() {
        return achievementsClient;
    }

    public void setAchievementsClient(AchievementsClient client) {
        achievementsClient = client;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboardsClient;
    }

    public void setLeaderboardsClient(LeaderboardsClient client) {
        leaderboardsClient = client;
    }
}
