/*
 * Shows the staff orders screen with five order buttons that share one click listener. onCreate
 * inflates the layout and wires the info button, then configureButtons finds each button, attaches
 * the listener, fills its label through updateText and pads some of them. A click can open the
 * country list for an order type through showCountries, which starts CountriesActivity, records a
 * StackElement and closes this screen. It can also show an info dialog when there is nothing to
 * act on, or start NuclearActivity.
 */
package com.garvavo.modernage.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OrderCountryType;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.StackElement;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.NewsTextView;

public class StaffActivity extends BaseActivity {

    private NewsTextView attackCountry;
    private NewsTextView nuclearBomb;
    private NewsTextView espionage;
    private NewsTextView sabotage;
    private NewsTextView freeCountry;

    /**
     * One guarded listener serves all five buttons and branches on the clicked view's id. The
     * free-country button is handled first because it depends on annexed countries rather than on
     * the general country list.
     */
    private OnOneClickListener oneClickListener = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (v.getId() == R.id.freeCountry)
            {
                KievanLog.user("OrdersFragment -> free country clicked");
                // Looks up the countries annexed under the player's own country id. With none, for
                // example in a fresh game, the dialog is shown and no list opens.
                if (GameEngineController.getInstance().getAnnexationController()
                        .getAnnexedByCountryId(PlayerCountry.getInstance().getId()).size() == 0) {
                    showNoAnnexedCountriesDialog();
                } else {
                    showCountries(OrderCountryType.FREE_COUNTRY);
                }
                return;
            }
            // Every other order needs at least one country from getCountryNonSort, so an empty
            // result stops here with a dialog. This check runs before the switch, so it also
            // covers the nuclear program button.
            if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
                showNoCountriesDialog();
                return;
            }

            switch (v.getId()) {
                case R.id.attackCountry:
                    showCountries(OrderCountryType.ATTACK_COUNTRY);
                    break;
                case R.id.espionage:
                    showCountries(OrderCountryType.ESPIONAGE);
                    break;
                case R.id.sabotage:
                    showCountries(OrderCountryType.SABOTAGE);
                    break;
                // Unlike the other orders, the nuclear program opens its own screen from the
                // engine context and leaves this activity open.
                case R.id.nuclearProgram:
                    KievanLog.user("OrdersFragment -> nuclearProgram clicked");
                    Context context = GameEngineController.getContext();
                    Intent intent = new Intent(context, NuclearActivity.class);
                    context.startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        KievanLog.main("StaffActivity -> onCreate()");
        setContentView(R.layout.activity_staff);
        Glide.with(this).load(R.drawable.ic_staff_background).into(backgroundView);

        ImageView infoButton = findViewById(R.id.infoMainButton);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil()
                                .mes(R.string.info_army)
                                .gravity()
                                .get());
            }
        });

        configureButtons();
        // The tutorial is handed the root content view only after configureButtons, so the buttons
        // it may point at already exist with their labels.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) findViewById(android.R.id.content));
        }
    }

    private void configureButtons() {
        attackCountry = findViewById(R.id.attackCountry);
        attackCountry.setOnClickListener(oneClickListener);

        nuclearBomb = findViewById(R.id.nuclearProgram);
        nuclearBomb.setOnClickListener(oneClickListener);

        espionage = findViewById(R.id.espionage);
        espionage.setOnClickListener(oneClickListener);

        sabotage = findViewById(R.id.sabotage);
        sabotage.setOnClickListener(oneClickListener);

        freeCountry = findViewById(R.id.freeCountry);
        freeCountry.setOnClickListener(oneClickListener);

        // Labels are set right away and then once more through TimerController after a delay of
        // 100, so the text is applied a second time shortly after the screen is built.
        updateText();

        TimerController.postDelayed(this::updateText, 100);

        // Bottom padding of margin_4_dp is added only for left-to-right layouts and only on four
        // buttons; the nuclear program button keeps its layout padding.
        if (!GameEngineController.isRtl()) {
            int pad = (int) GameEngineController.getContext().getResources()
                    .getDimension(R.dimen.margin_4_dp);
            attackCountry.setPadding(0, 0, 0, pad);
            espionage.setPadding(0, 0, 0, pad);
            sabotage.setPadding(0, 0, 0, pad);
            freeCountry.setPadding(0, 0, 0, pad);
        }
    }

    /**
     * Each label is a bracketed image tag naming an icon, followed by the localized title, and
     * every button is also marked selected. The method is public and reads the five fields, so it
     * must run after configureButtons has assigned them.
     */
    public void updateText() {
        Context context = GameEngineController.getContext();

        attackCountry.setText(String.format("[img src=icOrderAttack/]%s",
                context.getString(R.string.staff_orders_btn_title_attack_country)));
        attackCountry.setSelected(true);

        nuclearBomb.setText(String.format("[img src=icOrderNuclear/]%s",
                context.getString(R.string.nuclear_title_nuclear_program)));
        nuclearBomb.setSelected(true);

        espionage.setText(String.format("[img src=icOrderEspionage/]%s",
                context.getString(R.string.military_action_espionage)));
        espionage.setSelected(true);

        sabotage.setText(String.format("[img src=icOrderSabotage/]%s",
                context.getString(R.string.military_action_sabotage)));
        sabotage.setSelected(true);

        freeCountry.setText(String.format("[img src=icOrderAnnexed/]%s",
                context.getString(R.string.title_invaded_territories)));
        freeCountry.setSelected(true);
    }

    /**
     * Reported as an EVENT_INFO dialog, whereas the annexed-countries case below uses BASE_INFO.
     */
    private void showNoCountriesDialog() {
        GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                .mes(R.string.dialog_no_countries)
                .get()
        );
    }

    private void showNoAnnexedCountriesDialog() {
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                .mes(R.string.staff_orders_no_annexed_countries)
                .get()
        );
    }

    /**
     * The order type is passed twice: as the OrderCountryType intent extra for CountriesActivity,
     * and on a StackElement that also carries FLAG_ACTIVITY_NO_HISTORY and is handed to
     * GameEngineController.addActivity. finish() then closes the staff screen.
     */
    private void showCountries(OrderCountryType type) {
        KievanLog.user("OrdersFragment -> " + type + " clicked");
        Context context = GameEngineController.getContext();
        Intent intent = new Intent(context, CountriesActivity.class);
        StackElement stackElement = new StackElement(CountriesActivity.class);

        intent.putExtra("OrderCountryType", type);
        stackElement.setCountryType(type);

        stackElement.setFlag(Intent.FLAG_ACTIVITY_NO_HISTORY);

        context.startActivity(intent);
        GameEngineController.addActivity(stackElement);
        finish();
    }

}
