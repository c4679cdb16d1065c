/*
 * Read-only view: looks up the storage named in the arguments and shows its icon, name, level and
 * current capacity from StorageController. Nothing here is changed.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.StorageController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Storage;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Explains one storage ("type" = StorageType name): its level, how much of each of its goods it
 * holds, and that anything above is lost every day.
 */
public class StorageInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_trade,
                R.layout.dialog_person_info_with_casualties, true);
        // Missing arguments, or a name StorageType.fromString does not know, give null, and the
        // dialog closes without showing anything.
        StorageType type = args == null ? null : StorageType.fromString(BundleUtil.getType(args));
        if (view == null || type == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // The level comes from the stored model, so it already includes a level raised by an
        // upgrade that StorageDialog started and that is still under way.
        Storage storage = StorageController.getInstance().getStorage(type);
        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(IconFactory.getStorage(type));
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getStorage(type));
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.storage_info_message, storage.getStorageLevel(),
                NumberHelp.get(StorageController.getInstance().getMaxResourcesInStorages(type))));
        return view;
    }
}
