/*
 * Shows one annexed country's details and a grid of actions the player can take against it.
 * onCreateView looks the country up by the id in the arguments and dismisses if it is missing. It
 * then fills the info views, the fossil resource strip, the help-request block and the action
 * menu. Most menu handlers post a GameEngineController event whose bundle carries an id from
 * StorageListener.put for the confirm callback. That callback calls a controller and refreshes one
 * menu position. The OnDayChanged, AnnexedCountryUpdated and CountryDeleted callbacks refresh the
 * views or close the dialog. Many actions set AnnexationController.tensityChangeGlobal to -1.
 */
package com.garvavo.modernage.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.DraftActivity;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.adapters.CountryDialogMenuAdapter;
import com.garvavo.modernage.adapters.CountryResourcesAdapter;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MercenariesController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.controllers.PlayerCountryController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.StackElement;
import com.garvavo.modernage.repository.AnnexationRepository;
import com.garvavo.modernage.updated.AnnexedCountryUpdated;
import com.garvavo.modernage.updated.CountryDeleted;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The three implemented interfaces are how the game pushes day ticks, tension and country changes,
 * and deletions into an open dialog.
 */
public class AnnexedCountryDialog extends BaseCloseableDialog implements OnDayChanged, AnnexedCountryUpdated,
        CountryDeleted {

    /**
     * Package-private so HelpButtonClickListener can read the country id at click time. Assigned
     * in onCreateView and null until then.
     */
    AnnexedCountry annexedCountry;

    private ImageView ivTensity;
    private ImageView ivReligion;
    private ImageView iconResource;
    private ImageView ivIdeology;
    private OpenSansButton btnHelp;
    private OpenSansTextView textResource;
    private OpenSansTextView tvCountryName;
    private OpenSansTextView tvReligionType;
    private OpenSansTextView tvPopulation;
    private OpenSansTextView tvTensionTitle;
    private OpenSansTextView tvIdeology;
    private OpenSansTextView tvTensityLevel;
    private OpenSansTextView tvTensityBoost;

    private GifImageView animationTensity;

    private View view;
    private Context context;
    private CountryDialogMenuAdapter menuAdapter;
    /**
     * Debounce flag for menu clicks: set on the first click and cleared 500 ms later, so taps in
     * between are ignored.
     */
    private boolean clicked;
    /**
     * Static, so it is shared by every instance. It is true from the start of a cloud animation
     * until 900 ms later, which blocks a second animation and delays tensityChanged.
     */
    public static boolean isAnimation;
    /**
     * Stays null if the GIF resource fails to load in configureViewsWithType.
     */
    private GifDrawable animationDrawable;

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView may have returned before the country was assigned, so there is nothing to
        // re-check.
        if (this.annexedCountry == null) {
            return;
        }
        // Re-reads the country because it may have been freed or removed while another screen was
        // on top; a null lookup closes the dialog.
        AnnexedCountry annexedCountry =
                AnnexationController.getInstance().getAnnexedCountryById(this.annexedCountry.getCountryId());
        if (annexedCountry == null) {
            dismiss();
        }
        ((BaseActivity) context).onBackPressedForTutorialDialog(getDialog());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The base class builds the closeable frame with the annex header image around the
        // dialog_annexed_country layout.
        view = super.onCreateView(inflater, DialogImageType.ANNEX, R.layout.dialog_annexed_country, true);
        Bundle arguments = getArguments();
        // Without a view or arguments there is no country id to load, so the dialog closes itself
        // and returns no view.
        if (view == null || arguments == null) {
            dismiss();
            return null;
        }

        context = GameEngineController.getContext();
        annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(BundleUtil.getCountyId(arguments));
        if (annexedCountry == null) {
            dismiss();
            return null;
        }

        closeDialog.setVisibility(View.VISIBLE);
        closeDialog.setImageResource(R.drawable.ic_country_dialog_close);

        ((ViewGroup.MarginLayoutParams) closeDialog.getLayoutParams()).setMargins(0, 0, 0, 0);
        // Pushes the title down by 6% of the screen height; for example, a 2000 px tall screen
        // gives a 120 px top margin.
        int titleTopMargin = (int) (0.060f * DisplayMetricsHelper.screenHeight);
        View ivTitle = view.findViewById(R.id.ivTitle);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ivTitle.getLayoutParams();
        params.setMargins(params.leftMargin, titleTopMargin, params.rightMargin, 0);

        // These three views must be assigned before configureHelpContainer runs, because its
        // UI-thread block writes to them.
        btnHelp = view.findViewById(R.id.btnHelp);
        iconResource = view.findViewById(R.id.iconResource);
        textResource = view.findViewById(R.id.textResource);

        // While the additional tutorial is running, the dialog can be closed neither by back nor
        // by touching outside, so the player stays on the tutorial path.
        boolean isCancelable = !InteractiveController.getInstance().isAdditionalTutorialStarted();
        setCancelable(isCancelable);
        getDialog().setCanceledOnTouchOutside(isCancelable);

        // configureViewsWithType assigns tvTensionTitle, tvTensityLevel and ivTensity, which the
        // tutorial block below attaches listeners to, so it must run first.
        configureViewsWithType(view);
        configureHelpContainer();

        // Entering the dialog advances the tutorial one step and passes it the root view. A tap on
        // the tension title, value or icon then advances it again, passing null.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) view);
            final OnOneClickListener tutorialClickListener = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    InteractiveController.getInstance().incAdditionalStep();
                    InteractiveController.getInstance().missionTutorialUiLoaded(null);
                }
            };
            tvTensionTitle.setOnClickListener(tutorialClickListener);
            tvTensityLevel.setOnClickListener(tutorialClickListener);
            ivTensity.setOnClickListener(tutorialClickListener);
        }
        return view;
    }

    /**
     * Binds every info view from the current annexedCountry, then builds the ideology block, the
     * resource strip and the menu. The last two use the context field, which onCreateView sets
     * before this call.
     */
    private void configureViewsWithType(View view) {
        ImageView ivCountry = view.findViewById(R.id.iconCountry);
        ivReligion = view.findViewById(R.id.imgOther);
        ivTensity = view.findViewById(R.id.imgReligion);
        tvIdeology = view.findViewById(R.id.tvIdeology);
        ivIdeology = view.findViewById(R.id.ivIdeology);
        ImageView ivChangeName = view.findViewById(R.id.ivChangeName);
        tvCountryName = view.findViewById(R.id.tvCountryName);
        OpenSansTextView tvSquare = view.findViewById(R.id.tvSquare);
        tvPopulation = view.findViewById(R.id.tvPopulation);
        tvReligionType = view.findViewById(R.id.ivOther);
        OpenSansTextView tvRiots = view.findViewById(R.id.tvRiots);
        tvTensityLevel = view.findViewById(R.id.tvReligion);
        tvTensionTitle = view.findViewById(R.id.ivReligion);
        tvTensionTitle.setText(GameEngineController.getString(R.string.title_tension_level).concat(":"));
        ImageView ivDefenseLeague = view.findViewById(R.id.iconParley);
        ivDefenseLeague.setImageResource(R.drawable.ic_parley_defence_emblem);
        tvTensityBoost = view.findViewById(R.id.tvTensityBoost);
        animationTensity = view.findViewById(R.id.phAnimationTensity);

        // Loop count 0 makes the GIF loop without end, but it is stopped at once. The first frame
        // stays visible until startCloudAnimation plays it a single time.
        try {
            animationDrawable = new GifDrawable(getResources(), R.drawable.bg_cloud_anim);
            animationDrawable.setLoopCount(0);
            animationDrawable.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
        animationTensity.setImageDrawable(animationDrawable);

        // Renaming is handled elsewhere through an event that carries only this country's id.
        ivChangeName.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                BundleUtil bundleUtil = new BundleUtil().id(annexedCountry.getCountryId());
                GameEngineController.onEvent(EventType.CHANGE_PLAYER_COUNTRY_NAME, bundleUtil.get());
            }
        });
        // The emblem, religion icon and tension icon are chosen from the country's id, religion
        // type and rounded tension level.
        ivCountry.setImageBitmap(ResByName.countryEmblemById(annexedCountry.getCountryId()));
        ivReligion.setImageResource(IconFactory.getReligion(annexedCountry.getReligionType()));
        ivTensity.setImageResource(IconFactory.getTensityIcon(annexedCountry.getRoundedTensityLevel()));
        tvCountryName.setText(annexedCountry.getName());
        // The area is read from CountryConstants.areas, indexed by country id. The population
        // comes from AnnexationController rather than from the model.
        NumberHelp.set(tvSquare, Integer.valueOf(CountryConstants.areas[annexedCountry.getCountryId()]));
        NumberHelp.set(tvPopulation, AnnexationController.getInstance()
                .getCountryPopulationById(annexedCountry.getCountryId()));
        tvReligionType.setText(StringsFactory.getReligionTitle(annexedCountry.getReligionType()));
        // The religion name is right-aligned with no right margin in this dialog's layout.
        tvReligionType.setGravity(Gravity.END);
        ((RelativeLayout.LayoutParams) tvReligionType.getLayoutParams()).rightMargin = 0;
        tvRiots.setText(NumberHelp.get(annexedCountry.getRiotsTotal()));
        tvTensityLevel.setText(String.valueOf(annexedCountry.getRoundedTensityLevel()));

        configureIdeologyBlock();
        configureResources(view, context);
        configureMenu(view, context);
    }

    private void configureIdeologyBlock() {
        tvIdeology.setText(StringsFactory.getIdeologyTitle(annexedCountry.getIdeologyType()));
        ivIdeology.setImageResource(IconFactory.getIdeology(annexedCountry.getIdeologyType()));
    }

    /**
     * Reads this country's diplomacy asset, then on the UI thread shows the help button, resource
     * icon and amount only when both the requested type and amount are non-zero. Types 1, 2 and 3
     * pick the icon from the military, fossil or domestic product name; any other type leaves the
     * icon as it was. The click listener is set again on every call. sendHelp calls this method
     * after sending, so the block hides once the request is cleared.
     */
    public void configureHelpContainer() {
        final DiplomacyAssets diplomacyAssets =
                DiplomacyController.getInstance().getDiplomacyAsset(annexedCountry.getCountryId());
        GameEngineController.runOnUiThread(() -> {
            if (diplomacyAssets.getRequestedProductType() != 0
                    && diplomacyAssets.getRequestedProductAmount() != 0) {
                btnHelp.setVisibility(View.VISIBLE);
                iconResource.setVisibility(View.VISIBLE);
                textResource.setVisibility(View.VISIBLE);
                switch (diplomacyAssets.getRequestedProductType()) {
                    case 1:
                        iconResource.setImageResource(IconFactory.getResourceTrade(
                                diplomacyAssets.getRequestedMilitaryProduct().toString()));
                        break;
                    case 2:
                        iconResource.setImageResource(IconFactory.getResourceTrade(
                                diplomacyAssets.getRequestedFossilProduct().toString()));
                        break;
                    case 3:
                        iconResource.setImageResource(IconFactory.getResourceTrade(
                                diplomacyAssets.getRequestedDomesticProduct().toString()));
                        break;
                }
                textResource.setText(NumberHelp.get(diplomacyAssets.getRequestedProductAmount()));
            } else {
                btnHelp.setVisibility(View.GONE);
                iconResource.setVisibility(View.GONE);
                textResource.setVisibility(View.GONE);
            }
            btnHelp.setOnClickListener(new HelpButtonClickListener(this));
        });
    }

    /**
     * Re-reads the asset instead of using the one shown, so it acts on the request as it stands at
     * click time. Nothing is sent when the type or amount is zero, but the help block is still
     * refreshed.
     */
    final void sendHelp(int annexedCountryId) {
        DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(annexedCountryId);
        if (diplomacyAssets.getRequestedProductType() != 0
                && diplomacyAssets.getRequestedProductAmount() != 0) {
            String requestedProduct = "";
            // Here type 2 is fossil and 3 is domestic; any other non-zero type is treated as
            // military through the default branch.
            switch (diplomacyAssets.getRequestedProductType()) {
                default:
                    requestedProduct = diplomacyAssets.getRequestedMilitaryProduct().toString();
                    break;
                case 2:
                    requestedProduct = diplomacyAssets.getRequestedFossilProduct().toString();
                    break;
                case 3:
                    requestedProduct = diplomacyAssets.getRequestedDomesticProduct().toString();
                    break;
            }

            DiplomacyController.getInstance().sendHelpToAnnexed(
                    BigDecimal.valueOf(diplomacyAssets.getRequestedProductAmount()), annexedCountryId,
                    requestedProduct
            );
            // Set to -1 after help is sent, as several other actions in this dialog do.
            AnnexationController.getInstance().tensityChangeGlobal = -1;
        }
        configureHelpContainer();
    }

    /**
     * Plays the cloud animation only while no hope promise has been made this year, that is, while
     * promisesPerYear is below 1. It is posted to the UI thread because the caller's thread is not
     * known here.
     */
    public void tensityUpdated(int tensityDecrease) {
        if (annexedCountry.getPromisesPerYear() < 1) {
            GameEngineController.runOnUiThread(()-> startCloudAnimation(tensityDecrease));
        }
    }

    /**
     * Does nothing while another animation is running or when the decrease is not positive. The
     * GIF is started, limited to one loop and reset to its first frame. For a decrease of 12 the
     * label reads "-12". It appears at 700 ms and hides 900 ms after that, at 1600 ms, while
     * isAnimation is already cleared at 900 ms.
     */
    private void startCloudAnimation(int tensityDecrease) {
        if (!isAnimation && tensityDecrease > 0) {
            isAnimation = true;
            animationDrawable.start();
            animationDrawable.setLoopCount(1);
            animationDrawable.reset();
            tvTensityBoost.setText(String.format("-%s", String.valueOf(tensityDecrease)));
            TimerController.postDelayed(() -> {
                tvTensityBoost.setVisibility(View.VISIBLE);
                TimerController.postDelayed(() -> tvTensityBoost.setVisibility(View.GONE), 900);
            }, 700);
            TimerController.postDelayed(() -> {
                isAnimation = false;
            }, 900);
        }
    }

    /**
     * Builds a horizontal strip of the fossil building types that are available in this country,
     * laid out from the end. Scrolling is driven only by TimerController.autoScrollResources,
     * which onDestroyView stops.
     */
    private void configureResources(View view, Context context) {
        RecyclerView rvResources = view.findViewById(R.id.rvResources);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager1.setStackFromEnd(true);
        rvResources.setLayoutManager(layoutManager1);
        // Swallows all touches so the user cannot scroll the auto-scrolled list
        rvResources.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {return true;}

            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        // Keeps only the keys mapped to true. EnumMap iterates in enum declaration order, so the
        // strip follows that order.
        List<FossilBuildingType> fossils = new ArrayList<>();
        EnumMap<FossilBuildingType, Boolean> buildingsEnumMap = GameEngineController.getInstance()
                .getCountriesController().getAvailableFossilResources(annexedCountry.getCountryId(),
                        new ArrayList<>(), false);

        for (FossilBuildingType building : buildingsEnumMap.keySet()) {
            boolean available = false;
            if (buildingsEnumMap.get(building)) {
                available = true;
            }
            if (available) fossils.add(building);
        }
        CountryResourcesAdapter adapter1 = new CountryResourcesAdapter(getActivity(), fossils, true);
        adapter1.setAllItemVisible(true);
        rvResources.setAdapter(adapter1);
        TimerController.getInstance().autoScrollResources(rvResources, adapter1, layoutManager1);
    }

    /**
     * A 3-column grid of actions. The adapter callback passes the chosen type, which is routed to
     * its handler. Each handler later refreshes a fixed adapter position: 1 rob, 2 tribute, 3
     * intimidate, 4 mercenaries, 6 hope and 7 missionary.
     */
    private void configureMenu(View view, Context context) {
        RecyclerView rvMenuContainer = view.findViewById(R.id.rvMenuContainer);
        GridLayoutManager menuLayoutManager = new GridLayoutManager(context, 3);
        menuLayoutManager.setAutoMeasureEnabled(false);
        rvMenuContainer.setLayoutManager(menuLayoutManager);
        menuAdapter = new CountryDialogMenuAdapter(context, 1, annexedCountry.getCountryId(), type -> {
            // Every click within 500 ms of an accepted click is dropped, which keeps a double tap
            // from opening two dialogs or running an action twice.
            if (!clicked) {
                clicked = true;
                TimerController.postDelayed(() -> {
                    clicked = false;
                }, 500);
                switch (type) {
                    case FREE_COUNTRY:
                        grantIndependenceToCountry();
                        break;
                    case INTIMIDATE:
                        intimidateCountry();
                        break;
                    case SEND_MERCENARIES:
                        sendMercenaries();
                        break;
                    case SEND_HELP:
                        showSendHelpDialog();
                        break;
                    case GIVE_HOPE:
                        showGiveHopeDialog();
                        break;
                    case DARK_NIGHT:
                        showDarkNightDialog();
                        break;
                    case TRIBUTE:
                        showTributeAction();
                        break;
                    case MISSIONARY_WORK:
                        showMissionaryDialog();
                        break;
                    case IDEOLOGY_CAMPAIGN:
                        showIdeologyDialog();
                        break;
                    case ROB_RESOURCES:
                        showRobResourcesDialog();
                        break;
                }
            }
        });
        rvMenuContainer.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
    }

    private void grantIndependenceToCountry() {
        GameEngineController.onEvent(EventType.FREE_COUNTRY, new BundleUtil().id(annexedCountry.getCountryId()).get());
    }

    /**
     * Intimidation is limited by a per-year counter. When it is already above 0, an info message
     * shows the next new-year date. Otherwise a confirm dialog is posted whose yes callback is
     * intimidate.
     */
    private void intimidateCountry() {
        if (annexedCountry.getIntimidatePerYear() > 0) {
            String message = GameEngineController.getString(R.string.action_can_be_performed_once_a_year)
                    + "\n" + CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(message).gravity(Gravity.CENTER).get());
        } else {
            AnnexedCountryDialog self = this;
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                    .mes(R.string.description_intimidation_confirmation)
                    .no(R.string.title_refuse)
                    .yes(R.string.title_intimidate)
                    .confirm(StorageListener.put(self::intimidate))
                    .get());
        }
    }

    /**
     * Intimidation needs an army. With none available, the player is offered hiring instead, and
     * the country is left unchanged.
     */
    private void intimidate() {
        if (PlayerCountryController.getInstance().isNoArmyAvailable(false, false)) {
            showHireArmyDialog();
        } else {
            AnnexationController.getInstance().intimidateCountry(annexedCountry);
            menuAdapter.notifyItemChanged(3);
        }
    }

    /**
     * Confirming opens DraftActivity and records it on the engine's activity stack. The hosting
     * activity is finished unless it is MainActivity, so only the main screen stays underneath.
     */
    private void showHireArmyDialog() {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                .mes(R.string.description_there_are_no_military_units)
                .no(R.string.war_end_dialog_btn_title_dismiss)
                .yes(R.string.hire)
                .confirm(StorageListener.put(() -> {
                    Intent intent = new Intent(context, DraftActivity.class);
                    startActivity(intent);
                    GameEngineController.addActivity(new StackElement(DraftActivity.class));
                    if (!(context instanceof MainActivity)) {
                        ((BaseActivity) context).finish();
                    }
                }))
                .get());
    }

    /**
     * An active campaign to this country opens the instant-build screen for that campaign's id.
     * Otherwise a new campaign is offered, paid in gold through buyResourceOnGems, which runs the
     * success block.
     */
    private void sendMercenaries() {
        if (MercenariesController.getInstance().isCampaignToCountry(annexedCountry.getCountryId())) {
            BundleUtil bundleUtil = new BundleUtil()
                    .type(MilitaryActionType.MERCENARIES.name())
                    .id(MercenariesController.getInstance().getIdByCountry(annexedCountry.getCountryId()));
            GameEngineController.onEvent(EventType.INSTANT_BUILD, bundleUtil.get());
        } else {
            // Cost is population / 300 rounded down, with a minimum of 500. Population 600,000
            // gives 2000 gold, and 90,000 gives 300, which is raised to 500.
            BigDecimal cost = AnnexationController.getInstance().getCountryPopulationById(annexedCountry.getCountryId())
                    .divide(new BigDecimal(300), 0, RoundingMode.DOWN)
                    .max(new BigDecimal(500)).max(new BigDecimal(500));
            // Death toll is population / 100 rounded up; a population of 90,050 gives 901.
            BigDecimal deathToll = AnnexationController.getInstance()
                    .getCountryPopulationById(annexedCountry.getCountryId())
                    .divide(new BigDecimal(100), 0, RoundingMode.UP);
            Bundle bundle = new BundleUtil()
                    .mes(R.string.description_mercenaries_are_ready)
                    .yes(R.string.foreign_queries_btn_ok)
                    .no(R.string.title_refuse)
                    .confirm(StorageListener.put(() -> {
                        ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                        resourceCostAdapter.addResource(OtherResourceType.GOLD, cost);
                        GemsInstantController.getInstance()
                                .buyResourceOnGems(resourceCostAdapter, annexedCountry.getCountryId(), 1, () -> {
                                    // On purchase, the campaign starts with 0 as its second
                                    // argument and counts toward the SEND_MERCENARIES mission. The
                                    // info message then shows the days left for the new campaign.
                                    MercenariesController.getInstance().addMercenariesCampaign(annexedCountry
                                            .getCountryId(), 0);
                                    MissionsController.getInstance()
                                            .checkMissionForCompletion(MissionType.SEND_MERCENARIES,
                                                    MissionType.SEND_MERCENARIES.toString(), 1);
                                    AnnexationController.getInstance().tensityChangeGlobal = -1;
                                    BundleUtil dispatchedInfo = new BundleUtil().mes(getContext().getResources().getString(R.string.description_mercenaries_dispatched)
                                            + "\n" + CalendarController.getInstance()
                                            .getFormatTime(MercenariesController.getInstance()
                                                    .getMercenariesByTargetCountryId(annexedCountry.getCountryId())
                                                    .getDaysLeft()));

                                    GameEngineController.onEvent(EventType.BASE_INFO, dispatchedInfo.get());
                                    menuAdapter.notifyItemChanged(4);
                                });
                    }))
                    .get();
            // These raw keys are added next to the BundleUtil keys. The cost is marked dark red
            // when the player lacks that much gold, and the death toll is shown as the second
            // value.
            bundle.putSerializable("valueOne", cost);
            if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, cost)) {
                bundle.putInt("valueOneColor", R.color.colorDarkRed);
            }
            bundle.putSerializable("valueTwo", deathToll);
            bundle.putString("valueTextTwo", GameEngineController.getString(R.string.title_estimated_death_toll));
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        }
    }

    /**
     * The "no goods" message appears only when the player has neither domestic nor fossil
     * resources; having either kind opens the send-resource dialog for this country.
     */
    private void showSendHelpDialog() {
        if (PlayerCountryController.getInstance().isNoDomesticResources()
                && PlayerCountryController.getInstance().isNoFossilResources()) {
            BundleUtil bundleUtil = new BundleUtil()
                    .res(R.drawable.bg_diplomat)
                    .mes(R.string.diplomacy_you_have_no_goods_to_ship);
            GameEngineController.onEvent(EventType.BASE_INFO, bundleUtil.get());
        } else {
            BundleUtil bundleUtil = new BundleUtil().id(annexedCountry.getCountryId());
            GameEngineController.onEvent(EventType.SEND_RESOURCE_DIALOG, bundleUtil.get());
        }
    }

    /**
     * Hope can be offered only while promisesPerYear is below 1. After that, the player sees the
     * next new-year date instead.
     */
    private void showGiveHopeDialog() {
        if (annexedCountry.getPromisesPerYear() < 1) {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                    .mes(R.string.description_offer_hope)
                    .bool(true)
                    .confirm(StorageListener.put(() -> {
                        // The tutorial mission completes only when tension is at least 25 before
                        // hope is given. giveHope returns the decrease, which drives the cloud
                        // animation.
                        if (annexedCountry.getTensityLevel() >= 25) {
                            MissionsController.getController()
                                    .completionMissionTutorial(MissionType.TUTORIAL_ANNEXED_TERRITORIES);
                        }
                        startCloudAnimation(AnnexationController.getInstance().giveHope(annexedCountry.getCountryId()));
                        menuAdapter.notifyItemChanged(6);
                        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                            InteractiveController.getInstance().incAdditionalStep();
                            InteractiveController.getInstance().missionTutorialUiLoaded(null);
                        }
                        AnnexationController.getInstance().tensityChangeGlobal = -1;
                    })).get());
        } else {
            AnnexationController.getInstance().tensityChangeGlobal = -1;
            String message = GameEngineController.getString(R.string.tip_wait_they_dont_believe_us)
                    + "\n" + CalendarController.getInstance().getNewYearDate();
            BundleUtil bundleUtil = new BundleUtil()
                    .res(R.drawable.bg_diplomat)
                    .mes(message).gravity(Gravity.CENTER);
            GameEngineController.onEvent(EventType.BASE_INFO, bundleUtil.get());
        }
    }

    /**
     * Costs a fixed 100 gems. Once instantOnGems succeeds, tension is decreased by 100 and a
     * completion message follows. The second value, 0, is shown with the low-tension icon in dark
     * green.
     */
    private void showDarkNightDialog() {
        Context context = GameEngineController.getContext();
        BigDecimal gemValue = new BigDecimal(100);
        Bundle bundle = new BundleUtil()
                .mes(R.string.description_dark_night)
                .confirm(StorageListener.put(() -> {
                    GemsInstantController.getInstance().instantOnGems(gemValue, () -> {
                        AnnexationController.getInstance().decreaseTensity(annexedCountry.getCountryId(), 100);
                        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                                .mes(R.string.description_dark_night_compteled).get());
                    });
                }))
                .get();
        bundle.putSerializable("valueOne", gemValue);
        bundle.putInt("iconOne", R.drawable.ic_gem_image);
        bundle.putSerializable("valueTwo", 0);
        bundle.putInt("iconTwo", R.drawable.ic_tensity_low);
        bundle.putString("valueTextTwo", context.getString(R.string.title_tension_level) + ":");
        bundle.putInt("iconTwo", R.drawable.ic_tensity_low);
        bundle.putInt("valueTwoColor", R.color.colorDarkGreen);
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
    }

    /**
     * The prompt is chosen from the current tribute state. The confirm callback reads
     * isPayingTribute again and stores its inverse, so the action toggles the obligation.
     */
    private void showTributeAction() {
        int description = annexedCountry.isPayingTribute() ?
                R.string.description_exempt_from_tribute : R.string.description_obligate_to_tribute;
        GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil()
                .mes(description)
                .bool(true)
                .confirm(StorageListener.put(() -> {
                    AnnexationController.getInstance().updateTributeObligation(
                            annexedCountry.getCountryId(), !annexedCountry.isPayingTribute());
                    menuAdapter.notifyItemChanged(2);
                }))
                .get());
    }

    /**
     * When ReligionController already has a record for this country, the instant-build screen for
     * missionary work opens. Otherwise a new campaign is offered, priced by getMissionaryCost from
     * the population.
     */
    private void showMissionaryDialog() {
        if (ReligionController.getInstance().getReligionByCountryId(annexedCountry.getCountryId()) != null) {
            BundleUtil bundleUtil = new BundleUtil()
                    .type(MilitaryActionType.MISSIONARY_WORK.name())
                    .id(annexedCountry.getCountryId())
                    .put("annexedCountryId", annexedCountry.getCountryId());
            GameEngineController.onEvent(EventType.INSTANT_BUILD, bundleUtil.get());
        } else {
            BigDecimal cost = ReligionController.getInstance().getMissionaryCost(
                    AnnexationController.getInstance().getCountryPopulationById(annexedCountry.getCountryId()));
            Bundle bundle = new BundleUtil()
                    .mes(R.string.description_missionary_work)
                    .res(R.drawable.bg_missionary)
                    .get();
            bundle.putSerializable("valueOne", cost);
            if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, cost)) {
                bundle.putInt("valueOneColor", R.color.colorDarkRed);
            }
            // The confirm callback is registered directly under the "idConfirm" key instead of
            // through BundleUtil.confirm. On payment it starts the campaign and refreshes menu
            // position 7.
            bundle.putInt("idConfirm", StorageListener.put(() -> {
                ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                resourceCostAdapter.addResource(OtherResourceType.GOLD, cost);
                GemsInstantController.getInstance()
                        .buyResourceOnGems(resourceCostAdapter, annexedCountry.getCountryId(), 1, () -> {
                            ReligionController.getInstance().addMissionaryCampaign(annexedCountry.getCountryId());
                            AnnexationController.getInstance().tensityChangeGlobal = -1;
                            BundleUtil bundleUtil = new BundleUtil()
                                    .mes(R.string.diplomacy_missionaries_dispatched)
                                    .res(R.drawable.bg_missionary);

                            GameEngineController.onEvent(EventType.BASE_INFO, bundleUtil.get());
                            menuAdapter.notifyItemChanged(7);
                        });
            }));
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        }
    }

    /**
     * The ideology campaign dialog is owned by IdeologyController; this dialog only passes the
     * country id.
     */
    private void showIdeologyDialog() {
        AnnexationController.getInstance().tensityChangeGlobal = -1;
        IdeologyController.getInstance().showIdeologyCampaignDialog(annexedCountry.getCountryId());
    }

    /**
     * Robbery is limited by a per-year counter. Once it is above 0, only the "nothing left"
     * message with the next new-year date is shown.
     */
    private void showRobResourcesDialog() {
        if (annexedCountry.getRobberiesPerYear() > 0) {
            AnnexationController.getInstance().tensityChangeGlobal = -1;
            String message = GameEngineController.getString(R.string.description_rob_province_nothing_left)
                    + "\n" + CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(message).gravity(Gravity.CENTER).get());
        } else {
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                    .mes(R.string.description_rob_province_army_is_ready)
                    .confirm(StorageListener.put(() -> {
                        // Robbing returns a caravan id. Tension rises by 25 plus randomBetween(0,
                        // 20); a random value of 7 gives 32.
                        int caravanId = AnnexationController.getInstance().robAnnexedCountryResources(annexedCountry.getCountryId());
                        int tensityIncrement = RandomHelper.randomBetween(0, 20) + 25;
                        AnnexationController.getInstance().increaseTensity(annexedCountry.getCountryId(), tensityIncrement);
                        // The counter is bumped on the model and written through
                        // AnnexationRepository, which makes later attempts this year take the
                        // "nothing left" branch.
                        annexedCountry.setRobberiesPerYear(annexedCountry.getRobberiesPerYear() + 1);
                        new AnnexationRepository().update(annexedCountry);
                        showResourcesRobbedDialog(caravanId);
                        menuAdapter.notifyItemChanged(1);
                        // The caravan id and annexation=false are also kept in this dialog's
                        // arguments. They match the keys sent to the trophy screen.
                        getArguments().putInt("caravanId", caravanId);
                        getArguments().putBoolean("annexation", false);
                    }))
                    .get());
        }
    }

    /**
     * Confirming opens the trophy screen for the caravan the robbery produced.
     */
    private void showResourcesRobbedDialog(int caravanId) {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                .mes(R.string.description_rob_province_completed)
                .yes(R.string.title_trophies)
                .confirm(StorageListener.put(() -> {
                    Bundle bundle = new Bundle();
                    bundle.putInt("caravanId", caravanId);
                    bundle.putBoolean("annexation", false);
                    GameEngineController.onEvent(EventType.TROPHY, bundle);
                }))
                .no(R.string.war_end_dialog_btn_title_dismiss)
                .get());
    }

    /**
     * Daily tick: only the population is refreshed, on the UI thread.
     */
    @Override
    public void onDayChanged(Date date) {
        GameEngineController.runOnUiThread(() -> {
            BigDecimal countryPopulation = AnnexationController.getInstance()
                    .getCountryPopulationById(annexedCountry.getCountryId());
            NumberHelp.set(tvPopulation, countryPopulation);
        });
    }

    /**
     * While a cloud animation is running, the new level and icon appear after 800 ms, so they
     * change once the cloud has passed. Otherwise they appear at once.
     */
    @Override
    public void tensityChanged() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            tvTensityLevel.setText(String.valueOf(annexedCountry.getRoundedTensityLevel()));
            ivTensity.setImageResource(IconFactory.getTensityIcon(annexedCountry.getRoundedTensityLevel()));
        }, isAnimation ? 800 : 0);
    }

    /**
     * Re-reads the population, religion, ideology and name, then rebuilds the menu items. A change
     * to the country can change which actions are offered.
     */
    @Override
    public void countryUpdated() {
        GameEngineController.runOnUiThread(() -> {
            BigDecimal countryPopulation = AnnexationController.getInstance()
                    .getCountryPopulationById(annexedCountry.getCountryId());
            NumberHelp.set(tvPopulation, countryPopulation);
            tvReligionType.setText(StringsFactory.getReligionTitle(annexedCountry.getReligionType()));
            ivReligion.setImageResource(IconFactory.getReligion(annexedCountry.getReligionType()));
            configureIdeologyBlock();
            tvCountryName.setText(annexedCountry.getName());
            menuAdapter.resetMenuItems();
            menuAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onDestroyView() {
        // Stops TimerController's resource auto-scroll so it no longer drives this dialog's list
        // once the view is gone.
        super.onDestroyView();
        TimerController.getInstance().stopAutoScrollResources();
    }

    /**
     * Reacts only to this dialog's own country. It then closes this dialog and any open
     * NotResourceDialog.
     */
    @Override
    public void countryDeleted(int countryId) {
        if (countryId == annexedCountry.getCountryId()) {
            dismiss();
            UpdatesListener.close(NotResourceDialog.class);
        }
    }
}
