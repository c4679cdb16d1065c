/*
 * Moves the whole game through one Play Games snapshot. save takes the engine's JSON first, then
 * opens the fixed-name snapshot, creating it if absent. It overwrites the contents, attaches the
 * cover image with the current game date as its description, and commits. load opens the snapshot
 * the player picked, hands its raw bytes to the callback and then discards it. Results arrive
 * through Task listeners after the method returns. Open, commit and read failures, and conflicts,
 * each end in the matching failure callback.
 */
package com.garvavo.modernage.services;

import android.graphics.Bitmap;

import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.SaveGameManager;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Saves the game to, and loads it from, a Play Games saved game: the UTF-8 text of the JSON that
 * GameEngineController.saveGameToCloud writes, with a cover image and the game date.
 */
public class GoogleCloudSave {

    /**
     * A single fixed name, so every save overwrites the same slot.
     */
    private static final String SAVE_NAME = "modern_age_save";
    private static GoogleCloudSave instance;

    /**
     * A lazily created, synchronized singleton that holds no game state of its own.
     */
    public static synchronized GoogleCloudSave getInstance() {
        if (instance == null) {
            instance = new GoogleCloudSave();
        }
        return instance;
    }

    /** Writes the current game; progress goes 10 (state read), 50 (opened), 80 (written). */
    public void save(SnapshotsClient client, Bitmap coverImage, SaveGameManager.OnSaveResult result) {
        result.onSaveProgress(10);
        // The game is read before the asynchronous open, so the bytes reflect the game at the
        // moment save was called.
        byte[] game = GameEngineController.getInstance().saveGameToCloud().getBytes(StandardCharsets.UTF_8);
        // true creates the snapshot if none exists yet; the most recently modified version wins
        // any automatic conflict resolution.
        client.open(SAVE_NAME, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnSuccessListener(opened -> {
                    // A conflict that open could not resolve is reported as a failure, and nothing
                    // is written.
                    if (opened.isConflict()) {
                        result.onSaveFailure();
                        return;
                    }
                    result.onSaveProgress(50);
                    Snapshot snapshot = opened.getData();
                    snapshot.getSnapshotContents().writeBytes(game);
                    result.onSaveProgress(80);
                    SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
                            .setCoverImage(coverImage)
                            .setDescription(CalendarController.getInstance().getCurrentDateString())
                            .build();
                    // Success is reported only after the commit, not after the write.
                    client.commitAndClose(snapshot, change)
                            .addOnSuccessListener(metadata -> result.onSaveSuccess())
                            .addOnFailureListener(e -> {
                                KievanLog.google("GoogleCloudSave -> save() commit failed: " + e.getMessage());
                                result.onSaveFailure();
                            });
                })
                .addOnFailureListener(e -> {
                    KievanLog.google("GoogleCloudSave -> save() open failed: " + e.getMessage());
                    result.onSaveFailure();
                });
    }

    /** Reads the saved game the player picked. */
    public void load(SnapshotsClient client, SnapshotMetadata metadata, SaveGameManager.OnLoadResult result) {
        client.open(metadata)
                .addOnSuccessListener(opened -> {
                    if (opened.isConflict()) {
                        result.onLoadFailure();
                        return;
                    }
                    try {
                        // These are raw bytes; decoding them back to text is left to the callback.
                        result.onLoadSuccess(opened.getData().getSnapshotContents().readFully());
                    } catch (IOException e) {
                        KievanLog.google("GoogleCloudSave -> load() read failed: " + e.getMessage());
                        result.onLoadFailure();
                    } finally {
                        // Load changes nothing, so the snapshot is discarded rather than
                        // committed, both after a good read and after a read error.
                        client.discardAndClose(opened.getData());
                    }
                })
                .addOnFailureListener(e -> {
                    KievanLog.google("GoogleCloudSave -> load() open failed: " + e.getMessage());
                    result.onLoadFailure();
                });
    }
}
