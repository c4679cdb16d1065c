package com.garvavo.modernage.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Renders instanced meshes of the 3D battle (one draw for all units of a kind) with the shaders
 * "shaders/instanced-renderingVert.glsl" and "shaders/instanced-renderingFrag.glsl".
 */
public class InstancingShader extends BaseShader {

    private final int uProjViewTrans = register(new Uniform("u_projViewTrans"));

    /** Compiles the shaders; throws when they do not compile. Call on the GL thread. */
    @Override
    public void init() {
        ShaderProgram shaderProgram = new ShaderProgram(Gdx.files.internal("shaders/instanced-renderingVert.glsl"),
                Gdx.files.internal("shaders/instanced-renderingFrag.glsl"));
        if (!shaderProgram.isCompiled()) {
            throw new GdxRuntimeException("Shader compile error: " + shaderProgram.getLog());
        }
        init(shaderProgram, null);
    }

    @Override
    public void begin(Camera camera, RenderContext context) {
        super.begin(camera, context);
        set(uProjViewTrans, camera.combined);
    }

    @Override
    public boolean canRender(Renderable instance) {
        return instance.meshPart.mesh.isInstanced();
    }

    @Override
    public int compareTo(Shader other) {
        return 0;
    }

    @Override
    public void dispose() {
        if (program != null) {
            program.dispose();
        }
        super.dispose();
    }
}
