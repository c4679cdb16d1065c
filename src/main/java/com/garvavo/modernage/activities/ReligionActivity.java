/*
 * Builds a two-tab religion screen on the shared tab host and opens the tab given by the "tabId"
 * intent extra. It keeps the tab icons' alpha and the info button's message in step with the
 * selected tab. The order of steps matters: the activity registers with the engine, inflates the
 * layout, fills the tabs and only then selects one.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.fragments.ReligionManageFragment;
import com.garvavo.modernage.fragments.ReligionMissionaryFragment;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;

/**
 * Religion screen: the official religion (tab 0) and missionary work (tab 1, opened by the
 * missionary mission through the "tabId" extra).
 */
public class ReligionActivity extends BaseTabActivity {

    /**
     * Tab count passed to updateTabAlpha; it must match the number of createTab calls below.
     */
    private static final int TABS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);
        Glide.with(this).load(R.drawable.ic_culture_background).into(backgroundView);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Tab order sets the indices: ReligionManage is 0 and ReligionMissionary is 1, which the
        // "tabId" extra and the info button rely on.
        createTab(mTabHost, R.drawable.ic_achievements_established_religion, ReligionManageFragment.class, "ReligionManage");
        createTab(mTabHost, R.drawable.ic_menu_missionary_work, ReligionMissionaryFragment.class, "ReligionMissionary");

        // Without the extra, the first tab (0) opens.
        mTabHost.setCurrentTab(getIntent().getIntExtra("tabId", 0));
        updateTabAlpha(TABS);
        mTabHost.setOnTabChangedListener(tabId -> updateTabAlpha(TABS));

        ImageView infoMainButton = findViewById(R.id.infoMainButton);
        infoMainButton.setVisibility(View.VISIBLE);
        infoMainButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Any tab other than 0 shows the missionary text.
                int message = mTabHost.getCurrentTab() == 0 ? R.string.info_religion : R.string.info_missionary_work;
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                        .mes(message)
                        .gravity()
                        .get());
            }
        });

        // Runs last so the highlight step sees the finished view tree.
        HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
    }
}
