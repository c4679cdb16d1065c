/*
 * Shows the current and next research level of one industry field, the days the next level takes
 * and its gold cost, and queues one level of research when the player confirms. The field comes
 * from the arguments through BundleUtil.getType and IndustryType.fromString. ResearchController
 * supplies the level, the duration, the queue size and the end date. The start button refuses
 * while the field's queue is not empty; otherwise it passes the cost to GemsInstantController,
 * whose callback queues the level and closes the dialog.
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
import com.garvavo.modernage.controllers.ResearchController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Starts the research of the next level in one field ("type": FOOD, FOSSIL or MILITARY). Every
 * level costs more gold and takes longer; only one research of a field runs at a time.
 */
public class ResearchDialog extends BaseCloseableDialog {

    /**
     * Gold per level step: the next level costs this times level + 1, so going from level 3 to 4
     * costs 2000 * 4 = 8000 gold.
     */
    private static final long GOLD_PER_LEVEL = 2000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_research, true);
        // A missing bundle and a type string that fromString does not map both leave type null,
        // which closes the dialog below before any view is filled.
        IndustryType type = args == null ? null : IndustryType.fromString(BundleUtil.getType(args));
        if (view == null || type == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        ResearchController research = ResearchController.getInstance();
        int level = research.getResearch().getLevelForType(type);
        int icon;
        int title;
        // Picks the icon and title by field; every type other than FOOD and FOSSIL, MILITARY
        // included, takes the default branch.
        switch (type) {
            case FOOD:
                icon = R.drawable.ic_trade_food;
                title = R.string.research_title_food;
                break;
            case FOSSIL:
                icon = R.drawable.ic_trade_resources;
                title = R.string.research_title_industries;
                break;
            default:
                icon = R.drawable.ic_trade_equipment;
                title = R.string.research_warfare;
                break;
        }
        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(icon);
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(title);
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(
                GameEngineController.getString(R.string.research_dialog_level, level, level + 1));
        ((OpenSansTextView) view.findViewById(R.id.buildTime)).setText(GameEngineController.getString(
                R.string.research_dialog_days, NumberHelp.get(research.calculateDays(type, BigInteger.ONE))));

        // A one-line cost list that holds only the gold for the next level; the same adapter is
        // shown here and handed to the gem purchase on confirm.
        ResourceCostAdapter cost = new ResourceCostAdapter(getContext(), 1);
        cost.addResource(OtherResourceType.GOLD, GOLD_PER_LEVEL * (level + 1));
        cost.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));
        cost.notifyDataSetChanged();

        setTextButton(R.string.research_dialog_start);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // A queue size above zero means this field already has research running, so the
                // player is told when it ends and nothing is bought.
                if (research.getQueueSize(type).signum() > 0) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(
                            R.string.research_dialog_running, research.getEndDate(type))).get());
                    return;
                }
                // The level was captured when the dialog was built, so the log names the level
                // shown, and the queue gets exactly one more level.
                GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
                    KievanLog.user("ResearchDialog -> research " + type + " level " + (level + 1));
                    research.addToQueue(type, BigInteger.ONE);
                    dismiss();
                });
            }
        });
        return view;
    }
}
