package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

/**
 * Base of the screens whose content is a row of tabs over fragments (draft, trade, ministries,
 * shop, ideology, meetings, missions, statistics). Each tab shows only its icon; the tag names it.
 */
public abstract class BaseTabActivity extends BaseActivity {

    protected FragmentTabHost mTabHost;

    protected void createTab(FragmentTabHost tabHost, int iconRes, Class<?> fragment, String tag) {
        createTab(tabHost, iconRes, fragment, tag, null);
    }

    protected void createTab(FragmentTabHost tabHost, int iconRes, Class<?> fragment, String tag, Bundle args) {
        ImageView indicator = new ImageView(this);
        indicator.setImageResource(iconRes);
        indicator.setContentDescription(tag);
        indicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), fragment, args);
        placeIndicator(tabHost, indicator);
    }

    /**
     * A host that adds the indicator to the tab host itself (as Robolectric does) leaves the
     * row empty: the indicator moves into the TabWidget, which makes a tap on it switch tabs.
     */
    static void placeIndicator(TabHost tabHost, View indicator) {
        TabWidget tabWidget = tabHost.getTabWidget();
        if (indicator.getParent() != tabWidget) {
            ((ViewGroup) indicator.getParent()).removeView(indicator);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabWidget.addView(indicator);
        }
    }

    /**
     * The current tab is drawn opaque and the other tabs of the first tabCount half transparent.
     */
    protected void updateTabAlpha(int tabCount) {
        TabWidget tabWidget = mTabHost.getTabWidget();
        for (int i = 0; i < tabCount && i < tabWidget.getTabCount(); i++) {
            View tab = tabWidget.getChildTabViewAt(i);
            tab.setAlpha(i == mTabHost.getCurrentTab() ? 1f : 0.5f);
        }
    }
}
