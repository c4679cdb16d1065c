package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.garvavo.modernage.libgdx.core.GdxFragment;
import com.garvavo.modernage.libgdx.core.MyGdxGame;

/**
 * Hosts the 3D battle (MyGdxGame) of Map3DActivity on a GLES 3 surface. The game is kept in
 * myGdxGame while the battle lasts, so that a recreated screen goes on with the same battle.
 * Arguments: the player's army (ARMY, detachments per type as JSON) and INVASION_ID.
 */
public class Map3DFragment extends GdxFragment {

    public static final String ARMY = "Army";
    public static final String INVASION_ID = "InvasionId";

    public static MyGdxGame myGdxGame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (myGdxGame == null) {
            myGdxGame = new MyGdxGame(args.getString(ARMY, "{}"), args.getInt(INVASION_ID, -1));
        }
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useGL30 = true;
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useGyroscope = false;
        config.numSamples = 2;
        return initializeForView(myGdxGame, config);
    }
}
