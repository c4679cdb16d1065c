/*
 * Shows the economic and military laws in one list under two tabs. Both tabs share lawsRecView as
 * their content, and switching tabs swaps which adapter the list shows. Row clicks come back
 * through the adapters' listener interfaces and are turned into LAW_SELECT or LAWS_INFO events
 * carrying the law. lawsUpdated refreshes both adapters, so the hidden tab is current when it is
 * shown. When a mission tutorial is running, a tab change or an info click advances its step.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.LawEconimicAdapter;
import com.garvavo.modernage.adapters.LawMilitaryAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.LawMilitaryType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.updated.LawsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;

/**
 * Laws screen: an economic and a military tab over one list (lawsRecView), which shows the laws
 * of the selected tab. Choosing a law opens the selection dialog; the info button of a row shows
 * the law's effects.
 */
public class LawsActivity extends BaseActivity implements LawsUpdated,
        LawEconimicAdapter.OnClickListener, LawMilitaryAdapter.OnClickListener {

    /**
     * The tags also serve as the tab indicators' content descriptions, because each tab shows only
     * an icon.
     */
    private static final String TAB_ECONOMIC = "LawsEconomic";
    private static final String TAB_MILITARY = "LawsMilitary";

    private TabHost tabHost;
    private RecyclerView recyclerView;
    private LawEconimicAdapter economicAdapter;
    private LawMilitaryAdapter militaryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_laws);
        // backgroundView belongs to the base activity; this line is placed after setContentView,
        // so it runs once the layout is inflated.
        Glide.with(this).load(R.drawable.ic_oon_background).into(backgroundView);

        recyclerView = findViewById(R.id.lawsRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters are created once and kept. Switching tabs only reattaches one of them, so
        // list state lives in the adapters rather than being rebuilt on each switch.
        economicAdapter = new LawEconimicAdapter(this, this);
        militaryAdapter = new LawMilitaryAdapter(this, this);

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();
        addTab(TAB_ECONOMIC, R.drawable.ic_statistics_money_taxes);
        addTab(TAB_MILITARY, R.drawable.ic_main_army);
        // The "tabId" extra picks the starting tab, 0 (economic) by default. It is applied before
        // the change listener is attached, so opening on a tab does not advance the tutorial.
        tabHost.setCurrentTab(getIntent().getIntExtra("tabId", 0));
        tabHost.setOnTabChangedListener(tag -> {
            showTab();
            // the laws mission's tutorial goes on from the tab it pointed at to a law's info
            if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().missionTutorialUiLoaded(null);
            }
        });
        // Called directly because the listener is not fired for the starting tab, and the list
        // would otherwise have no adapter.
        showTab();

        ImageView infoMainButton = findViewById(R.id.infoMainButton);
        infoMainButton.setVisibility(View.VISIBLE);
        infoMainButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                        .mes(R.string.info_laws)
                        .gravity()
                        .get());
            }
        });

        // The tutorial is given the whole content view so it can find the views it points at; the
        // tab-change and info paths pass null instead.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) findViewById(android.R.id.content));
        }
    }

    private void addTab(String tag, int iconRes) {
        ImageView indicator = new ImageView(this);
        indicator.setImageResource(iconRes);
        indicator.setContentDescription(tag);
        indicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Every tab uses the same RecyclerView as its content, which is why showTab has to change
        // the list's adapter.
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(R.id.lawsRecView));
        // Moves the icon into the TabWidget when the host left it elsewhere, so that tapping it
        // switches tabs.
        BaseTabActivity.placeIndicator(tabHost, indicator);
    }

    /**
     * Puts the adapter of the current tab on the list and dims the other tab.
     */
    private void showTab() {
        // Index 0 is the economic tab because addTab is called for it first; reordering those
        // calls would swap the adapters.
        boolean economic = tabHost.getCurrentTab() == 0;
        recyclerView.setAdapter(economic ? economicAdapter : militaryAdapter);
        TabWidget tabs = tabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getChildTabViewAt(i).setAlpha(i == tabHost.getCurrentTab() ? 1f : 0.5f);
        }
    }

    @Override
    public void lawsUpdated() {
        // The adapters are notified on the UI thread because RecyclerView must be changed there.
        // Both are notified so the tab not shown is also current.
        runOnUiThread(() -> {
            economicAdapter.notifyDataSetChanged();
            militaryAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void chooseEconomicLawClicked(LawEconomicType type, int position) {
        KievanLog.user("LawsActivity -> economic law clicked - " + type);
        // The bool flag marks the law's kind, true for economic and false for military. The
        // receiver needs it to parse the type name into the right enum.
        GameEngineController.onEvent(EventType.LAW_SELECT, new BundleUtil()
                .type(type.name())
                .bool(true)
                .get());
    }

    @Override
    public void chooseMilitaryLawClicked(LawMilitaryType type) {
        KievanLog.user("LawsActivity -> military law clicked - " + type);
        GameEngineController.onEvent(EventType.LAW_SELECT, new BundleUtil()
                .type(type.name())
                .bool(false)
                .get());
    }

    @Override
    public void infoClicked(String info) {
        GameEngineController.onEvent(EventType.LAWS_INFO, new BundleUtil()
                .mes(info)
                .gravity()
                .get());
        // Advances the mission tutorial one step on each info click while it runs, then lets it
        // place its next hint.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded(null);
        }
        // Called on every info click, whether or not the tutorial is running; the mission
        // controller receives the TUTORIAL_LAW_IS_HARSH mission type each time.
        MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_LAW_IS_HARSH);
    }
}
