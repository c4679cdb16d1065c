/*
 * Shows an economic or military law chosen by its enum constant name and, if the player confirms,
 * makes it the current law of its kind. The name is matched against both law enums; an unknown or
 * missing name closes the dialog at once. A kind whose countdown is still above zero is refused
 * with an info event naming the days left. On confirm the law is stored with a fresh 30-day
 * countdown, the Laws model is queued for the database and LawsUpdated listeners are notified.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.LawsController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.LawMilitaryType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Laws;
import com.garvavo.modernage.updated.LawsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;

/**
 * Adopts the economic or military law named in "type": its advantages and drawbacks, then on yes
 * it replaces the law of its kind and comes into force after ADOPTION_DAYS. A kind whose law is
 * still being introduced cannot change.
 */
public class LawSelectionDialog extends ConfirmationDialog {

    /**
     * Countdown set on adoption; while a kind's days left stay above 0, that kind cannot be
     * changed again, so after adopting an economic law a second economic choice is refused with
     * "30" days left.
     */
    static final int ADOPTION_DAYS = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments the name stays null, neither enum matches it, and the dialog closes
        // below.
        String name = args == null ? null : BundleUtil.getType(args);
        LawEconomicType economic = find(LawEconomicType.class, name);
        LawMilitaryType military = find(LawMilitaryType.class, name);
        // If a name existed in both enums, both lookups would succeed and every branch below would
        // prefer the economic law.
        if (economic == null && military == null) {
            dismiss();
            return null;
        }
        Laws laws = LawsController.getInstance().getLaws();
        // Economic and military countdowns are separate, so a pending economic law does not block
        // choosing a military one.
        int daysLeft = economic != null ? laws.getEconomicDaysLeft() : laws.getMilitaryDaysLeft();
        if (daysLeft > 0) {
            dismiss();
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                    .mes(GameEngineController.getString(R.string.law_select_in_progress, daysLeft)).get());
            return null;
        }
        String text = economic != null
                ? GameEngineController.getString(StringsFactory.getTitleEconomic(economic)) + "\n"
                + GameEngineController.getString(StringsFactory.getDialogEconomicAdvantage(economic)) + "\n"
                + GameEngineController.getString(StringsFactory.getDialogEconomicDisadvantage(economic))
                : GameEngineController.getString(StringsFactory.getTitleMilitaryImproved(military)) + "\n"
                + GameEngineController.getString(R.string.law_select_military);
        // The arguments are changed in place before the base confirmation view is built, so it
        // shows this text and the "select" button label.
        args.putString("message", text + "\n" + GameEngineController.getString(R.string.law_select_days, ADOPTION_DAYS));
        args.putInt("yes", R.string.law_dialog_btn_title_select);
        // The adoption runs as a callback stored in StorageListener; only its int id is put in the
        // arguments. It writes the law and the countdown to the same Laws instance read above,
        // then saves and notifies.
        args.putInt("idConfirm", StorageListener.put(() -> {
            KievanLog.user("LawSelectionDialog -> adopted " + name);
            if (economic != null) {
                laws.setCurrentEconomicLaw(economic);
                laws.setEconomicDaysLeft(ADOPTION_DAYS);
            } else {
                laws.setCurrentMilitaryLaw(military);
                laws.setMilitaryDaysLeft(ADOPTION_DAYS);
            }
            GameEngineController.addUpdateToDB(laws);
            UpdatesListener.update(LawsUpdated.class);
        }));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Linear scan over the constants by exact, case-sensitive name; returns null for no match,
     * including a null name.
     */
    private static <E extends Enum<E>> E find(Class<E> type, String name) {
        for (E value : type.getEnumConstants()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
