/*
 * Hosts five statistics tabs (money, production, trade, population and winner) and opens the one
 * the caller requests. onCreate sets up the tab host, adds the tabs in a fixed order and selects
 * the start tab. It then keeps the tab styling and the tutorial in step on every tab change.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.fragments.StatisticsMoneyFragment;
import com.garvavo.modernage.fragments.StatisticsPopulationFragment;
import com.garvavo.modernage.fragments.StatisticsProductionFragment;
import com.garvavo.modernage.fragments.StatisticsTradeFragment;
import com.garvavo.modernage.fragments.StatisticsWinnerFragment;
import com.garvavo.modernage.utils.BundleUtil;

public class StatisticsActivity extends BaseTabActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_fragment_tab_host);
        Glide.with(this).load(R.drawable.ic_statistics_background).into(backgroundView);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        ImageView infoButton = findViewById(R.id.infoMainButton);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(v -> GameEngineController.onEvent(EventType.STATISTIC_INFO,
                new BundleUtil()
                        .mes(R.string.statistics_info)
                        .gravity()
                        .get()));

        // Creation order fixes the tab indices: 0 money, 1 production, 2 trade, 3 population, 4
        // winner. The tabId extra and updateTabAlpha rely on these positions.
        createTab(mTabHost, R.drawable.ic_tab_statistics_money_selected,
                StatisticsMoneyFragment.class,
                getString(R.string.in_app_shop_tab_title_money));
        createTab(mTabHost, R.drawable.ic_tab_statistics_production_selected,
                StatisticsProductionFragment.class,
                getString(R.string.main_menu_title_production));
        createTab(mTabHost, R.drawable.ic_tab_statistics_trade_selected,
                StatisticsTradeFragment.class,
                getString(R.string.main_menu_title_trade));
        createTab(mTabHost, R.drawable.ic_tab_statistics_population_selected,
                StatisticsPopulationFragment.class,
                getString(R.string.main_menu_title_population));
        createTab(mTabHost, R.drawable.ic_tab_statistics_winner,
                StatisticsWinnerFragment.class,
                getString(R.string.end_game_dialog_options_win_title));

        // Without a tabId extra the money tab at index 0 is shown; for example, tabId 3 opens
        // population.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);

        // The count passed is the number of tabs created above and must change along with it. The
        // call is repeated in the listener so the styling follows each switch.
        updateTabAlpha(5);

        mTabHost.setOnTabChangedListener(tabId1 -> {
            // Any tab switch approves the pending tutorial action before the tabs are restyled.
            InteractiveController.getInstance().approveAction();
            updateTabAlpha(5);
        });
    }
}
