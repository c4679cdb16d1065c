/*
 * Builds the in-app shop as five fragment tabs: money, gems, premium packs, sales and rewarded
 * video. It opens the tab index given by the "tabId" extra, falling back to the first tab when the
 * extra is absent. After the tab is chosen, and again on every tab change, it redraws the tab
 * alpha, passing the count of five tabs.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.fragments.InAppShopGemsFragment;
import com.garvavo.modernage.fragments.InAppShopMoneyFragment;
import com.garvavo.modernage.fragments.InAppShopPremiumFragment;
import com.garvavo.modernage.fragments.InAppShopRewardedVideoFragment;
import com.garvavo.modernage.fragments.InAppShopSellFragment;

public class InAppShopActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_in_app_shop);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        createTab(mTabHost, R.drawable.ic_tab_statistics_money_selected, InAppShopMoneyFragment.class, getString(R.string.in_app_shop_tab_title_money));
        createTab(mTabHost, R.drawable.ic_tab_shop_gems_selected, InAppShopGemsFragment.class, getString(R.string.gems));
        createTab(mTabHost, R.drawable.ic_tab_shop_pack_selected, InAppShopPremiumFragment.class, getString(R.string.in_app_shop_tab_title_premium));
        createTab(mTabHost, R.drawable.ic_tab_shop_sale_selected, InAppShopSellFragment.class, getString(R.string.sell_out_title));
        createTab(mTabHost, R.drawable.ic_tab_shop_video_selected, InAppShopRewardedVideoFragment.class, getString(R.string.in_app_shop_tab_title_rewarded_video));

        // The "tabId" index follows the creation order above, so 0 is money and 4 is rewarded
        // video.
        int currentTab = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(currentTab);
        updateTabAlpha(5);

        // The listener is attached only after the start tab is set. That initial selection is
        // covered by the call just above instead.
        mTabHost.setOnTabChangedListener(tabId -> updateTabAlpha(5));
    }
}
