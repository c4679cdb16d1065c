package com.garvavo.modernage.activities;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.libgdx.core.GdxFragment;
import com.garvavo.modernage.updated.LoadingProgressUpdated;

/**
 * Screens drawn by libGDX (the world map, the research tree): the libGDX fragment fills the
 * screen under the toolbar. The clock is stopped while they open; lastSpeed, the speed it ran
 * at, is restored when the screen finishes.
 */
public abstract class BaseGdxActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks,
        LoadingProgressUpdated {

    /** Speed button the clock ran at before the screen opened, 0 when it was stopped. */
    protected int lastSpeed;
    /** Set by initMap until the libGDX screen reports that it has loaded. */
    protected boolean loading;

    /**
     * Called from BaseActivity.onStart instead of its toolbar refresh: Gdx screens open with the
     * toolbar of the side button checked in CalendarController.
     */
    public void initGdxToolbar() {
        updateResourcesToolbar();
    }

    /** The libGDX fragment's container fills the screen beneath the toolbar. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.gdxContainer);
        fullView.addView(container, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the libGDX fragment unless one is shown already (restored with the activity). With
     * waitForLoading, loading stays set until the fragment reports that it has loaded; meanwhile
     * the game's map-loading flag keeps BaseActivity.onResume from restarting the clock.
     */
    protected void initMap(Fragment fragment, boolean addToBackStack, boolean waitForLoading) {
        if (getSupportFragmentManager().findFragmentById(R.id.gdxContainer) != null) {
            return;
        }
        loading = waitForLoading;
        GameEngineController.getInstance().setMapLoading(waitForLoading);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(R.id.gdxContainer, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Android 7.0 and 7.1, on which GdxMap also loads synchronously: there the window keeps its
     * default acceleration under the GL surface.
     */
    protected boolean isTargetDevice() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    /** Puts the libGDX camera back where the screen opened. */
    protected void reset() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GdxFragment) {
                ((GdxFragment) fragment).resetView();
            }
        }
    }

    @Override
    public void loadingProgressUpdated(int progress) {
    }

    @Override
    public void loadingFinished() {
        loading = false;
        GameEngineController.getInstance().setMapLoading(false);
    }

    /** The libGDX application asked to quit. */
    @Override
    public void exit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        GameEngineController.getInstance().setMapLoading(false);
        if (lastSpeed != 0 && isFinishing()) {
            CalendarController.getInstance().setLastSpeed(lastSpeed);
            CalendarController.getInstance().resumeGame(true);
        }
        super.onDestroy();
    }
}
