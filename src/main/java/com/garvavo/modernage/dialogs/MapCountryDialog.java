/*
 * Shows a map popup for one country, whose id comes from the "CountryId" argument. The popup holds
 * the country's name, flag and emblems, a bar comparing the player's forces with this country's,
 * and seven action buttons around the flag. onCreateView marks the map dialog active and calls
 * configureViewsWithType. That method first computes the diplomacy flags with
 * updateDiplomacyStatus(true) and then draws and places the buttons, because each background
 * setter picks its image from those flags. While the dialog is registered with CalendarController,
 * each day change runs updateDiplomacyStatus(false), which re-reads the country's DiplomacyAssets
 * and posts redraws to the UI thread. Each button tap hands off to an action method, which mostly
 * raises a GameEngineController event or a ShowDialogs dialog, and the dialog then either
 * dismisses or calls delayedReset.
 */
package com.garvavo.modernage.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.interfaces.CalendarOnDayChangedListener;
import com.garvavo.modernage.interfaces.CountryDeleted;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.SelectorCreator;
import com.garvavo.modernage.utils.ShowDialogs;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MapCountryDialog extends BaseCloseableDialog implements CountryDeleted, CalendarOnDayChangedListener {

    /**
     * Action buttons, assigned in configureViewsWithType. The redraw lambdas that
     * updateDiplomacyStatus posts also use them, so a day change must not redraw before they are
     * set; isFirstTime guards this.
     */
    private ImageView embassyButton;
    private ImageView tradeButton;
    private ImageView nonagressionButton;
    private ImageView warButton;
    private ImageView sabotageButton;
    private ImageView espionageButton;
    private ImageView nuclearWarfareButton;

    /**
     * Id of the country shown, read from the arguments in onCreateView. Every lookup, action
     * method and day-change refresh in this dialog uses it.
     */
    private int countryId;
    /**
     * Nuclear status last drawn on the nuclear button, as set by setNuclearButtonBackground: 0, 1
     * or 10. On a day change the button is redrawn when this differs from the player's current
     * status.
     */
    private int currentNuclearStatus;

    /**
     * Current normal-state button images, replaced each time a setter runs. configureViewsWithType
     * reads their bitmap sizes to compute the button margins.
     */
    private BitmapDrawable bitmapNuclearDrawable;
    private BitmapDrawable bitmapEmbassyDrawable;
    private BitmapDrawable bitmapTradeDrawable;
    private BitmapDrawable bitmapNonagressionDrawable;
    private BitmapDrawable bitmapWarDrawable;
    private BitmapDrawable bitmapSabotageDrawable;

    /**
     * Shade images that SelectorCreator.combineDrawables layers with the matching image to form
     * the second drawable of each button's selector.
     */
    private BitmapDrawable bitmapEmbassyDrawableShade;
    private BitmapDrawable bitmapTradeDrawableShade;
    private BitmapDrawable bitmapNonagressionDrawableShade;
    private BitmapDrawable bitmapWarDrawableShade;
    private BitmapDrawable bitmapSabotageDrawableShade;

    /**
     * Id of the country that testAnnexAnotherCountry uses as the annexing side. It is static, so
     * every instance of this dialog shares it.
     */
    private static int idAnnexor = 1;

    /**
     * Set to true in updateDiplomacyStatus when an action can be started. Embassy: no embassy and
     * no build days. Trade and treaty: embassy built, none in place and no request pending.
     * Sabotage: the saboteur cooldown for this country is zero. War: the meetings controller
     * reports no ban on wars.
     */
    private boolean embassyAvailable;
    private boolean tradeAgreementAvailable;
    private boolean peaceTreatyAvailable;
    private boolean sabotageAvailable;
    private boolean warsAvailable;

    /**
     * embassyActive means the embassy is built, treatyActive means the treaty term is above zero,
     * and tradeActive means the agreement is in place, each with nothing pending. embassyWait
     * means the embassy exists but build days remain, and it is the only flag recomputed on every
     * refresh.
     */
    private boolean embassyActive;
    private boolean embassyWait;
    private boolean tradeAgreementActive;
    private boolean peaceTreatyActive;

    /**
     * Set only by testAnnexCountries. When it is true, onDestroy deletes the country before the
     * fragment is torn down.
     */
    private boolean destroyCountry;

    /**
     * Assigned early in configureViewsWithType. Every background setter reads bitmaps from it, so
     * no setter may run before that assignment.
     */
    private DisplayMetricsHelper displayMetrics;

    /**
     * Registers for day changes each time the dialog resumes, and onDestroyView removes the
     * listener again. With a "mission" argument, the root view is passed to HighlightController
     * for highlighting.
     */
    @Override
    public void onResume() {
        super.onResume();
        CalendarController.getInstance().addOnDayChangedListener(this);
        if (getArguments().containsKey("mission")) {
            HighlightController.getInstance().uiLoaded((ViewGroup) getView());
        }
    }

    /**
     * Undoes what onCreateView and onResume set up: the day-change listener and the engine's
     * map-dialog-active flag.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CalendarController.getInstance().removeOnDayChangedListener(this);
        GameEngineController.getInstance().setMapDialogActive(false);
    }

    /**
     * The base class inflates dialog_map_country under the name "map". A missing view or a missing
     * argument bundle means there is no country to show, so the dialog closes at once and returns
     * no view.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        View view = super.onCreateView(inflater, "map", R.layout.dialog_map_country, true);
        if (view == null || bundle == null) {
            dismiss();
            return null;
        }

        // Cleared again in onDestroyView, so the engine sees the flag as true only while this
        // dialog has a view.
        GameEngineController.getInstance().setMapDialogActive(true);
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // Must be read before configureViewsWithType runs, because that method looks the country
        // up by this id.
        countryId = bundle.getInt("CountryId");
        configureViewsWithType(view);

        return view;
    }

    /**
     * Builds the whole dialog for countryId: header, flag, emblems, force bar, button images and
     * positions, dimming and click handlers. Every margin below is added to the value from the
     * layout with +=, so running this twice on the same view would shift the buttons again.
     */
    public void configureViewsWithType(View view) {

        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);

        // The country may have been removed from the game; in that case nothing is drawn and the
        // dialog closes.
        if (country == null) {
            KievanLog.user("MapCountryDialog Error: country == null! Dialog closed.");
            dismiss();
            return;
        }

        OpenSansButton closeButton = view.findViewById(R.id.mapCountryDialogButtonClose);
        closeButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });

        // Opens the detail info for this country through an engine event, keeps the dialog open
        // and calls delayedReset.
        OnOneClickListener buttonInfoOnClickListener = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CountryId", countryId);
                GameEngineController.getInstance().onEvent(EventType.COUNTRY_DETAIL_INFO, bundle);
                delayedReset();
            }
        };
        OpenSansButton buttonInfo = view.findViewById(R.id.mapCountryDialogButtonInfo);
        buttonInfo.setOnClickListener(buttonInfoOnClickListener);

        Context ctx = GameEngineController.getContext();
        // Must run before the button setters below, since each one picks its image from these
        // flags. Passing true stops redraws from being posted, because the buttons are not created
        // yet and displayMetrics is still unset.
        updateDiplomacyStatus(true);

        OpenSansTextView tvCountryName = view.findViewById(R.id.mapCountryDialogCountryName);
        // The country name is stored as a string resource name; it is resolved through ResByName
        // and then upper-cased for the header.
        String countryName = ResByName.stringByName(country.getName(), ctx.getPackageName(), ctx).toUpperCase();
        tvCountryName.setText(countryName);

        displayMetrics = GameEngineController.getDisplayMetrics();

        ImageView flagCountry = view.findViewById(R.id.phFlag);
        // The flag's layout params are replaced with centred WRAP_CONTENT params with zero
        // margins. The flag bitmap's width then sets the horizontal position of the whole button
        // ring.
        BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("phFlag"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        flagCountry.setLayoutParams(layoutParams);
        Bitmap countryFlagBitmap = backgroundDrawable.getBitmap();
        int countryFlagWidth = countryFlagBitmap.getWidth();
        flagCountry.setBackground(backgroundDrawable);

        ImageView circleBackground = view.findViewById(R.id.emblemBack);
        circleBackground.setImageBitmap(displayMetrics.getBitmap("emblemBack"));

        ImageView countryEmblem = view.findViewById(R.id.emblemLarge);
        Bitmap emblemBitmap = displayMetrics.getScaledEmblem(countryId);
        countryEmblem.setImageBitmap(emblemBitmap);

        Display display = ((AppCompatActivity) GameEngineController.getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Width used for all button offsets below; the Display size read just above is not used by
        // this method.
        int screenWidth = DisplayMetricsHelper.getScreenWidth();

        // embassy button
        embassyButton = view.findViewById(R.id.btEmbassy);
        embassyButton.setScaleType(ImageView.ScaleType.CENTER);
        setEmbassyButtonBackground();
        Bitmap bitmapEmbassy = bitmapEmbassyDrawable.getBitmap();
        RelativeLayout.MarginLayoutParams layoutParamsEmbassy = (RelativeLayout.MarginLayoutParams) embassyButton.getLayoutParams();
        // Left column, top button. The margin adds screenWidth/2 minus twice the embassy width
        // minus half the flag width plus a fifth of the flag width. With screen 1080, button 120
        // and flag 300: 540-120-150-120+60 = 210.
        layoutParamsEmbassy.leftMargin += (screenWidth / 2
                - bitmapEmbassy.getWidth() - countryFlagWidth / 2 - bitmapEmbassy.getWidth())
                + countryFlagWidth / 5;

        // trade button
        tradeButton = view.findViewById(R.id.btTrade);
        tradeButton.setScaleType(ImageView.ScaleType.CENTER);
        setTradeButtonBackground();
        Bitmap bitmapTrade = bitmapTradeDrawable.getBitmap();
        RelativeLayout.LayoutParams layoutParamsTrade = (RelativeLayout.LayoutParams) tradeButton.getLayoutParams();
        // The middle button of each column uses a seventh and a half of the flag width instead of
        // a fifth, so it sits a little further out. With flag 300 that is 40 instead of 60, so it
        // ends 20 pixels further from the flag, forming a curve.
        layoutParamsTrade.leftMargin += (screenWidth / 2
                - bitmapEmbassy.getWidth() - countryFlagWidth / 2 - bitmapEmbassy.getWidth())
                + (int) (countryFlagWidth / 7.5f);
        // Stacks trade directly below embassy. All offsets in both columns use the embassy
        // bitmap's size for every button.
        layoutParamsTrade.topMargin += bitmapEmbassy.getHeight();

        // non aggression button
        nonagressionButton = view.findViewById(R.id.btNonagression);
        nonagressionButton.setScaleType(ImageView.ScaleType.CENTER);
        setNonagressionButtonBackground();

        RelativeLayout.MarginLayoutParams layoutParamsNonagression = (RelativeLayout.MarginLayoutParams) nonagressionButton.getLayoutParams();
        layoutParamsNonagression.leftMargin += (screenWidth / 2
                - bitmapEmbassy.getWidth() - countryFlagWidth / 2 - bitmapEmbassy.getWidth())
                + countryFlagWidth / 5;
        // Adds trade's already-increased top margin plus trade's height, which places the third
        // button below the second.
        layoutParamsNonagression.topMargin += layoutParamsTrade.topMargin + bitmapTrade.getHeight();

        // war button
        warButton = view.findViewById(R.id.btWar);
        warButton.setScaleType(ImageView.ScaleType.CENTER);
        setWarButtonBackground();
        Bitmap bitmapWar = bitmapWarDrawable.getBitmap();
        RelativeLayout.MarginLayoutParams layoutParamsWar = (RelativeLayout.MarginLayoutParams) warButton.getLayoutParams();
        // The right column mirrors the left one using rightMargin and the same formula: war on
        // top, sabotage in the middle, espionage at the bottom.
        layoutParamsWar.rightMargin += (screenWidth / 2
                - bitmapEmbassy.getWidth() - countryFlagWidth / 2 - bitmapEmbassy.getWidth())
                + countryFlagWidth / 5;

        // sabotage button
        sabotageButton = view.findViewById(R.id.btSabotage);
        sabotageButton.setScaleType(ImageView.ScaleType.CENTER);
        setSabotageButtonBackground();
        Bitmap bitmapSabotage = bitmapSabotageDrawable.getBitmap();
        RelativeLayout.MarginLayoutParams layoutParamsSabotage = (RelativeLayout.MarginLayoutParams) sabotageButton.getLayoutParams();
        layoutParamsSabotage.rightMargin += (screenWidth / 2
                - bitmapEmbassy.getWidth() - countryFlagWidth / 2 - bitmapEmbassy.getWidth())
                + (int) (countryFlagWidth / 7.5f);
        layoutParamsSabotage.topMargin += bitmapWar.getHeight();

        // espionage button
        espionageButton = view.findViewById(R.id.btEspionage);
        espionageButton.setScaleType(ImageView.ScaleType.CENTER);
        // The espionage images never change with game state, so they are built once here and kept
        // in locals instead of fields.
        BitmapDrawable bitmapEspionageDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapEspionage"));
        BitmapDrawable bitmapEspionageDrawableShade = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapEspionageShade"));
        espionageButton.setBackground(SelectorCreator.makeSelector(bitmapEspionageDrawable, SelectorCreator.combineDrawables(bitmapEspionageDrawable, bitmapEspionageDrawableShade)));

        RelativeLayout.MarginLayoutParams layoutParamsEspionage = (RelativeLayout.MarginLayoutParams) espionageButton.getLayoutParams();
        layoutParamsEspionage.rightMargin += (screenWidth / 2
                - bitmapEmbassy.getWidth() - countryFlagWidth / 2 - bitmapEmbassy.getWidth())
                + countryFlagWidth / 5;
        layoutParamsEspionage.topMargin += layoutParamsSabotage.topMargin + bitmapSabotage.getHeight();

        // nuclearWarfare button
        nuclearWarfareButton = view.findViewById(R.id.btNuclearWarfare);
        nuclearWarfareButton.setScaleType(ImageView.ScaleType.CENTER);
        setNuclearButtonBackground();

        RelativeLayout.LayoutParams nuclearWarfareLayoutParams = (RelativeLayout.LayoutParams) nuclearWarfareButton.getLayoutParams();
        // The nuclear button is centred under the flag instead of sitting in a column.
        nuclearWarfareLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nuclearWarfareButton.setLayoutParams(nuclearWarfareLayoutParams);

        RelativeLayout.MarginLayoutParams layoutParamsCountryEmblem = (RelativeLayout.MarginLayoutParams) flagCountry.getLayoutParams();
        // Centres the flag vertically against a column three buttons tall. With button height 100
        // and flag height 240: (300-240)/2 = 30 is added to the flag's top margin, which the
        // params above reset to 0.
        int offsetFlagForTheStrangeParts = (bitmapEmbassyDrawable.getBitmap().getHeight() * 3 - countryFlagBitmap.getHeight()) / 2;
        layoutParamsCountryEmblem.topMargin += offsetFlagForTheStrangeParts;

        RelativeLayout.MarginLayoutParams nuclearWarfareLayoutParams2 = (RelativeLayout.MarginLayoutParams) nuclearWarfareButton.getLayoutParams();
        // Replaces the top margin instead of adding to it, pulling the button up by a third of its
        // image height so it overlaps the flag. With an image height of 90 the margin becomes -30.
        nuclearWarfareLayoutParams2.topMargin = -nuclearWarfareButton.getBackground().getIntrinsicHeight() / 3;

        // country emblem background
        ImageView countryEmblemBackground = view.findViewById(R.id.countryEmblemBackground);
        BitmapDrawable drawableEmblemBackground = new BitmapDrawable(getResources(), displayMetrics.getBitmap("icMapEmblem1"));
        countryEmblemBackground.setBackground(drawableEmblemBackground);

        // enemy emblem background
        ImageView enemyEmblemBackground = view.findViewById(R.id.enemyEmblemBackground);
        BitmapDrawable drawableEnemyBackground = new BitmapDrawable(getResources(), displayMetrics.getBitmap("icMapEmblem2"));
        enemyEmblemBackground.setBackground(drawableEnemyBackground);

        // Left emblem is the player's country and right emblem is the shown country, matching the
        // sides of the force bar.
        ImageView ownEmblem = view.findViewById(R.id.countryEmblem);
        int playerId = PlayerCountry.getInstance().getId();
        ownEmblem.setImageBitmap(displayMetrics.getScaledEmblem(playerId));

        ImageView enemyEmblem = view.findViewById(R.id.enemyEmblem);
        enemyEmblem.setImageBitmap(displayMetrics.getScaledEmblem(countryId));

        // forces comparison between the player and this country
        CountriesController.getInstance().updateCountryArmy(country, false);
        // Both potentials are divided by 10 with integer division before comparing. Values under
        // 10 become zero, so potentials of 9 and 5 both become 0 and take the equal branch.
        BigInteger attack = PlayerCountry.getInstance().getMilitaryPotential(true, null).divide(new BigInteger("10"));
        BigInteger defense = country.getMilitaryPotential().divide(new BigInteger("10"));

        ProgressBar forcesProgressBar = view.findViewById(R.id.mapCountryDialogForcesProgressBar);
        forcesProgressBar.setMax(100);

        // The equal check comes first, so two zero values show 50 and never reach the division.
        // Otherwise the bar shows the attack share in whole percent: attack 300 and defense 700
        // give 30000/1000 = 30.
        if (defense.compareTo(attack) == 0) {
            forcesProgressBar.setProgress(50);
        } else if (defense.equals(BigInteger.ZERO)) {
            forcesProgressBar.setProgress(100);
        } else if (attack.equals(BigInteger.ZERO)) {
            forcesProgressBar.setProgress(0);
        } else {
            BigInteger totalPower = attack.add(defense);
            int progressLevel = attack.multiply(new BigInteger("100")).divide(totalPower).intValue();
            forcesProgressBar.setProgress(progressLevel);
        }

        // barbarians
        if (country.isBarbarian()) {
            embassyButton.setVisibility(View.INVISIBLE);
            nonagressionButton.setVisibility(View.INVISIBLE);
            tradeButton.setVisibility(View.INVISIBLE);
        }

        // no embassy state at all: the embassy button is disabled
        if (!embassyActive && !embassyAvailable && !embassyWait) {
            // Re-enabled by the redraw that updateDiplomacyStatus posts once the embassy becomes
            // available or is established.
            embassyButton.setEnabled(false);
        }

        // The condition reduces to embassyAvailable || !embassyActive. While the embassy is being
        // built both flags are false, so trade is dimmed. Once it is built (available false,
        // active true) trade stays opaque and shows its wait image instead.
        if (!(tradeAgreementActive || tradeAgreementAvailable) && (embassyAvailable || !embassyAvailable && !embassyActive)) {
            tradeButton.setAlpha(0.5f);
        }

        // Dims the non-aggression button under the same embassy condition as trade, unless a
        // treaty is available or active.
        if (!(peaceTreatyActive || peaceTreatyAvailable) && (embassyAvailable || !embassyAvailable && !embassyActive)) {
            nonagressionButton.setAlpha(0.5f);
        }

        // click listeners

        embassyButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("MapCountryDialog -> embassy tapped, countryId == " + countryId);
                // embassyWait is from the last refresh. Tapping during construction raises the
                // instant-build offer and keeps the dialog open; every other state dismisses it.
                buildEmbassy(countryId);
                if (!embassyWait) {
                    dismiss();
                } else {
                    delayedReset();
                }
            }
        });

        nonagressionButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("MapCountryDialog -> peace treaty tapped, countryId == " + countryId);

                peaceTreaty(countryId);
                // The dialog closes only when exactly one of the two treaty flags is set. When
                // neither is set, the action shows the embassy prompt or the instant-build offer
                // instead, and the dialog stays open.
                if ((peaceTreatyAvailable && !peaceTreatyActive) || (!peaceTreatyAvailable && peaceTreatyActive)) {
                    dismiss();
                } else {
                    delayedReset();
                }
            }
        });

        tradeButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("MapCountryDialog -> trade agreement tapped, countryId == " + countryId);
                tradeDeal(countryId);
                // The same exactly-one-flag rule as the treaty button decides whether the dialog
                // closes or stays open.
                if ((tradeAgreementAvailable && !tradeAgreementActive) || (!tradeAgreementAvailable && tradeAgreementActive)) {
                    dismiss();
                } else {
                    delayedReset();
                }
            }
        });

        espionageButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("MapCountryDialog -> trade agreement tapped, countryId == " + countryId);
                // Espionage always closes the dialog, whatever state the country is in.
                espionage(countryId);
                dismiss();
            }
        });

        sabotageButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("MapCountryDialog -> trade agreement tapped, countryId == " + countryId);
                sabotage(countryId);
                // Closes only when the sabotage cooldown had run out at the last refresh;
                // otherwise the dialog stays open.
                if (sabotageAvailable) {
                    dismiss();
                } else {
                    delayedReset();
                }
            }
        });

        nuclearWarfareButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("MapCountryDialog -> Nuclear Warfare tapped, countryId == " + countryId);
                BigDecimal nuclearProgramStatus = PlayerCountry.getInstance().getNuclearProgram().getNuclearProgramStatus();
                // Only a nuclear program status of exactly ten starts nuclear warfare.
                // BigDecimal.equals also compares scale, so a status held as 10.0 takes the hint
                // branch. Below ten, a hint message is raised and the dialog stays open.
                if (nuclearProgramStatus.equals(BigDecimal.TEN)) {
                    nuclearWarfare(countryId);
                    dismiss();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", GameEngineController.getContext()
                            .getString(R.string.nuclear_access_to_nuclear_warfare_hint));
                    GameEngineController.getInstance().onEvent(EventType.BASE_MILITARY_INFO, bundle);
                    delayedReset();
                }
            }
        });

        warButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                attackCountry(countryId);
                // Closes only when wars were allowed at the last refresh; otherwise the dialog
                // stays open.
                if (warsAvailable) {
                    dismiss();
                } else {
                    delayedReset();
                }
            }
        });
    }

    /**
     * Recomputes the diplomacy flags for this country. Apart from embassyWait, and embassyAvailable,
     * which is cleared once the embassy is established, these flags only ever go from false to
     * true here and are never cleared while the dialog lives. When the call
     * is not the first one, redraws are posted to the UI thread, because day changes may arrive on
     * another thread.
     */
    private void updateDiplomacyStatus(boolean isFirstTime) {
        // The country may have been deleted since the dialog opened, so each refresh checks for it
        // again.
        Country country = CountriesController.getInstance().getCountryById(countryId);

        if (country == null) {
            KievanLog.user("MapCountryDialog Error: country == null! Dialog closed.");
            dismiss();
            return;
        }

        DiplomacyController diplomacyController = GameEngineController.getInstance().getDiplomacyController();
        DiplomacyAssets diplomacyAsset = diplomacyController.getDiplomacyAsset(countryId);

        // embassy
        if (!embassyAvailable && diplomacyAsset.getHasEmbassy() == 0 & diplomacyAsset.getEmbassyBuildDays() == 0) {
            embassyAvailable = true;
            // on the first run the buttons are not set up yet
            if (!isFirstTime) {
                Activity ctx = (Activity) GameEngineController.getContext();
                // The lambda may run after the dialog was detached, so it does nothing unless the
                // fragment is still added.
                ctx.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    setEmbassyButtonBackground();
                    // Re-enabling also undoes the half-alpha dimming that configureViewsWithType
                    // put on trade and non-aggression.
                    if (!embassyButton.isEnabled()) {
                        embassyButton.setEnabled(true);
                        tradeButton.setAlpha(1.0f);
                        nonagressionButton.setAlpha(1.0f);
                    }
                });
            }
        }

        if (!embassyActive && diplomacyAsset.getHasEmbassy() == 1 & diplomacyAsset.getEmbassyBuildDays() == 0) {
            embassyActive = true;
            // Clearing availability here makes setEmbassyButtonBackground pick the cancel image on
            // its next run.
            embassyAvailable = false;
            // on the first run the buttons are not set up yet
            if (!isFirstTime) {
                Activity cx = (Activity) GameEngineController.getContext();
                cx.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    setEmbassyButtonBackground();
                    if (!embassyButton.isEnabled()) {
                        embassyButton.setEnabled(true);
                        tradeButton.setAlpha(1.0f);
                        nonagressionButton.setAlpha(1.0f);
                    }
                });
            }
        }

        embassyWait = (diplomacyAsset.getHasEmbassy() == 1) && (diplomacyAsset.getEmbassyBuildDays() > 0);

        // non aggression
        if (!peaceTreatyAvailable && diplomacyAsset.getHasEmbassy() == 1
                & diplomacyAsset.getEmbassyBuildDays() == 0
                & diplomacyAsset.getPeaceTreatyTerm() == 0
                & diplomacyAsset.getPeaceTreatyRequestDays() == 0
        ) {
            peaceTreatyAvailable = true;
            if (!isFirstTime) {
                Activity cx = (Activity) GameEngineController.getContext();
                cx.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    setNonagressionButtonBackground();
                    // Restores full alpha only if the buttons are still dimmed from
                    // configureViewsWithType.
                    if (nonagressionButton.getAlpha() != 1.0f) {
                        tradeButton.setAlpha(1.0f);
                        nonagressionButton.setAlpha(1.0f);
                    }
                });
            }
        }

        // A treaty counts as active once its term is above zero and no request days remain.
        if (!peaceTreatyActive && diplomacyAsset.getPeaceTreatyTerm() > 0 & diplomacyAsset.getPeaceTreatyRequestDays() == 0) {
            peaceTreatyActive = true;
            if (!isFirstTime) {
                Activity cx = (Activity) GameEngineController.getContext();
                cx.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    setNonagressionButtonBackground();
                    if (nonagressionButton.getAlpha() != 1.0f) {
                        tradeButton.setAlpha(1.0f);
                        nonagressionButton.setAlpha(1.0f);
                    }
                });
            }
        }

        // trade agreement

        if (!tradeAgreementAvailable && diplomacyAsset.getHasEmbassy() == 1 & diplomacyAsset.getEmbassyBuildDays() == 0 & diplomacyAsset.getHasTradeAgreement() == 0 & diplomacyAsset.getTradeAgreementRequestDays() == 0) {
            tradeAgreementAvailable = true;
            if (!isFirstTime) {
                Activity cx = (Activity) GameEngineController.getContext();
                cx.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    setTradeButtonBackground();
                    if (tradeButton.getAlpha() != 1.0f) {
                        tradeButton.setAlpha(1.0f);
                        nonagressionButton.setAlpha(1.0f);
                    }
                });
            }
        }

        // An agreement counts as active once hasTradeAgreement is 1 and no request days remain.
        if (!tradeAgreementActive && diplomacyAsset.getHasTradeAgreement() == 1 & diplomacyAsset.getTradeAgreementRequestDays() == 0) {
            tradeAgreementActive = true;
            if (!isFirstTime) {
                Activity cx = (Activity) GameEngineController.getContext();
                cx.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    setTradeButtonBackground();
                    if (tradeButton.getAlpha() != 1.0f) {
                        tradeButton.setAlpha(1.0f);
                        nonagressionButton.setAlpha(1.0f);
                    }
                });
            }
        }


        // war
        if (!warsAvailable && !GameEngineController.getInstance().getMeetingsController().getNoWars()) {
            warsAvailable = true;
            if (!isFirstTime) {
                Activity ctx = (Activity) GameEngineController.getContext();
                ctx.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    setWarButtonBackground();
                });
            }
        }

        // sabotage
        if (!sabotageAvailable && GameEngineController.getInstance().getSaboteurController().getCooldownTime(country.getId()) == 0) {
            sabotageAvailable = true;
            if (!isFirstTime) {
                Activity ctx = (Activity) GameEngineController.getContext();
                ctx.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    setSabotageButtonBackground();
                });
            }
        }

        // nuclear warfare
        if (currentNuclearStatus != PlayerCountry.getInstance().getNuclearProgram().getNuclearProgramStatus().intValue() && !isFirstTime) {
            Activity ctx = (Activity) GameEngineController.getContext();

            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    setNuclearButtonBackground();
                }
            });
        }
    }

    /**
     * Image priority is available, then established (cancel image), then wait. Wait also covers
     * the construction phase, when neither flag is set.
     */
    private void setEmbassyButtonBackground() {
        if (embassyAvailable) {
            bitmapEmbassyDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapEmbassy"));
        } else if (embassyActive) {
            bitmapEmbassyDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapEmbassyCancel"));
        } else {
            bitmapEmbassyDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapEmbassyWait"));
        }

        bitmapEmbassyDrawableShade = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapEmbassyShade"));
        embassyButton.setBackground(SelectorCreator.makeSelector(bitmapEmbassyDrawable, SelectorCreator.combineDrawables(bitmapEmbassyDrawable, bitmapEmbassyDrawableShade)));
    }

    /**
     * Priority is available, then active (cancel image), then wait while the embassy is built. Any
     * other state, such as no embassy yet, falls back to the normal trade image, which
     * configureViewsWithType dims.
     */
    private void setTradeButtonBackground() {
        if (tradeAgreementAvailable) {
            bitmapTradeDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapTrade"));
        } else if (tradeAgreementActive) {
            bitmapTradeDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapTradeCancel"));
        } else if (!embassyAvailable && embassyActive) {
            bitmapTradeDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapTradeWait"));
        } else {
            bitmapTradeDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapTrade"));
        }

        bitmapTradeDrawableShade = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapTradeShade"));
        tradeButton.setBackground(SelectorCreator.makeSelector(bitmapTradeDrawable, SelectorCreator.combineDrawables(bitmapTradeDrawable, bitmapTradeDrawableShade)));
    }

    /**
     * Same priority as the trade button: available, then active (cancel), then wait while the
     * embassy is built, then the normal image.
     */
    private void setNonagressionButtonBackground() {
        if (peaceTreatyAvailable) {
            bitmapNonagressionDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapNonagression"));
        } else if (peaceTreatyActive) {
            bitmapNonagressionDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapNonagressionCancel"));
        } else if (!embassyAvailable && embassyActive) {
            bitmapNonagressionDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapNonagressionWait"));
        } else {
            bitmapNonagressionDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapNonagression"));
        }

        bitmapNonagressionDrawableShade = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapNonagressionShade"));
        nonagressionButton.setBackground(SelectorCreator.makeSelector(bitmapNonagressionDrawable, SelectorCreator.combineDrawables(bitmapNonagressionDrawable, bitmapNonagressionDrawableShade)));
    }

    /**
     * Shows the normal image when wars are allowed and the wait image otherwise.
     */
    private void setWarButtonBackground() {
        if (warsAvailable) {
            bitmapWarDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapWar"));
        } else {
            bitmapWarDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapWarWait"));
        }

        bitmapWarDrawableShade = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapWarShade"));
        warButton.setBackground(SelectorCreator.makeSelector(bitmapWarDrawable, SelectorCreator.combineDrawables(bitmapWarDrawable, bitmapWarDrawableShade)));
    }

    /**
     * Shows the normal image when the cooldown has run out and the wait image otherwise.
     */
    private void setSabotageButtonBackground() {
        if (sabotageAvailable) {
            bitmapSabotageDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapSabotage"));
        } else {
            bitmapSabotageDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapSabotageWait"));
        }

        bitmapSabotageDrawableShade = new BitmapDrawable(getResources(), displayMetrics.getBitmap("btMapSabotageShade"));
        sabotageButton.setBackground(SelectorCreator.makeSelector(bitmapSabotageDrawable, SelectorCreator.combineDrawables(bitmapSabotageDrawable, bitmapSabotageDrawableShade)));
    }

    /**
     * Status 0 shows the disabled image, status 1 the inactive image, and any other value the
     * active image. The drawn state is recorded in currentNuclearStatus. The selector combines the
     * image with itself, so this button has no shade.
     */
    private void setNuclearButtonBackground() {
        BigDecimal nuclearProgramStatus = PlayerCountry.getInstance().getNuclearProgram().getNuclearProgramStatus();

        if (nuclearProgramStatus.equals(BigDecimal.ZERO)) {
            bitmapNuclearDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("bt_map_nuclear_warfare_disabled"));
            currentNuclearStatus = 0;
        } else if (nuclearProgramStatus.equals(BigDecimal.ONE)) {
            bitmapNuclearDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("bt_map_nuclear_warfare_inactive"));
            currentNuclearStatus = 1;
        } else {
            bitmapNuclearDrawable = new BitmapDrawable(getResources(), displayMetrics.getBitmap("bt_map_nuclear_warfare_active"));
            currentNuclearStatus = 10;
        }

        nuclearWarfareButton.setBackground(SelectorCreator.makeSelector(bitmapNuclearDrawable, SelectorCreator.combineDrawables(bitmapNuclearDrawable, bitmapNuclearDrawable)));
    }

    @Override
    public void onDestroy() {
        // The deletion runs before super.onDestroy, while the fragment still exists.
        if (destroyCountry) {
            KievanLog.log("Deleting country");
            GameEngineController.getInstance().getCountriesController().deleteCountry(countryId);
        }
        super.onDestroy();
    }

    @Override
    public void countryDeleted(int countryId) {
        // Ignores deletions of other countries and closes only when the shown country is the one
        // removed.
        if (countryId == this.countryId) {
            dismiss();
        }
    }

    @Override
    public void onDayChanged(Date date) {
        updateDiplomacyStatus(false);
    }

    /**
     * Chooses the embassy action from the current assets. If the embassy is built, a confirmation
     * for destroying it is raised, with the destroy call stored in StorageListener under an id. If
     * it is under construction, the instant-build offer is raised. Relationship 20 or below only
     * shows an info message; 21 or above opens the embassy dialog.
     */
    public void buildEmbassy(int countryId) {
        // Blocks further clicks for a short time so one tap cannot start two actions.
        GameEngineController.disableClicksTemporary(1000);

        DiplomacyController diplomacyController = GameEngineController.getInstance().getDiplomacyController();
        DiplomacyAssets diplomacyAsset = diplomacyController.getDiplomacyAsset(countryId);
        Country country = CountriesController.getInstance().getCountryById(countryId);
        DateFormatHelper.parseDate(CalendarController.getInstance().getCurrentDateString());
        Bundle bundle = new Bundle();

        if (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() == 0) {
            bundle.putString("resName", "win");
            bundle.putInt("messageInt", R.string.diplomacy_confirmation_dialog_message_destroy_embassy);
            bundle.putInt("confirmTip", R.string.diplomacy_tip_relations_will_worse);

            // The lambda captures countryId and runs only if the confirmation dialog looks it up
            // by idConfirm and invokes it.
            bundle.putInt("idConfirm", StorageListener.put(() -> DiplomacyController.getInstance().embassyDestroy(countryId)));
            GameEngineController.getInstance().onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        } else if (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() > 0) {
            bundle.putSerializable("resourceType", String.valueOf(MilitaryActionType.DIPLOMACY_ACTIVITY));
            bundle.putInt("idType", countryId);
            GameEngineController.getInstance().onEvent(EventType.INSTANT_BUILD, bundle);
        } else if (country.getRelationship() <= 20) {
            bundle.putString("title", getString(R.string.parley_building_not_possible));
            bundle.putString("message1", getString(R.string.parley_raise_level));
            bundle.putString("message2", getString(R.string.parley_min_level) + "\n" + getString(R.string.diplomacy_relation_tensity));
            GameEngineController.getInstance().onEvent(EventType.EVENT_INFO, bundle);
        } else {
            bundle.putInt("CountryId", countryId);
            GameEngineController.getInstance().onEvent(EventType.DIPLOMACY_EMBASSY, bundle);
        }
    }

    /**
     * The treaty action needs a finished embassy; without one, ShowDialogs asks the player to
     * build it first. A pending request raises the instant-build offer. Otherwise a term of zero
     * opens the treaty proposal, and a running term opens the treaty-break dialog.
     */
    public void peaceTreaty(int countryId) {
        GameEngineController.disableClicksTemporary(1000);

        DiplomacyController diplomacyController = DiplomacyController.getInstance();
        DiplomacyAssets diplomacyAsset = diplomacyController.getDiplomacyAsset(countryId);
        Bundle bundle = new Bundle();

        if (diplomacyAsset.getHasEmbassy() == 0 || (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() > 0)) {
            ShowDialogs.firstBuildEmbassy(countryId);
        } else if (diplomacyAsset.getPeaceTreatyRequestDays() > 0) {
            bundle.putSerializable("resourceType", String.valueOf(MilitaryActionType.DIPLOMACY_ASSET));
            bundle.putInt("idType", countryId);
            GameEngineController.getInstance().onEvent(EventType.INSTANT_BUILD, bundle);
        } else {
            // no treaty yet
            if (diplomacyAsset.getPeaceTreatyTerm() == 0) {
                bundle.putInt("CountryId", countryId);
                GameEngineController.getInstance().onEvent(EventType.DIPLOMACY_TREATY, bundle);
            } else {
                // treaty in force
                bundle.putInt("CountryId", countryId);
                GameEngineController.getInstance().onEvent(EventType.DIPLOMACY_TREATY_BREAK, bundle);
            }
        }
    }

    /**
     * Follows the same order as peaceTreaty. Whether an agreement is active is read from
     * countryHasActiveTradeAgreement, not from the asset fields.
     */
    public void tradeDeal(int countryId) {
        GameEngineController.disableClicksTemporary(1000);

        DiplomacyController diplomacyController = GameEngineController.getInstance().getDiplomacyController();
        DiplomacyAssets diplomacyAsset = diplomacyController.getDiplomacyAsset(countryId);
        Bundle bundle = new Bundle();

        if (diplomacyAsset.getHasEmbassy() == 0 || (diplomacyAsset.getHasEmbassy() == 1 && diplomacyAsset.getEmbassyBuildDays() > 0)) {
            ShowDialogs.firstBuildEmbassy(countryId);
        } else if (diplomacyAsset.getTradeAgreementRequestDays() > 0) {
            bundle.putSerializable("resourceType", String.valueOf(MilitaryActionType.TRADE_ASSET));
            bundle.putInt("idType", countryId);
            GameEngineController.getInstance().onEvent(EventType.INSTANT_BUILD, bundle);
        } else if (!GameEngineController.getInstance().getDiplomacyController().countryHasActiveTradeAgreement(countryId)) {
            bundle.putInt("CountryId", countryId);
            GameEngineController.getInstance().onEvent(EventType.TRADE_AGREEMENT, bundle);
        } else {
            bundle.putString("resName", "win");
            bundle.putInt("messageInt", R.string.diplomacy_trade_break_confirmation_dialog_message);
            // The country is looked up again when the confirmation runs, because it may be gone by
            // then. Breaking the deal clears the flag on the captured asset and lowers the
            // relationship by a random amount between 1 and 5.
            bundle.putInt("idConfirm", StorageListener.put(() -> {
                Country country = CountriesController.getInstance().getCountryById(countryId);
                if (country == null) return;
                diplomacyAsset.setHasTradeAgreement(0);
                country.setRelationship(country.getRelationship() - RandomHelper.randomBetween(1.0, 5.0));
            }));

            GameEngineController.getInstance().onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        }
    }

    /**
     * Opens the shared spy/sabotage event in spy mode. InvasionId 0 is passed in the bundle.
     */
    public void espionage(int countryId) {
        GameEngineController.disableClicksTemporary(1000);
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSpy", true);
        bundle.putInt("CountryId", country.getId());
        bundle.putInt("InvasionId", 0);
        GameEngineController.getInstance().onEvent(EventType.SPY_SABOTAGE, bundle);
    }

    /**
     * Sabotage and attack only block clicks briefly and pass the id to ShowDialogs, which builds
     * the dialog.
     */
    public void sabotage(int countryId) {
        GameEngineController.disableClicksTemporary(1000);
        ShowDialogs.sabotageCountry(countryId);
    }

    /**
     * With a treaty in force, the treaty-break dialog is shown directly through the activity's
     * fragment manager. Otherwise a ban on wars blocks the strike with a message naming its end
     * date, except against barbarians. If neither applies, the nuclear warfare event is raised
     * with the resolved country name.
     */
    public void nuclearWarfare(int countryId) {
        DiplomacyController diplomacyController = GameEngineController.getInstance().getDiplomacyController();
        DiplomacyAssets diplomacyAsset = diplomacyController.getDiplomacyAsset(countryId);
        // A treaty counts as in force only when its term is running and no request is pending, the
        // same test updateDiplomacyStatus uses for peaceTreatyActive.
        boolean isInTreaty = diplomacyAsset.getPeaceTreatyTerm() > 0 && diplomacyAsset.getPeaceTreatyRequestDays() == 0;

        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);

        if (country != null) {
            if (isInTreaty) {
                FragmentManager fm = ((AppCompatActivity) GameEngineController.getContext()).getSupportFragmentManager();
                DiplomacyTreatyBreakDialog dialog = new DiplomacyTreatyBreakDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("CountryId", country.getId());
                dialog.setArguments(bundle);
                dialog.show(fm, "dialog");
            } else {
                if (GameEngineController.getInstance().getMeetingsController().getNoWars() && !country.isBarbarian()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", getString(R.string.staff_orders_no_wars_error, GameEngineController.getInstance().getMeetingsController().getNoWarsEndDate()));
                    GameEngineController.getInstance().onEvent(EventType.BASE_MILITARY_INFO, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("country", ResByName.stringByName(country.getName()));
                    bundle.putInt("countryId", country.getId());
                    GameEngineController.getInstance().onEvent(EventType.NUCLEAR_WARFARE, bundle);
                }
            }
        }
    }

    public void attackCountry(int countryId) {
        GameEngineController.disableClicksTemporary(1000);
        ShowDialogs.attackCountry(countryId);
    }


    /**
     * Annexes the shown country into the player's country. It captures population, transfers
     * factories, votes and gold, frees countries that this one had annexed, and raises a trophy
     * event. Deletion is deferred by setting destroyCountry, so onDestroy removes the country
     * later.
     */
    private void testAnnexCountries() {
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        if (country == null) {
            dismiss();
            return;
        }

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        MainResources mainResources = playerCountry.getMainResources();
        double internationalReputationLoss = RandomHelper.randomBetween(0, 0);
        mainResources.setRating(mainResources.getRating() - internationalReputationLoss);

        AnnexationController annexationController = GameEngineController.getInstance().getAnnexationController();
        int capturedPopulation = annexationController.capturePopulation(countryId);

        List<HashMap> annexingFactoryList = annexationController.annex(countryId, PlayerCountry.getInstance().getId(), GameEngineController.getInstance().getCountriesController().getCountryById(countryId).getName());
        KievanLog.log("Annex WarEndDialogItem targetCountry name: " + GameEngineController.getInstance().getCountriesController().getCountryById(countryId).getName());

        // addFactories returns two maps: index 0 holds fossil buildings and index 1 holds domestic
        // buildings. The trophy bundle below relies on the same order.
        List<HashMap> factoryList = annexationController.addFactories(countryId, annexingFactoryList);
        GameEngineController.getInstance().getFossilBuildingController().addFossilBuildings(factoryList.get(0));
        GameEngineController.getInstance().getDomesticBuildingController().addDomesticBuildings(factoryList.get(1));

        // The country is fetched again after annexation before its votes and gold are read.
        country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        playerCountry.setVotes(country.getVotes() + playerCountry.getVotes());

        BigDecimal defeatedGold = country.getResourcesByType(OtherResourceType.GOLD);
        playerCountry.addResourcesByType(OtherResourceType.GOLD, defeatedGold);
        country.setResourcesByType(OtherResourceType.GOLD, BigDecimal.ZERO);

        List<AnnexedCountry> annexedCountries = annexationController.getAnnexedCountries();
        // Countries previously annexed by this one get annexor id 0.
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getAnnexedById() == country.getId()) {
                annexedCountries.get(i).setAnnexedById(0);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("countryId", countryId);
        bundle.putBoolean("annexation", true);
        bundle.putDouble("gold", defeatedGold.doubleValue());
        bundle.putInt("capturedPopulation", capturedPopulation);
        bundle.putSerializable("fossil", factoryList.get(0));
        bundle.putSerializable("domestic", factoryList.get(1));

        GameEngineController.getInstance().onEvent(EventType.TROPHY, bundle);
        destroyCountry = true;
    }

    /**
     * Annexes the shown country into the country with id idAnnexor. It adds the target's votes,
     * area and population to the annexor, and the annexor gains sea access if either country had
     * it. A missing country or identical ids closes the dialog instead. Unlike testAnnexCountries,
     * the target is deleted immediately.
     */
    private void testAnnexAnotherCountry() {
        Country invasion = GameEngineController.getInstance().getCountriesController().getCountryById(idAnnexor);
        Country target = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
        if (target == null || invasion == null || target.getId() == invasion.getId()) {
            dismiss();
            return;
        }

        AnnexationController annexationController = GameEngineController.getInstance().getAnnexationController();
        annexationController.annex(target.getId(), invasion.getId(), target.getName());
        annexationController.updateAnnexedById(target.getId(), invasion.getId());
        KievanLog.log("Annex InavsionController targetCountry name: " + target.getName());

        invasion.setVotes(invasion.getVotes() + target.getVotes());
        invasion.setArea(invasion.getArea().add(target.getArea()));
        invasion.setSeaAccess(invasion.isSeaAccess() || target.isSeaAccess());
        invasion.addResourcesByType(OtherResourceType.POPULATION, target.getResourcesByType(OtherResourceType.POPULATION));

        GameEngineController.getInstance().getCountriesController().deleteCountry(target.getId());
    }

}
