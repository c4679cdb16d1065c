/*
 * Turns an ideology name from the arguments into an IdeologyType. It checks it against
 * IdeologyController and then prepares ConfirmationDialog. The dialog closes silently for the
 * ideology already in force. It closes with a notice giving the days left while a change is still
 * running. Otherwise it writes the message, the yes label and a stored action, which logs the
 * choice and sends IdeologyChosen with the type.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.updated.IdeologyChosen;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;

/**
 * Asks whether to adopt the ideology in "type" (an IdeologyType name); on yes the ideology screen
 * (IdeologyChosen) starts the change. While a change is still running, or for the ideology in
 * force, it only explains why nothing can be chosen.
 */
public class IdeologySelectionDialog extends ConfirmationDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // "type" must hold an IdeologyType constant name, because valueOf matches names exactly.
        IdeologyType type = args == null ? null : IdeologyType.valueOf(BundleUtil.getType(args));
        IdeologyController controller = IdeologyController.getInstance();
        if (type == null || controller.getIdeology().getCurrentIdeology() == type) {
            dismiss();
            return null;
        }
        // A positive count means a change is still running. The same count fills the notice, for
        // example "3 days".
        if (controller.getDaysToIdeologyChange() > 0) {
            dismiss();
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(
                    R.string.ideology_select_in_progress, controller.getDaysToIdeologyChange())).get());
            return null;
        }
        // The ideology title resource is resolved first and then passed as the format argument.
        args.putString("message", GameEngineController.getString(R.string.ideology_select_message,
                GameEngineController.getString(StringsFactory.getIdeologyTitle(type))));
        args.putInt("yes", R.string.law_dialog_btn_title_select);
        // The action captures the type, so IdeologyChosen listeners receive exactly the ideology
        // that was confirmed.
        args.putInt("idConfirm", StorageListener.put(() -> {
            KievanLog.user("IdeologySelectionDialog -> chosen " + type);
            UpdatesListener.update(IdeologyChosen.class, type);
        }));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
