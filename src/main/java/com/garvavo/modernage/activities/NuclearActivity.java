/*
 * Shows the nuclear program in a three-column grid from NuclearAdapter and turns taps into game
 * events through GameEngineController. The grid is refreshed on every day change and on every
 * program update, both through nuclearProgramUpdated, which calls finishProgram and then redraws
 * everything on the UI thread. What a tap does depends on the program stage the row reports
 * together with the row's dialog type.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.NuclearAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.NuclearDialogType;
import com.garvavo.modernage.updated.NuclearUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;

import java.math.BigInteger;
import java.util.Date;

/**
 * Nuclear program screen: the program itself while it is not finished, the missiles and the
 * nuclear strike. What a tap does depends on the program status the row was bound with.
 */
public class NuclearActivity extends BaseActivity implements NuclearAdapter.OnClickListener, NuclearUpdated {

    private NuclearAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_nuclear);
        Glide.with(this).load(R.drawable.ic_staff_background).into(backgroundView);

        RecyclerView recyclerView = findViewById(R.id.emptyRecView);
        adapter = new NuclearAdapter(this, this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        ImageView infoMainButton = findViewById(R.id.infoMainButton);
        infoMainButton.setVisibility(View.VISIBLE);
        infoMainButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                        .mes(R.string.info_nuclear)
                        .gravity()
                        .get());
            }
        });

        HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
    }

    @Override
    public void onDayChanged(Date date) {
        super.onDayChanged(date);
        // A new day can change the program's state, so the grid is refreshed just as it is for a
        // program update.
        nuclearProgramUpdated();
    }

    @Override
    public void nuclearProgramUpdated() {
        runOnUiThread(() -> {
            // finishProgram is called before the redraw, so the redraw shows whatever
            // finishProgram changed.
            adapter.finishProgram();
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * coreBuildAvailable is ZERO before the program, ONE while it runs and TEN once it is ready.
     */
    @Override
    public void nuclearItemClicked(NuclearDialogType type, BigInteger coreBuildAvailable, int position) {
        KievanLog.user("NuclearActivity -> item clicked - " + type + " " + coreBuildAvailable);
        // equals compares BigInteger by value. With ZERO, only the program row opens the
        // NUCLEAR_MBR event with its own type name; for example, a tap on any other row only shows
        // the hint about access to nuclear warfare.
        if (coreBuildAvailable.equals(BigInteger.ZERO)) {
            if (type == NuclearDialogType.NUCLEAR_PROGRAM) {
                GameEngineController.onEvent(EventType.NUCLEAR_MBR, new BundleUtil().type(type.name()).get());
            } else {
                showInfo(R.string.nuclear_access_to_nuclear_warfare_hint);
            }
        } else if (coreBuildAvailable.equals(BigInteger.ONE)) {
            if (type == NuclearDialogType.NUCLEAR_PROGRAM) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(type.name()).get());
            } else {
                showInfo(R.string.nuclear_program_in_progress);
            }
        } else if (type == NuclearDialogType.MBR) {
            GameEngineController.onEvent(EventType.NUCLEAR_MBR, new BundleUtil().type(type.name()).get());
        } else {
            showInfo(R.string.nuclear_choose_target_on_map);
        }
    }

    @Override
    public void onBuildInstantClicked(NuclearDialogType type) {
        // The event always carries IndustryType.NUCLEAR_MBR's name, whatever type is passed in,
        // unlike the taps above, which pass the dialog type's name.
        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(IndustryType.NUCLEAR_MBR.name()).get());
    }

    /**
     * A plain info message, without the gravity setting that the main info button adds.
     */
    private void showInfo(int messageRes) {
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(messageRes).get());
    }
}
