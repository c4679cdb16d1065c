/*
 * Fills the round build list of the base class with three industries and turns taps into research
 * events. Per type, the base class asks for an icon, a title, the level count, the queue size and
 * an end date, and the last three come from the research controller. While resumed, the fragment
 * is the missions controller's listener, and each of its updates refreshes the list.
 */
package com.garvavo.modernage.fragments;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.controllers.ResearchController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.updated.MissionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;

import java.math.BigInteger;

/**
 * Research of the industries: food, fossil resources and military goods, each with its level and
 * the research under way. A tap opens the research dialog of the industry.
 */
public class MissionResearchFragment extends BuildRoundListFragment<IndustryType> implements MissionsUpdated {

    /**
     * Array order is the display order. The icon and title switches treat any type other than FOOD
     * and FOSSIL as military.
     */
    private static final IndustryType[] INDUSTRIES = {IndustryType.FOOD, IndustryType.FOSSIL, IndustryType.MILITARY};

    @Override
    protected IndustryType[] types() {
        return INDUSTRIES;
    }

    @Override
    protected int icon(IndustryType type) {
        switch (type) {
            case FOOD: return R.drawable.ic_trade_food;
            case FOSSIL: return R.drawable.ic_trade_resources;
            default: return R.drawable.ic_trade_equipment;
        }
    }

    @Override
    protected int title(IndustryType type) {
        switch (type) {
            case FOOD: return R.string.research_title_food;
            case FOSSIL: return R.string.research_title_industries;
            default: return R.string.research_warfare;
        }
    }

    @Override
    protected String count(IndustryType type) {
        return String.valueOf(ResearchController.getInstance().getResearch().getLevelForType(type));
    }

    @Override
    protected BigInteger queued(IndustryType type) {
        return ResearchController.getInstance().getQueueSize(type);
    }

    @Override
    protected String endDate(IndustryType type) {
        return ResearchController.getInstance().getEndDate(type);
    }

    @Override
    protected void onItemClicked(IndustryType type) {
        KievanLog.user("MissionResearchFragment -> research clicked - " + type);
        GameEngineController.onEvent(EventType.RESEARCH_DIALOG, new BundleUtil().type(type.name()).get());
    }

    @Override
    protected void onInfoClicked(IndustryType type) {
        // The info dialog reuses the industry's title together with a single research message
        // shared by all three.
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                .title(title(type))
                .mes(R.string.research_info)
                .get());
    }

    /** Research finishes as a zero day of the research, not as a build. */
    @Override
    protected void onInstantClicked(IndustryType type) {
        // Unlike the building instant actions elsewhere, this bundle adds a true flag next to the
        // type name.
        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(type.name()).bool(true).get());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed, and onPause resets it before pausing.
        MissionsController.getInstance().setMissionsUpdatedListener(this);
    }

    @Override
    public void onPause() {
        MissionsController.getInstance().resetMissionsUpdatedListener();
        super.onPause();
    }

    @Override
    public void updateExperience() {
        // Both callbacks just refresh the base list, and the animate flag is not read.
        refresh();
    }

    @Override
    public void updateInterface(boolean animate) {
        refresh();
    }
}
