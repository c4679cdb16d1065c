/*
 * Builds a tab host with four draft fragments and opens the tab given by the "tabId" extra, which
 * defaults to the first tab. Each tab change redraws the tab alpha, sets the shared isClicked flag
 * and schedules it to clear 500 ms after the most recent change. A change also advances the
 * additional tutorial when it is running. The info button either shows the army-building help or,
 * during an interactive step, approves that step.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.fragments.DraftBuildFragment;
import com.garvavo.modernage.fragments.DraftDrillFragment;
import com.garvavo.modernage.fragments.DraftMercenariesFragment;
import com.garvavo.modernage.fragments.DraftPeasantsFragment;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;

public class DraftActivity extends BaseTabActivity {

    /**
     * The flag is static, so it is shared by every instance. It is set on each tab change and
     * cleared by itemDelayReset.
     */
    public static boolean isClicked = false;

    /**
     * This counter identifies the latest reset scheduled by itemDelayReset. Only the reset holding
     * the current value may clear isClicked.
     */
    private static int resetToken = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);

        Glide.with(this)
                .load(R.drawable.ic_staff_background)
                .into(backgroundView);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        LinearLayout.LayoutParams tabsParams = (LinearLayout.LayoutParams) findViewById(android.R.id.tabs).getLayoutParams();
        // The tab strip height is taken from a dimension resource rather than from the layout.
        tabsParams.height = (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_50_dp);

        createTab(mTabHost, R.drawable.ic_tab_draft_peasants_selected, DraftPeasantsFragment.class, getString(R.string.population_title_peasants));
        createTab(mTabHost, R.drawable.ic_tab_draft_mercenaries_selected, DraftMercenariesFragment.class, getString(R.string.tabhost_tab_title_mercenaries));
        createTab(mTabHost, R.drawable.ic_tab_staff_orders, DraftDrillFragment.class, getString(R.string.tabhost_tab_title_drill));
        createTab(mTabHost, R.drawable.ic_tab_draft_build_selected, DraftBuildFragment.class, "DraftBuild");

        int currentTab = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(currentTab);
        // The argument matches the number of tabs created above.
        updateTabAlpha(4);

        mTabHost.setOnTabChangedListener(tabId -> {
            updateTabAlpha(4);
            isClicked = true;
            itemDelayReset();
            if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().missionTutorialUiLoaded(null);
            }
        });

        //show info button
        ImageView infoMainButton = findViewById(R.id.infoMainButton);
        infoMainButton.setVisibility(View.VISIBLE);

        infoMainButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // When the interactive step is 0, the info event shows two help strings separated
                // by a blank line. At any other step, the tap approves the current tutorial action
                // instead.
                if (InteractiveController.getInstance().getStep() == 0) {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .mes(getString(R.string.info_army_building) + "\n\n" +
                                    getString(R.string.info_draft))
                            .gravity()
                            .get());
                } else {
                    InteractiveController.getInstance().approveAction();
                    InteractiveController.getInstance().uiLoaded((ViewGroup) findViewById(R.id.activity_container));
                }
            }
        });

        HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) findViewById(android.R.id.content));
        }
    }

    private void setTabsEnabled(boolean enabled) {
        mTabHost.getTabWidget().setEnabled(enabled);
    }

    /**
     * This disables the whole tab widget for 500 ms. Each call posts its own re-enable, so after
     * overlapping calls the tabs come back 500 ms after the first one.
     */
    public void tabDelayedReset() {
        setTabsEnabled(false);
        TimerController.postDelayed(() -> setTabsEnabled(true), 500);
    }

    /**
     * Each tab change posts its own reset, and only the latest one clears the flag.
     */
    public static void itemDelayReset() {
        // For example, tab changes at 0 ms and 300 ms take tokens 1 and 2. The runnable firing at
        // 500 ms sees 1 ≠ 2 and does nothing, while the one at 800 ms matches and clears the flag.
        final int token = ++resetToken;
        TimerController.postDelayed(() -> {
            if (token == resetToken) {
                isClicked = false;
            }
        }, 500);
    }
}
