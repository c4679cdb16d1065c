package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import com.garvavo.modernage.libgdx.model3DBattle.WoundObject;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseUnitsController implements ExtendAnimationController.AnimationListener, Disposable {
	protected Detachment targetDetachment;

	public boolean isMove = false;
	private int indexPath = -1;
	public boolean isDead;
	private float alpha = 0;
	private float alpha2 = 0;
	public boolean isFight = false;
	public int countAnim = 0;
	public int isAttackBoat = 2;
	public EnumMap<Side, CopyOnWriteArrayList<Detachment>> baseCollections = new EnumMap<>(Side.class);
	private ArrayList<Cell> pathTo = new ArrayList<>();
	public CopyOnWriteArrayList<Detachment> selectedDetachment = new CopyOnWriteArrayList<>();

	public void insertFirstDataToDb() {
		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {
				for (InstancedInfo instancedInfo : detachment.getInfo()) {
					GameEngineController.getSave3DRepository().insertInstancedInfo(instancedInfo);
				}
			}
		}
	}

	/**
	 * Numbers every detachment of the side in order, starting one above the given index, and
	 * returns the last number used so calls for several sides can be chained. From index 0 with
	 * three detachments they get 1, 2 and 3, and 3 is returned. A side with no list returns the
	 * index unchanged.
	 */
	public int setIndex(int index, Side side) {
		if (baseCollections.get(side) != null) {
			for (Detachment detachment : baseCollections.get(side)) {
				index++;
				detachment.getCellDetachment().setIndexDetachment(index);

				GameController.ourInstance().cellController.getCells()[detachment.getCellDetachment().getColumn()][detachment.getCellDetachment().getRow()].setIndexDetachment(index);

				for (InstancedInfo instancedInfo : detachment.getInfo()) {
					instancedInfo.getCurrentCell().setIndexDetachment(index);
					// The detachment id is only rewritten from the cell for a fresh world, so a
					// loaded save keeps its stored ids.
					if (!GameEngineController.getSave3DRepository().isSavedWorld())
						instancedInfo.setIdDetachment(instancedInfo.getCurrentCell().getIndexDetachment());

					GameEngineController.getSave3DRepository().insertInstancedInfo(instancedInfo);
				}
			}
		}

		if (targetDetachment != null) {
			// Re-reads the target's number from its grid cell after renumbering, but only if the
			// target already held a number.
			if (targetDetachment.getCellDetachment().getIndexDetachment() > -1) {
				targetDetachment.getCellDetachment().setIndexDetachment(GameController.ourInstance().cellController.getCells()[targetDetachment.getCellDetachment().getColumn()][targetDetachment.getCellDetachment().getRow()].getIndexDetachment());
			}
		}

		return index;
	}

	public void pause() {
		isAttackBoat = 2;
		countAnim = 0;
		alpha = 0;
		alpha2 = 0;
		resetTimer();
		isDead = false;
		isMove = false;
		wounds.clear();
		cancelTimerFight();

		// The path must be checked before removeBones: a moving detachment with a path is snapped
		// to its last cell rather than left mid-move.
		for (Detachment detachment : selectedDetachment) {
			if (detachment.getAct() == Act.MOVE || detachment.getAct() == Act.MOVE_AND_ATTACK) {
				if (pathTo.size() > 0) {
					// isEnd works on the final path element, so indexPath is set to the last index
					// first.
					indexPath = pathTo.size()-1;
					isEnd(true, detachment);
					// Must run after isEnd, because it frees the path cells the moving detachment
					// had reserved.
					setFreeCellAfterPause();
				} else if (detachment.getAct() == Act.MOVE && pathTo.size() == 0) {
					detachment.removeBones(true);
				} else {
					detachment.removeBones(GameController.ourInstance().isCalcDamage == -1);
				}
			} else {
				detachment.removeBones(GameController.ourInstance().isCalcDamage == -1);
			}

			for (Objects objects : detachment.getModels()) {
				if (objects.getAnimationController() != null) {
					detachment.setIdAnim(null);
					stopAnimation(objects);
				}
			}
		}
		isFight = false;
	}

	private void setFreeCellAfterPause() {
		// Stops one short of the end, so the destination cell keeps the detachment's index. With
		// an empty path, nothing runs.
		for (int i = 0; i < pathTo.size()-1; i++) {
			GameController.ourInstance().cellController.getCells()[pathTo.get(i).getColumn()][pathTo.get(i).getRow()].setIndexDetachment(-1);
		}
	}

	public boolean resume() {
		GameController.ourInstance().fighting = false;
		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {
				GameController.ourInstance().comeBackLastCellPrevValues(detachment);
				GameController.ourInstance().backPosition(detachment);
			}
		}
		return false;
	}

	public void addDeadUnits(Detachment detachment, int count, TypeObjects objects, Cell cell) {
		isFight = true;
		// isFight is set on every call, but isDead only when fewer units are lost than the
		// detachment has models.
		if (count < detachment.getModels().size()) {
			isDead = true;
		}
	}

	private FloatBuffer offset;
	private FloatBuffer gunsOffset;
	private ShaderProgram shaderProgram;

	private CopyOnWriteArrayList<WoundObject> wounds;

	public void removeCore(Detachment detachment) {
		// Step counters are reset only when the interactive step is -1.
		if (GameController.ourInstance().interactiveController.getStep() == -1) {
			detachment.setCountStep(0);
			detachment.setAllowed(false);
		}
		indexPath = -1;
		isFight = false;
		if (targetDetachment != null) {
			checkedHP(detachment, targetDetachment);
		} else if (GameController.ourInstance().finishCellTree != null) {
			GameController.ourInstance().isCalcDamage = 0;
			if (detachment.getTypeObjects() != TypeObjects.Bomber) {
				if (GameController.ourInstance().isQueuePlayer)
					GameController.ourInstance().setMovingUnits(false);
				// The turn button belongs to the activity, so it is enabled on the UI thread.
				GameEngineController.runOnUiThread(() -> {
                    if (Map3DActivity.instance != null) Map3DActivity.instance.enabledTurnButton();
                });

				detachment.removeBones(true);

				// The next move is started only once every animation has ended and nothing is
				// active, paused or showing the military dialog.
				if (GameController.ourInstance().isAllAnimationEnded()
						&& (GameController.ourInstance().isActive() == 0)
						&& !GameController.ourInstance().isPause
						&& !GameController.ourInstance().dialogMilitary) {
					GameController.ourInstance().whoseMove();
				}
			}
		}

		alpha = 0;
		alpha2 = 0;
		isMove = false;
		countCallAnim = 0;
	}

	@Override
	public void onLoop(ExtendAnimationController.AnimationDesc animationDesc) {}
	@Override public void onEnd(ExtendAnimationController.AnimationDesc animation, Objects objects, InstancedInfo instancedInfo) {}

	public int countCallAnim = 0;

	/**
	 * Unlike clear, this also disposes each detachment and the shader.
	 */
	@Override
	public void dispose() {
		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {
				detachment.dispose();
			}
		}
		baseCollections.clear();
		if (offset != null) offset.clear();
		if (gunsOffset != null) gunsOffset.clear();

		shaderProgram.dispose();
		pathTo.clear();
		selectedDetachment.clear();
		alpha = 0;
		alpha2 = 0;
		isMove = false;
		countCallAnim = 0;
		isFight = false;
	}

	public void clear() {
		baseCollections.clear();
		if (offset != null) offset.clear();
		if (gunsOffset != null) gunsOffset.clear();

		pathTo.clear();
		selectedDetachment.clear();
		alpha = 0;
		alpha2 = 0;
		isMove = false;
		countCallAnim = 0;
		isFight = false;
	}

	public void disposeModels() {
		if (offset != null) offset.clear();
		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {
				detachment.removeModels();

				if (detachment.getTestDecalActors() != null)
					detachment.getTestDecalActors().dispose();
			}
		}
	}

	public void disposeBoatModel() {
		baseCollections.clear();
	}

	private int getVisibleObjectCount() {
		int count = 0;
		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {
				for (InstancedInfo instancedInfo : detachment.getInfo()) {
					// Must use the same test as the fill loop in reBuildVisibleCache, or the array
					// would be sized wrong.
					if (instancedInfo.isVisible() || instancedInfo.isRender()) {
						count++;
					}
				}
			}
		}
		return count;
	}

	public void reBuildVisibleCache(TypeObjects typeObjects) {
		try {
			// Culling runs before counting, so the count uses the visibility flags it just set.
			if (Map3DConstants.isLowFPS) FrustumCullingWorld(GameController.ourInstance().camera);

			int count = getVisibleObjectCount();
			if (count > 0) {
				int i = 0;
				// 7 floats of instance data per visible object
				float[] data = new float[count * 7];

				offset = BufferUtils.newFloatBuffer(data.length);
				for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
					for (int j = 0; j < entry.getValue().size(); j++) {
						for (int k = 0; k < entry.getValue().get(j).getInfo().size(); k++) {
							if (entry.getValue().get(j).getInfo().get(k).isVisible() || entry.getValue().get(j).getInfo().get(k).isRender()) {
								if (typeObjects != TypeObjects.Bomber) {
									for (int l = 0; l < 7; l++) {
										data[i++] = entry.getValue().get(j).getInfo().get(k).getData()[l];
									}
								} else {
									for (int l = 0; l < 7; l++) {
										data[i++] = entry.getValue().get(j).getInfo().get(k).getData()[l];
									}
								}
							}
						}
					}
				}
				if (offset != null) {
					offset.put(data);
					// Rewinds so the mesh reads the instance data from the first float.
					offset.position(0);
					ModelsCreatorByTypeController.ourInstance().getMeshByType(typeObjects, null).setInstanceData(offset);
				}
			} else {
				// With nothing visible the mesh is not given new instance data.
				offset = null;
			}
		} catch (Exception ignored){}
	}

	/**
	 * Returns how many instances lie inside the frustum. Only instances flagged for rendering are
	 * tested.
	 */
	public int FrustumCullingWorld(Camera camera) {
		int countUnits = 0;

		for (Map.Entry<Side, CopyOnWriteArrayList<Detachment>> entry : baseCollections.entrySet()) {
			for (Detachment detachment : entry.getValue()) {

				if (detachment.getTestDecalActors() != null && !Map3DConstants.isLowFPS) {
					if (!detachment.isAddBones() && GameController.ourInstance().isAllUnitsBehindTheCamera(detachment)) {
						detachment.getTestDecalActors().setRender(false);
					} else if (detachment.getTypeObjects() == TypeObjects.Bomber) {
						if (detachment.getTestDecalActors() != null) {
							if (detachment.isAddBones()) {
								detachment.getTestDecalActors().setRender(false);
							} else {
								detachment.getTestDecalActors().setRender(true);
							}
						}
					}  else {
						detachment.getTestDecalActors().setRender(true);
					}
				}

				for (int i = 0; i < detachment.getInfo().size(); i++) {
					if (detachment.getInfo().get(i).isRender()) {
						Vector3 position = new Vector3();
						// The bounding sphere is centred on the instance position plus the model
						// centre, using the first world entry of that type.
						position.set(detachment.getInfo().get(i).getPosition()).add(
								ModelsCreatorByTypeController.ourInstance().getWorlds().get(detachment.getInfo().get(i).getTypeObjects()).get(0).getCenter()
						);

						if (camera.frustum.sphereInFrustum(position, ModelsCreatorByTypeController.ourInstance().getWorlds().get(detachment.getInfo().get(i).getTypeObjects()).get(0).getRadius())) {
							countUnits++;
							detachment.getInfo().get(i).setVisible(true);
							detachment.getInfo().get(i).setRender(true);

							if (detachment.getTestDecalActors() != null && !Map3DConstants.isLowFPS) {
								detachment.getTestDecalActors().setRender(true);
							}
						} else {
							// Only visibility is cleared here, and the render flag stays set, so
							// the instance is tested again on the next pass.
							detachment.getInfo().get(i).setVisible(false);
							if (detachment.getTestDecalActors() != null && !detachment.isAddBones() && !Map3DConstants.isLowFPS) {
								detachment.getTestDecalActors().setRender(false);
							}
						}
					}
				}
			}
		}
		return countUnits;
	}

}
