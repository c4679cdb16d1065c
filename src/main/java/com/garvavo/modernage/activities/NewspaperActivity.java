/*
 * Lists newspaper news and lets the player toggle three filter icons, which add or remove the
 * codes 0 (military), 1 (diplomacy) and 2 (party) in args. Every toggle, every resume and every
 * NewspaperUpdated callback passes args to NewspaperController's filtered query. The result
 * replaces the adapter's list, clears recycled views and shows infoIcon only when the result is
 * empty. An icon whose filter is on is dimmed to 0.7 alpha.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.NewspaperAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.NewspaperController;
import com.garvavo.modernage.models.NewspaperNews;
import com.garvavo.modernage.updated.NewspaperUpdated;

import java.util.ArrayList;
import java.util.List;

public class NewspaperActivity extends BaseActivity implements View.OnClickListener, NewspaperUpdated {

    /**
     * Codes of the filters that are switched on, kept free of duplicates by addArg and ordered by
     * when each filter was switched on.
     */
    private List<Integer> args;
    private RecyclerView newspaper;
    private ImageView newspaperFilterMilitary;
    private ImageView newspaperFilterDiplomacy;
    private ImageView newspaperFilterParty;
    private NewspaperAdapter adapter;
    private View infoIcon;
    /**
     * Each flag mirrors whether its code (0, 1 or 2) is in args, and is flipped on every tap of
     * its icon.
     */
    private boolean miliartyFilterOn;
    private boolean diplomacyFilterOn;
    private boolean partyFilterOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_newspaper);

        hideNewspaperButton();

        newspaperFilterMilitary = findViewById(R.id.newspaperFilterMilitary);
        newspaperFilterDiplomacy = findViewById(R.id.newspaperFilterDiplomacy);
        newspaperFilterParty = findViewById(R.id.newspaperFilterParty);
        newspaperFilterMilitary.setOnClickListener(this);
        newspaperFilterDiplomacy.setOnClickListener(this);
        newspaperFilterParty.setOnClickListener(this);
        args = new ArrayList<>();


        newspaper = findViewById(R.id.newspaperRecView);

        // The first list is the active news list. onResume, which runs after onCreate, then
        // reloads it through the filtered query with an empty args.
        List<NewspaperNews> newspaperNews = NewspaperController.getInstance().getNewspaperActiveNewsList();
        adapter = new NewspaperAdapter(GameEngineController.getContext(), newspaperNews);
        newspaper.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(GameEngineController.getContext(), 1);
        manager.setAutoMeasureEnabled(false);
        newspaper.setLayoutManager(manager);


        infoIcon = findViewById(R.id.infoIcon);
        // infoIcon must be looked up before this call, which reads it.
        configureEmptyNewsIcon(newspaperNews);
    }

    @Override
    public void onResume() {
        super.onResume();
        onNewspaperUpdated();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.newspaperFilterMilitary:
                // The first tap sets the flag, dims the icon and adds 0. A second tap restores
                // full alpha and removes 0.
                miliartyFilterOn = !miliartyFilterOn;
                if (miliartyFilterOn) {
                    newspaperFilterMilitary.setAlpha(0.7f);
                    addArg(0);

                } else {
                    newspaperFilterMilitary.setAlpha(1f);
                    removeArg(0);
                }
                // onClick runs on the UI thread, so runOnUiThread executes this block at once
                // rather than posting it.
                runOnUiThread(() -> {
                    Integer[] intArgs = args.toArray(new Integer[0]);
                    List<NewspaperNews> result = NewspaperController.getInstance().getNewspaperNewsFilteredList(intArgs);
                    adapter.updateNewspaperNewsList(result);
                    updateRecycler();
                    configureEmptyNewsIcon(result);
                });
                break;
            case R.id.newspaperFilterDiplomacy:
                diplomacyFilterOn = !diplomacyFilterOn;
                if (diplomacyFilterOn) {
                    newspaperFilterDiplomacy.setAlpha(0.7f);
                    addArg(1);
                } else {
                    newspaperFilterDiplomacy.setAlpha(1f);
                    removeArg(1);
                }
                runOnUiThread(() -> {
                    Integer[] intArgs = args.toArray(new Integer[0]);
                    List<NewspaperNews> result = NewspaperController.getInstance().getNewspaperNewsFilteredList(intArgs);
                    adapter.updateNewspaperNewsList(result);
                    updateRecycler();
                    configureEmptyNewsIcon(result);
                });
                break;
            case R.id.newspaperFilterParty:
                partyFilterOn = !partyFilterOn;
                if (partyFilterOn) {
                    newspaperFilterParty.setAlpha(0.7f);
                    addArg(2);
                } else {
                    newspaperFilterParty.setAlpha(1f);
                    removeArg(2);
                }
                runOnUiThread(() -> {
                    Integer[] intArgs = args.toArray(new Integer[0]);
                    List<NewspaperNews> result = NewspaperController.getInstance().getNewspaperNewsFilteredList(intArgs);
                    adapter.updateNewspaperNewsList(result);
                    updateRecycler();
                    configureEmptyNewsIcon(result);
                });
                break;
        }
    }

    private void addArg(int i) {
        // Skips a code that is already present, so repeated adds leave one copy.
        if (!args.contains(i)) {
            args.add(i);
        }
    }

    private void removeArg(int i) {
        // The loop walks backwards so that removing by index does not skip the next element.
        // remove(j) takes an int and removes by position, not by Integer value.
        for (int j = args.size() - 1; j >= 0; j--) {
            if (args.get(j).equals(i)) {
                args.remove(j);
            }
        }
    }

    @Override
    public void onNewspaperUpdated() {
        // The callback may come from another thread, so the work is moved to the UI thread. The
        // null check skips calls that arrive before onCreate has set up args and the adapter.
        runOnUiThread(() -> {
            if (args != null && adapter != null) {
                Integer[] intArgs = args.toArray(new Integer[0]);
                List<NewspaperNews> result = NewspaperController.getInstance().getNewspaperNewsFilteredList(intArgs);
                adapter.updateNewspaperNewsList(result);
                configureEmptyNewsIcon(result);
                updateRecycler();
            }
        });
    }

    private void configureEmptyNewsIcon(List<NewspaperNews> newspaperNews) {
        // Hides the empty-state icon when the list has at least one item, and shows it for an
        // empty list.
        if (newspaperNews.size() > 0) {
            infoIcon.setVisibility(View.GONE);
        } else {
            infoIcon.setVisibility(View.VISIBLE);
        }
    }

    private void updateRecycler() {
        // The recycled view pool is cleared before the full rebind, so views built for the old
        // list are not reused.
        newspaper.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

}
