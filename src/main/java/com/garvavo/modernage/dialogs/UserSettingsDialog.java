/*
 * Builds the game menu, where every button goes through bind, which logs the choice, dismisses the
 * menu and then runs an action on the hosting BaseActivity. The game speed is captured once when
 * the menu opens and passed to the restart and change-country actions. During the additional
 * tutorial the menu cannot be cancelled and it advances the tutorial steps. The sign-in button's
 * visibility is set when the view is built and again through the SignInUpdated callback.
 */
package com.garvavo.modernage.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.HelpActivity;
import com.garvavo.modernage.activities.UserSettingsActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameServicesController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.updated.SignInUpdated;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansButton;

/**
 * The game menu: settings, help, the games service (ratings, achievements, cloud save, sign-in)
 * and starting over, with the same or another country. The activity underneath handles the
 * choices through the two listener interfaces.
 */
public class UserSettingsDialog extends BaseDialog implements SignInUpdated {

    /**
     * Game-level choices. The code passed is the speed button checked when the menu was opened,
     * so the game can go on at that speed if the player changes his mind.
     */
    public interface UserMenuClickListener {
        void showRestartGameDialog(int lastSpeed);

        void showChangeCountryDialog(int code);
    }

    /**
     * The games service actions the menu buttons call on the hosting activity.
     */
    public interface GooglePlayServicesListener {
        void showLeaderBoardsFromMenu();

        void showAchievementsFromMenu();

        void showCloudSaveFromMenu();

        void startSignInFromMenu();
    }

    /**
     * Kept so that updateSignIn can change its visibility later from the callback; null until the
     * view is built.
     */
    private View signInButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_user_settings, true);
        // The host must be a BaseActivity because every button action calls its methods.
        if (view == null || !(getActivity() instanceof BaseActivity)) {
            dismiss();
            return null;
        }
        // While the additional tutorial runs, neither back nor a tap outside closes the menu, so
        // the player has to use its buttons.
        setCancelable(!InteractiveController.getInstance().isAdditionalTutorialStarted());
        getDialog().setCanceledOnTouchOutside(!InteractiveController.getInstance().isAdditionalTutorialStarted());

        BaseActivity activity = (BaseActivity) getActivity();
        // Read once here, so both restart and change country receive the speed checked when the
        // menu opened.
        int lastSpeed = CalendarController.getInstance().getCheckedButton();

        bind(view, R.id.settingsButton, R.string.menu_settings,
                () -> activity.startActivity(new Intent(activity, UserSettingsActivity.class)));
        bind(view, R.id.helpButton, R.string.menu_help,
                () -> activity.startActivity(new Intent(activity, HelpActivity.class)));
        bind(view, R.id.leaderboardsButton, R.string.menu_leaderboards, activity::showLeaderBoardsFromMenu);
        bind(view, R.id.achievementsButton, R.string.menu_achievements, activity::showAchievementsFromMenu);
        bind(view, R.id.cloudOption, R.string.menu_cloud_save, () -> {
            // the saving tutorial ends at the cloud save it points at
            if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                // This runs after bind has already dismissed the menu, so the tutorial is told the
                // UI has loaded with null instead of the menu's view.
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().missionTutorialUiLoaded(null);
            }
            // The save-game tutorial mission completion is called every time cloud save is picked,
            // whether or not the tutorial is running.
            MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_SAVE_GAME);
            activity.showCloudSaveFromMenu();
        });
        bind(view, R.id.signInButton, R.string.menu_sign_in, activity::startSignInFromMenu);
        bind(view, R.id.changeCountryButton, R.string.menu_change_country,
                () -> activity.showChangeCountryDialog(lastSpeed));
        bind(view, R.id.restartButton, R.string.menu_restart,
                () -> activity.showRestartGameDialog(lastSpeed));

        signInButton = view.findViewById(R.id.signInButton);
        updateSignIn();
        // Opening the menu during the tutorial advances a step and gives the menu's root view to
        // the tutorial.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) view);
        }
        return view;
    }

    private void bind(View view, int id, int title, Runnable action) {
        OpenSansButton button = view.findViewById(id);
        button.setText(title);
        button.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The log names the button by its resource entry name, looked up from the id.
                KievanLog.user("UserSettingsDialog -> " + v.getResources().getResourceEntryName(id));
                // The menu is dismissed before the action runs, so it is already closing when the
                // next screen or dialog opens.
                dismiss();
                action.run();
            }
        });
    }

    /**
     * The sign-in entry is offered only while the player is signed out.
     */
    private void updateSignIn() {
        // Does nothing before the view exists or when the host is not a BaseActivity.
        if (signInButton != null && getActivity() instanceof BaseActivity) {
            boolean signedIn = GameServicesController.getInstance().checkIfSignedIn((BaseActivity) getActivity());
            signInButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void signInUpdated() {
        if (getActivity() != null) {
            // The callback is handed to the UI thread, and it is skipped when the dialog is no
            // longer attached to an activity.
            getActivity().runOnUiThread(this::updateSignIn);
        }
    }
}
