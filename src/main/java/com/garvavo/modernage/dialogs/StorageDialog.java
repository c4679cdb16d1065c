/*
 * Reads the storage type from the arguments and shows the storage's current level, its capacity
 * and the capacity one level higher. It also lists the upgrade cost, which grows in line with the
 * current level. The button refuses while an upgrade is running. Otherwise it hands the cost to
 * GemsInstantController with a callback that raises the level, sets the work days, saves the
 * storage and refreshes StorageActivity.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.StorageActivity;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.StorageController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Storage;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;

/**
 * Upgrades one storage ("type" = StorageType name) to the next level: gold, stone and wood, more
 * of each for every level, and days of work. The level is raised when the work starts (the
 * storage list shows the old level until it ends). A storage already being upgraded cannot be
 * upgraded again; the shortfall of resources is offered for gems.
 */
public class StorageDialog extends BaseCloseableDialog {

    /**
     * Costs per current level; each is multiplied by the level. Level 3 costs 15000 gold, 900
     * stone and 900 wood, and the work takes 30 days.
     */
    private static final long GOLD_PER_LEVEL = 5000;
    private static final long STONE_PER_LEVEL = 300;
    private static final long WOOD_PER_LEVEL = 300;
    private static final int DAYS_PER_LEVEL = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_storage, true);
        // Missing arguments, or a name StorageType.fromString does not know, leave type null, and
        // the check below then closes the dialog.
        StorageType type = args == null ? null : StorageType.fromString(BundleUtil.getType(args));
        if (view == null || type == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        Storage storage = StorageController.getInstance().getStorage(type);
        int level = storage.getStorageLevel();
        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(IconFactory.getStorage(type));
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getStorage(type));
        // The next-level figure treats capacity as proportional to level: 30000 at level 3 is
        // shown as 40000 at level 4.
        BigDecimal capacity = StorageController.getInstance().getMaxResourcesInStorages(type);
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.storage_dialog_message, level, NumberHelp.get(capacity),
                NumberHelp.get(capacity.divide(BigDecimal.valueOf(level)).multiply(BigDecimal.valueOf(level + 1)))));
        int days = DAYS_PER_LEVEL * level;
        ((OpenSansTextView) view.findViewById(R.id.buildTime)).setText(GameEngineController.getString(R.string.storage_dialog_days, days));

        // One cost object serves twice: it is shown in the recycler view, and the same object is
        // later passed to buyResourceOnGems.
        ResourceCostAdapter cost = new ResourceCostAdapter(getContext(), 1);
        cost.addResource(OtherResourceType.GOLD, GOLD_PER_LEVEL * level);
        cost.addResource(FossilBuildingType.QUARRY, STONE_PER_LEVEL * level);
        cost.addResource(FossilBuildingType.SAWMILL, WOOD_PER_LEVEL * level);
        cost.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));
        cost.notifyDataSetChanged();

        setTextButton(R.string.storage_dialog_upgrade);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // A positive day count means work is still running. The message names the end date
                // from StorageController, and nothing is charged.
                if (storage.getDaysToUpgrade() > 0) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                            .mes(GameEngineController.getString(R.string.storage_dialog_busy,
                                    StorageController.getInstance().getEndDate(type))).get());
                    return;
                }
                // The lambda holds the whole upgrade. The level and days it uses are the values
                // captured when the dialog opened.
                GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
                    KievanLog.user("StorageDialog -> upgrading " + type + " to level " + (level + 1));
                    // The level is raised at once while the days count the work; the storage is
                    // then saved and the storage screen refreshed before the dialog closes.
                    storage.setStorageLevel(level + 1);
                    storage.setDaysToUpgrade(days);
                    GameEngineController.addUpdateToDB(storage);
                    UpdatesListener.updateFrag(StorageActivity.class);
                    dismiss();
                });
            }
        });
        return view;
    }
}
