package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
