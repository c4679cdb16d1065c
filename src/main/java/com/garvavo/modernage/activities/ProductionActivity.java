/*
 * Builds a four-tab production host and picks its starting tab in two passes: first the "tabId"
 * extra, then a tutorial override from InteractiveController. Each tab change updates the tabs'
 * alpha and resets DraftActivity's item delay. While a tutorial step is running, the info button
 * serves as that step: it approves the action and reruns the tutorial hook on the activity
 * container instead of showing the production info.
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
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.fragments.MissionResearchFragment;
import com.garvavo.modernage.fragments.ProductionDomesticFragment;
import com.garvavo.modernage.fragments.ProductionFossilFragment;
import com.garvavo.modernage.fragments.ProductionMilitaryFragment;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;

/**
 * Production screen. The tab order (military, domestic, fossil, research) is the one
 * HighlightController switches to; the "tabId" extra picks the starting tab.
 */
public class ProductionActivity extends BaseTabActivity {

    /**
     * Must equal the number of createTab calls below, because updateTabAlpha is given this count.
     */
    private static final int TABS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);
        Glide.with(this).load(R.drawable.ic_storage_background).into(backgroundView);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        createTab(mTabHost, R.drawable.ic_trade_equipment, ProductionMilitaryFragment.class, "ProductionMilitary");
        createTab(mTabHost, R.drawable.ic_trade_food, ProductionDomesticFragment.class, "ProductionDomestic");
        createTab(mTabHost, R.drawable.ic_trade_resources, ProductionFossilFragment.class, "ProductionFossil");
        createTab(mTabHost, R.drawable.ic_tab_production_research_selected, MissionResearchFragment.class, "ProductionResearch");

        // The extra is applied first so that the tutorial checks below can override it.
        mTabHost.setCurrentTab(getIntent().getIntExtra("tabId", 0));
        // The main tutorial's building steps (9 to 14) are on the fossil tab, as are the gold mine
        // mission's and the electricity challenge's power plant; the food mission builds on the domestic tab.
        MissionType tutorial = InteractiveController.getInstance().getStartedTutorialType();
        // && binds tighter than ||, so the test reads: (a main tutorial step is running and no
        // additional tutorial is) or one of the two tutorial types has started. For example, at
        // step 10 with no additional tutorial the fossil tab opens even if tabId asked for 0.
        if (InteractiveController.getInstance().getStep() > 0 && !InteractiveController.getInstance().isAdditionalTutorialStarted()
                || tutorial == MissionType.TUTORIAL_FOUNDATION_OF_WELFARE || tutorial == MissionType.TUTORIAL_ELECTRICITY_DEFICIT) {
            mTabHost.setCurrentTab(2);
        } else if (tutorial == MissionType.TUTORIAL_DOMESTIC_RESERVE) {
            mTabHost.setCurrentTab(1);
        }
        updateTabAlpha(TABS);
        mTabHost.setOnTabChangedListener(tabId -> {
            updateTabAlpha(TABS);
            // Each tab change also resets DraftActivity's item delay.
            DraftActivity.itemDelayReset();
        });

        ImageView infoMainButton = findViewById(R.id.infoMainButton);
        infoMainButton.setVisibility(View.VISIBLE);
        infoMainButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // A running tutorial step takes the info button over, so the info message is not
                // shown then.
                if (InteractiveController.getInstance().getStep() > 0) {
                    InteractiveController.getInstance().approveAction();
                    // The hook is rerun on the activity container after the approval, so it sees
                    // the step that follows.
                    InteractiveController.getInstance().uiLoaded((ViewGroup) findViewById(R.id.activity_container));
                } else {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .mes(R.string.info_production)
                            .gravity()
                            .get());
                }
            }
        });

        HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
    }
}
