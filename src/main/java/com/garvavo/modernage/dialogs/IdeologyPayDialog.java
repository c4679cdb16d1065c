/*
 * Routes the premium ideology. If it is already unlocked, this dialog closes and raises the
 * ordinary selection event for LIBERALISM. Otherwise it writes a message, a button label and a
 * stored action into its own arguments and lets ConfirmationDialog render them. The stored action
 * charges the gems through GemsInstantController.instantOnGems. On success it marks the purchase,
 * saves it and notifies IdeologyChosen.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.models.InAppShopPurchases;
import com.garvavo.modernage.updated.IdeologyChosen;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;

/**
 * Liberalism, the premium ideology. Once unlocked ("bool" true) it is offered like any other
 * ideology; otherwise it is unlocked for gems (kept across new games), after which the ideology
 * screen adopts it.
 */
public class IdeologyPayDialog extends ConfirmationDialog {

    /**
     * The unlock price; it is used both in the message and in the charge.
     */
    private static final BigDecimal LIBERALISM_GEMS = new BigDecimal(300);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without a bundle there is nowhere to put the confirmation keys, so the dialog closes.
        if (args == null) {
            dismiss();
            return null;
        }
        // An unlock flag passed in, or one already recorded by InAppShopController, skips the
        // purchase.
        if (BundleUtil.isBool(args) || InAppShopController.getInstance().getLiberalism()) {
            // Already unlocked: the same question as for the other ideologies.
            dismiss();
            GameEngineController.onEvent(EventType.IDEOLOGY_SELECT,
                    new BundleUtil().type(IdeologyType.LIBERALISM.name()).get());
            return null;
        }
        args.putString("message", GameEngineController.getString(R.string.ideology_pay_message, LIBERALISM_GEMS));
        args.putInt("yes", R.string.ideology_pay_btn_unlock);
        // StorageListener.put returns an int id for the action, and that id goes into "idConfirm".
        // The purchase flag is set only inside the success callback, so a failed charge changes
        // nothing.
        args.putInt("idConfirm", StorageListener.put(() -> GemsInstantController.getInstance().instantOnGems(LIBERALISM_GEMS, () -> {
            KievanLog.user("IdeologyPayDialog -> liberalism unlocked");
            InAppShopPurchases purchases = InAppShopController.getInstance().getPurchases();
            purchases.setLiberalismBuy(true);
            GameEngineController.addUpdateToDB(purchases);
            // This update is sent without a type, unlike the selection dialog.
            UpdatesListener.update(IdeologyChosen.class);
        })));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
