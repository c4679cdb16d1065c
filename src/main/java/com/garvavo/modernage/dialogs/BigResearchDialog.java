/*
 * Shows one big research project, selected by the type string in the arguments, with its title,
 * description, requirements, progress, days left, gem price and status. configureViewsWithType
 * must run before updateProgress, because it binds every view field and creates the adapter that
 * updateProgress reads. updateProgress rebuilds all status views from BigResearchController and
 * PlayerCountry state. It runs once on creation, after a successful gem purchase, and on each day
 * change via the UI thread. The main button starts, pauses or asks to switch research and then
 * dismisses. The instant block buys the remaining days with gems.
 */
package com.garvavo.modernage.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.BigResearchController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.BigResearchFactory;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.NewsTextView;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;

public class BigResearchDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Parsed once in onCreateView; every click handler and updateProgress read it.
     */
    private BigResearchType type;
    private ImageView researchIcon;
    private ImageView researchRing;

    private OpenSansTextView requirements;
    private OpenSansTextView titleRequirements;
    private OpenSansTextView progressText;
    private OpenSansTextView researchTitle;
    private OpenSansTextView researchDescription;
    private OpenSansTextView researchStatus;

    private ProgressBar progressBar;
    private ImageView iconStatus;

    private View instantBlock;
    private NewsTextView instantGems;
    private View requirementsBalance;
    private View titleRequirementsBalance;

    private LinearLayout buildInstantLayout;
    private OpenSansButton buildButton;

    /**
     * In this class the adapter is used only to price the remaining days in gems; no resource rows
     * are added to it here.
     */
    private ResourceCostAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle data = getArguments();

        // The base view is built before the arguments check, so a missing bundle and a failed view
        // share one dismiss-and-return-null exit.
        final View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_big_research, true);
        if (data == null || view == null) {
            dismiss();
            return null;
        }
        // Cancelling by back press or outside touch is allowed only while the interactive step is
        // 0.
        boolean isColseble = InteractiveController.getInstance().getStep() == 0;
        setCancelable(isColseble);
        getDialog().setCanceledOnTouchOutside(isColseble);

        // backgroundView is inherited from the base dialog; Glide fills it with the research
        // background.
        Glide.with(GameEngineController.getContext()).load(R.drawable.ic_research_background).into(backgroundView);

        type = BigResearchType.fromString(BundleUtil.getType(data));

        configureViewsWithType(view);
        // During an interactive step, simply opening the dialog approves the current action and
        // hands the view to InteractiveController.
        if (InteractiveController.getInstance().getStep() > 0) {
            InteractiveController.getInstance().approveAction();
            InteractiveController.getInstance().uiLoaded((ViewGroup) view);
        }

        return view;
    }

    public void configureViewsWithType(View view) {
        researchTitle = view.findViewById(R.id.researchTitle);
        researchDescription = view.findViewById(R.id.researchDescription);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        buildButton = view.findViewById(R.id.buildButton);
        // This is only the initial label; updateProgress later sets research, continue or pause
        // depending on state.
        buildButton.setText(R.string.research_research);
        buildInstantLayout = view.findViewById(R.id.buildInstantLayout);

        instantBlock = view.findViewById(R.id.instantBlock);

        requirements = view.findViewById(R.id.requirements);
        titleRequirements = view.findViewById(R.id.titleRequirements);
        researchIcon = view.findViewById(R.id.researchIcon);
        researchRing = view.findViewById(R.id.researchRing);
        iconStatus = view.findViewById(R.id.iconStatus);
        researchStatus = view.findViewById(R.id.researchStatus);
        instantGems = view.findViewById(R.id.instantGems);
        requirementsBalance = view.findViewById(R.id.requirementsBalance);
        titleRequirementsBalance = view.findViewById(R.id.titleRequirementsBalance);

        researchTitle.setText(BigResearchFactory.getTitleText(type));
        researchDescription.setText(BigResearchFactory.getDescriptText(type));

        // The adapter must exist before updateProgress, which calls getTextCostGems on it.
        adapter = new ResourceCostAdapter(GameEngineController.getContext());
        // A research whose requirement type is RESEARCH_NOTHING hides the requirement text and
        // both requirement titles. requirementsBalance is not hidden here, because updateProgress
        // toggles it.
        if (BigResearchFactory.getRequirementsType(type) == BigResearchType.RESEARCH_NOTHING) {
            requirements.setVisibility(View.GONE);
            titleRequirementsBalance.setVisibility(View.GONE);
            titleRequirements.setVisibility(View.GONE);
        }

        updateProgress();
        // A finished research changes nothing and the click only dismisses. Otherwise there are
        // three cases. If current research is A and this dialog shows B, a
        // CONFIRM_BIG_RESEARCH_DIALOG event carries B's name. If current is B, it is paused by
        // setting RESEARCH_NOTHING. If nothing is running, B becomes current.
        buildButton.setOnClickListener(v -> {
            if (!BigResearchController.getInstance().isFinish(type)) {
                if (PlayerCountry.getInstance().getCurrentResearch() != type
                        && PlayerCountry.getInstance().getCurrentResearch() != BigResearchType.RESEARCH_NOTHING) {
                    GameEngineController.onEvent(EventType.CONFIRM_BIG_RESEARCH_DIALOG, new BundleUtil().type(type.name()).get());
                } else if (PlayerCountry.getInstance().getCurrentResearch() == type) {
                    BigResearchController.getInstance().setCurrentResearch(BigResearchType.RESEARCH_NOTHING);
                } else {
                    BigResearchController.getInstance().setCurrentResearch(type);
                }
            }
            // Dismissal happens in every branch. During an interactive step the click also
            // approves the action.
            dismiss();
            if (InteractiveController.getInstance().getStep() > 0) {
                InteractiveController.getInstance().approveAction();
            }
        });

        // The gem price is derived from the days left. For example, with 12 days left the adapter
        // prices BigDecimal 12. If GemsInstantController accepts the purchase, endZeroDay finishes
        // the research and updateProgress redraws the now-completed state.
        buildInstantLayout.setOnClickListener(v -> GemsInstantController.getInstance().instantOnGems(
                adapter.getCostGems(new BigDecimal(BigResearchController.getInstance().getLeftDays(type))),
                () -> {
                    BigResearchController.getInstance().endZeroDay(type);
                    updateProgress();
                })
        );
        // The ring image is loaded from assets at research/line_background/<name>.png, where name
        // comes from the research's gdx key.
        researchRing.setImageBitmap(IconFactory.getAssetsBitmap(String.format("research/line_background/%s.png", BigResearchFactory.getRingResearch(BigResearchFactory.getResearchGdx(type)))));


        // With no bitmap frames loaded, the dialog dismisses itself even though onCreateView still
        // returns the view; otherwise the icon part for this type is drawn.
        if (BigResearchController.getInstance().getBitmapFrame().size() == 0) {
            dismiss();
        } else {
            researchIcon.setImageBitmap(BigResearchFactory.getPartResearch(type));
        }
    }

    public void updateProgress() {
        progressBar.setProgress(BigResearchController.getInstance().getProcentProgress(type));
        // Shows the days left, formatted by NumberHelp into the production_info_title_days string.
        progressText.setText(GameEngineController.getContext().getString(R.string.production_info_title_days, NumberHelp.get(BigResearchController.getInstance().getLeftDays(type))));
        // The gem label is recomputed on each call so it follows the shrinking day count.
        instantGems.setText(adapter.getTextCostGems(new BigDecimal(BigResearchController.getInstance().getLeftDays(type))));

        requirements.setText(BigResearchFactory.getRequirementsText(type));

        Resources res = GameEngineController.getContext().getResources();

        // A finished research hides the instant block, progress bar and days text, and shows the
        // completed status. The enabled state of the buttons is left as it was.
        if (BigResearchController.getInstance().isFinish(type)) {
            instantBlock.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);

            buildButton.setText(R.string.research_research);
            researchStatus.setVisibility(View.VISIBLE);
            researchStatus.setText(R.string.research_completed);
            iconStatus.setImageResource(R.drawable.ic_research_completed);
            researchStatus.setTextColor(res.getColor(R.color.research_completed));
        } else if (BigResearchFactory.isRequirementsDisable(type)) {
            buildButton.setEnabled(false);
            buildInstantLayout.setEnabled(false);
            researchStatus.setText(R.string.research_unavailable);
            iconStatus.setImageResource(R.drawable.ic_research_unavailable);
            researchStatus.setTextColor(res.getColor(R.color.research_unavailable));
        } else {
            buildButton.setEnabled(true);
            buildInstantLayout.setEnabled(true);
            // For the running research the button offers pause and shows requirementsBalance
            // instead of the status line.
            if (PlayerCountry.getInstance().getCurrentResearch() == type) {
                buildButton.setText(R.string.pause);
                requirementsBalance.setVisibility(View.VISIBLE);
                researchStatus.setVisibility(View.GONE);
            } else {
                requirementsBalance.setVisibility(View.GONE);
                researchStatus.setVisibility(View.VISIBLE);
                // When getDays reports zero, the research is shown as available with the research
                // label; any other value is shown as paused with the continue label.
                if (BigResearchController.getInstance().getDays(type) == 0) {
                    buildButton.setText(R.string.research_research);
                    researchStatus.setText(R.string.research_available);
                    iconStatus.setImageResource(R.drawable.ic_research_available);
                    researchStatus.setTextColor(res.getColor(R.color.research_available));
                } else {
                    buildButton.setText(R.string.research_continue);
                    researchStatus.setText(R.string.research_paused);
                    iconStatus.setImageResource(R.drawable.ic_research_paused);
                    researchStatus.setTextColor(res.getColor(R.color.research_paused));
                }
            }

        }
    }

    @Override
    public void onDayChanged(Date date) {
        // Skipped when the fragment is detached, since updateProgress touches its views and
        // resources.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(this::updateProgress);
        }
    }

}
