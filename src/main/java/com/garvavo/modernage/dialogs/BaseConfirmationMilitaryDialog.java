/*
 * Shows a yes/no confirmation on the LARGE_40 frame with a character portrait, built entirely from
 * fragment arguments: the message, an optional second message, up to two value rows with icons and
 * colours, and a tip line. The game calendar is stopped while the view is built and resumed in
 * onDestroy. Each answer dismisses first, then calls the optional ConfirmationListener and the
 * callback stored in StorageListener under idConfirm or idNegative. onDestroy removes both stored
 * callbacks and, while callNoBeforeDismiss is still set, runs the negative path itself for closes
 * that bypassed the No button.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers3DBattle.GameController;
import com.garvavo.modernage.controllers3DBattle.Interactive3DController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.List;

public class BaseConfirmationMilitaryDialog extends BaseDialog {


    /**
     * Optional; every call site checks it for null, while the StorageListener callbacks are called
     * whether or not a listener is set.
     */
    private ConfirmationListener listener;
    /**
     * Keys into StorageListener for the Yes and No callbacks; both default to 0 when absent from
     * the arguments, and both are removed in onDestroy.
     */
    private int idConfirm;
    private int idNegative;
    private OpenSansTextView message;
    /**
     * From the callNoBeforeDismissOutside argument: when true, a Yes click clears
     * callNoBeforeDismiss so onDestroy does not also run the negative path after a confirmation.
     */
    private boolean reset;
    /**
     * While true, onDestroy treats the close as a refusal; the No button always clears it, and Yes
     * clears it only when reset is set, so with reset false a Yes click is followed by the
     * negative path at destroy.
     */
    private boolean callNoBeforeDismiss = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments there is nothing to show, so the dialog removes itself and returns no
        // view.
        Bundle arguments = getArguments();
        if (arguments == null) {
            dismiss();
            return null;
        }

        // Defaults are the military portrait and a cancellable dialog, each replaced only when its
        // key is present.
        boolean isCancelable = true;
        int resId = R.drawable.bg_military;
        if (arguments.containsKey("resId")) {
            resId = arguments.getInt("resId", R.drawable.bg_military);
        }
        if (arguments.containsKey("isCancelable")) {
            isCancelable = arguments.getBoolean("isCancelable", true);
        }

        if (arguments.containsKey("callNoBeforeDismiss")) {
            callNoBeforeDismiss = arguments.getBoolean("callNoBeforeDismiss", false);
        }
        if (arguments.containsKey("callNoBeforeDismissOutside")) {
            reset = arguments.getBoolean("callNoBeforeDismissOutside", false);
        }

        // With LARGE_40 and a nonzero portrait, BaseDialog takes noButton and yesButton from the
        // frame's button row; if resId 0 is passed they come from the content layout instead.
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, resId, R.layout.dialog_base_confirmation_military, isCancelable);
        if (view == null) {
            dismiss();
            return null;
        }
        // BaseDialog.onCreateView forces setCancelable(false) and onCreateDialog disables outside
        // touches, so both are set again here from the argument.
        setCancelable(isCancelable);
        getDialog().setCanceledOnTouchOutside(isCancelable);

        setTextButton(R.string.confirmation_dialog_btn_title_no, R.string.confirmation_dialog_btn_title_yes);

        // The matching resumeGame call is in onDestroy.
        CalendarController.getInstance().stopGame();

        message = view.findViewById(R.id.message);
        BundleUtil.setMessage(message, arguments);

        OpenSansTextView tvConfirmation = view.findViewById(R.id.tvConfirmation);
        // Hidden by default; a messageTwo argument shows it and hides the tip line, though a
        // confirmTip argument, handled later in configureValues, makes the tip visible again.
        tvConfirmation.setVisibility(View.GONE);
        if (arguments.containsKey("messageTwo")) {
            tvConfirmation.setVisibility(View.VISIBLE);
            BundleUtil.setMessageTwo(tvConfirmation, arguments);
            view.findViewById(R.id.tvConfirmationTip).setVisibility(View.GONE);
        }

        idConfirm = arguments.getInt("idConfirm");
        idNegative = arguments.getInt("idNegative", 0);

        configureButtons(arguments);
        configureValues(view, arguments);

        return view;
    }

    private void configureButtons(Bundle arguments) {

        // The flag is cleared before dismissing so onDestroy does not run the negative path a
        // second time; this listener replaces the plain dismiss BaseDialog set on the No button.
        noButton.setOnClickListener(view1 -> {
            callNoBeforeDismiss = false;
            dismiss();
            if (listener != null) {
                listener.onNegative();
            }
            // The stored No callback is invoked through its onPositive method.
            StorageListener.get(idNegative).onPositive();
        });
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // A click arriving after the fragment was detached is ignored.
                if (!isAdded()) {
                    return;
                }
                if (reset) {
                    callNoBeforeDismiss = false;
                }
                // Exceptions from dismissing or from either callback are logged and swallowed, so
                // a failing Yes handler does not crash the game, but callbacks after the failing
                // step are skipped.
                try {
                    dismiss();
                    if (listener != null) {
                        listener.onPositive();
                    }
                    StorageListener.get(idConfirm).onPositive();
                } catch (Exception e) {
                    KievanLog.main("BaseConfirmationMilitaryDialog -> onOneClick -> Exception - " + e);
                }
            }
        });

        BundleUtil.setYes(yesButton, arguments);
        BundleUtil.setNo(noButton, arguments);
    }

    @Override
    public void onResume() {

        // Whenever the fragment manager holds any other instance of this dialog, this one
        // dismisses itself on resume, calling dismiss once per other instance found.
        List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseConfirmationMilitaryDialog) {
                if (fragment != this) {
                    KievanLog.main("BaseConfirmationMilitaryDialog -> onResume() - close duplicate dialog");
                    dismiss();
                }
            }
        }

        // The engine context is cast to BaseActivity, so it has to be one; the activity is handed
        // this dialog for its tutorial back-press handling.
        BaseActivity context = (BaseActivity) GameEngineController.getContext();
        context.onBackPressedForTutorialDialog(getDialog());

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (message != null) {
            // A dialog showing the quit-game text is closed when the screen pauses, so it is gone
            // on return; dialogs with any other message stay.
            if (message.getText().toString().equals(GameEngineController.getString(R.string.dialog_quit_game_message))) {
                dismiss();
            }
        }
    }

    private void configureValues(View view, Bundle arguments) {
        // Each value row stays as laid out unless its key is present; values go as raw objects to
        // NumberHelp.set, and the icon and colour keys hold resource ids.
        if (arguments.containsKey("valueOne")) {
            view.findViewById(R.id.valuesContainerOne).setVisibility(View.VISIBLE);

            OpenSansTextView tvValueOne = view.findViewById(R.id.tvValueOne);
            NumberHelp.set(tvValueOne, arguments.get("valueOne"));

            if (arguments.containsKey("iconOne")) {
                ImageView ivValueOne = view.findViewById(R.id.ivValueOne);
                ivValueOne.setImageResource(arguments.getInt("iconOne"));
            }

            if (arguments.containsKey("valueOneColor")) {
                tvValueOne.setTextColor(GameEngineController.getColor(arguments.getInt("valueOneColor")));
            }
        }

        if (arguments.containsKey("valueTwo")) {
            view.findViewById(R.id.valuesContainerTwo).setVisibility(View.VISIBLE);

            OpenSansTextView tvValueTwo = view.findViewById(R.id.tvValueTwo);
            NumberHelp.set(tvValueTwo, arguments.get("valueTwo"));

            if (arguments.containsKey("valueTwoColor")) {
                tvValueTwo.setTextColor(GameEngineController.getColor(arguments.getInt("valueTwoColor")));
            }

            if (arguments.containsKey("iconTwo")) {
                ImageView ivValueTwo = view.findViewById(R.id.ivValueTwo);
                ivValueTwo.setImageResource(arguments.getInt("iconTwo"));
            }

            if (arguments.containsKey("valueTextTwo")) {
                OpenSansTextView tvValueTwoText = view.findViewById(R.id.tvValueText);
                tvValueTwoText.setText(arguments.getString("valueTextTwo"));
            }
        }

        if (arguments.containsKey("confirmTip")) {
            OpenSansTextView tvConfirmTip = view.findViewById(R.id.tvConfirmationTip);
            tvConfirmTip.setVisibility(View.VISIBLE);
            tvConfirmTip.setText(arguments.getInt("confirmTip"));

            // Only the invasion-resolution hint is recoloured dark red; any other tip keeps the
            // layout colour.
            if (arguments.getInt("confirmTip") == R.string.attack_dialog_invasion_resolution_hint) {
                tvConfirmTip.setTextColor(GameEngineController.getColor(R.color.colorDarkRed));
            }
        }
    }

    public void setListener(ConfirmationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        // Runs the No path for any close that left the flag set, such as the close button, the
        // closing layer or back; the stored callbacks are then dropped whatever the outcome.
        if (callNoBeforeDismiss) {
            callNoBeforeDismiss = false;
            if (listener != null) {
                listener.onNegative();
            }
            StorageListener.get(idNegative).onPositive();
        }
        StorageListener.remove(idConfirm);
        StorageListener.remove(idNegative);

        // Undoes the pause from onCreateView and clears the close-dialog flags in both the map and
        // 3D interactive controllers.
        CalendarController.getInstance().resumeGame();
        InteractiveController.getInstance().setCloseDialogOpened(false);
        Interactive3DController.ourInstance().setCloseDialogOpened(false);

        // In a 3D battle the bot resumes moving when the 3D map activity exists and no tutorial is
        // shown; otherwise, while the tutorial step is below 4, unit movement is switched off.
        if (GameController.ourInstance() != null) {
            if (GameController.ourInstance().interactiveController != null) {
                if (Map3DActivity.instance != null && (!GameController.ourInstance().interactiveController.isTutorialShow())) {
                    Map3DActivity.instance.continueMoveBot();
                } else if (GameController.ourInstance().interactiveController.getStep() < 4) {
                    GameController.ourInstance().setMovingUnits(false);
                }
            }
        }

        BaseActivity context = (BaseActivity) GameEngineController.getContext();
        context.isBackPressed = false;

        super.onDestroy();
    }

    /**
     * Callbacks for the two answers; onNegative also runs when the dialog is destroyed with
     * callNoBeforeDismiss still set.
     */
    public interface ConfirmationListener {
        void onNegative();
        void onPositive();
    }
}
