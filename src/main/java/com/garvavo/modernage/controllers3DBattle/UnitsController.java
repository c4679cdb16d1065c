package com.garvavo.modernage.controllers3DBattle;

import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;

/**
 * The infantry, the tanks and the riders of the 3D battle: the shared unit logic plus the ends of
 * their animations. When the attackers' animation ends the hit is dealt (resetAfterCoreShot, which
 * checks the damage); when the defenders' death ends they leave the field; when their wound ends
 * they stand back in place and the battle goes on.
 */
public class UnitsController extends BaseUnitsController {

    private final TypeObjects type;
    /** The index of the attacking detachment, -1 for none. */
    private int attackers = -1;
    /** The index of the defending detachment, -1 for none. */
    private int defence = -1;

    public UnitsController(TypeObjects type) {
        this.type = type;
    }

    public void setAttackers(int attackers) {
        this.attackers = attackers;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    /** The detachment strikes the target at once (riders): both are shown as models meanwhile. */
    public void strike(Detachment detachment, Detachment target) {
        targetDetachment = target;
        target.addBones();
        detachment.addBones();
        stopAnimation(detachment.getModels());
        countAnim = detachment.getModels().size();
        isFight = true;
        setAnimation(detachment, Map3DConstants.getAnimationAttackId(type, false));
    }

    @Override
    public void onEnd(ExtendAnimationController.AnimationDesc animation, Objects objects, InstancedInfo instancedInfo) {
        countAnim--;
        countCallAnim = 0;
        String id = animation.animation.id;
        if (id.equals(Map3DConstants.getAnimationAttackId(type, false))) {
            stopAnimation(objects);
            if (countAnim <= 0) {
                countAnim = 0;
                Detachment attacker = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());
                if (attacker != null) {
                    setAttackers(attacker.getCellDetachment().getIndexDetachment());
                    resetAfterCoreShot(attacker);
                }
            }
        } else if (id.equals(Map3DConstants.getAnimationDeadId(type))) {
            if (countAnim <= 0) {
                Detachment dead = getDetachmentByIndex(defence);
                if (dead == null) {
                    dead = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());
                }
                isFight = false;
                countAnim = 0;
                targetDetachment = dead;
                removeDeadUnitsOfScene(dead, null, -1);
                GameController.ourInstance().removeSelectedDetachment(type, dead);
                defence = -1;
                attackers = -1;
            }
        } else {
            stopAnimation(objects);
            if (countAnim <= 0) {
                countAnim = 0;
                Detachment wounded = getDetachmentByIndex(instancedInfo.getCurrentCell().getIndexDetachment());
                for (Detachment detachment : selectedDetachment) {
                    detachment.removeBones(true);
                }
                if (wounded != null) {
                    GameController.ourInstance().comeBackLastCellPrevValues(wounded);
                    wounded.removeBones(true);
                    GameController.ourInstance().backPosition(wounded);
                    wounded.setIdAnim(null);
                }
                attackers = -1;
                defence = -1;
                isFight = false;
                targetDetachment = null;
                GameController.ourInstance().callBackAfterDamageAnimation();
            }
        }
    }
}
