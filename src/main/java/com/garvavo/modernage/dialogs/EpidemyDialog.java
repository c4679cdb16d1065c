/*
 * Computes the infected count once in onCreateView and prices the vaccination in gold, then sends
 * every outcome through finish. Yes charges the gold and finishes with vaccination, and No
 * finishes with no measure. Any other destruction, except one caused by a configuration change,
 * also finishes with no measure. The decided flag makes sure only the first of these outcomes is
 * applied.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.PopulationController;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EpidemyMeasureType;
import com.garvavo.modernage.enums.EpidemyType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.messages.EpidemyMessage;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * An epidemic ("type", an EpidemyType) has broken out: 1% of the population is infected (2% by an
 * unknown disease). Vaccination costs one gold per ten infected and lets a tenth of them die;
 * doing nothing (or closing) lets half of them die. The outcome goes to the messages.
 */
public class EpidemyDialog extends BaseDialog {

    private EpidemyType type;
    /**
     * Stays null when the view was never built, which makes finish do nothing.
     */
    private BigDecimal infected;
    /**
     * Set by the first call to finish, so later calls, such as the one from onDestroy after a
     * button, apply no second loss.
     */
    private boolean decided;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_epidemy, false);
        // Clicks are re-enabled before the argument check, so they come back even when the dialog
        // closes at once.
        GameEngineController.enableClicks();
        if (args == null || getDialog() == null) {
            dismiss();
            return null;
        }
        type = EpidemyType.fromString(BundleUtil.getType(args));
        if (type == null) {
            // A type string that fromString cannot map falls back to UNKNOWN, which uses the 2%
            // rate and the unknown disease name.
            type = EpidemyType.UNKNOWN;
        }
        BigDecimal population = new BigDecimal(PlayerCountry.getInstance().getMainResources().getPopulation());
        // Truncated to whole people; for example, a population of 12,345 gives 123 at 1% and 246
        // at 2%.
        infected = population.multiply(new BigDecimal(type == EpidemyType.UNKNOWN ? "0.02" : "0.01"))
                .setScale(0, RoundingMode.DOWN);

        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.epidemy_dialog_message, GameEngineController.getString(diseaseName()), NumberHelp.get(infected)));

        ResourceCostAdapter adapter = new ResourceCostAdapter(getContext(), 1);
        // The gold cost is the infected count divided by ten, rounded up, and at least one; for
        // example, 123 infected cost 13 and 0 infected cost 1.
        adapter.addResource(OtherResourceType.GOLD, infected.divide(BigDecimal.TEN, 0, RoundingMode.UP).max(BigDecimal.ONE));
        adapter.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));

        noButton.setOnClickListener(v -> {
            // finish runs before dismiss, so the losses are applied before onDestroy, and the
            // later call there is ignored.
            finish(EpidemyMeasureType.NONE);
            dismiss();
        });
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                    finish(EpidemyMeasureType.VACCINATION);
                    dismiss();
                });
            }
        });
        return view;
    }

    private int diseaseName() {
        // Any type other than these four, UNKNOWN included, gets the unknown disease name.
        switch (type) {
            case FLU:
                return R.string.msg_epidemy_flu;
            case MEASLES:
                return R.string.msg_epidemy_measles;
            case TUBERCULOSIS:
                return R.string.msg_epidemy_tuberculosis;
            case URTI:
                return R.string.msg_epidemy_urti;
            default:
                return R.string.msg_epidemy_unknown;
        }
    }

    /**
     * Applies the losses once and records them in a message.
     */
    private void finish(EpidemyMeasureType measure) {
        if (decided || infected == null) {
            return;
        }
        decided = true;
        BigDecimal share = measure == EpidemyMeasureType.VACCINATION ? new BigDecimal("0.1") : new BigDecimal("0.5");
        // The deaths requested are the infected count times the share, for example 123 × 0.1 =
        // 12.3 with vaccination or 61.5 with no measure. PopulationController returns the actual
        // dead as a whole number.
        BigInteger dead = PopulationController.getInstance().epidemyDecrease(infected.multiply(share));

        Message message = new EpidemyMessage();
        message.category = MessageCategory.COMMON;
        message.type = MessageType.EPIDEMY;
        message.date = CalendarController.getInstance().getCurrentDate().getTime();
        message.countryId = PlayerCountry.getInstance().getId();
        message.countryName = PlayerCountry.getInstance().getName();
        message.decision = DecisionType.NONE;
        message.epidemyType = type;
        message.epidemyMeasureType = measure;
        message.dead = dead;
        // Saved is the infected count minus the dead, floored at zero; for example, 123 − 12 =
        // 111.
        message.saved = infected.toBigInteger().subtract(dead).max(BigInteger.ZERO);
        GameEngineController.getInstance().getMessagesController().addMessage(message);
        UpdatesListener.update(PopulationUpdated.class);
    }

    @Override
    public void onDestroy() {
        // A configuration change, such as a rotation, destroys the dialog without finishing it;
        // any other destruction counts as choosing no measure.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            finish(EpidemyMeasureType.NONE);
        }
        super.onDestroy();
    }
}
