/*
 * Describes a band of bandits the player tapped on the map and offers to attack it. The band is
 * looked up by the id in the arguments; a missing or no longer active band closes the dialog. The
 * text compares the band's potential with the player's military potential; the info button shows
 * the type's warning message and the attack button closes the dialog and raises an ATTACK_BANDITS
 * event with the band's id. During the terrorist tutorial the view is handed to the tutorial
 * controller.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Bandits tapped on the map ("CountryId" = their id, "type" = BanditType): their strength against
 * the player's army, what they do (the info button), and the way to attack them.
 */
public class MapBanditsDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        Bandits bandits = args == null ? null : BanditsController.getInstance().getBanditsById(BundleUtil.getCountyId(args));
        // The fallback type only chooses the header image for the base view; a band that was not
        // found still closes the dialog below.
        BanditType type = bandits == null ? BanditType.PIRATES_FAR : bandits.getType();
        // Only ROBBERS get the robbers image; every other type, including the fallback, gets the
        // pirates image.
        View view = super.onCreateView(inflater, type == BanditType.ROBBERS ? DialogImageType.ROBBERS : DialogImageType.PIRATES,
                R.layout.dialog_map_bandits, true);
        // Checked after the base view is built, so dismiss acts on a created dialog; a band whose
        // status is not BANDITS_ACTIVE cannot be viewed or attacked.
        if (view == null || bandits == null || bandits.getStatus() != BanditsController.BANDITS_ACTIVE) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        BanditsController controller = BanditsController.getInstance();
        // Captured by the listeners below, so the attack targets the band shown even if the
        // arguments change.
        int id = bandits.getBanditsId();

        ((ImageView) view.findViewById(R.id.countryEmblem)).setImageBitmap(controller.getBanditsEmblemById(id));
        ((OpenSansTextView) view.findViewById(R.id.countryName)).setText(controller.getBanditsNameByType(type));
        ((OpenSansTextView) view.findViewById(R.id.tvInfluenceText)).setText(GameEngineController.getString(
                R.string.map_bandits_potential, NumberHelp.get(controller.getBanditsPotential(id)),
                NumberHelp.get(PlayerCountry.getInstance().getMilitaryPotential())));
        // Raises a BASE_INFO event with the military background and the warning text for this
        // bandit type.
        setInfoButtonListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_military)
                        .mes(controller.getWarningMessageByType(type)).get());
            }
        });

        setTextButton(R.string.map_bandits_attack);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Dismissed before the event fires, so the attack flow starts without this dialog
                // on top.
                dismiss();
                GameEngineController.onEvent(EventType.ATTACK_BANDITS, new BundleUtil().id(id).get());
            }
        });
        // The terrorists' tutorial goes on over the dialog of the robbers it led to.
        if (InteractiveController.getInstance().getStartedTutorialType() == MissionType.TUTORIAL_DESTROY_TERRORISTS) {
            // One extra tutorial step is counted before this view is handed to the tutorial.
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) view);
        }
        return view;
    }
}
