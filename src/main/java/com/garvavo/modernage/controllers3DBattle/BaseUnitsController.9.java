package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.factories.TextureFactory;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.helperClass.TestDecalActor;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Boat;
import com.garvavo.modernage.libgdx.model3DBattle.Catapult;
import com.garvavo.modernage.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import com.garvavo.modernage.libgdx.model3DBattle.WorldObjects;
import com.garvavo.modernage.utils.KievanLog;
import java.math.BigInteger;
import java.nio.FloatBuffer;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws every detachment of one unit type as a single instanced mesh and drives the move, shot and
 * fight animations of the selected detachments. isAttackBoat works as a mode: 2 allows normal
 * movement and draws the finish-cell marker, 1 runs the projectile flight in translateCore, and 0
 * is set once a shot is finished.
 */
public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable {
    public EnumMap<Side,CopyOnWriteArrayList<Detachment>> baseCollections = new EnumMap<>(Side.class);
    private ShaderProgram shaderProgram;
    private ControlPointOnMap controlPointOnMap = ControlPointOnMap.ourInstance();
    private FloatBuffer offset;
    private FloatBuffer gunsOffset;
    public boolean isMove = false;
    private float alpha = 0.0f;
    private boolean isAttack = false;
    public boolean isFight = false;
    public int isAttackBoat = 2;
    public CopyOnWriteArrayList<Detachment> selectedDetachment = new CopyOnWriteArrayList<>();
    boolean isPlayerQueue;

    /**
     * Rebuilds the instance data for one type from all detachments of every side. Call it again
     * whenever detachments are added or removed, because the instance count and the buffer sizes
     * are fixed here.
     */
    public void mergeModels(TypeObjects typeObjects) {
        int countInstancedModel = 0;
        Mesh meshByType = ModelsCreatorByTypeController.ourInstance().getMeshByType(typeObjects, null);
        for (Map.Entry<Side,CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (Detachment detachment : entry.getValue()) {
                countInstancedModel += detachment.getInfo().size();
            }
        }
        // The instance count covers every InstancedInfo of every side. An empty collection gives a
        // count of zero and zero-length buffers.
        meshByType.enableInstancedRendering(true,countInstancedModel,new VertexAttribute(1,3,"i_offset"), new VertexAttribute(2,4,"rt"));
        // 7 floats per instance: 3 for the offset and 4 for the rotation
        offset = BufferUtils.newFloatBuffer(7*countInstancedModel);
        gunsOffset = BufferUtils.newFloatBuffer(7*countInstancedModel);
        // Each instance's getData() must hold at most 7 floats. Otherwise the copy below writes
        // past the end of this array.
        float[] modelMatrix = new float[7*countInstancedModel];
        Matrix4 scale = new Matrix4();
        Matrix4 scaleGuns = new Matrix4();
        if(typeObjects == TypeObjects.Infantryman){
            scale.scale(75.0f,75.0f,65.25f);
            scaleGuns.scale(26.25f,26.25f,17.25f);
        }else if(typeObjects == TypeObjects.Siege_Weapon){
            scale.scale(39.899998f,39.899998f,39.899998f);
            scaleGuns.scale(42f,33f,6.7f);
        }else if(typeObjects == TypeObjects.Boat){
            scale.scale(22.5f,30f,37.5f);
        }else if(typeObjects == TypeObjects.Panzer){
            scale.scale(32.175f,32.175f,32.175f);
            scaleGuns.scale(43.875f,39.0f,36.074997f);
        }else if(typeObjects == TypeObjects.Bomber){
            scale.scale(40.462498f,39.975f,18.525f);
        }else{
            scale.scale(37.5f,60.0f,57.0f);
        }
        // transform rewrites the mesh's vertex positions, so the bounding box below is measured on
        // the scaled model.
        meshByType.transform(scale);
        WorldObjects worldByType = ModelsCreatorByTypeController.ourInstance().getWorldByType(typeObjects);
        BoundingBox boundingBox = meshByType.calculateBoundingBox();
        Vector3 positionModel = boundingBox.getCenter(new Vector3());
        worldByType.setCenter(positionModel);
        Vector3 sizeModel = new Vector3();
        boundingBox.getDimensions(sizeModel);
        // This is half the box diagonal, so the sphere encloses the whole box. For example,
        // dimensions of 3, 4 and 0 give a length of 5 and a radius of 2.5.
        float radiusModel = sizeModel.len() / 2;
        worldByType.setRadius(radiusModel);
        int i = 0;
        for (Map.Entry<Side,CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
            for (int j = 0; j < entry.getValue().size(); j++) {
                for (InstancedInfo instancedInfo : entry.getValue().get(j).getInfo()) {
                    instancedInfo.setBoundingBox(boundingBox);
                    // Angles are in radians. 4.712389 is 3π/2, 3.1415927 is π, 1.5707964 is π/2
                    // and 2.3561945 is 3π/4, so bot and player units face in opposite directions.
                    if (entry.getValue().get(j).getSide() == Side.BOT) {
                        if (entry.getValue().get(j).getTypeObjects() == TypeObjects.Siege_Weapon && !GameController.ourInstance().isPause) {
                            Vector3 vector3 = new Vector3(instancedInfo.getPosition());
                            // A bot siege weapon is placed 180 units past its cell corner on both
                            // x and z. The y position is kept.
                            vector3.z = entry.getValue().get(j).getCellDetachment().getZ() + 180;
                            vector3.x = entry.getValue().get(j).getCellDetachment().getX() + 180;
                            instancedInfo.setPosition(vector3);
                        }
                        if (instancedInfo.getTypeObjects() != TypeObjects.Boat) {
                            instancedInfo.setRotate((typeObjects == TypeObjects.Siege_Weapon) ? 4.712389f : 0.0f, (typeObjects == TypeObjects.Siege_Weapon) ? 0.0f : -1.5707964f, (typeObjects == TypeObjects.Siege_Weapon) ? 0.0f : -1.5707964f);
                        }else{
                            instancedInfo.setRotate(0.0f, -1.5707964f, -2.3561945f);
                        }
                    } else {
                        if (instancedInfo.getTypeObjects() == TypeObjects.Boat || instancedInfo.getTypeObjects() == TypeObjects.Bomber) {
                            if(instancedInfo.getTypeObjects() != TypeObjects.Bomber){
                                // 1.134464 rad is 65°.
                                instancedInfo.setRotate(0.0f, -1.5707964f, 1.134464f);
                            }else{
                                if(entry.getValue().get(j).getTypeObjects() == TypeObjects.Bomber && !GameController.ourInstance().isPause) {
                                    // 1.6580628 rad is 95°. This only applies when the detachment
                                    // itself is a Bomber and the game is not paused.
                                    instancedInfo.setRotate(0.0f, -1.5707964f, 1.6580628f);
                                }
                            }
                        } else {
                            instancedInfo.setRotate((typeObjects == TypeObjects.Siege_Weapon) ? 4.712389f : 0.0f, (typeObjects == TypeObjects.Siege_Weapon) ? 3.1415927f : -1.5707964f, (typeObjects == TypeObjects.Siege_Weapon) ? 0.0f : 1.5707964f);
                            }
                    }
                    // The data is copied here, before changeInstancedRotate and the position
                    // changes further down. Values written after this point are not in the buffer
                    // uploaded at the end of this call.
                    for (int k = 0; k < instancedInfo.getData().length; k++) {
                        modelMatrix[i] = instancedInfo.getData()[k];
                        ++i;
                    }

                }
                changeInstancedRotate(entry.getValue().get(j),ControlPointOnMap.ourInstance().getDegreesByDirection(entry.getValue().get(j).getDirection(),entry.getValue().get(j).getTypeObjects()));
                // Infantry standing on a hill always gets the ATTACK effect.
                if(entry.getValue().get(j).getTypeObjects() == TypeObjects.Infantryman && entry.getValue().get(j).getCellDetachment().getGround() == TypeObjects.Hill){
                    entry.getValue().get(j).setEffect(Effect.ATTACK);
                }
                // Only living detachments with positive potential get a label. All others have any
                // earlier label cleared to null.
                if(entry.getValue().get(j).getArmyPotential().compareTo(BigInteger.ZERO) > 0
                        && entry.getValue().get(j).getAct() != Act.DEAD) {
                    TestDecalActor decalActors = new TestDecalActor(entry.getValue().get(j), String.valueOf(entry.getValue().get(j).getArmyPotential()), entry.getValue().get(j).getCountStep());
                    entry.getValue().get(j).setTestDecalActor(decalActors);
                }else{
                    entry.getValue().get(j).setTestDecalActor(null);
                }
                if(entry.getValue().get(j).getCellDetachment().getGround() == TypeObjects.Hill && (entry.getValue().get(j).getTypeObjects() == TypeObjects.Panzer || entry.getValue().get(j).getTypeObjects() == TypeObjects.Siege_Weapon) && !GameController.ourInstance().isPause){
                    for (int k = 0; k < entry.getValue().get(j).getInfo().size(); k++) {
                        Vector3 wh = controlPointOnMap.getControlPointUnits(entry.getValue().get(j).getDirection(),
                                entry.getValue().get(j).getInfo().get(k).getNumberUnitsOnDetachment(),entry.getValue().get(j).getInfo().get(k).getCurrentCell(),
                                entry.getValue().get(j).getInfo().size(),entry.getValue().get(j).getTypeObjects());
                        // Hill units are lifted. A player panzer goes up 30 and a bot panzer or
                        // bot siege weapon goes up 40. A player siege weapon goes up 45.
                        wh.y += 30;
                        if (entry.getValue().get(j).getSide() == Side.BOT)wh.y += 10;
                        if(entry.getValue().get(j).getTypeObjects() == TypeObjects.Siege_Weapon){
                            if (entry.getValue().get(j).getSide() == Side.BOT)wh.y -= 0;
                            else wh.y += 15;
                        }
                        entry.getValue().get(j).getInfo().get(k).setPosition(wh);
                    }
                }
                if(entry.getValue().get(j).getTypeObjects() == TypeObjects.Submarine && !GameController.ourInstance().isPause){
                    for (int k = 0; k < entry.getValue().get(j).getInfo().size(); k++) {
                        Vector3 wh = controlPointOnMap.getControlPointUnits(entry.getValue().get(j).getDirection(),
                                entry.getValue().get(j).getInfo().get(k).getNumberUnitsOnDetachment(),entry.getValue().get(j).getInfo().get(k).getCurrentCell(),
                                entry.getValue().get(j).getInfo().size(),entry.getValue().get(j).getTypeObjects());
                        // Submarines are shifted 10 units on z, away from each other depending on
                        // side.
                        if (entry.getValue().get(j).getSide() == Side.PLAYER)wh.z+=10;
                        else wh.z-=10;
                        entry.getValue().get(j).getInfo().get(k).setPosition(wh);
                    }
                }
            }
        }
        offset.put(modelMatrix);
        // The buffer must be rewound after put, or setInstanceData would read from the end.
        offset.position(0);
        meshByType.setInstanceData(offset);
    }

    /**
     * Moves each selected shooter's projectile toward the centre of its target cell at height 1.
     * The centre is x + (x2 − x) / 2, and z is computed the same way.
     */
    private void translateCore(float deltaTimeAnim) {
        for (Detachment detachment : selectedDetachment) {
            // alpha grows once per selected detachment inside the loop. With two selected
            // detachments, it advances twice as fast per frame.
            alpha += deltaTimeAnim * 1f;
            if (detachment.getTypeObjects() == TypeObjects.Boat) {
                if (((Boat)detachment.getModels().get(0)).getTargetCore() != null) {
                    ((Boat)detachment.getModels().get(0)).getCore().transform.setTranslation(((Boat)detachment.getModels().get(0)).getCore().transform.getTranslation(new Vector3()).lerp(new Vector3(GameController.ourInstance().boatController.currentTarget.getX() + (GameController.ourInstance().boatController.currentTarget.getX2() - GameController.ourInstance().boatController.currentTarget.getX()) / 2f, 1, GameController.ourInstance().boatController.currentTarget.getZ() + (GameController.ourInstance().boatController.currentTarget.getZ2() - GameController.ourInstance().boatController.currentTarget.getZ()) / 2f), alpha));
                }
            } else {
                if (((Catapult)detachment.getModels().get(0)).getTargetCore() != null) {
                    ((Catapult)detachment.getModels().get(0)).getCore().transform.setTranslation(((Catapult)detachment.getModels().get(0)).getCore().transform.getTranslation(new Vector3()).lerp(new Vector3(GameController.ourInstance().catapultController.target.getX() + (GameController.ourInstance().catapultController.target.getX2() - GameController.ourInstance().catapultController.target.getX()) / 2f, 1, GameController.ourInstance().catapultController.target.getZ() + (GameController.ourInstance().catapultController.target.getZ2() - GameController.ourInstance().catapultController.target.getZ()) / 2f), alpha));
                }
            }
            // Once alpha passes 0.4 the flight ends. With delta capped at 0.1, that takes about
            // five frames.
            if (alpha > 0.4f) {
                if(isAttackBoat == 1){
                    // Only the first selected detachment is reset, whichever detachment triggered
                    // the end.
                    resetAfterCoreShot(selectedDetachment.get(0));
                }
                alpha = 0.0f;
                isAttack = false;
            }
        }
    }

    /**
     * Ends a shot. It clears the animation id, shows the explosion, plays the sound, removes the
     * projectile and releases the player's move.
     */
    public void resetAfterCoreShot(Detachment detachment){
        detachment.setIdAnim(null);
        isPlayerQueue = true;
        // The explosion is shown only when the game is not paused and currentBehavior is 0 or 2.
        // The target is chosen by shooter type, and finishCellTree is used when that type's target
        // is null.
        if(!GameController.ourInstance().isPause) {
            if (GameController.ourInstance().currentBehavior == 0 ||
                    GameController.ourInstance().currentBehavior == 2) {
                if (detachment.getTypeObjects() == TypeObjects.Boat && GameController.ourInstance().boatController.currentTarget != null)
                    GameController.ourInstance().setExplosionBang(GameController.ourInstance().boatController.currentTarget);
                else if (detachment.getTypeObjects() == TypeObjects.Siege_Weapon && GameController.ourInstance().catapultController.target != null)
                    GameController.ourInstance().setExplosionBang(GameController.ourInstance().catapultController.target);
                else if (detachment.getTypeObjects() == TypeObjects.Bomber && GameController.ourInstance().bomberController.target != null)
                    GameController.ourInstance().setExplosionBang(GameController.ourInstance().bomberController.target);
                else if (detachment.getTypeObjects() == TypeObjects.Submarine && GameController.ourInstance().submarineController.targetDetachment != null)
                    GameController.ourInstance().setExplosionBang(GameController.ourInstance().submarineController.targetDetachment.getCellDetachment());
                else if (detachment.getTypeObjects() == TypeObjects.Panzer && GameController.ourInstance().panzerController.targetDetachment != null)
                    GameController.ourInstance().setExplosionBang(GameController.ourInstance().panzerController.targetDetachment.getCellDetachment());
                else GameController.ourInstance().setExplosionBang(GameController.ourInstance().finishCellTree);
            }
        }
        // Bomber, boat and submarine play the bang sound. Every other type plays the panzer sound.
        // Neither plays when music is off.
        if(UserSettingsController.isPlayMusic() && (detachment.getTypeObjects() == TypeObjects.Bomber || detachment.getTypeObjects() == TypeObjects.Boat|| detachment.getTypeObjects() == TypeObjects.Submarine)){
            GameController.ourInstance().soundManager.playBang();
        }else if(UserSettingsController.isPlayMusic()) GameController.ourInstance().soundManager.playPanzer();
        isAttackBoat = 0;
        removeCore(detachment);
        GameController.ourInstance().isGoPlayer = false;
        // A bomber keeps its act and the current selection. Other types return to WAIT and the
        // selection is cleared, including the saved one, which is stored as -1, -1.
        if(GameController.ourInstance().isQueuePlayer && detachment.getTypeObjects() != TypeObjects.Bomber)  {
            detachment.setAct(Act.WAIT);
            GameController.ourInstance().unSelectedCell(null);
            GameController.ourInstance().setToNullSelectedCell();
            GameController.ourInstance().cellController.setSelectedCell(null);
            UserSettingsController.saveSelectedCell(-1, -1);
        }
    }

    /**
     * Reveals only the bot detachments that carry the SPY effect, both their instances and their
     * labels. Nothing happens if there is no bot list.
     */
    public void showDetachmentsBot(){
        if(baseCollections.get(Side.BOT) != null) {
            for (Detachment detachment : baseCollections.get(Side.BOT)) {
                if (detachment.getEffect() == Effect.SPY) {
                    for (InstancedInfo instancedInfo : detachment.getInfo()) {
                        instancedInfo.setRender(true);
                    }
                    if (detachment.getTestDecalActors() != null)
                        detachment.getTestDecalActors().setRender(true);
                }
            }
        }
    }

    /**
     * Does nothing while the game is not running. Any exception is logged rather than thrown, so
     * the rest of that frame's drawing is skipped.
     */
    public void render(ModelBatch modelBatch, float deltaTimeAnim, Camera perspectiveCamera, Environment environment,  TypeObjects typeObjects, TypeObjects typeObjectsGuns){
        if(GameController.ourInstance().isGameRunning()) {
            try {
                // Caps the step at 0.1 s, so a 0.5 s stall advances the animations by only 0.1 s
                // instead of jumping.
                float delta = Math.min(Gdx.graphics.getDeltaTime(), 1 / 10f);
                if (isMove) {
                    // isGoPlayer is mirrored from isMove only during the player's queue.
                    if(GameController.ourInstance().isQueuePlayer)GameController.ourInstance().isGoPlayer = isMove;
                    if (!isAttack && isAttackBoat == 2) {
                        modelBatch.render(GameController.ourInstance().getFinishCellModel());
                    }
                    if (isAttackBoat == 2) translate(delta);
                    for (Detachment detachment : selectedDetachment) {
                        updateAnimation(delta, detachment,typeObjects);
                    }
                }
                if (isAttackBoat == 1)
                    translateCore(delta);
                if (isFight) updateFightingAnimation(delta,typeObjects);
                // Culling and the visible-instance cache are skipped in low-FPS mode, so the last
                // built instance data is drawn.
                if (!Map3DConstants.isLowFPS) {
                    FrustumCullingWorld(perspectiveCamera);
                    reBuildVisibleCache(typeObjects);
                }
                if(typeObjects == TypeObjects.Bomber && baseCollections.size()>0){
                    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
                    Gdx.gl.glDepthMask(true);
                    shaderProgram.begin();
                    shaderProgram.setUniformf("light", 0.8f, 0.8f, 0.8f, 1f);
                    shaderProgram.setUniformMatrix("u_projViewTrans", perspectiveCamera.combined);
                    TextureFactory.ourInstance().getTextureByType(typeObjects,null).bind();
                    Gdx.gl.glEnable(GL20.GL_BLEND);
                    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
                    GameController.ourInstance().bomberController.plane.render(shaderProgram,GL20.GL_TRIANGLES);
                    Gdx.gl.glDisable(GL20.GL_BLEND);
                    shaderProgram.end();
                    Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
                    TextureFactory.ourInstance().getTextureByType(typeObjects,null).bind();
                    ModelsCreatorByTypeController.ourInstance().getMeshByType(typeObjects,null).render(shaderProgram, GL20.GL_TRIANGLES);
                    shaderProgram.end();
                }
                if(typeObjects == TypeObjects.Bomber && GameController.ourInstance().selectedDetachments != null) {
                    if (GameController.ourInstance().selectedDetachments.getTypeObjects() == TypeObjects.Bomber) {
                        GameController.ourInstance().cloudBorderController.renderCircle(modelBatch);
                        // Ending and restarting the batch flushes the circle now, before the
                        // instanced mesh below is drawn with its own shader.
                        modelBatch.end();
                        modelBatch.begin(perspectiveCamera);
                    }
                }
                // The offset check keeps this from drawing before mergeModels has built the
                // instance data.
                if (baseCollections.size() > 0 && offset != null){
                    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
                    Gdx.gl.glDepthMask(true);
                    shaderProgram.begin();
                    // Boats are drawn with a dimmer light, 0.70 instead of 0.8.
                    if (typeObjects != TypeObjects.Boat)
                        shaderProgram.setUniformf("light", 0.8f, 0.8f, 0.8f, 1f);
                    else shaderProgram.setUniformf("light", 0.70f, 0.70f, 0.70f, 1f);
                    shaderProgram.setUniformMatrix("u_projViewTrans", perspectiveCamera.combined);
                    TextureFactory.ourInstance().getTextureByType(typeObjects, null).bind();
                    ModelsCreatorByTypeController.ourInstance().getMeshByType(typeObjects, null).render(shaderProgram, GL20.GL_TRIANGLES);
                    shaderProgram.end();
                    Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
                }
                if (selectedDetachment.size() > 0 && !GameController.ourInstance().isPause) {
                    for (Detachment detachment : selectedDetachment) {
                        for (Objects i : detachment.getModels()) {
                            // The label is re-enabled only when the interactive step is -1 and the
                            // detachment is not flying.
                            if(GameController.ourInstance().interactiveController.getStep() == -1 && detachment.getTestDecalActors() != null && detachment.getAct() != Act.FLY) {
                                detachment.getTestDecalActors().setRender(true);
                            }
                            modelBatch.render(i);
                        }
                    }
                }
            }catch (Exception e){
                Gdx.app.log("Error3D",e.getMessage() + "   " + KievanLog.getJumpMethod());
            }
        }
    }
}
