/*
 * Android settings screen that binds switches, a rating bar, a language picker and a store button
 * to values held by UserSettingsController. onCreate looks up the views and calls
 * UserSettingsController.init() before reading stored values. It then seeds the switches and
 * rating bar and only afterwards attaches listeners, so that user changes are written back and
 * persisted through storeUserSettings(). Some changes also touch other shared state: the graphics
 * switch resets a stored zoom and rebuilds map and bandit data, and the ads switch updates
 * ConsentInformation and sets AdsController's restartAds flag. onConsentChanged and
 * updateRatingBar let outside code push new values into the controls.
 */
package com.garvavo.modernage.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AdsController;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MapController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.dialogs.SelectLanguageDialog;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.libgdx.core.GdxMap;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.Locale;

public class UserSettingsActivity extends BaseActivity {

    private LinearLayout languageView;
    private ImageView languageIcon;
    private OpenSansTextView languageTextView;
    private SwitchCompat switchMusic;
    private SwitchCompat switchHighEndGraphics;
    private SwitchCompat switchPersonalizedAds;
    private SwitchCompat switchLaunchTutorial;
    private AppCompatRatingBar ratingBar;
    private OpenSansTextView versionTextView;
    private OpenSansButton rateAppButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_user_settings);

        languageView = findViewById(R.id.settingsLanguageLinearLayout);
        languageIcon = findViewById(R.id.settingsLanguageIcon);
        languageTextView = findViewById(R.id.settingsLanguageTextView);
        switchMusic = findViewById(R.id.settingsMusicSwitch);
        switchHighEndGraphics = findViewById(R.id.settingsHighEndGraphicsSwitch);
        switchPersonalizedAds = findViewById(R.id.settingsPersonalizedAdsSwitch);
        switchLaunchTutorial = findViewById(R.id.settingsTutorialSwitch);
        ratingBar = findViewById(R.id.settingsRatingBar);
        rateAppButton = findViewById(R.id.settingsRateAppButton);
        versionTextView = findViewById(R.id.settingsVersionText);

        // Must run before the getters used below for the icon, switches and rating bar, so they
        // read loaded settings.
        UserSettingsController.init();

        languageView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                SelectLanguageDialog selectLanguageDialog = new SelectLanguageDialog();
                // The dialog hands back the chosen language, which MainActivity receives under the
                // "ChangeLocale" extra. With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in
                // the task is reused and the activities above it, this one included, are finished.
                // GdxMap.isLanguageChanged is set for the game map to read.
                selectLanguageDialog.setListener((language) -> {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("ChangeLocale", language);
                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    GdxMap.isLanguageChanged = true;
                });
                selectLanguageDialog.show(fragmentManager, "selectLanguageDialog");
            }
        });

        // Both the icon and the label come from the device's current default locale, not from a
        // stored setting.
        languageIcon.setImageResource(getResCurrentLanguageIcon());
        languageTextView.setText(getResCurrentLanguageString());

        // Checked states are set before any listener is attached, so this seeding does not write
        // settings or change consent.
        switchMusic.setChecked(UserSettingsController.isPlayMusic());
        switchPersonalizedAds.setChecked(UserSettingsController.isTurnOffPersonalizedAds());
        switchLaunchTutorial.setChecked(UserSettingsController.isLaunchTutorial());
        switchHighEndGraphics.setChecked(UserSettingsController.isHighQualityGraphics());

        switchMusic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserSettingsController.setPlayMusic(isChecked);
            UserSettingsController.storeUserSettings();
            // Marks that the stored settings changed so code elsewhere can reload them.
            UserSettingsController.settingsReloadPending = true;
        });

        switchHighEndGraphics.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserSettingsController.setHighQualityGraphics(isChecked);
            UserSettingsController.storeUserSettings();
            // Resets the stored "Zoom" value to 1 in the private (mode 0) "SharedPrefs2" file;
            // apply() writes it asynchronously.
            GameEngineController.getContext().getApplicationContext()
                    .getSharedPreferences("SharedPrefs2", 0)
                    .edit().putFloat("Zoom", 1).apply();
            // Map name groups and the movement point are rebuilt, and bandit points reloaded, so
            // they match the new graphics mode.
            MapController.getInstance().deleteAllMapNameGroups();
            MapController.getInstance().updateMovementPoint();
            BanditsController.getInstance().loadAndSortPoints();
        });

        switchPersonalizedAds.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ConsentInformation consent = ConsentInformation.getInstance(GameEngineController.getContext());
            // Checked means personalized ads are turned off, so it maps to NON_PERSONALIZED and
            // unchecked maps to PERSONALIZED. Consent is only rewritten, and restartAds only set,
            // when the status actually differs. For example, UNKNOWN plus checked gives
            // NON_PERSONALIZED with a restart, while NON_PERSONALIZED plus checked changes nothing
            // here.
            if ((consent.getConsentStatus() != ConsentStatus.NON_PERSONALIZED) && isChecked) {
                AdsController.getInstance().restartAds = true;
                ConsentInformation.getInstance(GameEngineController.getContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            } else if ((consent.getConsentStatus() != ConsentStatus.PERSONALIZED) && !isChecked) {
                    AdsController.getInstance().restartAds = true;
                    ConsentInformation.getInstance(GameEngineController.getContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                }
            // The user's choice is stored in every case, even when consent was already in the
            // matching state.
            UserSettingsController.setTurnOffPersonalizedAds(isChecked);
            UserSettingsController.storeUserSettings();
        });

        switchLaunchTutorial.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserSettingsController.setLaunchTutorial(isChecked);
            UserSettingsController.storeUserSettings();
        });

        // Set before the listener is attached, so the initial value sends no event.
        ratingBar.setRating(UserSettingsController.getAssessTranslation());
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            Bundle bundle = new Bundle();
            // The event is sent for every rating change, whether or not fromUser is true. The
            // value is read back from the bar rather than taken from the rating parameter.
            bundle.putFloat("ratingBarValue", ratingBar1.getRating());
            GameEngineController.onEvent(EventType.ASSESS_TRANSLATION, bundle);
        });

        rateAppButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openPlayMarketPage();
            }
        });

        versionTextView.setText("1.0.66");
    }

    /**
     * Shows a given value without touching the controller; the overload below re-reads the stored
     * assessment instead.
     */
    public void updateRatingBar(float assessTranslation) { ratingBar.setRating(assessTranslation); }
    public void updateRatingBar() { ratingBar.setRating(UserSettingsController.getAssessTranslation()); }

    /**
     * Enables the switch and maps consent back to it inversely: PERSONALIZED unchecks it and
     * NON_PERSONALIZED checks it. UNKNOWN reloads settings and uses the stored preference. When
     * the state changes, setChecked here fires the listener from onCreate, which then updates
     * consent and stores settings.
     */
    public void onConsentChanged(ConsentStatus consentStatus) {
        switchPersonalizedAds.setEnabled(true);

        switch (consentStatus) {
            case PERSONALIZED:
                switchPersonalizedAds.setChecked(false);
                break;
            case NON_PERSONALIZED:
                switchPersonalizedAds.setChecked(true);
                break;
            case UNKNOWN:
                UserSettingsController.init();
                switchPersonalizedAds.setChecked(UserSettingsController.isTurnOffPersonalizedAds());
                break;
        }
    }

    /**
     * If music is on, it is switched off before leaving for the store. setFlagPlayMusic(true)
     * records that it had been playing.
     */
    private void openPlayMarketPage() {
        if (UserSettingsController.isPlayMusic()) {
            UserSettingsController.setPlayMusic(false);
            UserSettingsController.setFlagPlayMusic(true);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.garvavo.modernage"));
        startActivity(intent);
    }

    /**
     * Maps the default locale's two-letter language code to its display-name resource. Any
     * unlisted code falls back to English. "in" is the legacy code Java's Locale reports for
     * Indonesian.
     */
    private int getResCurrentLanguageString() {
        switch (Locale.getDefault().getLanguage()) {
            case "en": return R.string.language_en;
            case "it": return R.string.language_it;
            case "uk": return R.string.language_uk;
            case "de": return R.string.language_de;
            case "fr": return R.string.language_fr;
            case "es": return R.string.language_es;
            case "pt": return R.string.language_pt;
            case "ru": return R.string.language_ru;
            case "zh": return R.string.language_zh;
            case "ar": return R.string.language_ar;
            case "ja": return R.string.language_ja;
            case "pl": return R.string.language_pl;
            case "tr": return R.string.language_tr;
            case "in": return R.string.language_in;
            default:   return R.string.language_en;
        }
    }

    /**
     * Same language cases as the label mapping, with the same English fallback; the two switches
     * must list matching codes.
     */
    private int getResCurrentLanguageIcon() {
        switch (Locale.getDefault().getLanguage()) {
            case "en": return R.drawable.ic_flag_en;
            case "it": return R.drawable.ic_flag_it;
            case "uk": return R.drawable.ic_flag_uk;
            case "de": return R.drawable.ic_flag_de;
            case "fr": return R.drawable.ic_flag_fr;
            case "es": return R.drawable.ic_flag_es;
            case "pt": return R.drawable.ic_flag_pt;
            case "ru": return R.drawable.ic_flag_ru;
            case "zh": return R.drawable.ic_flag_zh;
            case "ar": return R.drawable.ic_flag_ar;
            case "ja": return R.drawable.ic_flag_ja;
            case "pl": return R.drawable.ic_flag_pl;
            case "tr": return R.drawable.ic_flag_tr;
            case "in": return R.drawable.ic_flag_in;
            default:   return R.drawable.ic_flag_en;
        }
    }
}
