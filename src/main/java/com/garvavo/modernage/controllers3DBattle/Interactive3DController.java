package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.libgdx.model.Detachment;

/**
 * The state of the 3D battle's tutorial: its step (-1 while no tutorial runs, the battle then
 * plays freely), whether its hints are shown, whether the player's detachments are kept hidden,
 * and the bot's detachment the tutorial's attacks aim at.
 */
public class Interactive3DController {

    private static Interactive3DController instance;

    /** Set while the tutorial leads the battle; the power list cannot be opened then. */
    public boolean isTutorialStart;
    /** Set while the tutorial is held (its hints wait, the dead stay on the field). */
    public boolean isStop;
    /** While set, the player's detachments are not shown again after a fight. */
    public boolean hideUserDetachment;
    /** The 4-second wait after a tutorial detachment died, null when none is pending. */
    public Timer.Task fourSecondDead;

    private int step = -1;
    private boolean closeDialogOpened;

    public static synchronized Interactive3DController ourInstance() {
        if (instance == null) {
            instance = new Interactive3DController();
        }
        return instance;
    }

    public int getStep() {
        return step;
    }

    /** The tutorial moves on to its next step. */
    public void incStep() {
        step++;
    }

    /** Whether a hint of the tutorial is on the screen (not while a closing dialog covers it). */
    public boolean isTutorialShow() {
        return isTutorialStart && step >= 0 && !closeDialogOpened;
    }

    /** A dialog asking to close (or confirm) is open over the battle. */
    public void setCloseDialogOpened(boolean closeDialogOpened) {
        this.closeDialogOpened = closeDialogOpened;
    }

    /** The bot's first living detachment: the one the tutorial's attacks aim at. */
    public Detachment getBot() {
        GameController game = GameController.ourInstance();
        if (game == null) {
            return null;
        }
        BaseUnitsController[] controllers = {game.infantrymanController, game.panzerController, game.catapultController,
                game.boatController, game.submarineController, game.bomberController};
        for (BaseUnitsController controller : controllers) {
            if (controller != null && controller.baseCollections.get(Side.BOT) != null) {
                for (Detachment detachment : controller.baseCollections.get(Side.BOT)) {
                    if (detachment.getAct() != Act.DEAD) {
                        return detachment;
                    }
                }
            }
        }
        return null;
    }

    public void dispose() {
        if (fourSecondDead != null) {
            fourSecondDead.cancel();
        }
        instance = null;
    }
}
