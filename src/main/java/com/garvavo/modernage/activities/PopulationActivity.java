/*
 * Builds a two-tab host holding statistics and the draft, and dims or lights the tabs to match the
 * selected one. The "tabId" extra picks the first tab; without it, the statistics tab at 0 opens.
 * The info button opens the population info message.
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
import com.garvavo.modernage.fragments.PopulationDraftFragment;
import com.garvavo.modernage.fragments.PopulationStatisticsFragment;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;

/**
 * Population screen: statistics tab and the draft tab (index 1, the one the highlight of
 * spies and saboteurs missions switches to).
 */
public class PopulationActivity extends BaseTabActivity {

    /**
     * Must equal the number of createTab calls below, because updateTabAlpha is given this count.
     */
    private static final int TABS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);
        Glide.with(this).load(R.drawable.ic_population_background).into(backgroundView);

        // The host must be set up with the fragment manager before any tab is added.
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        createTab(mTabHost, R.drawable.ic_tab_statistics_population_selected, PopulationStatisticsFragment.class, "PopulationStatistics");
        createTab(mTabHost, R.drawable.ic_tab_draft_peasants_selected, PopulationDraftFragment.class, "PopulationDraft");

        // Indices follow the createTab order: 0 is statistics and 1 is the draft.
        mTabHost.setCurrentTab(getIntent().getIntExtra("tabId", 0));
        // The tab alpha is applied once for the starting tab and again on every tab change.
        updateTabAlpha(TABS);
        mTabHost.setOnTabChangedListener(tabId -> updateTabAlpha(TABS));

        ImageView infoMainButton = findViewById(R.id.infoMainButton);
        infoMainButton.setVisibility(View.VISIBLE);
        infoMainButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                        .mes(R.string.info_population)
                        .gravity()
                        .get());
            }
        });

        // Called last, once the tabs and the info button are in place.
        HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
    }
}
