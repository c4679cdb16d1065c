// Stand-in for the GL surface of the libGDX Android backend where no EGL exists (Robolectric has
// none: AndroidGraphics' GLSurfaceView fails with EGLImpl._nativeClassInit). The real
// AndroidFragmentApplication, AndroidGraphics, input, files and lifecycle stay in use; only the
// surface is replaced: a thread plays the GL thread, calling the graphics' onSurfaceChanged (so the
// listener's create and resize) and onDrawFrame (queued runnables, input events with their
// gestures, render, pause, dispose), with a GL20 stand-in (a GL30 one when the configuration asks
// for GLES 3) that answers 1 to glGen*/glCreate* and to the compile/link status queries, 16 to the
// number of texture units, "complete" to glCheckFramebufferStatus and 0 to the rest. It is
// a new class in the backend's package (no class of the backend is replaced), so it can fill the
// fragment's protected fields. Not part of libGDX.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class HeadlessAndroidGraphics extends AndroidGraphics {

    /** Frame interval of continuous rendering, in milliseconds. */
    private static final long FRAME_MS = 30;

    public HeadlessAndroidGraphics(AndroidApplicationBase application, AndroidApplicationConfiguration config) {
        super(application, config, config.resolutionStrategy == null
                ? new FillResolutionStrategy() : config.resolutionStrategy);
        if (config.useGL30) {
            setGL30((GL30) newGl20(true));
        } else {
            setGL20(newGl20(false));
        }
    }

    /**
     * Does what AndroidFragmentApplication.initializeForView does, with this graphics in place of
     * the EGL one, and returns the view to show.
     */
    public static View initializeForView(AndroidFragmentApplication app, ApplicationListener listener,
                                         AndroidApplicationConfiguration config) {
        app.graphics = new HeadlessAndroidGraphics(app, config);
        app.input = app.createInput(app, app.getActivity(), app.graphics.view, config);
        app.audio = app.createAudio(app.getActivity(), config);
        app.files = app.createFiles();
        app.net = new AndroidNet(app, config);
        app.listener = listener;
        app.handler = new Handler();
        app.clipboard = new AndroidClipboard(app.getActivity());
        app.addLifecycleListener(new LifecycleListener() {
            @Override
            public void resume() {
            }

            @Override
            public void pause() {
                app.audio.pause();
            }

            @Override
            public void dispose() {
                app.audio.dispose();
            }
        });
        Gdx.app = app;
        Gdx.input = app.getInput();
        Gdx.audio = app.getAudio();
        Gdx.files = app.getFiles();
        Gdx.graphics = app.getGraphics();
        Gdx.net = app.getNet();
        return app.graphics.getView();
    }

    @Override
    protected GLSurfaceView20 createGLSurfaceView(AndroidApplicationBase application, ResolutionStrategy resolutionStrategy) {
        return new HeadlessSurface(application.getContext(), resolutionStrategy, this);
    }

    /** With gl30 the stand-in is a GL30 (for GLES 3 screens such as the 3D battle). */
    private static GL20 newGl20(boolean gl30) {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[]{gl30 ? GL30.class : GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glGetIntegerv") && (Integer) args[0] == GL20.GL_MAX_TEXTURE_IMAGE_UNITS) {
                        ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), 16);
                        return null;
                    }
                    if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                        int pname = (Integer) args[1];
                        boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS
                                || pname == GL20.GL_VALIDATE_STATUS;
                        ((IntBuffer) args[2]).put(((IntBuffer) args[2]).position(), status ? 1 : 0);
                        return null;
                    }
                    if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                        IntBuffer ids = (IntBuffer) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            ids.put(ids.position() + i, 1);
                        }
                        return null;
                    }
                    Class<?> type = method.getReturnType();
                    if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
                    if (type == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0f;
                    if (type == String.class) return "";
                    if (name.equals("toString")) return "GL20 stand-in";
                    if (name.equals("hashCode")) return System.identityHashCode(proxy);
                    if (name.equals("equals")) return proxy == args[0];
                    return null;
                });
    }

    /**
     * The surface: no EGL, the renderer is driven by its own thread while the view is resumed.
     */
    private static class HeadlessSurface extends GLSurfaceView20 {
        private final GLSurfaceView.Renderer renderer;
        private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[]{GL10.class}, (proxy, method, args) -> null);
        private final List<Runnable> events = new ArrayList<>();
        private Thread thread;
        private boolean resumed;
        private boolean dirty = true;
        private boolean surfaceChanged;
        private int renderMode = RENDERMODE_CONTINUOUSLY;

        HeadlessSurface(Context context, ResolutionStrategy resolutionStrategy, GLSurfaceView.Renderer renderer) {
            super(context, resolutionStrategy, 2);
            this.renderer = renderer;
        }

        @Override
        public void setRenderer(GLSurfaceView.Renderer renderer) {
        }

        @Override
        public synchronized void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            notifyAll();
        }

        @Override
        public synchronized int getRenderMode() {
            return renderMode;
        }

        @Override
        public synchronized void requestRender() {
            dirty = true;
            notifyAll();
        }

        @Override
        public synchronized void queueEvent(Runnable r) {
            events.add(r);
            notifyAll();
        }

        @Override
        public synchronized void onResume() {
            resumed = true;
            dirty = true;
            if (thread == null) {
                thread = new Thread(this::loop, "GLThread stand-in");
                thread.start();
            }
            notifyAll();
        }

        @Override
        public void onPause() {
            Thread running;
            synchronized (this) {
                resumed = false;
                running = thread;
                thread = null;
                notifyAll();
            }
            if (running != null && running != Thread.currentThread()) {
                try {
                    running.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        /** A real surface exists only once the view is shown in a window that has its insets. */
        private boolean surfaceAvailable() {
            return isShown() && isAttachedToWindow()
                    && (Build.VERSION.SDK_INT < 28 || getRootView().getRootWindowInsets() != null);
        }

        private void loop() {
            boolean failed = false;
            while (true) {
                List<Runnable> toRun;
                synchronized (this) {
                    try {
                        while (resumed && events.isEmpty() && !dirty && renderMode != RENDERMODE_CONTINUOUSLY) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (!resumed || thread != Thread.currentThread()) {
                        return;
                    }
                    toRun = new ArrayList<>(events);
                    events.clear();
                    dirty = false;
                }
                if (!surfaceChanged && !surfaceAvailable()) {
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                try {
                    if (!surfaceChanged) {
                        surfaceChanged = true;
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        renderer.onSurfaceChanged(gl10, getWidth() > 0 ? getWidth() : metrics.widthPixels,
                                getHeight() > 0 ? getHeight() : metrics.heightPixels);
                    }
                    for (Runnable event : toRun) {
                        event.run();
                    }
                    renderer.onDrawFrame(gl10);
                } catch (RuntimeException | Error e) {
                    // On a device an exception on the GL thread ends the app; here the first one is
                    // rethrown on the main thread, where the caller sees it, and the frames go on
                    // so that pause and destroy are still answered.
                    if (!failed) {
                        failed = true;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            throw e;
                        });
                    }
                }
                if (renderMode == RENDERMODE_CONTINUOUSLY) {
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
