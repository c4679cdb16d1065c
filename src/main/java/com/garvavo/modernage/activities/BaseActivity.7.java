package com.garvavo.modernage.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CampaignsViewController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.dialogs.BaseDialog;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NewspaperUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.ViewCloseListener;

public class BaseActivity extends BaseBillingActivity implements
        MessagesUpdated, OnDayChanged, PopulationUpdated, MilitaryActionsUpdated,
        NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener,
        View.OnClickListener, ViewCloseListener, BigResearchUpdated {

    protected ImageView notificationButton;

    public FragmentManager fragmentManager;

    @Override
    public void militaryActionsUpdated() {
        // Skip the update while the game engine is restarting or has just restarted.
        if (GameEngineController.isRestartInProcess() || GameEngineController.isControllerRestarted()) {
            return;
        }

        // Both flags are read on the calling thread, and the UI lambda uses these captured values.
        boolean shouldMonitor = GameEngineController.getShared().getBoolean("NotificationUpdate", false);
        boolean actionsBombed = InvasionController.getInstance().getPlayerUnderAttack();
        // Image changes must run on the UI thread, and the button may not be bound yet.
        runOnUiThread(() -> {
            if (notificationButton != null) {
                if (actionsBombed) {
                    if (shouldMonitor) {
                        // Start the blink only when the timer is not already active, so a running
                        // animation is not restarted.
                        if (!TimerController.getInstance().isActivateState()) {
                            if (TimerController.getInstance().isActiveNotification) {
                                changeImageMilitaryButton(R.drawable.bt_notification_deactive);
                            } else {
                                changeImageMilitaryButton(R.drawable.bt_notification_active);
                            }
                            TimerController.getInstance().startAnimationMilitaryActions();
                        }
                    } else {
                        // Under attack but with monitoring off, show the static inactive icon
                        // without animating.
                        notificationButton.setImageResource(R.drawable.bt_notification_deactive);
                    }
                } else {
                    // With no attack, the icon only shows whether any military actions are listed.
                    if (CampaignsViewController.getInstance().getActionList().size() == 0) {
                        notificationButton.setImageResource(R.drawable.bt_notification_empty);
                        saveStateAnimateMilitaryAnimate();
                    } else {
                        notificationButton.setImageResource(R.drawable.bt_notification);
                        saveStateAnimateMilitaryAnimate();
                    }
                }
            }
        });
    }

    public void destroyOpenDialog(EventType eventType) {
        // Dialogs are tagged with the event type's string form. A fragment under that tag that is
        // not a BaseDialog throws ClassCastException.
        BaseDialog dialog = (BaseDialog) fragmentManager.findFragmentByTag(String.valueOf(eventType));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Each listed dialog is dismissed if open, and absent ones are skipped.
     */
    public void destroyAnotherInstantDialog() {
        destroyOpenDialog(EventType.INSTANT_BUILD);
        destroyOpenDialog(EventType.CANCEL_BUILD);
        destroyOpenDialog(EventType.BUILD_CONSTRUCTION);
        destroyOpenDialog(EventType.ARMY_BUILD_CONSTRUCTION);
        destroyOpenDialog(EventType.DRAFT_PEASANTS);
        destroyOpenDialog(EventType.NUCLEAR_MBR);
        destroyOpenDialog(EventType.DISMISS_ARMY);
    }

    public boolean isNoFragment(EventType eventType) {
        return fragmentManager.findFragmentByTag(String.valueOf(eventType)) == null;
    }

}
