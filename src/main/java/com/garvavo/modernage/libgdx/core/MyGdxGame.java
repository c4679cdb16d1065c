/*
 * Runs a libGDX game whose only screen is a GameController built from a JSON army description. The
 * constructor parses the JSON into an integer array for each unit type and keeps the first element
 * of each as that type's count. create() passes those counts and the invasion id to a new
 * controller, or tells an existing controller to reload after a pause. pause() stops the shared
 * Timer and freezes rendering; unless the battle has ended, it also settles any half-resolved
 * selection, saves when the repository asks for it, and decides whose turn follows. resume()
 * restarts rendering, and dispose() detaches the screen and closes the 3D map.
 */
package com.garvavo.modernage.libgdx.core;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garvavo.modernage.controllers3DBattle.GameController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.EnumMapInstanceCreator;
import com.garvavo.modernage.libgdx.model.Detachment;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class MyGdxGame extends Game {
    /**
     * Unit count per type, filled once in the constructor and handed to the controller in
     * create().
     */
    private EnumMap<TypeObjects, Integer> counts = new EnumMap<>(TypeObjects.class);
    private GameController gameController;
    /**
     * Stored only so that create() can pass it to the GameController.
     */
    private int invasionID;

    public MyGdxGame(String json, int invasionID) {
        // Only index 0 of each array is kept, so an entry mapping a type to [3, 7] stores 3; an
        // entry with an empty array throws ArrayIndexOutOfBoundsException here.
        EnumMap<TypeObjects, Integer[]> mapArmy = (EnumMap<TypeObjects, Integer[]>) getEnumMap(json);
        for (Map.Entry<TypeObjects, Integer[]> typeArmy : mapArmy.entrySet()) {
            counts.put(typeArmy.getKey(), typeArmy.getValue()[0]);
        }

        this.invasionID = invasionID;
    }

    private EnumMap<TypeObjects, Integer[]> getEnumMap(String json) {
        // The anonymous TypeToken subclass captures the full generic EnumMap type, which a plain
        // class literal cannot express, and the registered EnumMapInstanceCreator is given
        // TypeObjects.class to build the map for that key type.
        Type type = new TypeToken<EnumMap<TypeObjects, Integer[]>>() {
        }.getType();
        return new GsonBuilder()
                .registerTypeAdapter(type, new EnumMapInstanceCreator<>(TypeObjects.class))
                .create()
                .fromJson(json, type);
    }

    @Override
    public void resume() {
        super.resume();
        // Undoes the setContinuousRendering(false) made in pause(); the controller is null-checked
        // because resume may run before create has built it.
        Gdx.graphics.setContinuousRendering(true);
        if (gameController != null) {
            gameController.setGameRunning(true);
        }
    }

    @Override
    public void create() {
        // When pause() has already recovered the singleton into this field, create() takes the
        // else branch, so the controller reloads its saved state instead of being rebuilt from
        // counts.
        if (gameController == null) {
            gameController = new GameController(this, counts, invasionID);
            gameController.init();
        } else {
            gameController.loadedDataAfterPause();
        }
        setScreen(gameController);
    }

    @Override
    public void pause() {
        // Stops and clears the shared Timer, which also cancels tasks such as the Catapult smoke
        // polling, so nothing scheduled fires while paused.
        Timer.instance().stop();
        Timer.instance().clear();
        // Falls back to the singleton when this object has lost its reference, for example after
        // setToNullGameController().
        if (gameController == null) {
            gameController = GameController.ourInstance();
        }
        if (gameController != null) {
            gameController.isPause = true;
            Gdx.graphics.setContinuousRendering(false);
            gameController.setGameRunning(false);
            // An ended battle skips all selection, saving and turn handling below.
            if (!gameController.isEndGame) {
                gameController.stopGame();
                // The pending attack state is resolved only when the interactive step is 4 or -1.
                if (GameController.ourInstance().interactiveController != null &&
                        (GameController.ourInstance().interactiveController.getStep() == 4 ||
                                GameController.ourInstance().interactiveController.getStep() == -1)) {
                    ArrayList<Detachment> detachments = GameController.ourInstance().getSelectedDetachments();
                    Gdx.app.log("Error3D", detachments.size() + "      " + GameController.ourInstance().isCalcDamage);
                    if (detachments.size() > 0) {
                        if (GameController.ourInstance().isCalcDamage == 0) {
                            // At step 4 during the bot's turn, the order is swapped so that [A, B]
                            // becomes [B, A] and callCheckedHP receives (B, A); with a single
                            // detachment, the second argument is null.
                            if (GameController.ourInstance().interactiveController.getStep() == 4
                                    && !GameController.ourInstance().isQueuePlayer) {
                                Collections.reverse(detachments);
                            }
                            GameController.ourInstance().callCheckedHP(detachments.get(0), detachments.size() > 1 ? detachments.get(1) : null);
                        } else if (GameController.ourInstance().isCalcDamage == 1) {
                            // With two bombers selected, the one whose army potential is exactly
                            // zero is passed, otherwise the first: potentials [5, 0] pass the
                            // second bomber.
                            if (detachments.get(0).getTypeObjects() == TypeObjects.Bomber) {
                                if (detachments.size() == 2 && detachments.get(1).getTypeObjects() == TypeObjects.Bomber) {
                                    if (detachments.get(1).getArmyPotential().compareTo(BigInteger.ZERO) == 0) {
                                        GameController.ourInstance().bomberController.notRemoveBomberAfterDead(detachments.get(1));
                                    } else {
                                        GameController.ourInstance().bomberController.notRemoveBomberAfterDead(detachments.get(0));
                                    }
                                }
                            }
                        } else if (GameController.ourInstance().isCalcDamage == -2) {
                            // A boat gets its own core-shot reset and any other type goes to the
                            // catapult controller; the selection is then cleared in the
                            // controller, in the cell controller and in saved settings as (-1,
                            // -1).
                            if (detachments.get(0).getTypeObjects() == TypeObjects.Boat) {
                                GameController.ourInstance().boatController.resetAfterCoreShot(detachments.get(0));
                            } else {
                                GameController.ourInstance().catapultController.resetAfterCoreShot(detachments.get(0));
                            }
                            GameController.ourInstance().unSelectedCell(null);
                            GameController.ourInstance().setToNullSelectedCell();
                            GameController.ourInstance().cellController.setSelectedCell(null);
                            UserSettingsController.saveSelectedCell(-1, -1);
                        }
                    }
                }

                // Saves only when the repository reports saved state, and always before the
                // controller's own pause().
                if (GameEngineController.getSave3DRepository().isSaved()) {
                    GameController.ourInstance().saveGame(false);
                }
                GameController.ourInstance().pause();

                // Turn handoff: a player with no moves left passes to the bot and a bot with no
                // detachments left passes back, both recording isPassing in shared preferences; a
                // player who still has moves at step -1 stops moving and loses the selection; a
                // bot with detachments left keeps moving.
                if (GameController.ourInstance().isQueuePlayer
                        && !GameController.ourInstance().isPlayerMovesLeft(false)) {
                    GameController.ourInstance().isQueuePlayer = false;
                    GameController.ourInstance().setMovingUnits(true);
                    GameEngineController.getShared()
                            .edit()
                            .putBoolean("isPassing", true)
                            .apply();
                } else if (!GameController.ourInstance().isQueuePlayer
                        && !GameController.ourInstance().isBotDetachmentAllowedLeft()) {
                    GameController.ourInstance().isQueuePlayer = true;
                    GameController.ourInstance().setMovingUnits(false);
                    GameEngineController.getShared()
                            .edit()
                            .putBoolean("isPassing", true)
                            .apply();
                } else if (GameController.ourInstance().isQueuePlayer
                        && GameController.ourInstance().isPlayerMovesLeft(false)
                        && GameController.ourInstance().interactiveController.getStep() == -1) {
                    GameController.ourInstance().setMovingUnits(false);
                    GameController.ourInstance().unSelectedCell(null);
                    GameController.ourInstance().setToNullSelectedCell();
                    GameController.ourInstance().cellController.setSelectedCell(null);
                    UserSettingsController.saveSelectedCell(-1, -1);
                } else if (!GameController.ourInstance().isQueuePlayer
                        && GameController.ourInstance().isBotDetachmentAllowedLeft()) {
                    GameController.ourInstance().setMovingUnits(true);
                }

                // The queue owner is persisted only after the world models report done.
                if (GameController.ourInstance().worldModelsController != null &&
                        GameController.ourInstance().worldModelsController.isDone()) {
                    UserSettingsController.getInstance().setQueue(GameController.ourInstance().isQueuePlayer);
                }
            }
        }
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void dispose() {
        // setScreen(null) hides the current screen before the map is closed and the field is
        // cleared, so a later create() on this object builds a new controller.
        setScreen(null);
        if (counts != null) {
            counts.clear();
        }
        if (gameController != null) {
            gameController.close3dMap();
            gameController = null;
        }
    }

    /**
     * Clears only this field; GameController.ourInstance() still returns the singleton, which
     * pause() can recover.
     */
    public void setToNullGameController() {
        gameController = null;
    }
}
