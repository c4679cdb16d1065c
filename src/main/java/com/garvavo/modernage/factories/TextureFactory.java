package com.garvavo.modernage.factories;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Textures of the 3D battle, loaded once from the assets "war3d/textures/" + name + ".png"; must
 * be used on the GL thread.
 */
public class TextureFactory {

    private static final String DIR = "war3d/textures/";
    private static TextureFactory instance;

    private final Map<String, Texture> textures = new HashMap<>();

    public static synchronized TextureFactory ourInstance() {
        if (instance == null) {
            instance = new TextureFactory();
        }
        return instance;
    }

    /**
     * The texture of a kind of object, e.g. "siege_weapon"; the bot's side uses its own colours
     * ("siege_weapon_bot"), a null side the player's.
     */
    public Texture getTextureByType(TypeObjects type, Side side) {
        String name = type.name().toLowerCase(Locale.ENGLISH);
        return get(side == Side.BOT ? name + "_bot" : name);
    }

    public Texture getBoat() {
        return getTextureByType(TypeObjects.Boat, null);
    }

    public Texture getBomber() {
        return getTextureByType(TypeObjects.Bomber, null);
    }

    public Texture getRocket() {
        return getTextureByType(TypeObjects.Rocket, null);
    }

    public Texture getSiege_weapon() {
        return getTextureByType(TypeObjects.Siege_Weapon, null);
    }

    /** The scorch mark left on a cell by an explosion. */
    public Texture getGroundExplosian() {
        return get("ground_explosion");
    }

    private synchronized Texture get(String name) {
        Texture texture = textures.get(name);
        if (texture == null) {
            texture = new Texture(Gdx.files.internal(DIR + name + ".png"));
            textures.put(name, texture);
        }
        return texture;
    }
}
