/*
 * Shows the player's ideology in a top card and lists the other ideologies for selection, reusing
 * the religion-management layout with retitled headers. When the view is built, the card shows the
 * previous ideology while a change countdown is still running, and the current one otherwise. The
 * list holds every other ideology. Clicks are forwarded as game events, and the choice comes back
 * through ideologyChosen. That method builds a new Ideology with a 365-day countdown, swaps it
 * into the IdeologyController's list, saves it and refreshes the adapter. The premiumIdeology flag
 * links a liberalism click to the later purchase callback.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.IdeologyAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Ideology;
import com.garvavo.modernage.repository.IdeologyRepository;
import com.garvavo.modernage.updated.IdeologyChosen;
import com.garvavo.modernage.updated.IdeologyUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerIdeologyFragment extends BaseFragment implements IdeologyAdapter.OnClickListener, IdeologyUpdated, IdeologyChosen {

    private ImageView ideologyImage;
    private OpenSansTextView ideologyTitle;
    private OpenSansTextView ideologyBonus;
    private OpenSansTextView timeToChange;
    /**
     * Ideology shown in the top card when the view was built; it is left out of the selectable
     * list.
     */
    private IdeologyType displayingIdeology;

    private IdeologyAdapter mAdapter;

    private ImageView buildInstantButton;

    /**
     * Set once a liberalism row is clicked; purchaseLiberalizm applies liberalism only while this
     * is true.
     */
    boolean premiumIdeology;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_religion_manage, container, false);
        ((TextView) view.findViewById(R.id.religionOfficialPartTitle)).setText(R.string.accepted_ideology);
        ((TextView) view.findViewById(R.id.religionPartTitle)).setText(R.string.available_ideologies);
        ideologyImage = view.findViewById(R.id.religionOfficialIcon);
        ideologyTitle = view.findViewById(R.id.religionOfficialTitle);
        ideologyBonus = view.findViewById(R.id.religionOfficialBonus);
        timeToChange = view.findViewById(R.id.religionTimeToChange);
        buildInstantButton = view.findViewById(R.id.buildInstantButton);
        // The shared layout carries an instant-build button and a countdown label; both start
        // hidden here.
        buildInstantButton.setVisibility(View.GONE);
        timeToChange.setVisibility(View.GONE);

        IdeologyController ideologyController = IdeologyController.getInstance();

        // While a change is pending (days above zero), the card shows the ideology that was in
        // force before the last choice rather than the newly chosen one.
        if (ideologyController.getDaysToIdeologyChange() > 0) {
            displayingIdeology = ideologyController.getIdeology().getPrevIdeology();
        } else {
            displayingIdeology = ideologyController.getIdeology().getCurrentIdeology();
        }

        ArrayList<IdeologyType> ideologies = new ArrayList<>();

        // Every ideology except the displayed one; anarchism is moved to the end
        List<IdeologyType> list = Arrays.asList(IdeologyType.values());
        for (IdeologyType type : list) {
            if (type.equals(displayingIdeology)) {
                continue;
            }
            ideologies.add(type);
        }

        // When the displayed ideology is anarchism, it was already skipped above, and this guard
        // keeps it from being added back. For any other display, remove-then-add moves it to the
        // end; for example, [X, ANARCHISM, Y] becomes [X, Y, ANARCHISM].
        if (displayingIdeology != IdeologyType.ANARCHISM) {
            ideologies.remove(IdeologyType.ANARCHISM);
            ideologies.add(IdeologyType.ANARCHISM);
        }

        // Fills the top card before the list exists; it needs the card views looked up above.
        changeSelectedIdeology(displayingIdeology);
        RecyclerView recyclerView = view.findViewById(R.id.religionRecView);
        // Stops one multi-touch gesture from being split across two rows, so two ideology buttons
        // cannot be pressed at once.
        recyclerView.setMotionEventSplittingEnabled(false);
        mAdapter = new IdeologyAdapter(getContext(), ideologies, this);
        // The adapter is told the current ideology, which differs from the displayed one while a
        // change is pending.
        mAdapter.setNewIdeology(ideologyController.getIdeology().getCurrentIdeology());
        recyclerView.setAdapter(mAdapter);
        // Turns off the list's own nested scrolling so that scrolling is left to its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    /**
     * Updates the top card's icon, title and bonus for the given ideology; the bonus line is
     * hidden when the factory returns empty text.
     */
    private void changeSelectedIdeology(IdeologyType newIdeology) {
        KievanLog.main("IdeologyActivity -> changeSelectedIdeology():  newIdeology: " + newIdeology);
        ideologyImage.setImageResource(IconFactory.getIdeology(newIdeology));
        ideologyTitle.setText(StringsFactory.getIdeologyTitle(newIdeology));
        ideologyBonus.setText(StringsFactory.getIdeologyBonus(newIdeology, getContext()));
        if (ideologyBonus.getText().length() > 0){
            ideologyBonus.setVisibility(View.VISIBLE);
        }else{
            ideologyBonus.setVisibility(View.GONE);
        }
    }

    @Override
    public void ideologyChosen(IdeologyType ideologyType) {
        // Builds a fresh record rather than editing the held one. The old current ideology becomes
        // prev, the chosen one becomes current, the countdown restarts at 365 and the country id
        // is carried over.
        Ideology newIdeology = new Ideology();
        Ideology oldIdeology = IdeologyController.getInstance().getIdeology();
        newIdeology.setPrevIdeology(oldIdeology.getCurrentIdeology());
        newIdeology.setCurrentIdeology(ideologyType);
        newIdeology.setDaysToIdeologyChange(365);
        newIdeology.setCountryId(oldIdeology.getCountryId());
        // Replaces the old entry in the controller's list and its current ideology before saving,
        // so in-memory state matches what the repository is given.
        IdeologyController.getInstance().getIdeologyList().remove(oldIdeology);
        IdeologyController.getInstance().getIdeologyList().add(newIdeology);
        IdeologyController.getInstance().setIdeology(newIdeology);
        new IdeologyRepository().update(newIdeology);
        // Only the list is refreshed here; the top card is left as it is and is redrawn in
        // ideologyUpdated.
        mAdapter.setNewIdeology(ideologyType);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void purchaseLiberalizm() {
        // Applies liberalism only if this fragment opened the liberalism dialog; otherwise the
        // purchase callback has no effect.
        if (premiumIdeology) {
            ideologyChosen(IdeologyType.LIBERALISM);
        }
    }

    @Override
    public void ideologyUpdated() {
        IdeologyController ideologyController = IdeologyController.getInstance();
        // View work is posted with runOnUiThread so this callback can arrive off the UI thread;
        // the controller's values are read when the runnable runs, not when it is posted.
        GameEngineController.runOnUiThread(() -> {
            // The list is given the previous ideology while the card is given the current one.
            mAdapter.changeIdeology(ideologyController.getIdeology().getPrevIdeology());
            changeSelectedIdeology(ideologyController.getIdeology().getCurrentIdeology());
        });
    }

    @Override
    public void chooseIdeologyClicked(IdeologyType ideology) {
        // Liberalism goes through a dialog whose bundle flag comes from InAppShopController's
        // liberalism state; every other ideology sends IDEOLOGY_SELECT with its enum name.
        if (IdeologyType.LIBERALISM == ideology) {
            GameEngineController.onEvent(
                    EventType.LIBERALISM_DIALOG, new BundleUtil()
                            .bool(InAppShopController.getInstance().getLiberalism())
                            .get());
            premiumIdeology = true;
        } else {
            GameEngineController.onEvent(
                    EventType.IDEOLOGY_SELECT, new BundleUtil()
                            .type(ideology.name())
                            .get());
        }
    }

    @Override
    public void instantIdeologyClicked(IdeologyType ideology) {
        // The clicked ideology is not sent; the event carries only the ideology action type.
        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(MilitaryActionType.IDEOLOGY_ACTIVITY.name()).get());
    }
}
