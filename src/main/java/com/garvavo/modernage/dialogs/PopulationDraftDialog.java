/*
 * Lets the player hire a chosen number of a population segment for gold, with the count typed into
 * a field seeded from the "messageInt" argument. A text listener pushes each edit into the cost
 * adapter, which supplies the total gold price and a maximum count. The hire button wraps that
 * price in a single-entry gold adapter and passes it with a callback to the gems purchase
 * controller. The callback adds the population, notifies PopulationUpdated listeners, updates a
 * hiring mission and closes the dialog. During the additional tutorial the dialog cannot be
 * cancelled, the adapter count stays zero and exactly one unit is added.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.PopulationFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.TextChangedListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansEditText;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;

public class PopulationDraftDialog extends BaseCloseableDialog implements OnDayChanged {

    private OpenSansEditText quantity;
    private ResourceCostAdapter adapter;
    private ImageView typeBuildImage;
    private RecyclerView resourceRecView;
    /**
     * Snapshot of the tutorial flag taken at creation; every handler below reads this copy, not
     * the live controller state.
     */
    private boolean isTutorial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        View v = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_population_draft, true);

        if (v == null || args == null) {
            dismiss();
            return null;
        }

        setCancelable(!InteractiveController.getInstance().isAdditionalTutorialStarted());
        getDialog().setCanceledOnTouchOutside(!InteractiveController.getInstance().isAdditionalTutorialStarted());

        setTextButton(R.string.hire);
        isTutorial = InteractiveController.getInstance().isAdditionalTutorialStarted();

        PopulationSegmentType type = IndustryType.getPopulation(BundleUtil.getType(args));

        // Defaults to 1 when the arguments carry no "messageInt" value.
        BigDecimal value = new BigDecimal(args.getInt("messageInt", 1));
        configureViewsWithType(type, v, value);
        setInputMethodManager(v, R.id.constraint);

        if (isTutorial) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup)v);
        }

        return v;
    }

    private void configureViewsWithType(final PopulationSegmentType type, View v, BigDecimal value) {
        resourceRecView = v.findViewById(R.id.resourceRecView);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) resourceRecView.getLayoutParams();
        // A negative top margin of one thirty-fifth of the screen height pulls the list upward.
        // For example, a 1400-pixel-high screen gives integer division 1400 / 35 = 40, so the
        // margin is -40.
        marginLayoutParams.topMargin = - DisplayMetricsHelper.screenHeight / 35;
        adapter = new ResourceCostAdapter(getContext());
        typeBuildImage = v.findViewById(R.id.typeDraftImage);
        typeBuildImage.setImageResource(IconFactory.getStatisticPopulation(type));
        ((OpenSansTextView) v.findViewById(R.id.typeName)).setText(StringsFactory.getPopulationTitle(type));
        ImageButton maxQuantity = v.findViewById(R.id.maxQuantity);
        quantity = v.findViewById(R.id.quantity);
        // Removing the transformation method shows the typed digits exactly as entered.
        quantity.setTransformationMethod(null);

        PopulationFactory populationFactory = new PopulationFactory();
        // Per-unit gold cost for this segment; the adapter count set from the text field scales
        // it.
        adapter.addResource(OtherResourceType.GOLD, (populationFactory.getGoldCost(type).doubleValue()));
        adapter.setRecyclerView(resourceRecView);
        adapter.notifyDataSetChanged();

        PlayerCountry country = PlayerCountry.getInstance();
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The count comes from the adapter, which the text listener keeps in step with the
                // field.
                BigDecimal count = adapter.getCount();
                // Outside the tutorial, a count of zero or less just closes the dialog without any
                // purchase.
                if (count.compareTo(BigDecimal.ZERO) > 0 || isTutorial) {
                    // A separate adapter holding only the total gold price is what the purchase
                    // controller receives.
                    ResourceCostAdapter goldAdapter = new ResourceCostAdapter(1);
                    goldAdapter.addResource(OtherResourceType.GOLD, adapter.getGoldPrice());
                    GemsInstantController.getInstance().buyResourceOnGems(goldAdapter, () -> {
                        KievanLog.user("PopulationDraftDialog -> ordered " + count + " of " + type);
                        // The tutorial always adds one unit; otherwise the typed count is added.
                        // The mission update below still uses the adapter count either way.
                        country.addResourcesByType(type, (isTutorial ? BigDecimal.ONE : count));
                        UpdatesListener.update(PopulationUpdated.class);

                        // Only SPIES counts toward HIRE_SPIES; every other segment type is
                        // reported as HIRE_SABOTEURS.
                        if (type.equals(PopulationSegmentType.SPIES)) {
                            MissionsController.getInstance().updateMission(
                                    MissionType.HIRE_SPIES,
                                    MissionType.HIRE_SPIES.toString(),
                                    count.longValue());
                        } else {
                            MissionsController.getInstance().updateMission(
                                    MissionType.HIRE_SABOTEURS,
                                    MissionType.HIRE_SABOTEURS.toString(),
                                    count.longValue());
                        }

                        dismiss();

                        if (isTutorial) {
                            InteractiveController.getInstance().incAdditionalStep();
                            InteractiveController.getInstance().missionTutorialUiLoaded(null);
                        }
                    });
                } else {
                    dismiss();
                }
            }
        });

        quantity.addTextChangedListener(new TextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                // The tutorial pins the count at zero whatever is typed; otherwise the field's
                // decimal value becomes the count.
                adapter.setCount(isTutorial ? BigDecimal.ZERO : quantity.getTextDecimal());
                adapter.notifyDataSetChanged();
            }
        });

        maxQuantity.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Fills the field with the adapter's maximum count and moves the cursor to the
                // end, so the listener recalculates the cost.
                quantity.setText(adapter.maxAmountCount());
                quantity.setSelection(quantity.length());
            }
        });

        // Set after the listener is registered, so the initial value goes through the same count
        // update as a typed edit.
        quantity.setText(value);
    }

    @Override
    public void onDayChanged(Date date) {
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(() -> {
                // The field is null when onCreateView returned early, so the daily refresh has
                // nothing to update.
                if (quantity == null) {
                    return;
                }
                quantity.updateText();
            });
        }
    }

}
