/*
 * Builds a tabbed screen for the one ministry named by the "ministriesType" intent extra. The
 * ministry decides which fragments become tabs, whether the tab bar is shown, and which background
 * image loads. The activity records itself on the game engine's back stack before the tabs are
 * built. The info button either advances the interactive controller or posts a BASE_INFO event
 * carrying infoBundle, which is rewritten on every tab change. Build, instant and cancel clicks
 * are forwarded to the fragment in the current tab, and only when that fragment is a
 * MinistryProductionFragment.
 */
package com.garvavo.modernage.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MainMenuItemType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.fragments.DiplomacyHelpFragment;
import com.garvavo.modernage.fragments.DiplomacyManageFragment;
import com.garvavo.modernage.fragments.MinistryFragment;
import com.garvavo.modernage.fragments.MinistryProductionFragment;
import com.garvavo.modernage.fragments.MinistryStatisticFragment;
import com.garvavo.modernage.fragments.OfficersFragment;
import com.garvavo.modernage.fragments.PartyFragment;
import com.garvavo.modernage.models.StackElement;
import com.garvavo.modernage.updated.BuildCancelClicked;
import com.garvavo.modernage.updated.BuildClicked;
import com.garvavo.modernage.updated.BuildDismissClicked;
import com.garvavo.modernage.updated.BuildInstantClicked;

public class MinistryActivity extends BaseTabActivity implements BuildDismissClicked, BuildCancelClicked, BuildInstantClicked, BuildClicked {

    /**
     * Extras sent with the BASE_INFO event. It is created near the end of onCreate and refilled by
     * updateInfoTitle each time the current tab changes.
     */
    private Bundle infoBundle;
    /**
     * Set to true when the launching intent merely contains a "mission" key, whatever its value.
     * Other code can read it and overwrite it.
     */
    private boolean isMission;
    /**
     * Must end up holding the name of a Ministries constant. Enum.valueOf in onCreate throws
     * IllegalArgumentException for any other string, including this empty default.
     */
    private String type = "";
    private String ministryTitle;
    private MinistriesType.Ministries ministry;
    /**
     * Used as tab tags and not looked up as string resources, so updateInfoTitle matches no branch
     * for these tabs. Those tabs therefore get only the ministry's base message.
     */
    private static final String productionTag = "production";
    private static final String statisticTag = "statistic";
    /**
     * Number of tabs added by the switch in onCreate. It is passed to updateTabAlpha on every tab
     * change.
     */
    private Integer tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_tab_host);

        Bundle bundle = getIntent().getExtras();
        // With no extras, an empty Bundle is used instead, so every tab that receives bundle gets
        // a non-null argument.
        if (bundle != null) {
            type = getIntent().getExtras().getString("ministriesType", "");
            if (bundle.containsKey("mission")) {
                isMission = true;
            }
        } else {
            bundle = new Bundle();
        }

        // Must run after type is read, because the stack element stores that ministry type.
        addToBackStack();

        ministry = MinistriesType.Ministries.valueOf(type);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // This title also serves as the tag of the main ministry tab.
        ministryTitle = getString(MinistryResourcesFactory.getDepartmentRes(ministry, false));

        ImageView button = findViewById(R.id.infoMainButton);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // A step above zero means the interactive flow is active. In that case the click
            // approves the current step and re-runs uiLoaded on the activity container instead of
            // showing info.
            if (InteractiveController.getInstance().getStep() > 0) {
                InteractiveController.getInstance().approveAction();
                InteractiveController.getInstance().uiLoaded((ViewGroup) findViewById(R.id.activity_container));
            } else {
                GameEngineController.onEvent(EventType.BASE_INFO, infoBundle);
            }
        });

        tabs = 0;

        // updateInfoTitle compares the current tab tag with the strings given here as the fourth
        // createTab argument, so changing a tag also changes which info message that tab gets.
        switch (ministry) {
            case CULTURE:
                // MainMenuItemType.valueOf requires a menu constant with exactly the same name as
                // the ministry, or it throws IllegalArgumentException.
                createTab(mTabHost, IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())), MinistryFragment.class, ministryTitle, bundle);
                createTab(mTabHost, R.drawable.ic_main_party, PartyFragment.class, getString(R.string.in_app_shop_tab_title_events));
                Glide.with(this).load(R.drawable.ic_culture_background).into(backgroundView);
                tabs += 2;
                break;
            case SECURITY:
            case NATIONAL_GUARD:
                createTab(mTabHost, IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())), MinistryFragment.class, ministryTitle, bundle);
                tabs += 1;
                // These ministries have a single tab, so the tab bar is hidden.
                findViewById(android.R.id.tabs).setVisibility(View.GONE);
                if (ministry == MinistriesType.Ministries.NATIONAL_GUARD) {
                    Glide.with(this).load(R.drawable.ic_staff_background).into(backgroundView);
                } else {
                    Glide.with(this).load(R.drawable.ic_security_background).into(backgroundView);
                }
                break;
            case ENVIRONMENT:
                createTab(mTabHost, IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())), MinistryFragment.class, ministryTitle, bundle);
                // The disaster tab gets its own bundle, so this second MinistryFragment receives
                // DISASTERS as its ministriesType rather than ENVIRONMENT.
                Bundle bundleDis = new Bundle();
                bundleDis.putString("ministriesType", MinistriesType.Ministries.DISASTERS.name());
                createTab(mTabHost, R.drawable.ic_tab_cataclysm, MinistryFragment.class, MinistriesType.Ministries.DISASTERS.name(), bundleDis);
                createTab(mTabHost, R.drawable.ic_main_statistics, MinistryStatisticFragment.class, statisticTag, bundle);
                tabs += 3;
                Glide.with(this).load(R.drawable.ic_ecology_background).into(backgroundView);
                break;
            case DEFENCE:
                createTab(mTabHost, IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())), MinistryFragment.class, ministryTitle, bundle);
                createTab(mTabHost, IconFactory.getResourceIconForType(MainMenuItemType.OFFICERS), OfficersFragment.class, getString(R.string.main_menu_title_officers));
                tabs += 2;
                Glide.with(this).load(R.drawable.ic_staff_background).into(backgroundView);
                break;
            case INFRASTRUCTURE:
            case EDUCATION:
            case HEALTH:
            case SCIENCE:
                createTab(mTabHost, IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())), MinistryFragment.class, ministryTitle, bundle);
                createTab(mTabHost, R.drawable.ic_tab_draft_build_selected, MinistryProductionFragment.class, productionTag, bundle);
                tabs += 2;
                if (ministry == MinistriesType.Ministries.SCIENCE) {
                    Glide.with(this).load(R.drawable.ic_science_background).into(backgroundView);
                } else if (ministry == MinistriesType.Ministries.INFRASTRUCTURE) {
                    Glide.with(this).load(R.drawable.ic_infrastructure_background).into(backgroundView);
                } else if (ministry == MinistriesType.Ministries.EDUCATION) {
                    Glide.with(this).load(R.drawable.ic_education_background).into(backgroundView);
                } else {
                    Glide.with(this).load(R.drawable.ic_medicine_background).into(backgroundView);
                }
                break;
            case FOREIGN:
                createTab(mTabHost, IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())), MinistryFragment.class, ministryTitle, bundle);
                createTab(mTabHost, R.drawable.ic_tab_diplomacy_manage_selected, DiplomacyManageFragment.class, getString(R.string.tabhost_tab_title_manage_diplomacy));
                createTab(mTabHost, R.drawable.ic_tab_diplomacy_help_selected, DiplomacyHelpFragment.class, getString(R.string.tabhost_tab_title_help_diplomacy));
                tabs += 3;
                Glide.with(this).load(R.drawable.ic_ministry_foreign_background).into(backgroundView);
                // While the interactive flow is active, the foreign ministry opens on index 2,
                // which is the help-diplomacy tab.
                if (InteractiveController.getInstance().getStep() > 0) {
                    mTabHost.setCurrentTab(2);
                }
                break;
            case POLICE:
            case SPORT:
                createTab(mTabHost, IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())), MinistryFragment.class, ministryTitle, bundle);
                createTab(mTabHost, R.drawable.ic_tab_draft_build_selected, MinistryProductionFragment.class, productionTag, bundle);
                createTab(mTabHost, R.drawable.ic_main_statistics, MinistryStatisticFragment.class, statisticTag, bundle);
                tabs += 3;
                Glide.with(this).load(ministry == MinistriesType.Ministries.POLICE ?
                        R.drawable.ic_policy_background : R.drawable.ic_sport_background).into(backgroundView);
                break;
            case HOUSE_COMMUNAL:
                // No MinistryFragment is added here, so tab 0 is the production tab, and
                // getMinistry still returns HOUSE_COMMUNAL while it is shown.
                createTab(mTabHost, R.drawable.ic_tab_draft_build_selected, MinistryProductionFragment.class, productionTag, bundle);
                tabs += 1;
                findViewById(android.R.id.tabs).setVisibility(View.GONE);
                Glide.with(this).load(R.drawable.ic_communal_background).into(backgroundView);
                break;
            default:
                // Ministries not listed get only their main tab, and no background image is loaded
                // for them.
                createTab(mTabHost, IconFactory.getResourceIconForType(MainMenuItemType.valueOf(ministry.toString())), MinistryFragment.class, ministryTitle, bundle);
                break;
        }

        showRank();

        // infoBundle must exist before updateInfoTitle writes into it. The direct call fills it
        // for the tab that is already selected, since the listener fires only on later changes.
        infoBundle = new Bundle();
        mTabHost.setOnTabChangedListener(tabId -> updateInfoTitle(mTabHost.getCurrentTabTag()));
        updateInfoTitle(mTabHost.getCurrentTabTag());
    }

    /**
     * The ministries ranked among the world's states each month show their place with its words.
     */
    private void showRank() {
        // Only these six ministries show a rank; every other ministry leaves the rank view
        // untouched. The text is the factory's label, then ": ", then the controller's rate, so a
        // rate of 3 gives "<label>: 3".
        switch (ministry) {
            case SCIENCE:
            case HEALTH:
            case POLICE:
            case EDUCATION:
            case SPORT:
            case HOUSE_COMMUNAL:
                TextView rank = findViewById(R.id.ministryRank);
                rank.setText(getString(MinistryResourcesFactory.getRatePositionInfo(ministry)) + ": "
                        + MinistriesController.getInstance().getRate(ministry));
                rank.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void addToBackStack() {
        // The stack element stores this activity class, the ministry type string and
        // FLAG_ACTIVITY_NO_HISTORY, and is then handed to GameEngineController.
        StackElement stackElement = new StackElement(MinistryActivity.class);
        stackElement.setMinistryType(type);
        stackElement.setFlag(Intent.FLAG_ACTIVITY_NO_HISTORY);
        GameEngineController.addActivity(stackElement);
    }

    private void updateInfoTitle(String tag) {
        // A null tag means no tab is current, so nothing is refreshed.
        if (tag == null) {
            return;
        }

        updateTabAlpha(tabs);
        DraftActivity.itemDelayReset();

        // For SPORT, the info button is hidden again on every tab change and infoBundle is left as
        // it was.
        if (ministry == MinistriesType.Ministries.SPORT) {
            findViewById(R.id.infoMainButton).setVisibility(View.GONE);
        } else {
            infoBundle.putString("message", MinistryResourcesFactory.getInfoString(ministry));
            // The old tab-specific id is removed first so that it cannot carry over. For example,
            // moving from the Officers tab back to the main tab leaves only the ministry message.
            infoBundle.remove("messageInt");

            if (tag.equals(getString(R.string.main_menu_title_officers))) {
                infoBundle.putInt("messageInt", R.string.info_officers);
            } else if (tag.equals(getString(R.string.tabhost_tab_title_help_diplomacy))) {
                infoBundle.putInt("messageInt", R.string.diplomacy_help_info_message);
            } else if (tag.equals(getString(R.string.in_app_shop_tab_title_events))) {
                infoBundle.putInt("messageInt", R.string.party_info);
            } else if (tag.equals(getString(R.string.tabhost_tab_title_manage_diplomacy))) {
                infoBundle.putInt("messageInt", R.string.info_diplomacy);
            }

            infoBundle.putInt("gravityMes", Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    public MinistriesType.Ministries getMinistry() {
        // Returns the ministry only while tab 0 is selected and null on any other tab. For CULTURE
        // with the party tab open, it returns null.
        if (mTabHost.getCurrentTab() == 0) {
            return ministry;
        }
        return null;
    }

    public boolean isMission() {
        return isMission;
    }

    public void setMission(boolean mission) {
        isMission = mission;
    }

    @Override
    public void onBuildClicked(int buildType) {
        // Finds the fragment by the current tab tag in the support fragment manager. Clicks that
        // arrive while a non-production tab is shown are dropped.
        String tag = mTabHost.getCurrentTabTag();
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);

        if (f instanceof MinistryProductionFragment) {
            MinistryProductionFragment ministryProductionFragment = (MinistryProductionFragment) f;
            ministryProductionFragment.onBuildClicked(buildType);
        }
    }

    /**
     * Dismiss clicks are ignored by this activity.
     */
    @Override
    public void onBuildDismissClicked(int buildType) {
    }

    @Override
    public void onBuildInstantClicked(int buildType) {
        // Uses the same current-tab lookup as onBuildClicked, and calls instantButtonClicked only
        // on a production fragment.
        String tag = mTabHost.getCurrentTabTag();
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);

        if (f instanceof MinistryProductionFragment) {
            ((MinistryProductionFragment) f).instantButtonClicked(buildType);
        }
    }

    @Override
    public void onBuildCancelClicked(int buildType) {
        // Uses the same current-tab lookup, and calls cancelButtonClicked only on a production
        // fragment.
        String tag = mTabHost.getCurrentTabTag();
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);

        if (f instanceof MinistryProductionFragment) {
            ((MinistryProductionFragment) f).cancelButtonClicked(buildType);
        }
    }
}
