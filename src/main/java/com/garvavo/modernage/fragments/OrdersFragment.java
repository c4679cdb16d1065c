/*
 * Builds the staff orders screen of five buttons and routes each press to the matching screen or
 * dialog. configureButtons binds the views and sets this fragment as their listener. It fills
 * their labels with updateText twice: once immediately and once 100 ms later on the creating
 * thread's looper. Free country needs at least one country annexed by the player, and every other
 * order needs a non-empty countries list; when a check fails, an info event goes through the game
 * engine. Nuclear opens NuclearActivity directly, while attack, espionage, sabotage and free
 * country open CountriesActivity with the chosen OrderType as an extra.
 */
package com.garvavo.modernage.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.CountriesActivity;
import com.garvavo.modernage.activities.NuclearActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.widgets.NewsTextView;

public class OrdersFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in configureButtons. updateText dereferences all five fields, so it must not run
     * before the view is created.
     */
    private NewsTextView attackCountry;
    private NewsTextView nuclearBomb;
    private NewsTextView espionage;
    private NewsTextView sabotage;
    private NewsTextView freeCountry;

    /**
     * Passed to CountriesActivity as a Serializable extra under the key OrderType; this fragment
     * never sends NUCLEAR.
     */
    public enum OrderType {
        ATTACK_COUNTRY,
        NUCLEAR,
        ESPIONAGE,
        SABOTAGE,
        FREE_COUNTRY,
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_orders, container, false);
        configureButtons(root);
        HighlightController.getInstance().uiLoaded((ViewGroup) root);

        return root;
    }

    private void configureButtons(View view) {
        // A null view leaves every field unset and skips the label setup as well.
        if (view == null) {
            return;
        }

        attackCountry = view.findViewById(R.id.attackCountry);
        attackCountry.setOnClickListener(this);

        nuclearBomb = view.findViewById(R.id.nuclearProgram);
        nuclearBomb.setOnClickListener(this);

        espionage = view.findViewById(R.id.espionage);
        espionage.setOnClickListener(this);

        sabotage = view.findViewById(R.id.sabotage);
        sabotage.setOnClickListener(this);

        freeCountry = view.findViewById(R.id.freeCountry);
        freeCountry.setOnClickListener(this);

        updateText();

        // Set the texts once more after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateText();
            }
        }, 100);
    }

    public void updateText() {
        // Labels are resolved through the engine's stored context rather than the fragment's own.
        Context context = GameEngineController.getContext();

        // Each label is an [img src=name/] tag followed by the localized title. For example, the
        // attack button gets [img src=ic_order_attack/] plus the attack title.
        attackCountry.setText(String.format("[img src=ic_order_attack/]%s", context.getString(R.string.staff_orders_btn_title_attack_country)));
        // setSelected(true) is what a TextView needs for marquee scrolling, if the layout enables
        // it; it is repeated for every button.
        attackCountry.setSelected(true);

        nuclearBomb.setText(String.format("[img src=ic_order_nuclear/]%s", context.getString(R.string.nuclear_title_nuclear_program)));
        nuclearBomb.setSelected(true);

        espionage.setText(String.format("[img src=ic_order_espionage/]%s", context.getString(R.string.military_action_espionage)));
        espionage.setSelected(true);

        sabotage.setText(String.format("[img src=ic_order_sabotage/]%s", context.getString(R.string.military_action_sabotage)));
        sabotage.setSelected(true);

        freeCountry.setText(String.format("[img src=ic_order_free/]%s", context.getString(R.string.staff_orders_btn_title_free_country)));
        freeCountry.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Free country is tested first because its precondition differs from the others: the
        // player must have annexed at least one country.
        if (v.getId() == R.id.freeCountry) {
            KievanLog.user("OrdersFragment -> free country clicked");
            // Example: with nothing annexed by the player's id, the list size is 0 and a military
            // info dialog appears instead of the country list.
            if (GameEngineController.getInstance().getAnnexationController().getAnnexedByCountryId(PlayerCountry.getInstance().getId()).size() == 0) {
                showNoAnnexedCountriesDialog();
            } else {
                showCountries(OrderType.FREE_COUNTRY);
            }
        } else {
            // Every remaining button, including nuclear, requires a non-empty countries list; with
            // none, an info dialog is shown instead.
            if (GameEngineController.getInstance().getCountriesController().getCountries().size() == 0) {
                showNoCountriesDialog();
            } else {
                switch (v.getId()) {
                    case R.id.attackCountry:
                        KievanLog.user("OrdersFragment -> attack country clicked");
                        showCountries(OrderType.ATTACK_COUNTRY);
                        break;
                    case R.id.nuclearProgram:
                        KievanLog.user("OrdersFragment -> nuclearProgram clicked");
                        // getContext() is null once the fragment is detached, and in that case the
                        // click is dropped.
                        if (getContext() != null) {
                            Intent intent = new Intent(getContext(), NuclearActivity.class);
                            getContext().startActivity(intent);
                        }
                        break;
                    case R.id.espionage:
                        KievanLog.user("OrdersFragment -> espionage clicked");
                        showCountries(OrderType.ESPIONAGE);
                        break;
                    case R.id.sabotage:
                        KievanLog.user("OrdersFragment -> sabotage clicked");
                        showCountries(OrderType.SABOTAGE);
                        break;
                }
            }
        }
    }

    private void showNoCountriesDialog() {
        String message = getString(R.string.dialog_no_countries);
        Bundle bundle = new Bundle();
        // EVENT_INFO is given the key message1, while the annexed-countries dialog uses the key
        // message for BASE_MILITARY_INFO. Each key must match what its event handler reads.
        bundle.putSerializable("message1", message);

        GameEngineController.getInstance().onEvent(EventType.EVENT_INFO, bundle);
    }

    private void showNoAnnexedCountriesDialog() {
        String message = getString(R.string.staff_orders_no_annexed_countries);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);

        GameEngineController.getInstance().onEvent(EventType.BASE_MILITARY_INFO, bundle);
    }

    private void showCountries(OrderType type) {
        final Context context = getContext();
        // The context is read once and null-checked, so a detached fragment starts no activity.
        if (context == null) return;

        Intent intent = new Intent(context, CountriesActivity.class);
        // CountriesActivity must read the enum back under the same key, OrderType.
        intent.putExtra("OrderType", type);
        context.startActivity(intent);
    }
}
