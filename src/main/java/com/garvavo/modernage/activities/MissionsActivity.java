/*
 * Shows three tabs (missions, research and achievements) over the population background, opening
 * on the index from the "tabId" extra, or 0 when that extra is absent. The activity registers
 * itself on the game engine's activity stack, hides the missions button and sets the tab bar
 * height to the margin_50_dp dimension. Tab alpha is refreshed for three tabs at start and on
 * every change. Creating the screen approves the pending interactive action and clears the
 * temporary highlight type.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.fragments.MissionAchievementsFragment;
import com.garvavo.modernage.fragments.MissionResearchFragment;
import com.garvavo.modernage.fragments.MissionsFragment;

public class MissionsActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);

        Glide.with(this).load(R.drawable.ic_population_background).into(backgroundView);

        hideMissionsButton();

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // The cast requires the tab bar's layout params to be LinearLayout.LayoutParams, or it
        // throws ClassCastException.
        ViewGroup.LayoutParams tabsLp = findViewById(android.R.id.tabs).getLayoutParams();
        ((LinearLayout.LayoutParams) tabsLp).height = (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_50_dp);

        createTab(mTabHost, R.drawable.ic_tab_missions, MissionsFragment.class, "Tasks");
        createTab(mTabHost, R.drawable.ic_tab_production_research_selected, MissionResearchFragment.class, getString(R.string.research_title_industries));
        createTab(mTabHost, R.drawable.ic_tab_achievement, MissionAchievementsFragment.class, getString(R.string.achievements_titile));

        // The index must be 0, 1 or 2 to match one of the three tabs created above.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);

        updateTabAlpha(3);

        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(3));

        InteractiveController.getInstance().approveAction();
        HighlightController.getInstance().setHighlightTypeTempNull();
    }
}
