package com.garvavo.modernage.controllers3DBattle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.BoxShapeBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.ConeShapeBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.SphereShapeBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.libgdx.Map3DConstants;
import com.garvavo.modernage.libgdx.model3DBattle.WorldObjects;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The models of the 3D battle, built in code as plain solid shapes per type (the art of the units
 * is not part of the game files): the animated model of one unit, with the bones the controllers
 * look up ("hand.R.001", "Bone.009", "Bone.004") and the animations Map3DConstants names, and the
 * mesh all units of a type are drawn with in one instanced draw (with its bounding sphere).
 */
public class ModelsCreatorByTypeController implements Disposable {

    private static final long ATTRIBUTES = VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal
            | VertexAttributes.Usage.TextureCoordinates;

    private static ModelsCreatorByTypeController instance;

    private final Map<TypeObjects, Model> models = new EnumMap<>(TypeObjects.class);
    private final Map<TypeObjects, Mesh> meshes = new EnumMap<>(TypeObjects.class);
    private final Map<TypeObjects, List<WorldObjects>> worlds = new EnumMap<>(TypeObjects.class);

    public static synchronized ModelsCreatorByTypeController ourInstance() {
        if (instance == null) {
            instance = new ModelsCreatorByTypeController();
        }
        return instance;
    }

    /** The model units (or objects) of the type are made from; built once. */
    public Model getModelByType(TypeObjects type) {
        Model model = models.get(type);
        if (model == null) {
            model = createModel(type);
            models.put(type, model);
        }
        return model;
    }

    /** The instanced mesh of the type (side is not told apart); built on first use. */
    public Mesh getMeshByType(TypeObjects type, Side side) {
        Mesh mesh = meshes.get(type);
        return mesh == null ? createMesh(type) : mesh;
    }

    /**
     * A new mesh for the type in place of the old one (a mesh takes instancing once, and it is
     * scaled when the units are merged into it).
     */
    public Mesh createMesh(TypeObjects type) {
        Mesh old = meshes.remove(type);
        if (old != null) {
            old.dispose();
        }
        MeshBuilder builder = new MeshBuilder();
        builder.begin(ATTRIBUTES, GL20.GL_TRIANGLES);
        buildShape(builder, type);
        Mesh mesh = builder.end();
        meshes.put(type, mesh);
        return mesh;
    }

    /** The bounding sphere of the instanced model of the type. */
    public WorldObjects getWorldByType(TypeObjects type) {
        List<WorldObjects> list = worlds.get(type);
        if (list == null) {
            list = new ArrayList<>();
            list.add(new WorldObjects());
            worlds.put(type, list);
        }
        return list.get(0);
    }

    public Map<TypeObjects, List<WorldObjects>> getWorlds() {
        return worlds;
    }

    /** The shape of one unit of the type in mesh units (the battle scales it to its size). */
    private void buildShape(MeshPartBuilder builder, TypeObjects type) {
        switch (type) {
            case Infantryman:
                BoxShapeBuilder.build(builder, 0f, 0f, 0f, 0.6f, 2f, 0.4f);
                SphereShapeBuilder.build(builder, new Matrix4().setToTranslation(0f, 1.3f, 0f), 0.6f, 0.6f, 0.6f, 8, 8);
                break;
            case Panzer:
                BoxShapeBuilder.build(builder, 0f, 0.5f, 0f, 4f, 1f, 5f);
                BoxShapeBuilder.build(builder, 0f, 1.4f, 0f, 2f, 0.8f, 2.4f);
                break;
            case Siege_Weapon:
                BoxShapeBuilder.build(builder, 0f, 0.5f, 0f, 3f, 1f, 4f);
                BoxShapeBuilder.build(builder, 0f, 1.5f, 1f, 0.5f, 1f, 3f);
                break;
            case Boat:
                BoxShapeBuilder.build(builder, 0f, 0.5f, 0f, 4f, 1f, 10f);
                BoxShapeBuilder.build(builder, 0f, 1.5f, -1f, 2f, 1f, 3f);
                break;
            case Bomber:
            case Plane:
                BoxShapeBuilder.build(builder, 0f, 0f, 0f, 1f, 1f, 6f);
                BoxShapeBuilder.build(builder, 0f, 0f, 0.5f, 7f, 0.2f, 1.5f);
                break;
            case Submarine:
                BoxShapeBuilder.build(builder, 0f, 1f, 0f, 1f, 1f, 3f);
                SphereShapeBuilder.build(builder, 0.8f, 0.8f, 0.8f, 8, 8);
                break;
            case Tree:
                ConeShapeBuilder.build(builder, 1f, 2.5f, 1f, 8);
                break;
            case Core:
            case Rocket:
                SphereShapeBuilder.build(builder, 1f, 1f, 1f, 8, 8);
                break;
            default:
                BoxShapeBuilder.build(builder, 1f, 1f, 1f);
                break;
        }
    }

    /** The animated model of the type: its body, its bones and the animations the battle plays. */
    private Model createModel(TypeObjects type) {
        ModelBuilder builder = new ModelBuilder();
        builder.begin();
        Node body = builder.node();
        body.id = "body";
        Material material = new Material(ColorAttribute.createDiffuse(getColor(type)));
        MeshPartBuilder part = builder.part("body", GL20.GL_TRIANGLES, ATTRIBUTES, material);
        float size = getModelSize(type);
        part.setVertexTransform(new Matrix4().scale(size, size, size));
        if (type == TypeObjects.Nothing) {
            // the marker of the cell a move ends on: a flat plate of a cell's size
            BoxShapeBuilder.build(part, 0f, 0f, 0f, Map3DConstants.CELLS_WIDTH / size * 0.9f, 0.05f,
                    Map3DConstants.CELL_LENGTH / size * 0.9f);
        } else {
            buildShape(part, type);
        }
        addBone(builder, "hand.R.001", 0.4f * size, 1.4f * size, 0.4f * size);
        addBone(builder, "Bone.009", 0f, 1.5f * size, 2f * size);
        addBone(builder, "Bone.004", 0f, 2f * size, -1f * size);
        Model model = builder.end();
        for (String id : new String[]{Map3DConstants.getAnimationWalkId(type), Map3DConstants.getAnimationAttackId(type, false),
                Map3DConstants.getAnimationDeadId(type), Map3DConstants.getAnimationWoundId(type)}) {
            if (id != null && !id.isEmpty() && model.getAnimation(id) == null) {
                model.animations.add(createAnimation(model.getNode("body"), id, size, type));
            }
        }
        return model;
    }

    private void addBone(ModelBuilder builder, String id, float x, float y, float z) {
        Node bone = builder.node();
        bone.id = id;
        bone.translation.set(x, y, z);
    }

    /**
     * A one-second animation of the body: a walk bobs, an attack lunges forward, a wound shakes
     * and a death topples the unit over.
     */
    private Animation createAnimation(Node body, String id, float size, TypeObjects type) {
        Animation animation = new Animation();
        animation.id = id;
        animation.duration = 1f;
        NodeAnimation nodeAnimation = new NodeAnimation();
        nodeAnimation.node = body;
        if (id.equals(Map3DConstants.getAnimationDeadId(type))) {
            nodeAnimation.rotation = new Array<>();
            nodeAnimation.rotation.add(new NodeKeyframe<>(0f, new Quaternion()));
            nodeAnimation.rotation.add(new NodeKeyframe<>(1f, new Quaternion(Vector3.X, 90f)));
        } else {
            Vector3 peak = id.equals(Map3DConstants.getAnimationAttackId(type, false)) ? new Vector3(0, 0, 0.6f * size)
                    : id.equals(Map3DConstants.getAnimationWoundId(type)) ? new Vector3(0.3f * size, 0, 0)
                    : new Vector3(0, 0.2f * size, 0);
            nodeAnimation.translation = new Array<>();
            nodeAnimation.translation.add(new NodeKeyframe<>(0f, new Vector3()));
            nodeAnimation.translation.add(new NodeKeyframe<>(0.5f, peak));
            nodeAnimation.translation.add(new NodeKeyframe<>(1f, new Vector3()));
        }
        animation.nodeAnimations.add(nodeAnimation);
        return animation;
    }

    /** World units per mesh unit of the stand-alone models (the instanced ones are scaled alike). */
    private float getModelSize(TypeObjects type) {
        switch (type) {
            case Infantryman:
                return 60f;
            case Core:
                return 25f;
            case Rocket:
                return 20f;
            case Tree:
                return 80f;
            default:
                return 40f;
        }
    }

    private Color getColor(TypeObjects type) {
        switch (type) {
            case Infantryman:
                return Color.OLIVE;
            case Panzer:
                return Color.FOREST;
            case Siege_Weapon:
                return Color.BROWN;
            case Boat:
            case Submarine:
                return Color.SLATE;
            case Bomber:
            case Plane:
                return Color.LIGHT_GRAY;
            case Tree:
                return Color.FOREST;
            case Nothing:
                return Color.GOLD;
            case Core:
                return Color.RED;
            default:
                return Color.DARK_GRAY;
        }
    }

    @Override
    public void dispose() {
        for (Model model : models.values()) {
            model.dispose();
        }
        for (Mesh mesh : meshes.values()) {
            mesh.dispose();
        }
        models.clear();
        meshes.clear();
        worlds.clear();
        instance = null;
    }
}
