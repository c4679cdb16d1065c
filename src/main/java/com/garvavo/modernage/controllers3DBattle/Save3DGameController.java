package com.garvavo.modernage.controllers3DBattle;

import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Saves the running 3D battle unit by unit (Save3DRepository) so that a battle left open is
 * restored when the game comes back, and remembers which invasion it decides.
 */
public class Save3DGameController {

    private static Save3DGameController instance;

    /** The invasion the saved battle decides, -1 when not known yet. */
    public int invasionId = -1;

    public static synchronized Save3DGameController ourInstance() {
        if (instance == null) {
            instance = new Save3DGameController();
        }
        return instance;
    }

    /** Writes every unit of the controllers' detachments to the save. */
    public void save(List<BaseUnitsController> controllers) {
        for (BaseUnitsController controller : controllers) {
            controller.insertFirstDataToDb();
        }
    }

    /**
     * Rebuilds the saved detachments in the controllers of their types; false when no battle is
     * stored.
     */
    public boolean load() {
        GameController game = GameController.ourInstance();
        List<InstancedInfo> units = GameEngineController.getSave3DRepository().getSavedUnits(game.cellController.getCells());
        if (units == null) {
            return false;
        }
        Map<String, CopyOnWriteArrayList<InstancedInfo>> detachments = new LinkedHashMap<>();
        for (InstancedInfo unit : units) {
            String key = unit.getSide() + ":" + unit.getTypeObjects() + ":" + unit.getIdDetachment();
            if (!detachments.containsKey(key)) {
                detachments.put(key, new CopyOnWriteArrayList<>());
            }
            detachments.get(key).add(unit);
        }
        for (CopyOnWriteArrayList<InstancedInfo> detachment : detachments.values()) {
            game.getControllerByType(detachment.get(0).getTypeObjects()).addUnitsAfterSave(detachment);
        }
        return true;
    }

    /** The battle is over: its save is removed. */
    public void clear() {
        GameEngineController.getSave3DRepository().deleteAll();
        invasionId = -1;
    }

    public void dispose() {
        invasionId = -1;
        instance = null;
    }
}
