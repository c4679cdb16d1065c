package com.garvavo.modernage.activities;

import android.os.Bundle;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.libgdx.core.ResearchFragment;

/**
 * Screen of one research tree (economy, military or diplomacy), drawn by libgdx. It is started
 * by BaseActivity.openBigResearch with the tree in the "BigResearchGdxType" extra, an optional
 * "mission" (a BigResearchType name to point at) and the "LastSpeed" the clock ran at, which is
 * restored when the screen closes.
 */
public class BigResearchActivity extends BaseGdxActivity {

    /** The tree shown; the tutorial checks it for MILITARY_GDX. */
    public BigResearchGdxType gdxType = BigResearchGdxType.NOTHING_GDX;
    /** BigResearchType name of the research a mission points at, or null. */
    protected String mission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_big_research);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getSerializable("BigResearchGdxType") instanceof BigResearchGdxType) {
                gdxType = (BigResearchGdxType) extras.getSerializable("BigResearchGdxType");
            }
            mission = extras.getString("mission");
            lastSpeed = extras.getInt("LastSpeed", 0);
        }

        // The research tree of gdxType (libgdx.core.GdxResearch), centred on the mission's research.
        initMap(ResearchFragment.newInstance(gdxType, mission), false, true);
    }

    /**
     * Tutorial step 5 points into the drawn tree, so uiLoaded leaves it alone and it starts here,
     * once the tree has loaded (on the libGDX thread).
     */
    @Override
    public void loadingFinished() {
        super.loadingFinished();
        if (InteractiveController.getInstance().getStep() == 5) {
            runOnUiThread(() -> InteractiveController.getInstance().initCurrentStep());
        }
    }
}
