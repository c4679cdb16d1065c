/*
 * Shows a religion's icon, title, bonus text, change time and gold cost. The adopt button refuses
 * while a change is still counting down, closes when the religion is already current, and
 * otherwise hands the cost list and an adoption callback to
 * GemsInstantController.buyResourceOnGems. The callback sets the new religion, starts the
 * countdown at DAYS_TO_CHANGE, saves it and refreshes ReligionManageFragment.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.fragments.ReligionManageFragment;
import com.garvavo.modernage.models.Religion;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Makes the religion "type" the official one. The change costs gold and takes days, during which
 * no religion gives its bonus; a change already under way must end first.
 */
public class ReligionSelectionDialog extends BaseCloseableDialog {

    /**
     * The same price whatever religion is chosen; it reaches the purchase only through the cost
     * adapter below.
     */
    private static final long GOLD_COST = 5000;
    /**
     * Both the days shown and the countdown written on adoption, so the text and the real wait
     * agree.
     */
    private static final int DAYS_TO_CHANGE = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_religion_selection, true);
        // Without a type the dialog closes; valueOf below throws IllegalArgumentException for a
        // name that is not a ReligionType constant.
        if (view == null || args == null || BundleUtil.getType(args) == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ReligionType type = ReligionType.valueOf(BundleUtil.getType(args));

        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(IconFactory.getReligion(type));
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getReligionTitle(type));
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(bonus(type));
        ((OpenSansTextView) view.findViewById(R.id.buildTime)).setText(
                GameEngineController.getString(R.string.religion_selection_days, DAYS_TO_CHANGE));
        // A single gold entry that serves both as the cost list on screen and as what is handed to
        // buyResourceOnGems.
        ResourceCostAdapter cost = new ResourceCostAdapter(getContext(), 1);
        cost.addResource(OtherResourceType.GOLD, GOLD_COST);
        cost.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));
        cost.notifyDataSetChanged();

        setTextButton(R.string.religion_selection_adopt);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Religion religion = ReligionController.getInstance().getReligion();
                // Any positive day count blocks a new change and the message shows the days left,
                // for example 12; the dialog stays open.
                if (religion.getDaysToReligionChange() > 0) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(
                            R.string.religion_selection_busy, religion.getDaysToReligionChange())).get());
                    return;
                }
                // Comes after the countdown check, so during a change even the current religion
                // gets the busy message; otherwise it just closes at no cost.
                if (religion.getCurrentReligion() == type) {
                    dismiss();
                    return;
                }
                // All changes happen only inside the callback, so if buyResourceOnGems does not
                // call it the religion stays as it is.
                GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
                    KievanLog.user("ReligionSelectionDialog -> adopting " + type);
                    religion.setCurrentReligion(type);
                    religion.setDaysToReligionChange(DAYS_TO_CHANGE);
                    // Saved before the fragment refresh.
                    GameEngineController.addUpdateToDB(religion);
                    UpdatesListener.updateFrag(ReligionManageFragment.class);
                    dismiss();
                });
            }
        });
        return view;
    }

    /**
     * Maps each religion to its bonus text; any type not named in a case gets the
     * scientific-atheism text.
     */
    private static int bonus(ReligionType type) {
        switch (type) {
            case CATHOLICS: return R.string.religion_bonus_catholics;
            case ORTHODOXY: return R.string.religion_bonus_orthodoxy;
            case PROTESTANTISM: return R.string.religion_bonus_protestantism;
            case ISLAM: return R.string.religion_bonus_islam;
            case JUDAISM: return R.string.religion_bonus_judaism;
            case BUDDHISM: return R.string.religion_bonus_buddhism;
            case HINDUISM: return R.string.religion_bonus_hinduism;
            case CONFUCIANISM: return R.string.religion_bonus_confucianism;
            case DAOISM: return R.string.religion_bonus_daoism;
            case SHINTOISM: return R.string.religion_bonus_shintoism;
            default: return R.string.religion_bonus_scientific_atheism;
        }
    }
}
