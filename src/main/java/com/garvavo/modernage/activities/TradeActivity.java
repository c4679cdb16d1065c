/*
 * Hosts the sell and buy trade tabs, optionally tied to one country passed as the countryId extra.
 * onCreate builds the tabs and picks the start tab from the intent and the tutorial state.
 * onAttachFragment hands the country to any attached fragment that implements
 * TradeActivitySetCountry. Fragments can also change the header through changeTitle.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.fragments.TradeBuyFragment;
import com.garvavo.modernage.fragments.TradeSellFragment;
import com.garvavo.modernage.widgets.OpenSansTextView;

public class TradeActivity extends BaseTabActivity {

    private int countryId;
    private OpenSansTextView headerTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_trade);
        Glide.with(this).load(R.drawable.ic_background_trade).into(backgroundView);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        createTab(mTabHost, R.drawable.ic_tab_trade_sell_selected,
                TradeSellFragment.class, getString(R.string.tabhost_tab_title_sell));
        createTab(mTabHost, R.drawable.ic_tab_trade_buy_selected,
                TradeBuyFragment.class, getString(R.string.tabhost_tab_title_buy));

        // Tab 0 is sell and tab 1 is buy, following the createTab order above; the default is
        // sell.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);

        updateTabAlpha(2);

        mTabHost.setOnTabChangedListener(tabId1 -> {
            updateTabAlpha(2);
            // only the trade tutorial's step 4 points at a tab (the buy tab)
            if (InteractiveController.getInstance().isAdditionalTutorialStarted() && InteractiveController.getInstance().getAdditionalStep() == 4) {
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().missionTutorialUiLoaded(null);
            }
        });

        // countryId stays 0 when the extra is absent, and onAttachFragment treats 0 as no country.
        if(getIntent().hasExtra("countryId")){
            countryId = getIntent().getExtras().getInt("countryId");
        }

        headerTitle = findViewById(R.id.headerTitle);

        // Forces the buy tab in two cases: the main tutorial is past step 0 with no additional
        // tutorial running, or the additional tutorial is past step 6.
        if ((InteractiveController.getInstance().getStep() > 0 &&
                !InteractiveController.getInstance().isAdditionalTutorialStarted()) ||
                InteractiveController.getInstance().getAdditionalStep() > 6) {
            mTabHost.setCurrentTab(1);
        }
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) findViewById(android.R.id.content));
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only fragments that implement TradeActivitySetCountry receive the id, and only when it
        // is nonzero.
        if(fragment instanceof TradeActivitySetCountry){
            if(countryId != 0){
                ((TradeActivitySetCountry) fragment).setTradeCountry(countryId);
            }
        }
    }

    /**
     * headerTitle is assigned in onCreate, so this must not be called before then.
     */
    public void changeTitle(int resId) {
        headerTitle.setText(resId);
    }

    /**
     * Implemented by tab fragments that can be preset to a trade partner country.
     */
    public interface TradeActivitySetCountry{
        void setTradeCountry(int id);
    }

}
