/*
 * Shows the international meetings screen as a tab host with two fragments, manage and votes, over
 * a background image loaded with Glide. The activity adds itself to the engine's activity stack,
 * opens on the tab given by the "tabId" extra, and refreshes the tab alphas both at start and on
 * each tab change. An info button raises a BASE_INFO event with the meetings help text. The header
 * title can be replaced later through changeTitle.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.fragments.MeetingsManageFragment;
import com.garvavo.modernage.fragments.MeetingsVotesFragment;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

public class MeetingsActivity extends BaseTabActivity {

    private OpenSansTextView headerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers with the engine's stack before its layout is set.
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_meetings);
        Glide.with(this).load(R.drawable.ic_oon_background).into(backgroundView);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        createTab(mTabHost, R.drawable.ic_main_meeting, MeetingsManageFragment.class, getString(R.string.meetings_tabhost_tab_title_manage));
        createTab(mTabHost, R.drawable.ic_tab_meeting_suggestions_selected, MeetingsVotesFragment.class, getString(R.string.meetings_tabhost_tab_title_votes));

        // Defaults to 0, the manage tab, because tabs are indexed in the order they were created
        // above.
        int tabId = getIntent().getIntExtra("tabId", 0);
        mTabHost.setCurrentTab(tabId);
        // The alphas are refreshed once for the first selection and again in the listener, with
        // the same argument both times.
        updateTabAlpha(2);
        mTabHost.setOnTabChangedListener(tabId1 -> updateTabAlpha(2));

        ImageView infoButton = findViewById(R.id.infoMainButton);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.info_international_meetings).gravity().get());
            }
        });

        headerTitle = findViewById(R.id.headerTitle);
        // The tutorial gets the content root only while the extra tutorial is running.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) findViewById(android.R.id.content));
        }
    }

    /**
     * Takes a string resource id, not text; headerTitle is only assigned in onCreate, so this must
     * not be called before then.
     */
    public void changeTitle(int id) {
        headerTitle.setText(id);
    }
}
