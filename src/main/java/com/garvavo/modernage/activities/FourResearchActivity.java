/*
 * Shows the big research items in a two-column grid. Tapping an item stores its type on the top
 * activity record and opens that research. On resume, the research is reopened when the record
 * names BigResearchActivity, so the user returns to where they were. Research updates refresh the
 * whole grid, while day changes only refresh the row at the adapter's positionChange, and only
 * while a research is running.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.FourResearchAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.models.PlayerCountry;

import java.util.Date;

public class FourResearchActivity extends BaseActivity implements FourResearchAdapter.OnClickListener {

    private FourResearchAdapter adapter;
    /**
     * This field holds the recycler so that onDayChanged can look up the view holder of a single
     * row.
     */
    RecyclerView researchRec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.fragment_empty_recycler_view);

        Glide.with(this)
                .load(R.drawable.ic_four_research_background)
                .into(backgroundView);

        researchRec = findViewById(R.id.emptyRecView);

        adapter = new FourResearchAdapter(this, this);
        researchRec.setAdapter(adapter);
        researchRec.setLayoutManager(new GridLayoutManager(this, 2));

        // Opening this screen during any interactive step counts as approving that step.
        if (InteractiveController.getInstance().getStep() > 0) {
            InteractiveController.getInstance().approveAction();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The top activity record's name is compared with BigResearchActivity's canonical name. A
        // match reopens the big research stored on that record.
        if (GameEngineController.getTopActivity() != null &&
                GameEngineController.getTopActivity()
                        .getName()
                        .getName()
                        .equals(BigResearchActivity.class.getCanonicalName())
        ) {
            openBigResearch(GameEngineController.getTopActivity().getBigResearchGdxType(), null);
        }

        runOnUiThread(() -> adapter.notifyDataSetChanged());

        adapter.flag = true;
    }

    @Override
    public void partyItemClicked(BigResearchGdxType super_power) {
        if (GameEngineController.getTopActivity() != null) {
            GameEngineController.getTopActivity().setBigResearchGdxType(super_power);
        }
        // Only interactive step 4 is approved by picking a research item.
        if (InteractiveController.getInstance().getStep() == 4) {
            InteractiveController.getInstance().approveAction();
        }
        openBigResearch(super_power, null);
    }

    @Override
    public void bigResearchUpdated(BigResearchType bigResearchType) {
        super.bigResearchUpdated(bigResearchType);
        if (adapter != null) {
            runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    @Override
    public void onDayChanged(Date newDate) {
        super.onDayChanged(newDate);
        if (adapter != null) {
            if (PlayerCountry.getInstance().getCurrentResearch() != BigResearchType.RESEARCH_NOTHING) {
                // Only the view holder at positionChange is rebound, not the whole grid.
                // findViewHolderForAdapterPosition returns null when that row is not laid out.
                runOnUiThread(() -> adapter.update((FourResearchAdapter.ViewHolder) researchRec.findViewHolderForAdapterPosition(adapter.positionChange)));
            }
        }
    }
}
