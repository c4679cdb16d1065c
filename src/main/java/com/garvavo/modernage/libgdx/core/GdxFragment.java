package com.garvavo.modernage.libgdx.core;

import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.HeadlessAndroidGraphics;

/**
 * A fragment that shows one of the libGDX screens (world map, research tree). Where the device
 * cannot make a GL surface (no EGL; initializeForView fails with a LinkageError), the screen runs
 * on HeadlessAndroidGraphics instead, which drives the same listener without drawing.
 */
public class GdxFragment extends AndroidFragmentApplication {

    protected GdxBase gdxListener;

    /** The view showing listener, configured for the map screens: no sensors, no sound. */
    protected View initializeGdxView(GdxBase listener) {
        gdxListener = listener;
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useGyroscope = false;
        config.disableAudio = true;
        return initializeForView(listener, config);
    }

    @Override
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        try {
            return super.initializeForView(listener, config);
        } catch (LinkageError noEgl) {
            return HeadlessAndroidGraphics.initializeForView(this, listener, config);
        }
    }

    /** Puts the camera back where the screen opened: the player's country or the whole tree. */
    public void resetView() {
        if (gdxListener != null) {
            postRunnable(() -> {
                if (gdxListener.camera != null) {
                    gdxListener.mapTargetCenter = null;
                    gdxListener.setUpCamera();
                }
            });
        }
    }
}
