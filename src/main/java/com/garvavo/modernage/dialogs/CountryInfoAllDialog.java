/*
 * Shows a full-screen profile of one country and acts as the hub for every diplomatic and military
 * action the player can aim at it. onCreateView pauses the game calendar, refreshes the country's
 * army and resources, then fills the header, the strength bar, the resource strip and the war list
 * before building the action grid for the selected tab. Each grid tap goes through one debounced
 * callback that checks alliance, embassy and war state and then routes to a show... method, and
 * most of those only post an event to GameEngineController with a BundleUtil payload. Update
 * callbacks (relations, country info, country deletion) redraw parts of the screen on the UI
 * thread, and onDestroyView stops the resource auto-scroll and resumes the calendar.
 */
package com.garvavo.modernage.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.DraftActivity;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.adapters.CountryDialogMenuAdapter;
import com.garvavo.modernage.adapters.CountryEmblemsAdapter;
import com.garvavo.modernage.adapters.CountryResourcesAdapter;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.AlliedArmyController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.controllers.MercenariesController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.controllers.NuclearProgramController;
import com.garvavo.modernage.controllers.PlayerCountryController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.controllers.WarHistoryController;
import com.garvavo.modernage.enums.CountryMenuItemType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.NuclearDialogType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.AlliedArmy;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.StackElement;
import com.garvavo.modernage.updated.CountryDeleted;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.GlideRequestListener;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.ShowDialogs;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

/**
 * Registered through the CountryDeleted and RelationsUpdated interfaces, so other game code can
 * call back into an open instance; several handlers filter by countryId before doing anything.
 */
public class CountryInfoAllDialog extends BaseFullScreenDialog implements CountryDeleted, RelationsUpdated {
    /**
     * Passed as the limit argument to MercenariesController.addMercenariesCampaign when a coup
     * campaign is bought.
     */
    private static final int ALLIED_ARMY_LIMIT_COUNTRY = 1;
    /**
     * Resolved from the id in the arguments; onCreateView dismisses the dialog before any view
     * work when it is null.
     */
    private Country country;
    private ImageView threeTabMenu;
    private ImageView enemyEmblemBackground, countryEmblemBackground;
    private ImageView enemyEmblem, countryEmblem;
    /**
     * Tab code for the action grid: 3 for the first tab, 4 for the second, 5 for the third. It
     * starts at 3 to match setImages marking the first tab selected, and CountryDialogMenuAdapter
     * receives it to choose which items to show.
     */
    private int selectMenu = 3;
    private RecyclerView rvMenu;
    private CountryDialogMenuAdapter menuAdapter;
    private OpenSansTextView tvCountryName;
    private OpenSansTextView tvRelation;
    /**
     * Taken from GameEngineController and later cast to AppCompatActivity and to BaseActivity, so
     * it has to be the current activity.
     */
    private Context context;
    private int countryId;
    private ImageView iconCountry, imgReligion;
    private ImageView firstTabMenu;
    private ImageView twoTabMenu;
    private ImageView iconParley;
    private ImageView iconResource;
    private OpenSansTextView textResource;
    private OpenSansButton btnHelp;
    private OpenSansTextView tvReligion;
    private OpenSansTextView tvVotes;
    private OpenSansTextView textCapital;
    private OpenSansTextView tvPopulation;
    private OpenSansTextView tvSquare;
    private OpenSansTextView tvOther;
    private ProgressBar progressBar;
    private ImageView ivIdeology;
    private OpenSansTextView tvIdeologyValue;
    private ImageView ivClose;
    /**
     * Item height handed to CountryDialogMenuAdapter; it stays -1 until configureViews computes
     * it, which is why createAdapter must run after configureViews.
     */
    private int height = -1;
    private ImageView ivRelation;
    /**
     * Set once the tutorial step check fires after load; while true, switching to the second tab
     * also approves the current tutorial action.
     */
    private boolean isTutorial;

    @Override
    public void onResume() {
        // The country can be annexed while another screen covers this one, so on return the dialog
        // closes if the id no longer resolves.
        super.onResume();
        if (CountriesController.getInstance().getCountryById(countryId) == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is applied before inflation so the inflated views pick it up.
        onCreateViewTheme();
        context = GameEngineController.getContext();
        // When a war-end dialog is already showing under its event tag, this dialog is not built
        // at all. The cast requires the engine context to be an AppCompatActivity.
        if (((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(EventType.WAR_END.toString()) != null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.dialog_country_info_all, null, false);
        Bundle args = getArguments();
        // Either a failed inflation or missing arguments leaves nothing to show, so the dialog
        // closes itself and returns no view.
        if (view == null || args == null) {
            dismiss();
            return null;
        }

        // Focus is taken so the dialog's view, not the screen behind it, receives key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Back and outside taps close the dialog only when no interactive tutorial step is running
        // (step 0).
        setCancelable(InteractiveController.getInstance().getStep() == 0);

        // The calendar stays paused while the dialog is open; onDestroyView resumes it, so the two
        // calls must stay paired.
        CalendarController.getInstance().stopGame();

        countryId = BundleUtil.getCountyId(args);
        country = CountriesController.getInstance().getCountryById(countryId);
        if (country == null) {
            dismiss();
            return null;
        } else  {
            // Army and resource totals are recalculated before any view reads them, so the header
            // figures and the strength bar are current.
            CountriesController.getInstance().updateCountryArmy(country);
            CountriesController.getInstance().updateCountryResources(country);
        }

        // Order matters: configureViews binds the views, sets height and binds the tab buttons
        // that createAdapter and setImages use afterwards.
        configureViews(view);
        createAdapter();
        configureResources(view);
        configureLastWars(view);
        setImages(view);

        // The 50 ms delay lets the view hierarchy be laid out before the tutorial is pointed at
        // it. At step 24 the second tab is clicked, and because isTutorial is still false at that
        // moment the tab's own approval does not run; any other step approves directly. uiLoaded
        // then receives the root view either way.
        TimerController.postDelayed(() -> {
            if (InteractiveController.getInstance().getStep() > 0) {
                if (InteractiveController.getInstance().getStep() == 24) {
                    twoTabMenu.performClick();
                } else {
                    InteractiveController.getInstance().approveAction();
                }
                isTutorial = true;
                InteractiveController.getInstance().uiLoaded(((ViewGroup) view));
            }
        }, 50);

        // A true flag in the arguments opens the dialog straight on the second tab, the same as a
        // user tap on it.
        if (BundleUtil.isBool(args)) {
            twoTabMenu.callOnClick();
        }

        // The highlight controller receives the root view so it can mark elements in the fresh
        // layout.
        HighlightController.getInstance().uiLoaded(((ViewGroup) view));

        return view;
    }

    /**
     * Picks the decorative images for the header and the three tab icons, then shows the first tab
     * as selected.
     */
    private void setImages(View view) {
        ImageView ivIconCapital = view.findViewById(R.id.ivIconCapital);
        ImageView viewConst11 = view.findViewById(R.id.viewConst11);
        ImageView threeTabMenuSub = view.findViewById(R.id.threeTabMenuSub);
        ImageView viewConst12 = view.findViewById(R.id.viewConst12);
        ivClose = view.findViewById(R.id.ivClose);
        ImageView firstTabMenuSub = view.findViewById(R.id.firstTabMenuSub);
        ImageView twoTabMenuSub = view.findViewById(R.id.twoTabMenuSub);
        // On tablet resource sets the drawables are set directly. On phones Glide loads them with
        // SIZE_ORIGINAL, so the bitmaps keep their full size instead of being scaled to the target
        // view. The application context ties those requests to the app lifecycle rather than to
        // this fragment, and getActivity() must be non-null here.
        if (isTablet()) {
            ivIconCapital.setImageResource(R.drawable.ic_info_capital);
            viewConst11.setImageResource(R.drawable.bt_wood_unselected);
            firstTabMenuSub.setImageResource(R.drawable.ic_menu_tab_war);
            twoTabMenuSub.setImageResource(R.drawable.ic_menu_tab_union);
            threeTabMenuSub.setImageResource(R.drawable.ic_menu_tab_surprise);
            viewConst12.setImageResource(R.drawable.bt_wood_unselected);
            ivClose.setImageResource(R.drawable.ic_close_dialog_wood);
        } else {
            ivIconCapital.setImageResource(R.drawable.ic_info_capital);
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bt_wood_unselected).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(viewConst11);
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.ic_menu_tab_war).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(firstTabMenuSub);
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.ic_menu_tab_union).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(twoTabMenuSub);
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.ic_menu_tab_surprise).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(threeTabMenuSub);
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.bt_wood_unselected).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(viewConst12);
            ivClose.setImageResource(R.drawable.ic_close_dialog_wood);

        }
        // These three lines must agree with selectMenu, which starts at 3 (first tab).
        firstTabMenu.setImageResource(R.drawable.bt_wood_selected);
        twoTabMenu.setImageResource(R.drawable.bt_wood_unselected);
        threeTabMenu.setImageResource(R.drawable.bt_wood_unselected);
    }

    /**
     * Binds every view field, fills the static country data and wires the tab, close and help
     * buttons. It must run before createAdapter and setImages.
     */
    private void configureViews(View view) {
        tvRelation = view.findViewById(R.id.tvRelation);
        rvMenu = view.findViewById(R.id.rvMenuContainer);
        tvVotes = view.findViewById(R.id.tvVotes);
        tvSquare = view.findViewById(R.id.tvSquare);
        tvPopulation = view.findViewById(R.id.tvPopulation);
        tvOther = view.findViewById(R.id.tvOther);
        iconCountry = view.findViewById(R.id.iconCountry);
        tvReligion = view.findViewById(R.id.tvReligion);
        imgReligion = view.findViewById(R.id.imgReligion);
        textCapital = view.findViewById(R.id.textCapital);
        tvCountryName = view.findViewById(R.id.tvCountryName);
        countryEmblemBackground = view.findViewById(R.id.countryEmblemBackground);
        enemyEmblemBackground = view.findViewById(R.id.enemyEmblemBackground);
        countryEmblem = view.findViewById(R.id.countryEmblem);
        enemyEmblem = view.findViewById(R.id.enemyEmblem);
        firstTabMenu = view.findViewById(R.id.firstTabMenu);
        twoTabMenu = view.findViewById(R.id.twoTabMenu);
        threeTabMenu = view.findViewById(R.id.threeTabMenu);
        iconResource = view.findViewById(R.id.iconResource);
        textResource = view.findViewById(R.id.textResource);
        iconParley = view.findViewById(R.id.iconParley);
        ivRelation = view.findViewById(R.id.imgRelation);
        btnHelp = view.findViewById(R.id.btnHelp);
        tvIdeologyValue = view.findViewById(R.id.tvIdeologyValue);
        ivIdeology = view.findViewById(R.id.ivIdeology);

        // The rounded relationship is cast to int to pick the tension icon; relationsUpdated
        // repeats this exact lookup.
        ivRelation.setImageResource(IconFactory.getTensityIconDiplomacy((int) country.getRoundedRelationship()));
        iconParley.setImageResource(R.drawable.ic_parley_defence_emblem);

        // The large emblem and the title both come from arrays indexed by countryId, so the id
        // must fall inside CountryConstants.namesId.
        iconCountry.setImageBitmap(ResByName.countryEmblemById(countryId));
        tvCountryName.setText(CountryConstants.namesId[countryId]);
        // Setting a listener, even an empty one, makes the name and emblem clickable, so taps on
        // them are consumed here.
        tvCountryName.setOnClickListener(v -> { });
        iconCountry.setOnClickListener(v -> { });
        // The military-actions update is broadcast on every close tap. The dismiss itself is
        // skipped while clicked is set, which blocks closing for 500 ms after a grid item tap.
        view.findViewById(R.id.ivClose).setOnClickListener(v -> {
            UpdatesListener.update(MilitaryActionsUpdated.class);
            if (!clicked) {
                dismiss();
            }
        });

        // The background is loaded through Glide with a GlideRequestListener that receives dismiss
        // and a callback that makes baseDialog visible. Which one runs is decided by that
        // listener.
        Glide.with(GameEngineController.getContext()).load(R.drawable.bg_dialog_country_enemy)
                .listener(new GlideRequestListener<Drawable>(this::dismiss,
                        () -> view.findViewById(R.id.baseDialog).setVisibility(View.VISIBLE)))
                .into((ImageView) view.findViewById(R.id.background));

        // The menu backdrop is sized to screen height / 2.852. It mutates the existing
        // LayoutParams in place before the first layout, so no setLayoutParams call is made.
        ImageView backgroundMenu = view.findViewById(R.id.backgroundMenu);
        ViewGroup.LayoutParams params = backgroundMenu.getLayoutParams();
        params.height = (int) (DisplayMetricsHelper.getScreenHeight() / 2.852);
        backgroundMenu.setBackgroundResource(R.drawable.bg_send_army);

        DisplayMetricsHelper displayMetrics = GameEngineController.getDisplayMetrics();
        // Grid item height is 85% of the backdrop height. For a 1080 px screen: 1080 / 2.852 ≈
        // 378.7, × 0.85 ≈ 321.9, cast to 321.
        height = (int) (DisplayMetricsHelper.getScreenHeight() / 2.852 * 0.85);

        // Army figures are refreshed right before the vote, area, population and military totals
        // below are read.
        CountriesController.getInstance().updateCountryArmy(country);
        NumberHelp.set(tvVotes, country.getVotes());
        NumberHelp.set(tvSquare, country.getArea());
        NumberHelp.set(tvPopulation, country.getMainResources().getPopulation());
        // The military total is shown divided by ten, the same scale configurePotentialView uses
        // for its comparison.
        NumberHelp.set(tvOther, country.getMilitaryTotalPotential().divide(BigInteger.TEN));
        tvReligion.setText(StringsFactory.getReligionTitle(country.getReligion()));
        imgReligion.setImageResource(IconFactory.getReligion(country.getReligion()));
        textCapital.setText(CountryConstants.capitals[countryId]);
        // Both emblem backgrounds come from the same named bitmap, each wrapped in its own
        // BitmapDrawable.
        countryEmblemBackground.setBackground(new BitmapDrawable(getResources(), displayMetrics.getBitmap("icMapEmblem")));
        enemyEmblemBackground.setBackground(new BitmapDrawable(getResources(), displayMetrics.getBitmap("icMapEmblem")));
        // The left emblem is always the player's country and the right one is the viewed country.
        countryEmblem.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));
        enemyEmblem.setImageBitmap(ResByName.countryEmblemById(countryId));

        // progressBar must be bound before configurePotentialView runs, since that method writes
        // to it immediately.
        progressBar = view.findViewById(R.id.mapCountryDialogForcesProgressBar);
        configurePotentialView();
        configureHelpContainer();

        // The rounded relationship feeds the coloured relation label; relationUpdated instead
        // rounds the value it receives.
        double relation = country.getRoundedRelationship();
        tvRelation.setText(StringsFactory.getRelationColorText(relation));
        configureIdeologyBlock();

        // Each tab guards on its own code, so tapping the active tab does nothing. Switching
        // resets all three tab backgrounds, stores the new code and rebuilds the grid with a fresh
        // adapter and layout manager.
        firstTabMenu.setOnClickListener(v -> {
            if (selectMenu != 3) {
                firstTabMenu.setImageResource(R.drawable.bt_wood_selected);
                twoTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                threeTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                selectMenu = 3;
                createAdapter();
            }
        });

        twoTabMenu.setOnClickListener(v -> {
            if (selectMenu != 4) {
                firstTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                twoTabMenu.setImageResource(R.drawable.bt_wood_selected);
                threeTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                selectMenu = 4;
                createAdapter();
                if (isTutorial) {
                    InteractiveController.getInstance().approveAction();
                    InteractiveController.getInstance().uiLoaded(null);
                }
            }
        });

        threeTabMenu.setOnClickListener(v -> {
            if (selectMenu != 5) {
                firstTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                twoTabMenu.setImageResource(R.drawable.bt_wood_unselected);
                threeTabMenu.setImageResource(R.drawable.bt_wood_selected);
                selectMenu = 5;
                createAdapter();
            }
        });

        // OnOneClickListener handles the help button. While at war with this country only an info
        // message appears; otherwise the requested goods are sent.
        btnHelp.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (InvasionController.getInstance().isPlayerInWarWithCountry(countryId)) {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.dialog_we_are_at_war).get());
                } else {
                    sendHelp();
                }
            }
        });

        // The menu backdrop's bottom margin is 80% of the unselected tab drawable's intrinsic
        // height. For a 100 px drawable the margin is 80 px.
        double countHeight = (GameEngineController.getDrawable(R.drawable.bt_wood_unselected).getIntrinsicHeight()) * 0.8;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundMenu.getLayoutParams();
        layoutParams.bottomMargin = (int) countHeight;
    }

    /**
     * Ideology title and icon both come from the country's current ideology type;
     * countryInfoUpdated calls this again after changes.
     */
    private void configureIdeologyBlock() {
        tvIdeologyValue.setText(StringsFactory.getIdeologyTitle(country.getIdeologyType()));
        ivIdeology.setImageResource(IconFactory.getIdeology(country.getIdeologyType()));
    }

    /**
     * Fills the strength bar with the player's share of the summed potentials, both divided by
     * ten. The equality check comes first, so two zero armies give 50 and never reach the
     * division. A zero enemy gives 100 and a zero player gives 0. Otherwise integer division
     * truncates: player 300 and enemy 100 give 300 × 100 / 400 = 75, and player 1 and enemy 2 give
     * 100 / 3 = 33.
     */
    private void configurePotentialView(){
        BigInteger thisArmy = PlayerCountry.getInstance().getMilitaryPotential(false, null).divide(BigInteger.TEN);
        BigInteger otherArmy = country.getMilitaryPotential().divide(BigInteger.TEN);
        int BASE_VALUE = 100;

        progressBar.setMax(BASE_VALUE);
        if (otherArmy.compareTo(thisArmy) == 0) {
            progressBar.setProgress(BASE_VALUE / 2);
        } else if (otherArmy.equals(BigInteger.ZERO)) {
            progressBar.setProgress(BASE_VALUE);
        } else if (thisArmy.equals(BigInteger.ZERO)){
            progressBar.setProgress(0);
        } else {
            // player's share of the combined potential, in percent
            BigInteger total = thisArmy.add(otherArmy);
            BigInteger progress = thisArmy.multiply(new BigInteger(String.valueOf(BASE_VALUE))).divide(total);
            progressBar.setProgress(progress.intValue());
        }
    }

    /**
     * Shows what this country asks the player for. With no request, meaning type 0 or amount 0,
     * the help button, icon and amount text are hidden and the method returns.
     */
    private void configureHelpContainer() {
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (assets.getRequestedProductType() == 0 || assets.getRequestedProductAmount() == 0) {
            btnHelp.setVisibility(View.GONE);
            iconResource.setVisibility(View.GONE);
            textResource.setVisibility(View.GONE);
            return;
        }
        // Type codes: 1 military, 2 fossil, 3 domestic product; the icon is looked up by the
        // product's string form. A type outside 1–3 leaves the icon unchanged while the amount is
        // still written.
        switch (assets.getRequestedProductType()) {
            case 1: iconResource.setImageResource(IconFactory.getResourceTrade(assets.getRequestedMilitaryProduct().toString())); break;
            case 2: iconResource.setImageResource(IconFactory.getResourceTrade(assets.getRequestedFossilProduct().toString())); break;
            case 3: iconResource.setImageResource(IconFactory.getResourceTrade(assets.getRequestedDomesticProduct().toString())); break;
        }
        textResource.setText(NumberHelp.get(assets.getRequestedProductAmount()));
    }

    /**
     * Builds a four-column grid whose adapter receives the tab code, the country and the item
     * height. The item callback below decides what each tap does.
     */
    private void createAdapter() {
        rvMenu.setLayoutManager(new GridLayoutManager(context, 4));

        menuAdapter = new CountryDialogMenuAdapter(context, selectMenu, countryId, height, (type) -> {
            // Debounce: the first tap sets clicked and a timer clears it after 500 ms, so further
            // taps, and the close button, are ignored in that window.
            if (clicked) {
                return;
            }
            clicked = true;
            TimerController.postDelayed(() -> clicked = false, 500);

            DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
            // Attacking or sabotaging a country in a defensive alliance with the player first
            // requires a confirmation that breaks the alliance. The chosen action is not continued
            // afterwards, so the player taps again.
            if ((type.equals(CountryMenuItemType.ATTACK) || type.equals(CountryMenuItemType.SABOTAGE)) && diplomacyAssets.getHasDefensiveAlliance() == 1) {
                GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                        new BundleUtil()
                        .mes(R.string.tip_terminate_alliance_before_attack)
                        .confirm(StorageListener.put(() -> DiplomacyController.getInstance().breakDefensiveAllianceForAttack(countryId)))
                        .res(R.drawable.bg_diplomat)
                        .put("callNoBeforeDismiss", true)
                        .put("callNoBeforeDismissOutside", true)
                        .get());
                return;
            }

            // Asking for help is handled here only when the embassy is finished (flag 1, zero
            // build days). Without a finished embassy ASK_HELP falls through to the switch below,
            // where it shares the defensive-alliance handler.
            if (diplomacyAssets.getHasEmbassy() == 1 && diplomacyAssets.getEmbassyBuildDays() == 0 &&
                    type.equals(CountryMenuItemType.ASK_HELP)) {
                // The threshold compares the raw, unrounded relationship, so 74.9 is refused even
                // though it would display as 75.
                if (CountriesController.getInstance().getCountryById(countryId).getRelationship() >= 75) {
                    if (DiplomacyController.getInstance().isTimeIsUp(countryId)) {
                        GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                                new BundleUtil().mes(R.string.title_sure_want_to_ask_for_help_from_this_state).
                                        mesTwo(R.string.description_stronger_state_send_more_resources).exit().
                                        confirm(StorageListener.put(() -> {
                                            // After the request, the grid is redrawn and a message
                                            // from the country is shown.
                                            DiplomacyController.getInstance().sendAskHelpFromBot(CountriesController.getInstance().getCountryById(countryId));
                                            menuAdapter.notifyDataSetChanged();
                                            GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil().id(country.getId()).mes(R.string.dialog_trade_deal_buy_message).get());
                                        }))
                                        .get());

                    } else {
                        // Help is limited to once a year. The next allowed date is the stored
                        // last-request date plus one year. If parsing returns null, only the rule
                        // text is shown, followed by an empty line.
                        Date date = DateFormatHelper.parseDateCountryUpdate(DiplomacyController.getInstance().getDiplomacyAsset(countryId).getDateAskHelpFromBot());
                        String text = "";
                        if (date != null) {
                            Calendar instance = (Calendar) Calendar.getInstance().clone();
                            instance.setTime(date);
                            instance.add(Calendar.YEAR, 1);
                            text = DateFormatHelper.formatDate(instance.getTime());
                        }
                        text = GameEngineController.getString(R.string.action_can_be_performed_once_a_year) + "\n" + text;
                        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(text).gravity(Gravity.CENTER).get());
                    }
                } else {
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.raise_relationship_to_75).gravity(Gravity.CENTER).get());
                }
            } else {
                // At war only the hostile actions open their dialogs; any other item just reports
                // that the countries are at war.
                if (InvasionController.getInstance().isPlayerInWarWithCountry(countryId)) {
                    switch (type) {
                        case ATTACK: showAttackCountryDialog(); break;
                        case ESPIONAGE: showEspionageDialog(); break;
                        case SABOTAGE: showSabotageDialog(); break;
                        case NUCLEAR_WARFARE: showNuclearDialog(); break;
                        case SURRENDER_WITHOUT_FORCE: showDemandSurrenderDialog(); break;
                        case COUP_DETAT: showCoupDetatDialog(); break;
                        case OFFEND: showOffendDialog(); break;
                        default: showInWarDialog(); break;
                    }
                    return;
                }

                // In peace each item type maps to its own handler; a type missing from this switch
                // makes the tap do nothing apart from the debounce.
                switch (type) {
                    case ATTACK: showAttackCountryDialog(); break;
                    case ESPIONAGE: showEspionageDialog(); break;
                    case SABOTAGE: showSabotageDialog(); break;
                    case NUCLEAR_WARFARE: showNuclearDialog(); break;
                    case SURRENDER_WITHOUT_FORCE: showDemandSurrenderDialog(); break;
                    case COUP_DETAT: showCoupDetatDialog(); break;
                    case OFFEND: showOffendDialog(); break;
                    case REQUEST_FOR_ATTACK: showRequestForAttackDialog(); break;
                    case BUILD_EMBASSY: showBuildEmbassyDialog(); break;
                    case NONAGGRESSION_PACT: showPeaceTreatyDialog(); break;
                    case DEFENSIVE_ALLIANCE:
                    case ASK_HELP: showDefensiveAllianceDialog(); break;
                    case TRADE_AGREEMENT: showTradeAgreementDialog(); break;
                    case RESEARCH_AGREEMENT: showResearchContractDialog(); break;
                    case SEND_TROOPS: showSendTroopsDialog(); break;
                    case CALL_TO_ARMS: showCallToArmsDialog(); break;
                    case BRIBE: showBribeDialog(); break;
                    case GIVE_ARMY: showSendArmyDialog(); break;
                    case GIVE_PRESENT: showSendPresentDialog(); break;
                    case IMPROVE_RELATIONSHIP: showSendHelpDialog(); break;
                    case UPHOLD_SOVEREIGNTY: showUpholdSovereigntyDialog(); break;
                    case MISSIONARY_WORK: showMissionaryDialog(); break;
                    case IDEOLOGY_CAMPAIGN: showIdeologyDialog(); break;
                }
            }
        });
        // A new adapter is attached on every tab switch, replacing the previous one along with its
        // callback.
        rvMenu.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Lists the fossil resources the country can produce as a horizontal strip. It is filled from
     * the end unless the layout is right-to-left.
     */
    private void configureResources(View view) {
        RecyclerView rvResources = view.findViewById(R.id.rvResources);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (!GameEngineController.isRtl()) {
            layoutManager.setStackFromEnd(true);
        }
        rvResources.setLayoutManager(layoutManager);
        // Returning true from onInterceptTouchEvent while onTouchEvent ignores the event swallows
        // every touch, so the strip cannot be scrolled or tapped by hand; only the timer's
        // auto-scroll moves it.
        rvResources.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return true;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) { }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
        });

        // The controller returns a flag for each fossil type; only types flagged true are shown.
        // An empty map leaves the strip empty.
        EnumMap<FossilBuildingType, Boolean> map = GameEngineController.getInstance().getCountriesController()
                .getAvailableFossilResources(countryId, new ArrayList<>(), false);
        List<FossilBuildingType> list = new ArrayList<>();
        for (FossilBuildingType type : map.keySet()) {
            if (map.get(type)) {
                list.add(type);
            }
        }
        CountryResourcesAdapter adapter = new CountryResourcesAdapter(getActivity(), list, true);
        adapter.setAllItemVisible(true);
        rvResources.setAdapter(adapter);
        // The auto-scroll started here is stopped in onDestroyView.
        TimerController.getInstance().autoScrollResources(rvResources, adapter, layoutManager);

    }

    /**
     * Shows emblems of countries from this country's war history; with no entries both the label
     * and the list are hidden.
     */
    private void configureLastWars(View view) {
        Set info = WarHistoryController.getInstance().getWarsByCountry(countryId);
        RecyclerView rvWar = view.findViewById(R.id.rvWar);
        if (info.size() == 0) {
            view.findViewById(R.id.tvWar).setVisibility(View.GONE);
            rvWar.setVisibility(View.GONE);
            return;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setStackFromEnd(true);
        rvWar.setLayoutManager(layoutManager);
        rvWar.setAdapter(new CountryEmblemsAdapter(context, new ArrayList<>(info)));
    }

    /**
     * Sends exactly the requested amount of the requested product. Type 2 is fossil, 3 domestic,
     * and any other code, including 1, military. The help row is then rebuilt from the assets as
     * they stand after the send.
     */
    private void sendHelp() {
        DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (diplomacyAssets.getRequestedProductType() != 0 && diplomacyAssets.getRequestedProductAmount() != 0) {
            String type = "";
            switch (diplomacyAssets.getRequestedProductType()) {
                case 2:  type = diplomacyAssets.getRequestedFossilProduct().toString(); break;
                case 3:  type = diplomacyAssets.getRequestedDomesticProduct().toString(); break;
                default: type = diplomacyAssets.getRequestedMilitaryProduct().toString(); break;
            }
            DiplomacyController.getInstance().sendHelp(BigDecimal.valueOf(diplomacyAssets.getRequestedProductAmount()), countryId, type);
        }
        configureHelpContainer();
    }

    /**
     * Clicks are blocked for one second so the next dialog cannot be opened twice by repeated
     * taps.
     */
    private void showAttackCountryDialog() {
        GameEngineController.disableClicksTemporary(1000);
        ShowDialogs.attackCountry(countryId);
    }

    private void showEspionageDialog() {
        GameEngineController.disableClicksTemporary(1000);
        // The spy-sabotage event is reused for espionage by setting isSpy; an InvasionId of 0 is
        // passed with it.
        Bundle bundle = new BundleUtil().id(countryId).get();
        bundle.putBoolean("isSpy", true);
        bundle.putInt("InvasionId", 0);
        GameEngineController.onEvent(EventType.SPY_SABOTAGE, bundle);
    }

    private void showSabotageDialog() {
        GameEngineController.disableClicksTemporary(1000);
        ShowDialogs.sabotageCountry(countryId);
    }

    private void showNuclearDialog() {
        // Status 0 offers to open the nuclear program screen, status 1 opens the instant-build
        // dialog for the program, and any other value allows a strike. BigDecimal.equals also
        // compares scale, so these branches match only values with scale 0 such as ZERO and ONE.
        if (NuclearProgramController.getInstance().getNuclearProgramStatus().equals(BigDecimal.ZERO)) {
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                    new BundleUtil().mes(R.string.nuclear_access_to_nuclear_warfare_hint)
                            .no(R.string.war_end_dialog_btn_title_dismiss)
                            .yes(R.string.nuclear_title_nuclear_program)
                            .confirm(StorageListener.put(() -> UpdatesListener.onResourceClicked(NuclearDialogType.NUCLEAR_PROGRAM, false)))
                            .get());
        } else if (NuclearProgramController.getInstance().getNuclearProgramStatus().equals(BigDecimal.ONE)) {
            GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(NuclearDialogType.NUCLEAR_PROGRAM.name()).get());
        } else {
            ShowDialogs.nuclearAttack(countryId);
        }
    }

    private void showDemandSurrenderDialog() {
        // A surrender demand is allowed once a year; a non-zero counter shows the next new-year
        // date instead.
        if (country.getSurrenderDemandsAmount() > 0) {
            String text = GameEngineController.getString(R.string.tip_require_to_join_next_year) +
                    "\n" + CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(text).gravity(Gravity.CENTER).get());
        } else {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                    new BundleUtil().mes(R.string.description_require_to_join_us)
                            .mesTwo(R.string.title_this_may_lead_to_war)
                            .confirm(StorageListener.put(() -> {
                                CountriesController.getInstance().demandSurrender(countryId);
                                // After demanding surrender, this dialog class is asked to refresh
                                // so the grid reflects the new state.
                                UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                            }))
                            .get());
        }
    }

    /**
     * Starts a coup: it first checks the country still exists, then reuses a running mercenary
     * campaign if there is one, and otherwise asks the player to pay for a new one.
     */
    private void showCoupDetatDialog() {
        if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
            return;
        }
        // An existing campaign opens its instant-build screen by the campaign id rather than the
        // country id.
        if (MercenariesController.getInstance().isCampaignToCountry(countryId)) {
            GameEngineController.onEvent(EventType.INSTANT_BUILD,
                    new BundleUtil().
                            type(MilitaryActionType.INSURRECTION.name()).
                            id(MercenariesController.getInstance().getIdByCountry(countryId)).get());
            return;
        }
        int message;
        // The hint depends on the rounded relationship: below 30, at least 70, or in between. At
        // 50 the middle hint is shown.
        if (country.getRoundedRelationship() < 30) {
            message = R.string.tip_revolution_is_right_decision;
        } else if (country.getRoundedRelationship() >= 70) {
            message = R.string.tip_revolution_good_relationship;
        } else {
            message = R.string.tip_revolution_more_loyal_measures;
        }
        BigDecimal militaryResCost = CountriesController.getInstance().getCoupDetatCost(country);
        // Distance to the player comes from CountryDistances with a 1/3 factor; the confirmation
        // dialog shows it as its second value.
        int distancePlayer = CountryDistances.getDistancePlayer(countryId, 1.0/3.0);
        Bundle args = new Bundle();
        args.putInt("messageInt", message);
        args.putSerializable("valueOne", militaryResCost);
        args.putInt("iconOne", R.drawable.ic_resources_shield);
        args.putInt("valueTwo", distancePlayer);
        args.putString("valueThree", context.getString(R.string.diplomacy_relation_friendship) + " (75)");
        InsurrectionConfirmationMilitaryDialog alert = new InsurrectionConfirmationMilitaryDialog();
        alert.setArguments(args);
        alert.show(getChildFragmentManager(), "dialog");
        // The listener is attached after show; it is only used once the user presses a button.
        alert.setListener(new BaseConfirmationMilitaryDialog.ConfirmationListener() {
            @Override
            public void onPositive() {
                // The country may have been annexed while the confirmation was open, so existence
                // is checked again before paying.
                if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
                    return;
                }
                ResourceCostAdapter costAdapter = new ResourceCostAdapter(1);
                costAdapter.addResource(MilitaryBuildingType.SHIELD, militaryResCost);
                // Shields are bought through the gems controller, and the campaign is only created
                // in its success callback. The new campaign's days left are shown as a formatted
                // time, and adapter position 4 is redrawn.
                GemsInstantController.getInstance().buyResourceOnGems(costAdapter, countryId, 0, () -> {
                    int id = MercenariesController.getInstance().addMercenariesCampaign(countryId, ALLIED_ARMY_LIMIT_COUNTRY);
                    int daysLeft = MercenariesController.getInstance().getMercenariesById(id).getDaysLeft();
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                            .mes(GameEngineController.getString(R.string.diplomacy_coup_military_equipment_sent)
                                    + "\n(" + CalendarController.getInstance().getFormatTime(daysLeft) + ")")
                            .get());
                    menuAdapter.notifyItemChanged(4);
                });
            }

            @Override
            public void onNegative() {
            }
        });
    }

    private void showRequestForAttackDialog() {
        // With wars disabled by the meetings controller the annexed-data event opens instead.
        // Otherwise a request is limited to one per year.
        if (GameEngineController.getInstance().getMeetingsController().getNoWars()) {
            GameEngineController.onEvent(EventType.ANNEXED_DATA, new BundleUtil().bool(false).get());
        } else if (country.getSendAttackPerYear() > 0) {
            String text = GameEngineController.getString(R.string.action_can_be_performed_once_a_year) + "\n" + CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(text).gravity(Gravity.CENTER).get());
        } else {
            GameEngineController.onEvent(EventType.ASK_ATTACK, new BundleUtil().id(countryId).get());
        }

    }

    /**
     * Insulting the country goes through a confirmation that warns it may lead to war.
     */
    private void showOffendDialog() {
        GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                new BundleUtil().mes(R.string.confirmation_sure_want_to_abuse)
                        .mesTwo(R.string.title_this_may_lead_to_war)
                        .confirm(StorageListener.put(() -> CountriesController.getInstance().offendCountry(country)))
                        .get());
    }

    private void showBuildEmbassyDialog() {
        GameEngineController.disableClicksTemporary(1000);
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // A finished embassy (flag 1, zero build days) offers demolition; any other state opens
        // the build flow.
        if (assets.getHasEmbassy() == 1 && assets.getEmbassyBuildDays() == 0) {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                    new BundleUtil().mes(R.string.diplomacy_confirmation_dialog_message_destroy_embassy)
                            .mesTwo(R.string.diplomacy_tip_relations_will_worse)
                            .confirm(StorageListener.put(() -> {
                                KievanLog.user("MapActivity -> user chosen Yes to destroy embassy");
                                DiplomacyController.getInstance().embassyDestroy(countryId);
                            }))
                            .get());
        } else {
            ShowDialogs.buildEmbassy(country);
        }
    }

    private void showPeaceTreatyDialog() {
        GameEngineController.disableClicksTemporary(1000);
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // Passes only with a working embassy. Flag 0 fails; flag 1 with 5 build days left fails;
        // flag 1 with 0 days passes; any other non-zero flag passes regardless of days. Failing
        // cases open the first-embassy dialog.
        if (assets.getHasEmbassy() != 0 && (assets.getHasEmbassy() != 1 || assets.getEmbassyBuildDays() <= 0)) {
            // A pending treaty request (days left above 0) opens its speed-up screen. No treaty
            // term opens the signing dialog; an active one opens the break dialog.
            if (assets.getPeaceTreatyRequestDays() > 0) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(MilitaryActionType.DIPLOMACY_ASSET.name()).id(countryId).get());
            } else if (assets.getPeaceTreatyTerm() == 0) {
                GameEngineController.onEvent(EventType.DIPLOMACY_TREATY, new BundleUtil().id(countryId).get());
            } else {
                GameEngineController.onEvent(EventType.DIPLOMACY_TREATY_BREAK, new BundleUtil().id(countryId).get());
            }
        } else {
            ShowDialogs.firstBuildEmbassy(countryId);
        }
    }

    /**
     * The same embassy rule as the peace treaty applies. A pending request can be sped up, no
     * alliance can be offered, and an existing one can be broken. The grid also reaches this
     * method for ASK_HELP.
     */
    public void showDefensiveAllianceDialog() {
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (assets.getHasEmbassy() != 0 && (assets.getHasEmbassy() != 1 || assets.getEmbassyBuildDays() <= 0)) {
            if (assets.getDefensiveAllianceRequestDays() > 0) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(MilitaryActionType.DEFENSIVE_ALLIANCE.name()).id(countryId).get());
            } else if (assets.getHasDefensiveAlliance() == 0) {
                GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                        new BundleUtil().mes(R.string.confirmation_offer_defensive_alliance)
                                .mesTwo(R.string.description_defensive_alliance)
                                .exit()
                                .confirm(StorageListener.put(() -> {
                                    DiplomacyController.getInstance().addDefensiveAlliance(countryId);
                                    UpdatesListener.update(MilitaryActionsUpdated.class);
                                }))
                                .get());
            } else {
                GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                        new BundleUtil().mes(R.string.confirmation_terminate_alliance_before_attack)
                                .mesTwo(R.string.description_this_will_worsen_relations)
                                .exit()
                                .confirm(StorageListener.put(() -> DiplomacyController.getInstance().breakDefensiveAlliance(countryId, false, true)))
                                .get());
            }
        } else {
            ShowDialogs.firstBuildEmbassy(countryId);
        }

    }

    /**
     * The same embassy rule applies. A pending request can be sped up, no active agreement opens
     * the trade dialog, and an active one can be cancelled after confirmation.
     */
    public void showTradeAgreementDialog() {
        GameEngineController.disableClicksTemporary(1000);
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (assets.getHasEmbassy() != 0 && (assets.getHasEmbassy() != 1 || assets.getEmbassyBuildDays() <= 0)) {
            if (assets.getTradeAgreementRequestDays() > 0) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(MilitaryActionType.TRADE_ASSET.name()).id(countryId).get());
            } else if (!DiplomacyController.getInstance().countryHasActiveTradeAgreement(countryId)) {
                GameEngineController.onEvent(EventType.TRADE_AGREEMENT, new BundleUtil().id(countryId).get());
            } else {
                GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                        new BundleUtil().mes(R.string.diplomacy_trade_break_confirmation_dialog_message)
                                .confirm(StorageListener.put(() -> {
                                    KievanLog.user("MapActivity -> user chosen Yes to break trade agreement");
                                    DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                                    // Cancelling clears the flag and lowers relations by a random
                                    // amount between 1 and 5, so 60 drops to roughly 55–59. Both
                                    // records are queued for saving, listeners are notified, and
                                    // the trade mission is removed with mission availability
                                    // recalculated.
                                    diplomacyAssets.setHasTradeAgreement(0);
                                    country.setRelationship(country.getRelationship() - RandomHelper.randomBetween(1.0, 5.0));
                                    GameEngineController.addUpdateToDB(country);
                                    GameEngineController.addUpdateToDB(diplomacyAssets);
                                    UpdatesListener.update(MilitaryActionsUpdated.class);
                                    UpdatesListener.update(RelationsUpdated.class);
                                    MissionsController.getController().deleteTradeMission();
                                    MissionsController.getInstance().updateMissionsAvailability(MissionType.STANDARD_TRADE_AGREEMENT.toString());
                                }))
                                .get());
            }
        } else {
            ShowDialogs.firstBuildEmbassy(countryId);
        }
    }

    private void showResearchContractDialog() {
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // This is the exact negation of the embassy rule used in the treaty and alliance handlers,
        // so both routes agree on which embassy states count as working.
        if (assets.getHasEmbassy() == 0 || (assets.getHasEmbassy() == 1 && assets.getEmbassyBuildDays() > 0)) {
            ShowDialogs.firstBuildEmbassy(countryId);
        } else if (assets.getHasResearchContract() == 0) {
            signResearchContract();
        } else {
            cancelResearchContract();
        }
    }

    private void signResearchContract() {
        // Signing needs a rounded relationship of at least 70. Below that, the confirm button
        // opens the send-help dialog to raise relations instead.
        if (country.getRoundedRelationship() < 70) {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                    new BundleUtil().mes(R.string.tip_impossible_sign_research_contract)
                            .mesTwo(R.string.description_research_contract)
                            .no(R.string.war_end_dialog_btn_title_dismiss)
                            .yes(R.string.title_improve_relationship)
                            .confirm(StorageListener.put(() -> showSendHelpDialog()))
                            .get());
        } else {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                    new BundleUtil().mes(R.string.tip_research_contract_have_good_relations)
                            .mesTwo(R.string.description_research_contract)
                            .no(R.string.war_end_dialog_btn_title_dismiss)
                            .yes(R.string.foreign_queries_btn_ok)
                            .confirm(StorageListener.put(() -> DiplomacyController.getInstance().signResearchContract(countryId)))
                            .get());
        }

    }

    /**
     * Cancellation goes straight to the controller with no confirmation step.
     */
    private void cancelResearchContract() {
        DiplomacyController.getInstance().cancelResearchContract(countryId);
    }


    /**
     * With an army already assigned to this country, its movement stage decides the action.
     * Stationed offers withdrawal, returning opens the return speed-up, and any other stage opens
     * the deployment speed-up.
     */
    private void showSendTroopsDialog() {
        AlliedArmy army = AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, true);
        if (army != null) {
            if (army.getMovementStage() == AlliedArmyController.STATIONED) {
                GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                        new BundleUtil().mes(R.string.confirmation_sure_to_withdraw_troops)
                                .confirm(StorageListener.put(() -> {
                                    AlliedArmyController.getInstance().cancelMilitaryAction(army);
                                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.dialog_troops_returning_home).get());
                                }))
                                .get());
            } else if (army.getMovementStage() == AlliedArmyController.RETURNING) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(MilitaryActionType.ALLIED_ARMY_RETURN.name()).id(army.getAlliedArmyId()).get());
            } else {
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(MilitaryActionType.ALLIED_ARMY.name()).id(army.getAlliedArmyId()).get());
            }
        } else if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 0) {
            signDefensiveAllianceDialog(GameEngineController.getString(R.string.tip_to_send_army_need_defensive_alliance));
        } else if (PlayerCountryController.getInstance().isNoArmyAvailable(country.isSeaAccess())) {
            showHireArmyDialog();
        } else {
            GameEngineController.onEvent(EventType.SEND_ARMY, new BundleUtil().id(countryId).bool(false).get());
        }
    }

    /**
     * Checks are made in order. A bot army already coming opens its speed-up, and a player army
     * from this country can be cancelled. After that an alliance is required, then an attack on
     * the player, enough travel time and enough free troops; only when all pass is the army
     * called.
     */
    private void showCallToArmsDialog() {
        AlliedArmy alliedArmyBot = AlliedArmyController.getInstance().getAlliedArmyFromCountry(countryId, 0);
        if (alliedArmyBot != null) {
            GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(MilitaryActionType.ALLIED_ARMY_BOT.name()).id(alliedArmyBot.getAlliedArmyId()).get());
        } else {
            AlliedArmy alliedArmyPlayer = AlliedArmyController.getInstance().getAlliedArmyFromCountry(countryId, 1);
            if (alliedArmyPlayer != null) {
                showCancelAlliedCampaignDialog(alliedArmyPlayer);
            } else if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 0) {
                signDefensiveAllianceDialog(GameEngineController.getString(R.string.tip_to_send_request_need_defensive_alliance));
            } else if (!InvasionController.getInstance().getPlayerUnderAttack()) {
                GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil().id(countryId).mes(R.string.our_troops_will_not_visit_you).get());
            } else if (!AlliedArmyController.getInstance().isArmyHaveEnoughTime(countryId)) {
                GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil().id(countryId).mes(R.string.our_troops_will_not_have_time).get());
            } else if (!AlliedArmyController.getInstance().isCountryHaveEnoughArmy(countryId)) {
                // When the country lacks troops, the message includes the date its army returns,
                // inserted into the localized string.
                GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil().id(countryId).mes(GameEngineController.getString(R.string.our_troops_are_away,
                        AlliedArmyController.getInstance().getArmyReturnDate(countryId))).get());
            } else {
                AlliedArmyController.getInstance().callToArms(countryId);
                GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil().id(countryId).mes(R.string.diplomacy_our_army_sent_to_help).get());
            }
        }
    }

    /**
     * The confirm button leads into showDefensiveAllianceDialog, which applies its own embassy
     * check.
     */
    private void signDefensiveAllianceDialog(String message) {
        GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                new BundleUtil().mes(message)
                        .no(R.string.war_end_dialog_btn_title_dismiss)
                        .yes(R.string.title_defensive_alliance)
                        .confirm(StorageListener.put(() -> showDefensiveAllianceDialog()))
                        .get());
    }

    private void showCancelAlliedCampaignDialog(AlliedArmy army) {
        // A cancellation is offered only when the player is receiving the help; otherwise nothing
        // happens.
        if (army.isPlayerTakesHelp()) {
            GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil().id(countryId).mes(R.string.confirmation_sure_no_need_help)
                    .confirm(StorageListener.put(() -> AlliedArmyController.getInstance().cancelMilitaryAction(army))).get());
        }
    }

    /**
     * Nothing happens without a pending meeting. The gold cost is coef × votes × (int)(101 −
     * relationship). With coef 2, 10 votes and relationship 60.4: 101 − 60.4 = 40.6, cast to 40,
     * giving 800, so worse relations cost more.
     */
    private void showBribeDialog() {
        Meeting meeting = MeetingsController.getInstance().getPlayerPendingMeeting();
        if (country != null && meeting != null) {
            int coefByType = MeetingsController.getInstance().getBribeCoefByType(meeting) * country.getVotes() * (int)(101.0 - country.getRelationship());

            Bundle bundle = new BundleUtil()
                    .title(StringsFactory.getMeetingsType(meeting.getType()))
                    .mesTwo(R.string.diplomacy_bribed_votes_amount)
                    .no(R.string.cancel)
                    .yes(R.string.title_bribe)
                    .confirm(StorageListener.put(() -> {
                        ResourceCostAdapter costAdapter = new ResourceCostAdapter(1);
                        costAdapter.addResource(OtherResourceType.GOLD, coefByType);
                        // Gold is taken through the gems controller, and the bribe is recorded
                        // only in its success callback, followed by a full info refresh.
                        GemsInstantController.getInstance().buyResourceOnGems(costAdapter, () -> {
                            MeetingsController.getInstance().bribeCountry(meeting, countryId, true);
                            countryInfoUpdated();
                            GameEngineController.onEvent(EventType.BASE_INFO,
                                    new BundleUtil().res(R.drawable.bg_diplomat)
                                            .mes(R.string.diplomacy_bribe_they_changed_decision).get());
                        });
                    }))
                    .get();
            // The raw cost and vote count go into the bundle as extra keys next to the BundleUtil
            // fields.
            bundle.putInt("cost", coefByType);
            bundle.putInt("votes", country.getVotes());
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG, bundle);
        }
    }

    private void showSendArmyDialog() {
        if (PlayerCountryController.getInstance().isNoArmyAvailable(country.isSeaAccess())) {
            showHireArmyDialog();
        } else {
            GameEngineController.onEvent(EventType.SEND_ARMY, new BundleUtil().id(countryId).bool(true).get());
        }
    }

    /**
     * Confirming opens the draft screen and records it on the engine's activity stack. The host
     * activity is finished unless it is MainActivity, and the context must be a BaseActivity for
     * that cast.
     */
    private void showHireArmyDialog() {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                new BundleUtil().mes(R.string.description_there_are_no_military_units)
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

    private void showSendPresentDialog() {
        // When the player has no goods to ship, an info message replaces the send-resources
        // dialog.
        if (PlayerCountryController.getInstance().isNoResources(true, false)) {
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.diplomacy_you_have_no_goods_to_ship).get());
        } else {
            GameEngineController.onEvent(EventType.SEND_RESOURCE_DIALOG, new BundleUtil().id(countryId).get());
        }
    }

    private void showSendHelpDialog() {
        GameEngineController.onEvent(EventType.SEND_HELP, new BundleUtil().id(countryId).get());
    }

    private void showUpholdSovereigntyDialog() {
        // Limited to once a year; after confirming, only the matching grid item is redrawn.
        if (country.getUpholdSovereigntyAmount() > 0) {
            String text = GameEngineController.getString(R.string.action_can_be_performed_once_a_year) + "\n" + CalendarController.getInstance().getNewYearDate();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(text).gravity(Gravity.CENTER).get());
        } else {
            GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                    new BundleUtil().mes(R.string.description_support_sovereignty)
                            .no(R.string.war_end_dialog_btn_title_dismiss)
                            .yes(R.string.title_support_sovereignty)
                            .confirm(StorageListener.put(() -> {
                                CountriesController.getInstance().upholdSovereignty(country);
                                updateMenuItem(CountryMenuItemType.UPHOLD_SOVEREIGNTY);
                            }))
                            .get());
        }
    }

    private void showMissionaryDialog() {
        // A country already under a religion campaign opens that campaign's speed-up instead of a
        // new offer.
        if (ReligionController.getInstance().getReligionByCountryId(countryId) != null) {
            GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(MilitaryActionType.MISSIONARY_WORK.name()).id(countryId).get());
            return;
        }

        Bundle bundle = new BundleUtil().res(R.drawable.bg_missionary).
                mes(R.string.description_missionary_work)
                .get();
        // The gold cost is derived from the country's population. When the player cannot afford
        // it, the amount is shown in dark red, but the dialog still opens.
        BigDecimal cost = ReligionController.getInstance().getMissionaryCost(new BigDecimal(country.getMainResources().getPopulation()));
        bundle.putSerializable("valueOne", cost);
        if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, cost)) {
            bundle.putInt("valueOneColor", R.color.colorDarkRed);
        }
        // This confirmation passes its callback under the idConfirm key instead of
        // BundleUtil.confirm. The campaign is added only after the gold purchase succeeds.
        bundle.putInt("idConfirm", StorageListener.put(() -> {
            ResourceCostAdapter costAdapter = new ResourceCostAdapter(1);
            costAdapter.addResource(OtherResourceType.GOLD, cost);
            GemsInstantController.getInstance().buyResourceOnGems(costAdapter, countryId, 0, () -> {
                ReligionController.getInstance().addMissionaryCampaign(countryId);
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().
                        mes(R.string.diplomacy_missionaries_dispatched).res(R.drawable.bg_missionary).get());
                updateMenuItem(CountryMenuItemType.MISSIONARY_WORK);
            });
        }));
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
    }

    private void showIdeologyDialog() {
        IdeologyController.getInstance().showIdeologyCampaignDialog(countryId);
    }

    private void showInWarDialog() {
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.dialog_we_are_at_war).get());
    }

    /**
     * Redraws one grid item. Types not present on the current tab return -1 and are skipped, and a
     * null adapter is ignored.
     */
    private void updateMenuItem(CountryMenuItemType type) {
        if (menuAdapter != null) {
            int itemPosition = menuAdapter.getItemPosition(type);
            if (itemPosition == -1) return;
            menuAdapter.notifyItemChanged(itemPosition);
        }
    }

    /**
     * Deleting the viewed country closes the dialog. Deleting another country refreshes the info
     * only when at most one country remains.
     */
    @Override
    public void countryDeleted(int countryId) {
        if (countryId == this.countryId) {
            dismiss();
        } else if (CountriesController.getInstance().getCountryNonSort().size() <= 1) {
            countryInfoUpdated();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with onCreateView: stops the resource strip timer and resumes the calendar paused
        // there.
        super.onDestroyView();
        TimerController.getInstance().stopAutoScrollResources();
        CalendarController.getInstance().resumeGame();
    }

    /**
     * Callers may be off the UI thread, so all view work is posted to it. It rebuilds the help
     * row, the relation label and icon, and every diplomacy-related grid item.
     */
    @Override
    public void relationsUpdated() {
        GameEngineController.runOnUiThread(() -> {
            configureHelpContainer();
            tvRelation.setText(StringsFactory.getRelationColorText(country.getRoundedRelationship()));
            ivRelation.setImageResource(IconFactory.getTensityIconDiplomacy((int)country.getRoundedRelationship()));
            updateMenuItem(CountryMenuItemType.NONAGGRESSION_PACT);
            updateMenuItem(CountryMenuItemType.TRADE_AGREEMENT);
            updateMenuItem(CountryMenuItemType.DEFENSIVE_ALLIANCE);
            updateMenuItem(CountryMenuItemType.RESEARCH_AGREEMENT);
            updateMenuItem(CountryMenuItemType.SEND_TROOPS);
            updateMenuItem(CountryMenuItemType.CALL_TO_ARMS);
            updateMenuItem(CountryMenuItemType.BUILD_EMBASSY);
            updateMenuItem(CountryMenuItemType.ASK_HELP);
        });
    }

    /**
     * Ignores updates for other countries.
     */
    @Override
    public void relationsUpdated(int countryId) {
        if (this.countryId == countryId) {
            GameEngineController.runOnUiThread(this::relationsUpdated);
        }
    }

    /**
     * The label uses the rounded value passed in, while the icon is looked up as 100 minus the
     * stored rounded relationship.
     */
    @Override
    public void relationUpdated(int countryId, double relationship) {
        if (this.countryId == countryId) {
            GameEngineController.runOnUiThread(() -> {
                tvRelation.setText(StringsFactory.getRelationColorText(Math.round(relationship)));
                ivRelation.setImageResource(IconFactory.getTensityIcon(100 - (int)country.getRoundedRelationship()));
            });
        }
    }

    /**
     * Redraws the strength bar, stats, religion and ideology, then resets the grid items before
     * notifying. It relies on menuAdapter having been created in onCreateView.
     */
    public void countryInfoUpdated() {
        GameEngineController.runOnUiThread(() -> {
            configurePotentialView();
            tvOther.setText(NumberHelp.get(country.getMilitaryTotalPotential().divide(BigInteger.TEN)));
            tvReligion.setText(StringsFactory.getReligionTitle(country.getReligion()));
            imgReligion.setImageResource(IconFactory.getReligion(country.getReligion()));
            configureIdeologyBlock();
            NumberHelp.set(tvSquare, country.getArea());
            NumberHelp.set(tvPopulation, country.getMainResources().getPopulation());
            menuAdapter.resetMenuItems();
            menuAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Ignores updates for other countries.
     */
    public void countryInfoUpdated(int countryId) {
        if (this.countryId == countryId) {
            countryInfoUpdated();
        }
    }

    /**
     * Tablet layouts are recognised by the resource_set string matching one of three
     * smallest-width qualifiers; any other value counts as a phone.
     */
    private boolean isTablet() {
        String resourceSet = GameEngineController.getContext().getString(R.string.resource_set);
        return resourceSet.equals("sw590dp") || resourceSet.equals("sw700dp") || resourceSet.equals("sw780dp");
    }
}
