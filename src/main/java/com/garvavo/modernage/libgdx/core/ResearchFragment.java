/*
 * Hosts one GdxResearch in a fragment. newInstance packs the branch and mission into the
 * arguments, and onCreateView reads them back and builds the view through initializeGdxView. Both
 * update callbacks only ask the screen to refresh.
 */
package com.garvavo.modernage.libgdx.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.updated.BigResearchUpdated;

import java.util.Date;

/**
 * The research tree of BigResearchActivity: hosts GdxResearch for the branch in the arguments and
 * redraws its states every game day and whenever a research changes.
 */
public class ResearchFragment extends GdxFragment implements OnDayChanged, BigResearchUpdated {

    /**
     * These keys are shared by newInstance and onCreateView.
     */
    private static final String ARG_TYPE = "BigResearchGdxType";
    private static final String ARG_MISSION = "mission";

    /**
     * Null until onCreateView runs; callbacks that arrive before then do nothing.
     */
    private GdxResearch gdxResearch;

    /**
     * @param mission BigResearchType name of the research to centre on, or null
     */
    public static ResearchFragment newInstance(BigResearchGdxType type, String mission) {
        ResearchFragment fragment = new ResearchFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        args.putString(ARG_MISSION, mission);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // A missing or wrongly typed branch falls back to economy; a missing mission gives null,
        // which shows the whole tree.
        BigResearchGdxType type = args.getSerializable(ARG_TYPE) instanceof BigResearchGdxType
                ? (BigResearchGdxType) args.getSerializable(ARG_TYPE) : BigResearchGdxType.ECONOMY_GDX;
        gdxResearch = new GdxResearch(type, args.getString(ARG_MISSION));
        return initializeGdxView(gdxResearch);
    }

    @Override
    public void onDayChanged(Date date) {
        if (gdxResearch != null) {
            // refresh posts its work to the render thread, so it can be called from any thread.
            gdxResearch.refresh();
        }
    }

    @Override
    public void bigResearchUpdated(BigResearchType type) {
        if (gdxResearch != null) {
            gdxResearch.refresh();
        }
    }
}
