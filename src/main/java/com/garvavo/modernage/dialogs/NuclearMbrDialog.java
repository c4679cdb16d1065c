/*
 * Builds one cost screen for two purchases chosen by the bundle type: starting the nuclear
 * program, or ordering missiles. A ResourceCostAdapter lists the gold and uranium. For missiles,
 * every edit of the quantity field feeds the adapter's count and the build-time text, and the max
 * button fills the field from the adapter's maxAmountCount. The button checks the program status
 * when pressed, then hands the cost and a callback to GemsInstantController.buyResourceOnGems. The
 * callback records the program start or grows the missile queue, saves it, notifies the engine's
 * context if it listens for nuclear updates, and closes the dialog.
 */
package com.garvavo.modernage.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.NuclearProgramController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.NuclearDialogType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.NuclearProgram;
import com.garvavo.modernage.models.NuclearProgramQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.updated.NuclearUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.TextChangedListener;
import com.garvavo.modernage.widgets.OpenSansEditText;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * "type" NUCLEAR_PROGRAM starts the nuclear program, MBR orders missiles once it is ready. Both
 * cost gold and uranium and take days; missiles are queued behind those already ordered. The
 * program runs once, and no missile is built without it.
 */
public class NuclearMbrDialog extends BaseCloseableDialog {

    /**
     * Program figures are for its single run. Missile figures are per missile, and MBR_DAYS is
     * multiplied by the ordered count.
     */
    private static final long PROGRAM_GOLD = 100000;
    private static final long PROGRAM_URANIUM = 2000;
    private static final int PROGRAM_DAYS = 180;
    private static final long MBR_GOLD = 20000;
    private static final long MBR_URANIUM = 500;
    private static final int MBR_DAYS = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_nuclear_mbr, true);
        if (view == null || args == null || BundleUtil.getType(args) == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // valueOf throws for a string that is not a NuclearDialogType name; every name other than
        // NUCLEAR_PROGRAM is treated as a missile order.
        boolean program = NuclearDialogType.valueOf(BundleUtil.getType(args)) == NuclearDialogType.NUCLEAR_PROGRAM;
        NuclearProgramController controller = NuclearProgramController.getInstance();

        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(R.drawable.ic_menu_nuclear);
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(program ? R.string.nuclear_title_nuclear_program : R.string.nuclear_title_mbr);
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(program
                ? GameEngineController.getString(R.string.nuclear_mbr_program_message)
                : GameEngineController.getString(R.string.nuclear_mbr_missiles_message, controller.getMbrAmount().toBigInteger(), controller.getMbrInQueue()));

        ResourceCostAdapter cost = new ResourceCostAdapter(getContext(), 1);
        cost.addResource(OtherResourceType.GOLD, program ? PROGRAM_GOLD : MBR_GOLD);
        cost.addResource(FossilBuildingType.URANIUM_MINE, program ? PROGRAM_URANIUM : MBR_URANIUM);
        cost.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));

        OpenSansTextView buildTime = view.findViewById(R.id.buildTime);
        OpenSansEditText quantity = view.findViewById(R.id.quantity);
        View maxQuantity = view.findViewById(R.id.maxQuantity);
        if (program) {
            // The program is bought once, so its screen has no quantity or max controls.
            quantity.setVisibility(View.GONE);
            maxQuantity.setVisibility(View.GONE);
            buildTime.setText(GameEngineController.getString(R.string.nuclear_mbr_days, PROGRAM_DAYS));
        } else {
            // With no transformation method, the typed digits show as entered.
            quantity.setTransformationMethod(null);
            quantity.addTextChangedListener(new TextChangedListener() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Recomputed on every edit: 4 missiles give 4 * 30 = 120 days, and intValue
                    // drops any fraction.
                    BigDecimal count = quantity.getTextDecimal();
                    cost.setCount(count);
                    cost.notifyDataSetChanged();
                    buildTime.setText(GameEngineController.getString(R.string.nuclear_mbr_days, count.intValue() * MBR_DAYS));
                }
            });
            maxQuantity.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    quantity.setText(cost.maxAmountCount());
                    // Puts the cursor after the inserted count.
                    quantity.setSelection(quantity.length());
                }
            });
            // Called after the listener is attached, so the default it writes goes through
            // afterTextChanged and fills the cost rows and days.
            quantity.setDefaultTextOne();
        }
        // The program path skips the text listener, so it relies on this refresh of the cost rows.
        cost.notifyDataSetChanged();

        setTextButton(program ? R.string.nuclear_mbr_start : R.string.build);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The status is read at press time, so a program started or finished while the
                // dialog was open is seen.
                BigDecimal status = controller.getNuclearProgramStatus();
                // Any positive status means a start was already recorded (the callback below sets
                // ONE), so a second start is refused.
                if (program && status.signum() > 0) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.nuclear_program_in_progress).get());
                    return;
                }
                // compareTo is used instead of equals, so a ready value with a different scale
                // still matches.
                if (!program && status.compareTo(NuclearProgramController.STATUS_READY) != 0) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.nuclear_access_to_nuclear_warfare_hint).get());
                    return;
                }
                // The program counts as one; a zero or negative missile count returns without a
                // message.
                int count = program ? 1 : quantity.getTextDecimal().intValue();
                if (count <= 0) {
                    return;
                }
                GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
                    if (program) {
                        KievanLog.user("NuclearMbrDialog -> nuclear program started");
                        NuclearProgram nuclearProgram = controller.getNuclearProgram();
                        nuclearProgram.setNuclearProgramStatus(BigDecimal.ONE);
                        // The countdown lives on the player's country and is queued for the
                        // database alongside the program row.
                        PlayerCountry.getInstance().setNuclearProgramDaysLeft(PROGRAM_DAYS);
                        new DatabaseRepositoryImpl().update(nuclearProgram);
                        GameEngineController.addUpdateToDB(PlayerCountry.getInstance());
                    } else {
                        KievanLog.user("NuclearMbrDialog -> " + count + " missiles ordered");
                        NuclearProgramQueueItem queue = controller.getNuclearQueueItem();
                        // The order adds to what is already queued: 2 queued with 60 days left
                        // plus 3 more gives 5 missiles and 150 days. The long cast keeps count *
                        // MBR_DAYS from overflowing an int.
                        queue.setAmount(queue.getAmount().add(BigInteger.valueOf(count)));
                        queue.setDaysLeft(queue.getDaysLeft().add(BigInteger.valueOf((long) count * MBR_DAYS)));
                        new DatabaseRepositoryImpl().update(queue);
                    }
                    Context context = GameEngineController.getContext();
                    // Only an engine context that implements NuclearUpdated is told to refresh.
                    if (context instanceof NuclearUpdated) {
                        ((NuclearUpdated) context).nuclearProgramUpdated();
                    }
                    dismiss();
                });
            }
        });
        return view;
    }
}
