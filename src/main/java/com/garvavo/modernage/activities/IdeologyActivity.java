/*
 * Builds a two-tab host that shows the player's ideology and the other countries' ideologies. It
 * opens the tab given by the "tabId" extra, which defaults to the first tab, and redraws the tab
 * alpha whenever the tab changes.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.fragments.CountriesIdeologyFragment;
import com.garvavo.modernage.fragments.PlayerIdeologyFragment;

public class IdeologyActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_ideology);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        createTab(mTabHost, R.drawable.ic_tab_ideology, PlayerIdeologyFragment.class, "PlayerIdeologyFragment");
        createTab(mTabHost, R.drawable.ic_tab_diplomacy_manage_selected, CountriesIdeologyFragment.class, "CountriesIdeologyFragment");

        int currentTab = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(currentTab);
        // The argument 2 matches the number of tabs created, and the same count is passed again on
        // every tab change.
        updateTabAlpha(2);

        mTabHost.setOnTabChangedListener(tabId -> updateTabAlpha(2));
    }
}
