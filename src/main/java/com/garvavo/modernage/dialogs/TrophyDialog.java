/*
 * Shows war or robbery spoils as a four-column grid under a full-width header row. The items come
 * from one of two sources. With the annexation flag, they come from the building maps, gold and
 * population in the arguments. Otherwise they come from the caravan whose id is given, with its
 * gold and gems added and a line saying how many days remain until it is home.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.TrophyAdapter;
import com.garvavo.modernage.controllers.CaravanController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The spoils of a war or a robbery. With "annexation" the spoils of an annexed country: the
 * buildings taken over ("fossil", "domestic"), its "gold" and the "capturedPopulation". Otherwise
 * the caravan "caravanId" with the loot, with the days until it arrives home (a robbery's is home
 * at once).
 */
public class TrophyDialog extends BaseCloseableDialog {

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.drawable.bg_military, R.layout.dialog_trophy, true);
        // Without a view or arguments the dialog closes itself.
        if (view == null || args == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        OpenSansTextView daysLeft = view.findViewById(R.id.daysLeft);
        TrophyAdapter adapter;
        // getBoolean returns false for a missing key, so arguments without the flag take the
        // caravan branch.
        if (args.getBoolean("annexation")) {
            HashMap<FossilBuildingType, Integer> fossil = (HashMap<FossilBuildingType, Integer>) args.getSerializable("fossil");
            HashMap<DomesticBuildingType, Integer> domestic = (HashMap<DomesticBuildingType, Integer>) args.getSerializable("domestic");
            // Sent as a long by the annexation and as an int from the map dialog.
            Object population = args.get("capturedPopulation");
            // Missing building maps become empty maps, a missing gold value reads as 0.0, and a
            // population that is neither an int nor a long reads as 0.
            adapter = new TrophyAdapter(getContext(), TrophyAdapter.getAnnex(
                    fossil == null ? new HashMap<>() : fossil,
                    domestic == null ? new HashMap<>() : domestic,
                    args.getDouble("gold"),
                    population instanceof Number ? ((Number) population).intValue() : 0), true, false);
            daysLeft.setText(R.string.trophy_annexation_title);
        } else {
            // A missing id reads as 0; when no caravan matches, the dialog closes.
            Caravan caravan = CaravanController.getInstance().getCaravanById(args.getInt("caravanId"));
            if (caravan == null) {
                dismiss();
                return null;
            }
            ArrayList<TrophyAdapter.TrophyItem> trophies = TrophyAdapter.getCaravan(caravan);
            // Gold and gems are stored as strings and parsed here; each is added as a trophy only
            // when positive, so "0" adds nothing.
            BigDecimal gold = new BigDecimal(caravan.getGoldResources());
            if (gold.signum() > 0) {
                trophies.add(new TrophyAdapter.TrophyItem(OtherResourceType.GOLD, gold));
            }
            BigDecimal gems = new BigDecimal(caravan.getGems());
            if (gems.signum() > 0) {
                trophies.add(new TrophyAdapter.TrophyItem(IndustryType.GEMS, gems));
            }
            adapter = new TrophyAdapter(getContext(), trophies);
            // Any positive day count is shown as days left; zero or less shows the caravan as
            // home.
            daysLeft.setText(caravan.getDaysLeft() > 0
                    ? GameEngineController.getString(R.string.trophy_caravan_days_left, caravan.getDaysLeft())
                    : GameEngineController.getString(R.string.trophy_caravan_home));
        }
        RecyclerView trophies = view.findViewById(R.id.trophiesView);
        // four trophies a row under the adapter's header row (position 0)
        GridLayoutManager grid = new GridLayoutManager(getContext(), 4);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header takes all four spans and every trophy takes one, so nine trophies
                // fill the header row, two full rows and one cell of a third.
                return position == 0 ? 4 : 1;
            }
        });
        trophies.setLayoutManager(grid);
        trophies.setAdapter(adapter);
        return view;
    }
}
