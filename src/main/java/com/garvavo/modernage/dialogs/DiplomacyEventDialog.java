/*
 * Shows a diplomatic request from another country in one of five variants chosen by the
 * "DialogType" argument: 0 gold donation, 1 resource donation, 2 military help against a third
 * country, 3 peace treaty, 4 trade agreement. onCreateView reads the arguments, and
 * configureViewsWithType sets the texts and wires the reject and accept buttons. Rejecting lowers
 * the requester's relationship by an amount that depends on the type. Accepting spends player
 * resources, raises the relationship, reports back to the host through DiplomacyEventClicked, or
 * updates the stored DiplomacyAssets. While resumed, the dialog listens to CalendarController for
 * day changes so the gold request can re-check affordability as the budget changes; it stops
 * listening in onDestroyView.
 */
package com.garvavo.modernage.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.controllers.AchievementController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.interfaces.CalendarOnDayChangedListener;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

public class DiplomacyEventDialog extends BaseDialog implements CalendarOnDayChangedListener {

    private Context context;

    /**
     * Id of the requesting country; the click handlers use it to look the Country up again at
     * click time.
     */
    private int countryId;

    /**
     * Read only for type 3; it is shown in the message and stored on the DiplomacyAssets when the
     * treaty is accepted.
     */
    private int peaceTreatyTerm;

    private String countryName;

    private int dialogType;

    private Country country;

    /**
     * Read only for type 2; the id and name of the country the requester wants to attack.
     */
    private int attackedCountryId;
    private String attackedCountryName;

    OpenSansButton buttonSend;

    /**
     * Amount requested: gold for type 0, units of resourceName for type 1.
     */
    private int resourceAmount;

    /**
     * The player's resource holder, captured in onCreateView and read again by onDayChanged to
     * compare the budget with goldNeeded.
     */
    private MainResources mainResources;

    private double goldNeeded;
    /**
     * For type 0, whether the budget currently covers goldNeeded. It records the button's current
     * state, so onDayChanged only touches the button when affordability actually flips.
     */
    private boolean enoughGold;
    private String resourceName;
    /**
     * Set only when the host is a BaseActivity; the accept handlers call it to report the outcome.
     */
    private DiplomacyEventClicked mListener;

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onDestroyView ties day-change updates to
        // the visible dialog.
        CalendarController.getInstance().addOnDayChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CalendarController.getInstance().removeOnDayChangedListener(this);
    }

    public interface DiplomacyEventClicked {

        void diplomacyEventClicked(String message, int countryId, int attackedCountryId, int dialogNotificationId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof BaseActivity)
            mListener = (DiplomacyEventClicked) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view from the base class means there is nothing to show, so the dialog closes
        // right away.
        View view = super.onCreateView(inflater, "medium", R.layout.dialog_diplomacy_event, false);
        if (view == null) {
            dismiss();
            return null;
        }

        // Type-specific arguments are read only for their own type, so for other types those
        // fields keep their defaults.
        dialogType = getArguments().getInt("DialogType");
        countryId = getArguments().getInt("CountryId");
        countryName = getArguments().getString("CountryName");
        resourceAmount = getArguments().getInt("ResourceAmount");
        mainResources = PlayerCountry.getInstance().getMainResources();

        if (dialogType == 1) {
            resourceName = getArguments().getString("ResourceName");
        }

        if (dialogType == 2) {
            attackedCountryId = getArguments().getInt("AttackedCountryId");
            attackedCountryName = getArguments().getString("AttackedCountryName");
        }

        if (dialogType == 3) {
            peaceTreatyTerm = getArguments().getInt("PeaceTreatyTerm");
        }

        configureViewsWithType(dialogType, view);

        return view;
    }

    public void configureViewsWithType(final int dialogType, View view) {
        OpenSansTextView message = view.findViewById(R.id.diplomacyEventMessage);
        OpenSansTextView resource = view.findViewById(R.id.diplomacyEventResource);
        View resourceMargin = view.findViewById(R.id.diplomacyEventResourceMargin);
        OpenSansButton no = view.findViewById(R.id.diplomacyEventRejectButton);
        buttonSend = view.findViewById(R.id.diplomacyEventSendButton);
        no.setText(R.string.foreign_queries_btn_cancel);

        // Each case sets the message text and the send button. Types 0 and 1 also show the
        // requested amount and disable sending when the player cannot afford it. Types 2–4 hide
        // the resource row and its margin.
        switch (dialogType) {
            case 0:
                String currency = getString(R.string.gold);
                message.setText(getString(R.string.diplomacy_event_dialog_title_country) + " " + countryName + " " + getString(R.string.diplomacy_event_dialog_title_financial_help));
                resource.setText(currency + " - " + resourceAmount);

                goldNeeded = resourceAmount;
                // For example, a request of 500 gold against a budget of 300 disables the button
                // and shows the not-enough-gold label until onDayChanged sees the budget reach
                // 500.
                enoughGold = goldNeeded <= mainResources.getBudget();
                if (!enoughGold) {
                    buttonSend.setEnabled(false);
                    buttonSend.setText(R.string.not_enough_gold);
                } else {
                    buttonSend.setText(R.string.diplomacy_event_dialog_title_button_resource_help);
                }
                break;
            case 1:
                message.setText(getString(R.string.diplomacy_event_dialog_title_country) + " " + countryName + " " + getString(R.string.diplomacy_event_dialog_title_resource_help));
                // The display name comes from a string resource whose key is built from the
                // resource name; a name "Steel" gives the key "production_steel". Lowercasing with
                // Locale.ENGLISH keeps the key the same whatever the device locale.
                String resourceName1 = ResByName.stringByName("production_" + String.valueOf(resourceName).toLowerCase(Locale.ENGLISH), context.getPackageName(), context);
                resource.setText(resourceName1 + " - " + resourceAmount);

                // intValue truncates the player's holding, so holding 12.7 and being asked for 13
                // disables sending.
                int resourcesByType = PlayerCountry.getInstance().getResourcesByType(String.valueOf(resourceName)).intValue();
                if (resourceAmount > resourcesByType) {
                    buttonSend.setEnabled(false);
                    buttonSend.setText(R.string.not_enough_resources);
                } else {
                    buttonSend.setText(R.string.diplomacy_event_dialog_title_button_resource_help);
                }
                break;
            case 2:
                message.setText(countryName + " " + getString(R.string.diplomacy_event_dialog_title_military_help) + " " + attackedCountryName);
                resource.setVisibility(View.GONE);
                resourceMargin.setVisibility(View.GONE);
                buttonSend.setText(R.string.diplomacy_event_dialog_title_button_military_help);
                break;
            case 3:
                message.setText(getString(R.string.diplomacy_event_dialog_title_country) + " " + countryName + " " + getString(R.string.diplomacy_event_dialog_title_peace_treaty) + " " + peaceTreatyTerm);
                resource.setVisibility(View.GONE);
                resourceMargin.setVisibility(View.GONE);
                buttonSend.setText(R.string.diplomacy_event_dialog_title_button_trade_agreement);
                break;
            case 4:
                message.setText(getString(R.string.diplomacy_event_dialog_title_country) + " " + countryName + " " + getString(R.string.diplomacy_event_dialog_title_trade_agreement));
                resource.setVisibility(View.GONE);
                resourceMargin.setVisibility(View.GONE);
                buttonSend.setText(R.string.diplomacy_event_dialog_title_button_trade_agreement);
                break;
        }

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The country is fetched afresh on each click; if it no longer exists, the dialog
                // just closes without any penalty.
                country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
                if (country == null) {
                    dismiss();
                } else {
                    double relationships = country.getRelationship();
                    // Rejecting gold or resources costs 1 relationship point and rejecting
                    // military help costs 3; for example, 10 becomes 7. Rejecting a treaty or
                    // trade agreement is only logged.
                    switch (dialogType) {
                        case 0:
                            KievanLog.user("DiplomacyEventDialog -> rejected to donate gold to " + country.getName());
                            country.setRelationship(relationships - 1);
                            break;
                        case 1:
                            KievanLog.user("DiplomacyEventDialog -> rejected to donate resources to " + country.getName());
                            country.setRelationship(relationships - 1);
                            break;
                        case 2:
                            KievanLog.user("DiplomacyEventDialog -> rejected to attack " + attackedCountryName + " proposal from " + country.getName());
                            country.setRelationship(relationships - 3);
                            break;
                        default: {
                            KievanLog.user("DiplomacyEventDialog -> rejected " + (dialogType == 3 ? "peace treaty" : "trade agreement") + " proposal with " + country.getName());
                        }
                        break;
                    }
                    dismiss();
                }
            }
        });

        buttonSend.setOnClickListener(new OnOneClickListener() {

            // Fetched once when the listener is created and reused by the gold and resource cases.
            PlayerCountry playerCountry = PlayerCountry.getInstance();

            @Override
            public void onOneClick(View view) {
                country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);
                if (country == null) {
                    dismiss();
                } else {
                    // Every case ends by dismissing the dialog, including the treaty and trade
                    // cases when the embassy check fails.
                    switch (dialogType) {
                        case 0:
                            KievanLog.user("DiplomacyEventDialog -> accepted to donate " + resourceAmount + " gold to " + country.getName());

                            MainResources mainResources = playerCountry.getMainResources();
                            // The gold is deducted directly from the budget with no further check
                            // here. Sending is only enabled while the budget covered the amount,
                            // as checked in configureViewsWithType and onDayChanged.
                            mainResources.setBudget(mainResources.getBudget() - resourceAmount);

                            country.setRelationship(country.getRelationship() + 0.5);

                            double rating = PlayerCountry.getInstance().getMainResources().getRating();
                            // The rating rises by a random integer from
                            // RandomHelper.randomBetween(1, 5) divided by 10. For example, 3 adds
                            // 0.3. The cast to double avoids integer division, which would make 3
                            // / 10 zero.
                            PlayerCountry.getInstance().getMainResources().setRating(rating + (double) RandomHelper.randomBetween(1, 5) / 10);
                            // Reports a successful donation with the player's own id, no attacked
                            // country (0) and -1 as the notification id.
                            mListener.diplomacyEventClicked(getString(R.string.diplomacy_event_dialog_sent_help_message), PlayerCountry.getInstance().getId(), 0, -1);

                            dismiss();
                            break;
                        case 1:
                            KievanLog.user("DiplomacyEventDialog -> accepted to donate " + resourceAmount + " of " + resourceName + " to " + country.getName());
                            KievanLog.user("DiplomacyEventDialog -> current amount: " + playerCountry.getResourcesByType(resourceName));

                            // The amount is converted to BigDecimal because that is what the
                            // player's per-type resource store takes. The logs before and after
                            // record the change.
                            playerCountry.decResourcesByType(resourceName, BigDecimal.valueOf(resourceAmount));

                            KievanLog.user("DiplomacyEventDialog -> amount after donation: " + playerCountry.getResourcesByType(resourceName).doubleValue());

                            country.setRelationship(country.getRelationship() + 0.5);

                            mListener.diplomacyEventClicked(getString(R.string.diplomacy_event_dialog_sent_help_message), PlayerCountry.getInstance().getId(), 0, -1);

                            dismiss();
                            break;
                        case 2:
                            KievanLog.user("DiplomacyEventDialog -> accepted to attack " + attackedCountryName + " offered by " + country.getName());

                            // Accepting military help changes no relationship here; the host
                            // receives the requester and target ids with an empty message and
                            // handles the attack itself.
                            mListener.diplomacyEventClicked("", countryId, attackedCountryId, -1);
                            dismiss();
                            break;
                        case 3:
                            KievanLog.user("DiplomacyEventDialog -> accepted peace treaty with " + country.getName());
                            DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);

                            // A treaty needs a finished embassy. With none, or one whose build
                            // days are still above zero, a DIPLOMAT_INFO event with the
                            // build-embassy-first message is sent instead and nothing is stored.
                            if (diplomacyAssets.getHasEmbassy() == 0 || (diplomacyAssets.getHasEmbassy() == 1 && diplomacyAssets.getEmbassyBuildDays() > 0)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("message", getString(R.string.map_build_embassy_first));
                                GameEngineController.getInstance().onEvent(EventType.DIPLOMAT_INFO, bundle);
                            } else {
                                // The term is written to the assets and persisted through a new
                                // DiplomacyRepository. The non-aggression achievement is applied
                                // only while its counter is still 0, so it is granted once.
                                diplomacyAssets.setPeaceTreatyTerm(peaceTreatyTerm);
                                new DiplomacyRepository().update(diplomacyAssets);
                                AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
                                if (achievementController.getAchievements().getNonagression() == 0) {
                                    achievementController.applyAchievement(AchievementType.NONAGRESSION);
                                }
                            }

                            dismiss();
                            break;
                        case 4:
                            KievanLog.user("DiplomacyEventDialog -> accepted trade agreement with " + country.getName());
                            DiplomacyAssets diplomacyAssets1 = DiplomacyController.getInstance().getDiplomacyAsset(countryId);

                            // The same embassy rule as for peace treaties applies before a trade
                            // agreement can be recorded.
                            if (diplomacyAssets1.getHasEmbassy() == 0 || (diplomacyAssets1.getHasEmbassy() == 1 && diplomacyAssets1.getEmbassyBuildDays() > 0)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("message", getString(R.string.map_build_embassy_first));
                                GameEngineController.getInstance().onEvent(EventType.DIPLOMAT_INFO, bundle);
                            } else {
                                // The trade-agreement flag is set to 1 and persisted, and the
                                // merchant achievement is applied only if it has not been earned
                                // yet.
                                diplomacyAssets1.setHasTradeAgreement(1);
                                new DiplomacyRepository().update(diplomacyAssets1);
                                AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
                                if (achievementController.getAchievements().getMerchant() == 0) {
                                    achievementController.applyAchievement(AchievementType.MERCHANT);
                                }
                            }

                            dismiss();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Day changes may arrive off the main thread, so the button update is posted to the UI thread
     * of the activity held by GameEngineController.
     */
    @Override
    public void onDayChanged(Date date) {
        ((Activity) GameEngineController.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KievanLog.log("DiplomacyEventDialog onDayChanged listener worked");
                // Only the gold request reacts to day changes. For example, with goldNeeded 500
                // and the budget rising from 450 to 520, sending is re-enabled and the label
                // becomes the foreign_queries_btn_ok text. A later drop below 500 disables it
                // again.
                if (dialogType == 0) {
                    if (!enoughGold && mainResources.getBudget() >= goldNeeded) {
                        KievanLog.log("DiplomacyEventDialog onDayChanged yes button enabled");
                        buttonSend.setEnabled(true);
                        buttonSend.setText(R.string.foreign_queries_btn_ok);
                        enoughGold = true;
                    } else if (enoughGold && mainResources.getBudget() < goldNeeded) {
                        KievanLog.log("DiplomacyEventDialog onDayChanged yes button disabled");
                        buttonSend.setEnabled(false);
                        buttonSend.setText(R.string.not_enough_gold);
                        enoughGold = false;
                    }
                }
            }
        });
    }
}
