package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleController;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.emitters.RegularEmitter;
import com.badlogic.gdx.graphics.g3d.particles.influencers.ColorInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.RegionInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.SpawnInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.renderers.BillboardRenderer;
import com.badlogic.gdx.graphics.g3d.particles.values.PointSpawnShapeValue;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.BomberController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.helperClass.DataSaveFor3DBattle;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.core.MyGdxGame;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.ControlPointOnMap;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;
import com.garvavo.modernage.libgdx.model3DBattle.WoundObject;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.BaseCountry;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screen of the 3D battle and its referee. It builds the field (WorldModelsController) and the
 * detachments of both sides (one unit controller per type), draws them, turns the player's taps
 * into moves and attacks of the selected detachment, plays the bot's turn (moveBot), passes the
 * turn between the sides and, when one side is destroyed, resolves the invasion through
 * InvasionController. There is one running battle: ourInstance() is it (null when none).
 */
public class GameController implements Screen {

    private static GameController instance;

    /** Attack range in cells by type (a bomber reaches every cell). */
    private static final int RANGE_NEAR = 1;
    private static final int RANGE_PANZER = 2;
    private static final int RANGE_FAR = 4;

    private final MyGdxGame game;
    private final EnumMap<TypeObjects, Integer> countDetachments;
    private final EnumMap<TypeObjects, Integer> countDetachmentsBot = new EnumMap<>(TypeObjects.class);
    private final int invasionId;

    public CellController cellController;
    public UnitsController infantrymanController;
    public PanzerController panzerController;
    public UnitsController submarineController;
    public CatapultController catapultController;
    public BoatController boatController;
    public BomberController bomberController;
    public WorldModelsController worldModelsController;
    public Interactive3DController interactiveController;
    public CloseGridController closeGridController;
    public CloudBorderController cloudBorderController;
    public SoundManager soundManager;

    public PerspectiveCamera camera;
    public SpriteBatch spriteBatch;
    public Decal decal;
    public DecalBatch decalBatch;
    public CameraGroupStrategy cameraGroupStrategy;
    public ParticleSystem particleSystem;
    public Animation<TextureRegion> woundAnimation;
    public Animation<TextureRegion> bangAnimation;

    /** The player's selected detachment, null when none. */
    public Detachment selectedDetachments;
    /** The empty cell a shot or a move aims at. */
    public Cell finishCellTree;
    /** Siege weapons whose last shot is still shown. */
    public ArrayList<Integer> showCatapult = new ArrayList<>();
    public boolean isQueuePlayer = true;
    public boolean isPause;
    public boolean isEndGame;
    public boolean isPlayerWin;
    public boolean isAuto;
    public boolean isSmoke;
    public boolean isGoPlayer;
    public boolean isPlayerAttack;
    public boolean isCallBot;
    public boolean isTakeTheTurn;
    public boolean isSpeedActive;
    public boolean isBoatAlone = true;
    public boolean dialogMilitary;
    public boolean rangedUnit;
    public boolean fighting;
    /** Which damage step an interrupted fight was in: 0 none applied, 1 bombers, -2 a core shot. */
    public int isCalcDamage = -1;
    /** 0 a shot at a detachment, 1 a move into a forest, 2 a shot at the ground. */
    public int currentBehavior;
    /** The player's detachment the bot goes for, -1 for none. */
    public int indexTargetDetachment = -1;
    public int countAttack;
    public int countDefence;

    private ModelBatch modelBatch;
    private Environment environment;
    private ParticleEffect smoke;
    private ModelInstance finishCellModel;
    private boolean gameRunning;
    private boolean movingUnits;
    private Timer.Task botTask;
    /** The textures drawn in code for this battle (smoke, wounds, explosions). */
    private final List<Texture> textures = new ArrayList<>();
    /** What the ended battle means for its invasion, until it is resolved. */
    private Runnable resolution;
    private final Map<Detachment, Cell> lastCells = new HashMap<>();
    private final Vector3 tapPoint = new Vector3();
    private final Plane ground = new Plane(Vector3.Y, 0);

    public GameController(MyGdxGame game, EnumMap<TypeObjects, Integer> countDetachments, int invasionId) {
        this.game = game;
        this.countDetachments = countDetachments;
        this.invasionId = invasionId;
        instance = this;
    }

    /** The running battle, null when none is open. */
    public static GameController ourInstance() {
        return instance;
    }

    /** Builds the field and both armies (or the saved battle) and starts taking taps. */
    public void init() {
        camera = new PerspectiveCamera(60, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(0, 4200, 3000);
        camera.lookAt(0, 0, 0);
        camera.near = 10f;
        camera.far = 20000f;
        camera.update();
        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.6f, 1f));
        environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, -1f, -0.8f, -0.2f));
        modelBatch = new ModelBatch();
        spriteBatch = new SpriteBatch();
        cameraGroupStrategy = new CameraGroupStrategy(camera);
        decalBatch = new DecalBatch(cameraGroupStrategy);
        woundAnimation = createAnimation(Color.RED);
        bangAnimation = createAnimation(Color.ORANGE);
        decal = Decal.newDecal(300, 300, woundAnimation.getKeyFrame(0), true);
        createSmoke();

        cellController = CellController.ourInstance();
        cellController.dropping();
        interactiveController = Interactive3DController.ourInstance();
        closeGridController = new CloseGridController();
        cloudBorderController = new CloudBorderController();
        soundManager = new SoundManager();
        infantrymanController = new UnitsController(TypeObjects.Infantryman);
        panzerController = new PanzerController();
        submarineController = new UnitsController(TypeObjects.Submarine);
        catapultController = CatapultController.ourInstance();
        boatController = BoatController.ourInstance();
        bomberController = BomberController.ourInstance();
        worldModelsController = WorldModelsController.ourInstance();
        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
        worldModelsController.createWorld(invasion == null ? 0 : invasion.getTargetCountryId());

        boolean restored = GameEngineController.getSave3DRepository().isSaved()
                && Save3DGameController.ourInstance().load();
        if (restored) {
            isQueuePlayer = UserSettingsController.getInstance().getQueue();
            indexTargetDetachment = UserSettingsController.getInstance().getTargetBot();
        } else {
            createArmies(invasion);
            isQueuePlayer = DataSaveFor3DBattle.isPlayerAttack();
        }
        int index = 0;
        for (BaseUnitsController controller : getControllers()) {
            index = controller.setIndex(index, Side.PLAYER);
            index = controller.setIndex(index, Side.BOT);
        }
        for (TypeObjects type : getUnitTypes()) {
            updateInstancingModel(type);
        }
        boatController.setTexture();
        bomberController.setTexture();
        hideDetachmentsBotWithEffectTree();
        finishCellModel = new Objects(TypeObjects.Nothing);
        UserSettingsController.getInstance().setMapOpen(true, invasionId);
        Save3DGameController.ourInstance().invasionId = invasionId;
        Gdx.input.setInputProcessor(new GestureDetector(new TapListener()));
        gameRunning = true;
        if (restored) {
            // the saved steps stand: the side whose turn it was goes on
            whoseMove();
        } else if (!isQueuePlayer) {
            passingTheTurnToTheBot();
        } else {
            passingTheTurnToThePlayer();
        }
    }

    /**
     * After a pause the scene is kept: units go back to their cells and the game runs on, its
     * timers too (MyGdxGame.pause stopped them).
     */
    public void loadedDataAfterPause() {
        isPause = false;
        Timer.instance().start();
        for (BaseUnitsController controller : getControllers()) {
            controller.resume();
        }
        for (TypeObjects type : getUnitTypes()) {
            updateInstancingModel(type);
        }
        hideDetachmentsBotWithEffectTree();
        gameRunning = true;
        whoseMove();
    }

    /**
     * Detachments of each type for the player (the counts chosen before the battle, 0 for a type
     * the army lacks); the bot splits each of its types into 1 to 3 detachments.
     */
    private void createArmies(Invasion invasion) {
        List<ArmyUnit> player = Map3DActivity.instance == null ? null : Map3DActivity.instance.getStartStateArmy("player");
        List<ArmyUnit> enemy = Map3DActivity.instance == null ? null : Map3DActivity.instance.getStartStateArmy("enemy");
        for (TypeObjects type : getUnitTypes()) {
            ArmyUnitType armyType = ArmyUnitFactory.getUnitTypeBy3DTypeUnits(type);
            BigInteger playerPower = getAmount(player, armyType);
            BigInteger botPower = getAmount(enemy, armyType);
            if (playerPower.signum() > 0) {
                Integer count = countDetachments.get(type);
                // one bomber detachment a side: it holds its corner of the field
                int number = type == TypeObjects.Bomber || count == null || count < 1 ? 1 : Math.min(count, 3);
                getControllerByType(type).addUnits(Side.PLAYER, 0, Vector3.Y, type, number, playerPower, true);
                countDetachments.put(type, number);
                if (type != TypeObjects.Boat && type != TypeObjects.Submarine) {
                    isBoatAlone = false;
                }
            } else {
                countDetachments.put(type, 0);
            }
            if (botPower.signum() > 0) {
                getControllerByType(type).addUnits(Side.BOT, 0, Vector3.Y, type, type == TypeObjects.Bomber ? 1 : 0,
                        botPower, true);
                CopyOnWriteArrayList<Detachment> bot = getControllerByType(type).baseCollections.get(Side.BOT);
                countDetachmentsBot.put(type, bot == null ? 0 : bot.size());
            } else {
                countDetachmentsBot.put(type, 0);
            }
        }
    }

    private BigInteger getAmount(List<ArmyUnit> army, ArmyUnitType type) {
        if (army != null) {
            for (ArmyUnit unit : army) {
                if (unit.getType() == type) {
                    return new java.math.BigDecimal(unit.getAmount()).toBigInteger();
                }
            }
        }
        return BigInteger.ZERO;
    }

    /** The six unit types of the battle, in the order their controllers are asked. */
    private TypeObjects[] getUnitTypes() {
        return new TypeObjects[]{TypeObjects.Infantryman, TypeObjects.Panzer, TypeObjects.Bomber,
                TypeObjects.Boat, TypeObjects.Submarine, TypeObjects.Siege_Weapon};
    }

    private List<BaseUnitsController> getControllers() {
        List<BaseUnitsController> controllers = new ArrayList<>();
        for (TypeObjects type : getUnitTypes()) {
            controllers.add(getControllerByType(type));
        }
        return controllers;
    }

    /** The controller of the units of the type. */
    public BaseUnitsController getControllerByType(TypeObjects type) {
        switch (type) {
            case Panzer:
                return panzerController;
            case Bomber:
                return bomberController;
            case Boat:
                return boatController;
            case Submarine:
                return submarineController;
            case Siege_Weapon:
                return catapultController;
            default:
                return infantrymanController;
        }
    }

    /** Every detachment of the side (alive or not). */
    private List<Detachment> getDetachments(Side side) {
        List<Detachment> detachments = new ArrayList<>();
        for (BaseUnitsController controller : getControllers()) {
            if (controller.baseCollections.get(side) != null) {
                detachments.addAll(controller.baseCollections.get(side));
            }
        }
        return detachments;
    }

    private boolean isAlive(Detachment detachment) {
        return detachment.getAct() != Act.DEAD && detachment.getAct() != Act.TEST
                && detachment.getArmyPotential().signum() > 0 && detachment.getInfo().size() > 0;
    }

    private Animation<TextureRegion> createAnimation(Color color) {
        TextureRegion[] frames = new TextureRegion[6];
        for (int i = 0; i < frames.length; i++) {
            Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
            pixmap.setColor(color.r, color.g, color.b, 1f - i / (float) frames.length);
            pixmap.fillCircle(32, 32, 8 + i * 4);
            Texture texture = new Texture(pixmap);
            textures.add(texture);
            frames[i] = new TextureRegion(texture);
            pixmap.dispose();
        }
        return new Animation<>(0.08f, frames);
    }

    /** The smoke of a shot: a short puff of grey billboards, copied for every model that fires. */
    private void createSmoke() {
        particleSystem = new ParticleSystem();
        BillboardParticleBatch batch = new BillboardParticleBatch();
        batch.setCamera(camera);
        particleSystem.add(batch);
        Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
        pixmap.setColor(0.6f, 0.6f, 0.6f, 0.7f);
        pixmap.fillCircle(16, 16, 15);
        Texture texture = new Texture(pixmap);
        textures.add(texture);
        pixmap.dispose();
        batch.setTexture(texture);
        RegularEmitter emitter = new RegularEmitter();
        emitter.setContinuous(false);
        emitter.getDuration().setLow(400);
        emitter.getEmission().setHigh(40);
        emitter.getLife().setHigh(700);
        emitter.setMaxParticleCount(30);
        ParticleController controller = new ParticleController("smoke", emitter, new BillboardRenderer(batch),
                new RegionInfluencer.Single(texture), new SpawnInfluencer(new PointSpawnShapeValue()),
                new ColorInfluencer.Single());
        smoke = new ParticleEffect(controller);
        smoke.init();
    }

    public ParticleEffect getSmoke() {
        return smoke;
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.45f, 0.6f, 0.8f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        camera.update();
        modelBatch.begin(camera);
        worldModelsController.render(modelBatch, environment);
        closeGridController.render(modelBatch);
        for (BaseUnitsController controller : getControllers()) {
            for (Detachment detachment : getAllDetachments(controller)) {
                if (detachment.isAddBones() && !controller.selectedDetachment.contains(detachment)) {
                    modelBatch.render(detachment.getModels(), environment);
                }
            }
        }
        for (TypeObjects type : getUnitTypes()) {
            BaseUnitsController controller = getControllerByType(type);
            if (controller == boatController) {
                boatController.render(modelBatch, camera, environment, delta, type, type);
            } else if (controller == bomberController) {
                bomberController.render(modelBatch, camera, environment, delta, type, type);
            } else if (controller == catapultController) {
                catapultController.render(modelBatch, camera, environment, delta, type, type);
            } else {
                controller.render(modelBatch, delta, camera, environment, type, type);
            }
        }
        particleSystem.update();
        particleSystem.begin();
        particleSystem.draw();
        particleSystem.end();
        modelBatch.render(particleSystem);
        modelBatch.end();
        cellController.renderExplosionOnTerrain(camera);
        for (TypeObjects type : getUnitTypes()) {
            getControllerByType(type).renderDamageAnimation(camera, type);
        }
        renderLabels();
    }

    private List<Detachment> getAllDetachments(BaseUnitsController controller) {
        List<Detachment> detachments = new ArrayList<>();
        for (CopyOnWriteArrayList<Detachment> side : controller.baseCollections.values()) {
            detachments.addAll(side);
        }
        return detachments;
    }

    /** The labels (potential, steps, effect) over the detachments. */
    private void renderLabels() {
        spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        spriteBatch.getTransformMatrix().idt();
        spriteBatch.begin();
        for (Detachment detachment : getDetachments(Side.PLAYER)) {
            drawLabel(detachment);
        }
        for (Detachment detachment : getDetachments(Side.BOT)) {
            drawLabel(detachment);
        }
        spriteBatch.end();
    }

    private void drawLabel(Detachment detachment) {
        if (detachment.getLabel() != null && detachment.getLabel().isVisible()) {
            detachment.getLabel().project(camera);
            detachment.getLabel().draw(spriteBatch, 1f);
        }
    }

    @Override
    public void resize(int width, int height) {
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.update();
    }

    /** Stops the controllers' moves and fights where they stand (the Screen is paused). */
    @Override
    public void pause() {
        for (BaseUnitsController controller : getControllers()) {
            controller.pause();
        }
    }

    @Override
    public void resume() {
        loadedDataAfterPause();
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        close3dMap();
    }

    public boolean isGameRunning() {
        return gameRunning;
    }

    public void setGameRunning(boolean gameRunning) {
        this.gameRunning = gameRunning;
    }

    /** Cancels every pending move, fight and bot timer. */
    public void stopGame() {
        for (BaseUnitsController controller : getControllers()) {
            controller.resetTimer();
            controller.cancelTimerFight();
            controller.setToNull();
        }
        soundManager.stopAttack();
    }

    /** Releases the battle's models, batches and controllers; the battle is over or left. */
    public void close3dMap() {
        gameRunning = false;
        if (instance != this) {
            return;
        }
        stopGame();
        for (BaseUnitsController controller : getControllers()) {
            controller.dispose();
        }
        cellController.dispose();
        worldModelsController.dispose();
        ModelsCreatorByTypeController.ourInstance().dispose();
        interactiveController.dispose();
        soundManager.dispose();
        modelBatch.dispose();
        spriteBatch.dispose();
        decalBatch.dispose();
        cameraGroupStrategy.dispose();
        for (Texture texture : textures) {
            texture.dispose();
        }
        textures.clear();
        lastCells.clear();
        instance = null;
    }

    // ---- selection, moves and attacks of the player ----

    private class TapListener extends GestureDetector.GestureAdapter {
        private float initialDistance;
        private final Vector3 startPosition = new Vector3();

        @Override
        public boolean tap(float x, float y, int count, int button) {
            Ray ray = camera.getPickRay(x, y);
            if (Intersector.intersectRayPlane(ray, ground, tapPoint)) {
                onCellTapped(cellController.getTapCell(tapPoint.x, tapPoint.z));
            }
            return true;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            float scale = camera.position.y / Gdx.graphics.getHeight();
            camera.position.add(-deltaX * scale, 0, -deltaY * scale);
            camera.position.x = Math.max(Map3DConstants.leftX * 2, Math.min(Map3DConstants.rightX * 2, camera.position.x));
            camera.position.z = Math.max(Map3DConstants.topZ, Math.min(Map3DConstants.bottomZ * 2, camera.position.z));
            return true;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            if (this.initialDistance != initialDistance) {
                this.initialDistance = initialDistance;
                startPosition.set(camera.position);
            }
            float height = Math.max(Map3DConstants.MAXIMUM_ZOOM, Math.min(Map3DConstants.MINIMUM_ZOOM * 2,
                    startPosition.y * initialDistance / distance));
            camera.position.y = height;
            return true;
        }
    }

    /** A tap on a cell: selects the player's detachment, moves it, or attacks the bot's. */
    private void onCellTapped(Cell cell) {
        if (cell == null || !UserSettingsController.getInstance().getButtonPressStart() || !isQueuePlayer || isEndGame
                || isPause || movingUnits || !isAllAnimationEnded() || isActive() != 0
                || interactiveController.getStep() > -1 && !interactiveController.isTutorialShow()) {
            return;
        }
        Detachment onCell = getDetachmentOnCell(cell);
        if (onCell != null && onCell.getSide() == Side.PLAYER && isAlive(onCell)) {
            unSelectedCell(null);
            if (onCell.isAllowed() && onCell.getCountStep() > 0) {
                selectedDetachments = onCell;
                cellController.setSelectedCell(cell);
                UserSettingsController.saveSelectedCell(cell.getColumn(), cell.getRow());
                closeGridController.showTargets(onCell);
            }
        } else if (selectedDetachments != null) {
            if (onCell != null && onCell.getSide() == Side.BOT && isAlive(onCell)
                    && onCell.getEffect() != Effect.SPY) {
                if (isInRange(selectedDetachments, cell)) {
                    attack(selectedDetachments, cell);
                }
            } else if (onCell == null && selectedDetachments.getTypeObjects() != TypeObjects.Bomber) {
                ArrayList<Cell> path = findPath(selectedDetachments, cell);
                if (path != null && path.size() - 1 <= selectedDetachments.getCountStep()) {
                    move(selectedDetachments, path);
                }
            } else if (onCell == null && isInRange(selectedDetachments, cell)) {
                // a bomber strikes the empty cell
                attack(selectedDetachments, cell);
            }
        }
    }

    private Detachment getDetachmentOnCell(Cell cell) {
        if (cell.getIndexDetachment() < 0) {
            return null;
        }
        return infantrymanController.getDetachmentByIndex(cell.getIndexDetachment());
    }

    /** Whether the detachment reaches the cell with a shot or a strike. */
    private boolean isInRange(Detachment detachment, Cell cell) {
        int distance = getDistance(detachment.getCellDetachment(), cell);
        switch (detachment.getTypeObjects()) {
            case Bomber:
                return true;
            case Siege_Weapon:
            case Boat:
                return distance <= RANGE_FAR;
            case Panzer:
                return distance <= RANGE_PANZER;
            default:
                return distance <= RANGE_NEAR;
        }
    }

    private int getDistance(Cell a, Cell b) {
        return Math.max(Math.abs(a.getRow() - b.getRow()), Math.abs(a.getColumn() - b.getColumn()));
    }

    /** Whether units of the type may stand on the cell (boats and submarines only on water). */
    private boolean isPassable(TypeObjects type, Cell cell) {
        boolean water = cell.getGround() == TypeObjects.Sea || cell.getGround() == TypeObjects.Lake;
        return type == TypeObjects.Boat || type == TypeObjects.Submarine ? water : !water;
    }

    /**
     * The shortest path of free cells from the detachment's cell (the first of the path) to the
     * cell, each cell marked with the direction it is entered in (the first with that of the first
     * step); null when there is none.
     */
    private ArrayList<Cell> findPath(Detachment detachment, Cell target) {
        Cell[][] cells = cellController.getCells();
        Cell start = detachment.getCellDetachment();
        Map<Cell, Cell> previous = new HashMap<>();
        ArrayDeque<Cell> queue = new ArrayDeque<>();
        Cell from = cells[start.getColumn()][start.getRow()];
        Cell goal = cells[target.getColumn()][target.getRow()];
        previous.put(from, from);
        queue.add(from);
        while (!queue.isEmpty()) {
            Cell current = queue.poll();
            if (current == goal) {
                break;
            }
            for (int dc = -1; dc <= 1; dc++) {
                for (int dr = -1; dr <= 1; dr++) {
                    int column = current.getColumn() + dc;
                    int row = current.getRow() + dr;
                    if ((dc == 0 && dr == 0) || column < 0 || row < 0 || column >= cells.length || row >= cells[0].length) {
                        continue;
                    }
                    Cell next = cells[column][row];
                    if (!previous.containsKey(next) && next.getIndexDetachment() == -1
                            && isPassable(detachment.getTypeObjects(), next)) {
                        previous.put(next, current);
                        queue.add(next);
                    }
                }
            }
        }
        if (!previous.containsKey(goal) || goal == from) {
            return null;
        }
        ArrayList<Cell> path = new ArrayList<>();
        for (Cell cell = goal; cell != from; cell = previous.get(cell)) {
            Cell step = cell.cloneCurrentCell();
            step.setPosition(getDirection(previous.get(cell), cell));
            path.add(step);
        }
        Cell begin = from.cloneCurrentCell();
        begin.setPosition(path.get(path.size() - 1).getPosition());
        path.add(begin);
        Collections.reverse(path);
        return path;
    }

    /** The direction of the step from one cell to a neighbouring one (rows grow to the right). */
    private Position getDirection(Cell from, Cell to) {
        int dr = Integer.signum(to.getRow() - from.getRow());
        int dc = Integer.signum(to.getColumn() - from.getColumn());
        if (dc == 0) {
            return dr > 0 ? Position.RIGHT : Position.LEFT;
        } else if (dr == 0) {
            return dc > 0 ? Position.DOWN : Position.TOP;
        } else if (dc < 0) {
            return dr > 0 ? Position.DIAGONAL_TOP_RIGHT : Position.DIAGONAL_TOP_LEFT;
        }
        return dr > 0 ? Position.DIAGONAL_DOWN_RIGHT : Position.DIAGONAL_DOWN_LEFT;
    }

    /**
     * Walks the detachment along the path (its own cell first); the controller moves its index
     * to the last cell when it arrives.
     */
    private void move(Detachment detachment, ArrayList<Cell> path) {
        BaseUnitsController controller = getControllerByType(detachment.getTypeObjects());
        currentBehavior = path.get(path.size() - 1).getGround() == TypeObjects.Tree ? 1 : 0;
        lastCells.remove(detachment);
        selectDetachment(detachment, true);
        // a plain move leaves no fight for a pause to finish (MyGdxGame.pause)
        isCalcDamage = -1;
        setMovingUnits(true);
        detachment.addBones();
        if (controller == catapultController) {
            catapultController.move(path, false);
        } else {
            controller.moveUnits(path, false, detachment);
        }
        closeGridController.removeAllSwordsPicture();
    }

    /** The detachment fires at (or strikes) the cell and whatever stands on it. */
    private void attack(Detachment detachment, Cell cell) {
        BaseUnitsController controller = getControllerByType(detachment.getTypeObjects());
        Detachment target = getDetachmentOnCell(cell);
        Cell gridCell = cellController.getCells()[cell.getColumn()][cell.getRow()];
        ArrayList<Cell> path = new ArrayList<>();
        Cell step = gridCell.cloneCurrentCell();
        step.setPosition(getDirection(detachment.getCellDetachment(), gridCell));
        path.add(step);
        currentBehavior = target == null ? 2 : 0;
        isPlayerAttack = detachment.getSide() == Side.PLAYER;
        selectDetachment(detachment, true);
        if (target != null) {
            selectDetachment(target, false);
        }
        selectedDetachments = detachment;
        setMovingUnits(true);
        if (target != null) {
            lastCells.put(target, target.getCellDetachment());
        }
        lastCells.put(detachment, detachment.getCellDetachment());
        switch (detachment.getTypeObjects()) {
            case Boat:
                detachment.addBones();
                if (target != null) {
                    boatController.setTarget(target);
                } else {
                    boatController.setTarget(gridCell);
                }
                boatController.attack(gridCell);
                break;
            case Bomber:
                detachment.addBones();
                bomberController.setTarget(target, gridCell);
                bomberController.setFly(true, gridCell);
                break;
            case Siege_Weapon:
                detachment.addBones();
                catapultController.move(path, true);
                break;
            case Panzer:
                panzerController.target = gridCell;
                detachment.addBones();
                panzerController.moveUnits(path, true, detachment);
                break;
            case Submarine:
                if (target != null) {
                    submarineController.strike(detachment, target);
                }
                break;
            default:
                detachment.addBones();
                controller.moveUnits(path, true, detachment);
                break;
        }
        detachment.setCountStep(0);
        detachment.setAllowed(false);
        closeGridController.removeAllSwordsPicture();
        if (Map3DActivity.instance != null) {
            GameEngineController.runOnUiThread(() -> {
                if (Map3DActivity.instance != null) Map3DActivity.instance.disabledTurnButton();
            });
        }
    }

    /**
     * The detachment takes part in the current move or fight: its controller animates and draws
     * its models. With first, the parts of the previous action are let go first.
     */
    private void selectDetachment(Detachment detachment, boolean first) {
        if (first) {
            for (BaseUnitsController controller : getControllers()) {
                controller.selectedDetachment.clear();
            }
        }
        BaseUnitsController controller = getControllerByType(detachment.getTypeObjects());
        if (!controller.selectedDetachment.contains(detachment)) {
            controller.selectedDetachment.add(detachment);
        }
    }

    /** Takes the detachment out of its controller's moving/fighting selection. */
    public void removeSelectedDetachment(TypeObjects type, Detachment detachment) {
        getControllerByType(type).selectedDetachment.remove(detachment);
        if (selectedDetachments == detachment) {
            selectedDetachments = null;
        }
    }

    /** The detachments taking part in the current fight or move, the mover first. */
    public ArrayList<Detachment> getSelectedDetachments() {
        ArrayList<Detachment> detachments = new ArrayList<>();
        for (BaseUnitsController controller : getControllers()) {
            detachments.addAll(controller.selectedDetachment);
        }
        // the controllers come in a fixed order: the attacker of another type than its target leads
        if (selectedDetachments != null && detachments.remove(selectedDetachments)) {
            detachments.add(0, selectedDetachments);
        }
        return detachments;
    }

    /**
     * Finishes an interrupted fight: the damage of the attacker on the defender is dealt now. A
     * lone attacker (defender null) fights the target its controller's fight is aimed at.
     */
    public void callCheckedHP(Detachment attacker, Detachment defender) {
        BaseUnitsController controller = getControllerByType(attacker.getTypeObjects());
        controller.checkedHP(attacker, defender != null ? defender : controller.targetDetachment);
    }

    /** Clears the selection of the player's detachment (cell is the one to keep, null for none). */
    public void unSelectedCell(Cell cell) {
        if (cell == null || selectedDetachments == null || selectedDetachments.getCellDetachment() != cell) {
            closeGridController.removeAllSwordsPicture();
        }
    }

    public void setToNullSelectedCell() {
        selectedDetachments = null;
        finishCellTree = null;
    }

    /** While units move, the player cannot tap and the turn button is off. */
    public void setMovingUnits(boolean movingUnits) {
        this.movingUnits = movingUnits;
    }

    // ---- the marker of the cell a move ends on ----

    public ModelInstance getFinishCellModel() {
        return finishCellModel;
    }

    public void setPositionFinishCellModel(Vector3 position) {
        finishCellModel.transform.setToTranslation(position.x + Map3DConstants.CELLS_WIDTH / 2f, 5,
                position.z + Map3DConstants.CELL_LENGTH / 2f);
    }

    // ---- positions after moves and fights ----

    /** Puts the detachment back on the cell it stood on before a fight moved it. */
    public void comeBackLastCellPrevValues(Detachment detachment) {
        if (detachment == null) {
            return;
        }
        Cell last = lastCells.remove(detachment);
        if (last != null && detachment.getCellDetachment() != null) {
            int index = detachment.getCellDetachment().getIndexDetachment();
            Cell gridCell = cellController.getCells()[last.getColumn()][last.getRow()];
            gridCell.setIndexDetachment(index);
            detachment.setCellDetachment(gridCell);
        }
    }

    /** Stands the detachment's units on their places of its cell, facing its direction. */
    public void backPosition(Detachment detachment) {
        if (detachment == null || detachment.getCellDetachment() == null || detachment.getAct() == Act.DEAD) {
            return;
        }
        BaseUnitsController controller = getControllerByType(detachment.getTypeObjects());
        if (detachment.getTypeObjects() == TypeObjects.Bomber) {
            detachment.correctPosBomber();
        } else {
            for (int i = 0; i < detachment.getInfo().size(); i++) {
                detachment.getInfo().get(i).setPosition(ControlPointOnMap.ourInstance().getControlPointUnits(
                        detachment.getDirection(), i, detachment.getCellDetachment(), detachment.getInfo().size(),
                        detachment.getTypeObjects()));
            }
        }
        controller.changeInstancedRotate(detachment, getCorrectDegrees(detachment));
    }

    /** The turn of the detachment's units for its direction. */
    public float getCorrectDegrees(Detachment detachment) {
        return ControlPointOnMap.ourInstance().getDegreesByDirection(detachment.getDirection(), detachment.getTypeObjects());
    }

    /** Rebuilds the instanced mesh of the type from its living units. */
    public void updateInstancingModel(TypeObjects type) {
        ModelsCreatorByTypeController.ourInstance().createMesh(type);
        getControllerByType(type).mergeModels(type);
        if (type == TypeObjects.Bomber) {
            ModelsCreatorByTypeController.ourInstance().createMesh(TypeObjects.Plane);
            bomberController.initPlane();
        }
    }

    /** Hides the bot's detachments that stand in a forest (SPY) from the player. */
    public void hideDetachmentsBotWithEffectTree() {
        for (Detachment detachment : getDetachments(Side.BOT)) {
            if (detachment.getEffect() == Effect.SPY && detachment.getAct() != Act.DEAD) {
                if (!detachment.isAddBones()) {
                    detachment.hide();
                }
            } else if (detachment.getAct() != Act.DEAD && detachment.getAct() != Act.TEST) {
                for (InstancedInfo info : detachment.getInfo()) {
                    if (!detachment.isAddBones()) {
                        info.setRender(true);
                    }
                }
            }
        }
    }

    /** A detachment that entered a forest is hidden from the other side at once. */
    public void checkedTreeCell(Detachment detachment) {
        if (detachment.getSide() == Side.BOT && detachment.getCellDetachment().getGround() == TypeObjects.Tree) {
            detachment.setEffect(Effect.SPY);
            hideDetachmentsBotWithEffectTree();
        }
        currentBehavior = 0;
    }

    /** The player's detachment left the forest: the bot may see it again. */
    public void setTreeCellUnChecked() {
        currentBehavior = 0;
    }

    /** Whether every unit of the detachment is behind the camera (its label is then hidden). */
    public boolean isAllUnitsBehindTheCamera(Detachment detachment) {
        for (InstancedInfo info : detachment.getInfo()) {
            Vector3 toUnit = info.getPosition().sub(camera.position);
            if (toUnit.dot(camera.direction) > 0) {
                return false;
            }
        }
        return true;
    }

    public float getCurrentAxis() {
        return new Vector2(camera.direction.x, camera.direction.z).angleDeg() + 90f;
    }

    // ---- fight bookkeeping asked by the unit controllers ----

    public float getAnimSpeed(TypeObjects type) {
        return getControllerByType(type).animationSpeed * (isSpeedActive ? 2 : 1);
    }

    public float getmoveSpeed(TypeObjects type) {
        return getControllerByType(type).moveSpeed * (isSpeedActive ? 2 : 1);
    }

    /** The detachment plays the animation on its models (shown for it) in its controller. */
    public void setAnimation(Detachment detachment, String idAnimation) {
        detachment.addBones();
        selectDetachment(detachment, false);
        getControllerByType(detachment.getTypeObjects()).setAnimation(detachment, idAnimation);
    }

    public void addWound(TypeObjects type, WoundObject wound) {
        getControllerByType(type).addWoundObject(wound);
    }

    public void setFlagDead(TypeObjects type) {
        getControllerByType(type).isDead = true;
    }

    public void setFlagFight(TypeObjects type, boolean fight) {
        getControllerByType(type).isFight = fight;
    }

    /** The wounded detachment only plays its wound (nobody dies). */
    public void setOnlyWound(TypeObjects type) {
        if (type == TypeObjects.Boat) {
            boatController.isOnlyWound = true;
        } else if (type == TypeObjects.Siege_Weapon) {
            catapultController.isOnlyWound = true;
        } else if (type == TypeObjects.Bomber) {
            bomberController.isOnlyWound = true;
        }
    }

    /** One wound animation is awaited per unit that survives. */
    public void setCountAnimWhenNotDead(TypeObjects type, int count) {
        getControllerByType(type).countAnim = count;
    }

    /**
     * A fight of the detachment is being resolved: the animations its controller awaits are
     * counted afresh from here (the wounds and deaths to come).
     */
    public void checkAnimCount(Detachment detachment) {
        getControllerByType(detachment.getTypeObjects()).countAnim = 0;
    }

    public void setAttackers(TypeObjects type, int index) {
        if (type == TypeObjects.Boat) {
            boatController.setAttackers(index);
        } else if (type == TypeObjects.Siege_Weapon) {
            catapultController.setAttackers(index);
        } else if (type == TypeObjects.Bomber) {
            bomberController.setAttackers(index);
        } else {
            ((UnitsController) getControllerByType(type)).setAttackers(index);
        }
    }

    public void setDefence(TypeObjects type, int index) {
        if (type == TypeObjects.Boat) {
            boatController.setDefence(index);
        } else if (type == TypeObjects.Siege_Weapon) {
            catapultController.setDefence(index);
        } else if (type == TypeObjects.Bomber) {
            bomberController.setDefence(index);
        } else {
            ((UnitsController) getControllerByType(type)).setDefence(index);
        }
    }

    public void resetAttackersAndDefence(Detachment detachment) {
        setAttackers(detachment.getTypeObjects(), -1);
        setDefence(detachment.getTypeObjects(), -1);
    }

    /** Leaves the mark of an explosion on the cell a shot hit. */
    public void setExplosionBang(Cell cell) {
        if (cell != null) {
            cellController.createExplosionOnCell(cellController.getCells()[cell.getColumn()][cell.getRow()]);
        }
    }

    /** A fight's fire is over: the melee sound stops. */
    public void setFire(boolean fire) {
        if (!fire) {
            soundManager.stopAttack();
        }
    }

    /** After a wound the player may act again (or the bot goes on). */
    public void callBackAfterDamageAnimation() {
        setMovingUnits(false);
        fighting = false;
        isCalcDamage = -1;
        if (isAllAnimationEnded() && isActive() == 0 && !isPause && !dialogMilitary) {
            whoseMove();
        }
    }

    // ---- turns ----

    /** Whether no controller awaits the end of an animation and no bomber is in the air. */
    public boolean isAllAnimationEnded() {
        for (BaseUnitsController controller : getControllers()) {
            if (controller.countAnim > 0) {
                return false;
            }
        }
        return !bomberController.isFly;
    }

    /** How many unit controllers are still moving units. */
    public int isActive() {
        int active = 0;
        for (BaseUnitsController controller : getControllers()) {
            if (controller.isMove) {
                active++;
            }
        }
        return active;
    }

    public boolean isAllDeathBot() {
        return isAllDeath(Side.BOT);
    }

    /** Whether the player has lost every detachment (withBombers: a bomber counts as alive too). */
    public boolean isAllDeathPlayer(boolean withBombers) {
        for (Detachment detachment : getDetachments(Side.PLAYER)) {
            if (isAlive(detachment) && (withBombers || detachment.getTypeObjects() != TypeObjects.Bomber)) {
                return false;
            }
        }
        return true;
    }

    private boolean isAllDeath(Side side) {
        for (Detachment detachment : getDetachments(side)) {
            if (isAlive(detachment)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the player has only siege weapons and ships left (they cannot be reached on foot). */
    public boolean isCatapultAndBoatLeft() {
        for (Detachment detachment : getDetachments(Side.PLAYER)) {
            if (isAlive(detachment) && detachment.getTypeObjects() != TypeObjects.Siege_Weapon
                    && detachment.getTypeObjects() != TypeObjects.Boat && detachment.getTypeObjects() != TypeObjects.Submarine) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether some player's detachment may still act this turn; with busy, one that is moving or
     * fighting counts as well.
     */
    public boolean isPlayerMovesLeft(boolean busy) {
        for (Detachment detachment : getDetachments(Side.PLAYER)) {
            if (isAlive(detachment) && ((detachment.isAllowed() && detachment.getCountStep() > 0)
                    || busy && (detachment.getAct() == Act.MOVE || detachment.getAct() == Act.ATTACK))) {
                return true;
            }
        }
        return false;
    }

    public boolean isBotDetachmentAllowedLeft() {
        for (Detachment detachment : getDetachments(Side.BOT)) {
            if (isAlive(detachment) && detachment.isAllowed() && detachment.getCountStep() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Whether the acting player's detachment is the last one that may act before the bot's turn. */
    public boolean isLastDetachmentsBeforePassingTheMoveToTheBot() {
        return isQueuePlayer && !isPlayerMovesLeft(false);
    }

    /** Decides who acts next once a move or fight has ended. */
    public void whoseMove() {
        if (isEndGame || isPause) {
            return;
        }
        if (isAllDeathBot() || isAllDeathPlayer(true)) {
            isPlayerWin = !isAllDeathPlayer(true);
            endGame(true);
        } else if (isQueuePlayer) {
            if (!isPlayerMovesLeft(false)) {
                passingTheTurnToTheBot();
            } else {
                setMovingUnits(false);
                enableTurnButton();
            }
        } else if (isBotDetachmentAllowedLeft()) {
            scheduleBot();
        } else {
            passingTheTurnToThePlayer();
        }
    }

    /** The player ended the turn (or has nothing left to do): the bot's detachments act. */
    public void passingTheTurnToTheBot() {
        isQueuePlayer = false;
        isTakeTheTurn = true;
        unSelectedCell(null);
        setToNullSelectedCell();
        resetSteps(Side.BOT);
        setMovingUnits(true);
        UserSettingsController.getInstance().setQueue(false);
        GameEngineController.runOnUiThread(() -> {
            if (Map3DActivity.instance != null) Map3DActivity.instance.disabledTurnButton();
        });
        scheduleBot();
    }

    public void passingTheTurnToThePlayer() {
        isQueuePlayer = true;
        setToNullSelectedCell();
        isTakeTheTurn = false;
        resetSteps(Side.PLAYER);
        hideDetachmentsBotWithEffectTree();
        setMovingUnits(false);
        UserSettingsController.getInstance().setQueue(true);
        enableTurnButton();
    }

    private void enableTurnButton() {
        GameEngineController.runOnUiThread(() -> {
            if (Map3DActivity.instance != null) Map3DActivity.instance.enabledTurnButton();
        });
    }

    private void resetSteps(Side side) {
        for (Detachment detachment : getDetachments(side)) {
            if (isAlive(detachment)) {
                detachment.setCountStep(Map3DConstants.getStepsByType(detachment.getTypeObjects()));
                detachment.setAllowed(true);
            }
        }
    }

    /** The bot acts a moment later, once (a call while it waits changes nothing). */
    private void scheduleBot() {
        if (botTask != null && botTask.isScheduled()) {
            return;
        }
        botTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (instance == GameController.this) {
                    moveBot();
                }
            }
        }, 0.7f);
    }

    /**
     * One detachment of the bot acts: it attacks the nearest visible player's detachment in its
     * reach, otherwise walks towards it as far as its steps allow.
     */
    public void moveBot() {
        if (isEndGame || isPause || isQueuePlayer || !gameRunning
                || !UserSettingsController.getInstance().getButtonPressStart()) {
            return;
        }
        if (!isAllAnimationEnded() || isActive() != 0) {
            // a move or fight is still being played: the bot looks again a moment later
            scheduleBot();
            return;
        }
        Detachment bot = null;
        for (Detachment detachment : getDetachments(Side.BOT)) {
            if (isAlive(detachment) && detachment.isAllowed() && detachment.getCountStep() > 0) {
                bot = detachment;
                break;
            }
        }
        if (bot == null) {
            passingTheTurnToThePlayer();
            return;
        }
        Detachment target = null;
        for (Detachment detachment : getDetachments(Side.PLAYER)) {
            if (isAlive(detachment) && (detachment.getEffect() != Effect.SPY
                    || detachment.getCellDetachment().getIndexDetachment() == indexTargetDetachment)
                    && (target == null || getDistance(bot.getCellDetachment(), detachment.getCellDetachment())
                    < getDistance(bot.getCellDetachment(), target.getCellDetachment()))) {
                target = detachment;
            }
        }
        if (target != null && isInRange(bot, target.getCellDetachment())) {
            attack(bot, target.getCellDetachment());
            return;
        }
        ArrayList<Cell> path = target == null ? null : findPathTowards(bot, target.getCellDetachment());
        bot.setAllowed(false);
        if (path != null && path.size() > 1) {
            move(bot, path);
        } else {
            bot.setCountStep(0);
            whoseMove();
        }
    }

    /**
     * The part (as far as its steps allow) of the shortest path to a free cell next to the
     * target.
     */
    private ArrayList<Cell> findPathTowards(Detachment detachment, Cell target) {
        ArrayList<Cell> best = null;
        Cell[][] cells = cellController.getCells();
        for (int dc = -1; dc <= 1; dc++) {
            for (int dr = -1; dr <= 1; dr++) {
                int column = target.getColumn() + dc;
                int row = target.getRow() + dr;
                if (column < 0 || row < 0 || column >= cells.length || row >= cells[0].length
                        || cells[column][row].getIndexDetachment() != -1) {
                    continue;
                }
                ArrayList<Cell> path = findPath(detachment, cells[column][row]);
                if (path != null && (best == null || path.size() < best.size())) {
                    best = path;
                }
            }
        }
        if (best != null && best.size() - 1 > detachment.getCountStep()) {
            return new ArrayList<>(best.subList(0, detachment.getCountStep() + 1));
        }
        return best;
    }

    // ---- saving and the end of the battle ----

    /** Writes every unit to the 3D save (paused: the selection is kept as it is). */
    public void saveGame(boolean paused) {
        Save3DGameController.ourInstance().save(getControllers());
        UserSettingsController.getInstance().setQueue(isQueuePlayer);
        if (!paused) {
            UserSettingsController.getInstance().setTargetBot(indexTargetDetachment);
        }
    }

    /** Number of the player's detachments by type at the start. */
    public EnumMap<TypeObjects, Integer> getCountDetachments() {
        return countDetachments;
    }

    public EnumMap<TypeObjects, Integer> getCountDetachmentsBot() {
        return countDetachmentsBot;
    }

    /**
     * Ends the battle: its save is cleared and the 3D screen closes; the survivors of both sides
     * then decide the invasion through InvasionController (which shows the war's end). Without
     * showResult the invasion is left as it is.
     */
    public void endGame(boolean showResult) {
        if (isEndGame) {
            return;
        }
        isEndGame = true;
        gameRunning = false;
        stopGame();
        Invasion invasion = InvasionController.getInstance().getInvasionById(invasionId);
        Save3DGameController.ourInstance().clear();
        InvasionController.getInstance().getInvasionCount().remove(String.valueOf(invasionId));
        if (invasion != null && showResult) {
            List<ArmyUnit> playerStart = Map3DActivity.instance == null ? null : Map3DActivity.instance.getStartStateArmy("player");
            List<ArmyUnit> enemyStart = Map3DActivity.instance == null ? null : Map3DActivity.instance.getStartStateArmy("enemy");
            List<ArmyUnit> playerLeft = getSurvivors(Side.PLAYER, playerStart);
            List<ArmyUnit> enemyLeft = getSurvivors(Side.BOT, enemyStart);
            resolution = () -> {
                boolean playerAttacks = invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId();
                BaseCountry enemy = CountriesController.getInstance().getCountryById(playerAttacks
                        ? invasion.getTargetCountryId() : invasion.getInvaderCountryId());
                List<ArmyUnit> invaderLeft = playerAttacks ? playerLeft : enemyLeft;
                // the units killed on the field are lost to their countries (the allied ones that
                // fought for the defender are not the defender's)
                takeDead(playerAttacks ? PlayerCountry.getInstance() : enemy, playerAttacks ? playerStart : enemyStart,
                        invaderLeft, false);
                takeDead(playerAttacks ? enemy : PlayerCountry.getInstance(), playerAttacks ? enemyStart : playerStart,
                        playerAttacks ? enemyLeft : playerLeft, true);
                for (ArmyUnit unit : invaderLeft) {
                    invasion.setAmountByType(unit.getType(), new java.math.BigDecimal(unit.getAmount()).toBigInteger());
                }
                // the armies at the start (ArrayLists) make the result show what each side had and lost
                if (playerAttacks) {
                    InvasionController.getInstance().resolvePlayersBattleAfter3DMap(invasion, enemyLeft, playerStart, enemyStart);
                } else {
                    InvasionController.getInstance().resolveOnPlayerBattle(invasion, false, null, playerLeft, playerStart, enemyStart);
                }
            };
        }
        GameEngineController.runOnUiThread(this::updateDialog);
    }

    /** Takes the side's dead from the country's army; at home only as many as are its own. */
    private void takeDead(BaseCountry country, List<ArmyUnit> start, List<ArmyUnit> left, boolean home) {
        for (int i = 0; i < left.size(); i++) {
            ArmyUnitType type = left.get(i).getType();
            java.math.BigDecimal dead = new java.math.BigDecimal(start.get(i).getAmount())
                    .subtract(new java.math.BigDecimal(left.get(i).getAmount()));
            if (home) {
                dead = dead.min(country.getArmyByTypeWithoutInv(type));
            }
            if (dead.signum() > 0) {
                country.decArmyUnitByType(type, dead);
            }
        }
    }

    /** The start army of the side with each type's amount cut to what survived the battle. */
    private List<ArmyUnit> getSurvivors(Side side, List<ArmyUnit> start) {
        List<ArmyUnit> survivors = new ArrayList<>();
        if (start == null) {
            return survivors;
        }
        for (ArmyUnit unit : start) {
            ArmyUnit left = unit.clone();
            BigInteger alive = BigInteger.ZERO;
            TypeObjects type = ArmyUnitFactory.get3DUnitTypeByUnits(unit.getType());
            if (type != null && getControllerByType(type).baseCollections.get(side) != null) {
                for (Detachment detachment : getControllerByType(type).baseCollections.get(side)) {
                    if (isAlive(detachment)) {
                        alive = alive.add(detachment.getArmyPotential());
                    }
                }
                BigInteger startAmount = new java.math.BigDecimal(unit.getAmount()).toBigInteger();
                left.setAmount(alive.min(startAmount).toString());
            }
            survivors.add(left);
        }
        return survivors;
    }

    /**
     * Leaves the ended battle: the 3D screen closes and the invasion is resolved once the game's
     * screen is back (so that its war-end dialog shows there).
     */
    public void updateDialog() {
        UserSettingsController.getInstance().setMapOpen(false, invasionId);
        Runnable result = resolution;
        resolution = null;
        if (Map3DActivity.instance != null) {
            Map3DActivity.instance.onBattleEnd(result);
        } else if (result != null) {
            result.run();
        }
    }

    // ---- helpers of the scene ----

    /** The marks of the cells the selected detachment can reach or strike. */
    public class CloseGridController {
        private final List<ModelInstance> marks = new ArrayList<>();

        void showTargets(Detachment detachment) {
            removeAllSwordsPicture();
            for (Cell[] column : cellController.getCells()) {
                for (Cell cell : column) {
                    Detachment onCell = getDetachmentOnCell(cell);
                    if (onCell != null && onCell.getSide() == Side.BOT && isAlive(onCell)
                            && onCell.getEffect() != Effect.SPY && isInRange(detachment, cell)) {
                        ModelInstance mark = new Objects(TypeObjects.Core);
                        mark.transform.setToTranslation(cell.getX() + Map3DConstants.CELLS_WIDTH / 2f, 300,
                                cell.getZ() + Map3DConstants.CELL_LENGTH / 2f).scale(2f, 2f, 2f);
                        marks.add(mark);
                    }
                }
            }
        }

        void render(ModelBatch batch) {
            batch.render(marks, environment);
        }

        public void removeAllSwordsPicture() {
            marks.clear();
        }
    }

    /** The ring that shows the selected bomber's reach. */
    public class CloudBorderController {
        public void renderCircle(ModelBatch batch) {
            if (selectedDetachments != null && selectedDetachments.getCellDetachment() != null) {
                Cell cell = selectedDetachments.getCellDetachment();
                finishCellModel.transform.setToTranslation(cell.getX() + Map3DConstants.CELLS_WIDTH / 2f, 5,
                        cell.getZ() + Map3DConstants.CELL_LENGTH / 2f);
                batch.render(finishCellModel, environment);
            }
        }
    }

    /** The battle's sounds ("war3d/sounds/*.wav"), played only when the player allows music. */
    public static class SoundManager {
        private final Map<String, Sound> sounds = new HashMap<>();
        private long meleeId = -1;

        private Sound get(String name) {
            Sound sound = sounds.get(name);
            if (sound == null && Gdx.audio != null && Gdx.files.internal("war3d/sounds/" + name + ".wav").exists()) {
                sound = Gdx.audio.newSound(Gdx.files.internal("war3d/sounds/" + name + ".wav"));
                sounds.put(name, sound);
            }
            return sound;
        }

        public void playBang() {
            play("bang");
        }

        public void playPanzer() {
            play("panzer");
        }

        /** The clash of a melee, looped until stopAttack. */
        public void playMelee() {
            Sound sound = UserSettingsController.isPlayMusic() ? get("melee") : null;
            if (sound != null && meleeId == -1) {
                meleeId = sound.loop();
            }
        }

        public void stopAttack() {
            Sound sound = sounds.get("melee");
            if (sound != null && meleeId != -1) {
                sound.stop(meleeId);
            }
            meleeId = -1;
        }

        private void play(String name) {
            Sound sound = UserSettingsController.isPlayMusic() ? get(name) : null;
            if (sound != null) {
                sound.play();
            }
        }

        void dispose() {
            for (Sound sound : sounds.values()) {
                sound.dispose();
            }
            sounds.clear();
        }
    }
}
