/*
 * Holds the data for one in-game message and maps its MessageType to presentation resources: an
 * urgency flag, an adviser drawable, a title string and a body layout. Subclasses fill the message
 * body by overriding manageLayout, which does nothing here. manageObsoleteLayout instead shows a
 * single notice that names countryName. isUrgent, getUrgent, getAdviser and getLayoutId switch on
 * the enum constant's ordinal, so reordering or inserting MessageType constants silently changes
 * their results. getTitle switches on the constants by name. The mutable state (read flag,
 * decision, obsolete flag, amounts, counts, caravan and price data) is written back as the SQL
 * UPDATE text built by getUpdateString.
 */
package com.garvavo.modernage.messages;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.EpidemyMeasureType;
import com.garvavo.modernage.enums.EpidemyType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Locale;

public class Message implements Savable {

    /**
     * Primary key of the stored row; getUpdateString uses it in the WHERE clause, so it must match
     * an existing MESSAGE_ID for the update to affect anything.
     */
    public int messageId;
    public boolean read;
    public Date date;
    public MessageType type;
    /**
     * When true, getTitle returns the obsolete title whatever the type is; it is persisted as 0 or
     * 1.
     */
    public boolean obsolete = false;
    public MeetingsType meetingType;
    public int meetingId;
    public boolean opened;
    /**
     * amount and cost may be null; getUpdateString writes a null one as an empty string rather
     * than the text "null".
     */
    public BigDecimal amount;
    public BigDecimal cost;
    /**
     * getTitle compares this with 1000: values below 1000 get the war titles, values of 1000 and
     * above get the bandit titles.
     */
    public int countryId;
    public int targetCountryId;
    /**
     * Starts at -1 unless a caller assigns an ally country.
     */
    public int allyCountryId = -1;
    /**
     * Not shown as is: manageObsoleteLayout passes it through ResByName.stringByName before
     * putting it into the notice text.
     */
    public String countryName;
    public String targetCountryName;
    public String resType;
    public EpidemyType epidemyType;
    public ArmyUnitType armyUnitType;
    public int invasionId;
    /**
     * Persisted with %s, so the enum's toString() is stored, and the literal text "null" when no
     * decision has been set.
     */
    public DecisionType decision;
    public BanditType banditsType;
    public boolean checked;
    public MessageCategory category;
    /**
     * saved and dead follow the same rule as amount and cost: null is written as an empty string.
     * MessageDisaster replaces null with zero when it lays itself out.
     */
    public BigInteger saved;
    public BigInteger dead;
    public int caravanId;
    public long mbrAmount;
    public double priceForType;
    public EpidemyMeasureType epidemyMeasureType;

    // Switches below use the ordinals of the MessageType constants
    public boolean isUrgent() {
        // type must be set before this is called, because a null type makes ordinal() throw
        // NullPointerException. The ordinal set is the same as in getUrgent, so the two switches
        // have to be edited together.
        boolean urgent = false;
        switch (type.ordinal()) {
            case 27:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 46:
                urgent = true;
                break;
        }
        return urgent;
    }

    /**
     * Static form of isUrgent for callers that have only a MessageType and no Message instance. It
     * returns true for exactly the same seven ordinals.
     */
    public static boolean getUrgent(MessageType messageType) {
        boolean urgent = false;
        switch (messageType.ordinal()) {
            case 27:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 46:
                urgent = true;
                break;
        }
        return urgent;
    }

    public static int getAdviser(MessageType type) {
        // Three of the four groups pick a drawable explicitly, and default catches everything
        // else. For example, ordinal 13 gives the missioner, ordinals 0 and 18 give the trader,
        // and an ordinal absent from every list, such as 10, or any constant added later, gets the
        // military adviser.
        int adviserId;
        switch (type.ordinal()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 26:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 45:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                adviserId = R.drawable.ic_messages_man_diplomat;
                break;
            case 0:
            case 18:
                adviserId = R.drawable.ic_messages_man_trader;
                break;
            case 13:
                adviserId = R.drawable.ic_messages_man_missioner;
                break;
            default:
                adviserId = R.drawable.ic_messages_man_military;
                break;
        }
        return adviserId;
    }

    public int getTitle() {
        // Fallback title for any type that has no case below, including types whose switch case is
        // missing. The obsolete check runs first and overrides every type.
        int titleId = R.string.ruler_days_title;
        if (obsolete) {
            titleId = R.string.message_not_relevent_old;
        } else {
            switch (type) {
                case SPIES_SUCCEED:
                    titleId = R.string.message_espionage_report;
                    break;
                case SPIES_FAILED:
                    titleId = R.string.message_espionage_failed;
                    break;
                case HELP_GOLD:
                    titleId = R.string.message_financial_aid;
                    break;
                case HELP_RESOURCES:
                    titleId = R.string.message_resource_aid;
                    break;
                case MEETING_NEW:
                    titleId = R.string.message_international_meeting;
                    break;
                case MEETING_RESULT:
                    titleId = R.string.message_international_meeting_result;
                    break;
                case NONAGGRESSION_APPROVE:
                case NONAGGRESSION_DENY:
                    titleId = R.string.diplomacy_options_dialog_btn_treaty;
                    break;
                case NONAGGRESSION_OFFER:
                    titleId = R.string.message_nonagression_pact_request;
                    break;
                case SEPARATISM:
                    titleId = R.string.message_separatism;
                    break;
                case TRADE_AGREEMENT_APPROVE:
                case TRADE_AGREEMENT_DENY:
                    titleId = R.string.diplomacy_options_dialog_btn_trade;
                    break;
                case TRADE_AGREEMENT:
                    titleId = R.string.message_trade_agreement_request;
                    break;
                case SABOTEURS_FAILED:
                    titleId = R.string.message_saboteurs_failed;
                    break;
                case SABOTEURS_SUCCEED:
                    titleId = R.string.message_saboteurs_success;
                    break;
                case ATTACK:
                    titleId = R.string.message_war_declared;
                    break;
                case TRADE_OFFER:
                    titleId = R.string.message_trade_buy;
                    break;
                case HELP_WAR:
                    titleId = R.string.message_invasion_request;
                    break;
                case BUY_WAR:
                    titleId = R.string.message_invasion_request_paid;
                    break;
                case EPIDEMY:
                    titleId = R.string.message_epidemy;
                    break;
                case WAR_WIN:
                case WAR_WIN_DEFENCE:
                    // Both win types share this split. For example, countryId 57 gives
                    // message_war_win, while countryId 1002 gives bandits_title_win_battle.
                    if (countryId < 1000) {
                        titleId = R.string.message_war_win;
                    } else {
                        titleId = R.string.bandits_title_win_battle;
                    }
                    break;
                case WAR_LOSE:
                case WAR_LOSE_DEFENCE:
                case WAR_LOSE_PLUNDER:
                    // Same threshold as the win branch, applied to the three lose types. Keep the
                    // two checks in step if the threshold changes.
                    if (countryId < 1000) {
                        titleId = R.string.message_war_loss;
                    } else {
                        titleId = R.string.bandits_title_defeat_in_battle;
                    }
                    break;
                case WARNING_FOOD:
                    titleId = R.string.warning_food_title;
                    break;
                case WARNING_LOW_RELATIONS:
                    titleId = R.string.title_low_level_of_relations;
                    break;
                case WARNING_RATING:
                    titleId = R.string.warning_rating_title;
                    break;
                case WARNING_TAXES:
                    titleId = R.string.warning_taxes_title;
                    break;
                case RIOT:
                    titleId = R.string.riots_title;
                    break;
                case NONAGGRESSION_CANCEL_TERM:
                    titleId = R.string.message_nonagression_pact_expired;
                    break;
                case NONAGGRESSION_CANCEL_RELATION:
                    titleId = R.string.help_title_relations;
                    break;
                case WAR_ALREADY_ANNEXED:
                    titleId = R.string.military_action_return;
                    break;
                case NUCLEAR_WARFARE_ATTACK:
                case NUCLEAR_WARFARE_COUNTER_ATTACK:
                    titleId = R.string.nuclear_title_nuclear_warfare;
                    break;
                case DISASTER_FLOODS:
                    titleId = R.string.floodwaters2;
                    break;
                case DISASTER_DROUGHT:
                    titleId = R.string.drought2;
                    break;
                case DISASTER_EARTHQUAKES:
                    titleId = R.string.earthquake2;
                    break;
                case DISASTER_TSUNAMI:
                    titleId = R.string.seismic_sea_water2;
                    break;
                case DISASTER_VOLCANIC_ERUPTIONS:
                    titleId = R.string.volcanic_eruption2;
                    break;
                case DISASTER_RADIOACTIVE_INFECTION:
                    titleId = R.string.radioactive_contamination2;
                    break;
                case DISASTER_FOREST_FIRES:
                    titleId = R.string.forest_fire2;
                    break;
                case MILITARY_INFO:
                    titleId = R.string.title_mercenaries_completed_task;
                    break;
                case MISSIONARY_WORK:
                    titleId = R.string.title_missionary_work;
                    break;
                case ROB_RESOURCES:
                    titleId = R.string.title_province_robbery;
                    break;
                case INSURRECTION:
                    titleId = R.string.title_insurrection;
                    break;
                case DEFENSIVE_ALLIANCE:
                    titleId = R.string.title_defensive_alliance;
                    break;
                case ALLIED_ARMY:
                case ALLIED_ARMIES_DONE:
                    titleId = R.string.title_expeditionary_army;
                    break;
                case VOLUNTEERS:
                    titleId = R.string.title_volunteers;
                    break;
                case RESEARCH_CONTRACT:
                    titleId = R.string.title_research_contract;
                    break;
                case CARAVAN_ATTACK:
                    titleId = R.string.main_menu_title_trade;
                    break;
                case IDEOLOGY_CAMPAIGN:
                    titleId = R.string.title_imposition_of_ideology;
                    break;
                case DESERTION:
                    titleId = R.string.desertion_mass;
                    break;
                case HELP_FROM_BOT:
                    titleId = R.string.title_we_got_help;
                    break;
            }
        }
        return titleId;
    }

    public static int getLayoutId(MessageType type) {
        // Stays 0 for every ordinal that is not listed. 0 is not a valid Android resource id, so
        // callers must treat it as "no body layout" rather than inflate it.
        int layoutId = 0;
        switch (type.ordinal()) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 43:
            case 47:
            case 48:
                layoutId = R.layout.message_info;
                break;
            case 7:
                layoutId = R.layout.message_meeting_result;
                break;
            case 1:
                layoutId = R.layout.message_trade_agreement;
                break;
            case 24:
                layoutId = R.layout.message_spies_failed;
                break;
            case 2:
            case 3:
            case 6:
            case 9:
            case 31:
            case 32:
            case 34:
            case 44:
                layoutId = R.layout.message_empty_textview;
                break;
            case 0:
                layoutId = R.layout.message_trade_offer;
                break;
            case 4:
            case 5:
                layoutId = R.layout.message_help_resources;
                break;
            case 8:
                layoutId = R.layout.message_epidemy_result;
                break;
            case 22:
                layoutId = R.layout.message_saboteurs_failed;
                break;
            case 23:
                layoutId = R.layout.message_saboteurs_succeed;
                break;
            case 27:
                layoutId = R.layout.message_attack;
                break;
            case 28:
                layoutId = R.layout.message_help_war;
                break;
            case 29:
                layoutId = R.layout.message_buy_war;
                break;
            case 37:
                layoutId = R.layout.message_war_lose;
                break;
            case 12:
                layoutId = R.layout.message_warning_rating;
                break;
            case 30:
                layoutId = R.layout.message_nonaggression_offer;
                break;
            case 33:
                layoutId = R.layout.message_nonaggression_cancel_term;
                break;
            case 35:
                layoutId = R.layout.message_riot;
                break;
            case 21:
                layoutId = R.layout.message_desertion;
                break;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                // Ordinals 49 to 55 share the disaster layout. MessageDisaster inflates the same
                // resource directly in its manageLayout.
                layoutId = R.layout.message_disaster;
                break;
            case 26:
                layoutId = R.layout.message_help_from_bot;
                break;
        }
        return layoutId;
    }

    public void manageObsoleteLayout(LinearLayout container) {
        // attachToRoot is true, so the inflated view is added to container without clearing it
        // first. That is why the text view is found by searching container on the next step.
        LayoutInflater.from(GameEngineController.getContext()).inflate(R.layout.message_empty_textview, container, true);
        // Builds the notice text by inserting the resolved country name into
        // message_not_relevent_annexed.
        String info = GameEngineController.getString(R.string.message_not_relevent_annexed, ResByName.stringByName(countryName));
        OpenSansTextView infoTextView = container.findViewById(R.id.infoMessage);
        infoTextView.setText(info);
    }

    /**
     * No-op hook. Subclasses override it to build their body views. MessageDisaster calls this
     * base version first and then clears the container itself.
     */
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
    }

    /**
     * No-op hook for subclasses to release anything they set up in manageLayout.
     */
    public void onDestroy() {
    }

    public int getMessageId() {
        return messageId;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public String getUpdateString() {
        // Locale.US keeps the %d digits in ASCII whatever the device locale is. Values are
        // inserted directly into the SQL text. With read = true, obsolete = false and messageId =
        // 12, the statement begins READ = 1 and ends OBSOLETE = '0' ... WHERE MESSAGE_ID = 12.
        // priceForType goes through %s, so it is written with Double.toString formatting.
        return String.format(Locale.US,
                "UPDATE MESSAGES SET READ = %d, DECISION = '%s', OBSOLETE = '%d', AMOUNT = '%s', COST = '%s', SAVED = '%s', DEAD = '%s', CARAVAN_ID = %d, MBR_AMOUNT = %d, PRICE_FOR_TYPE = '%s' WHERE MESSAGE_ID = %d",
                read ? 1 : 0,
                decision,
                obsolete ? 1 : 0,
                amount == null ? "" : amount.toString(),
                cost == null ? "" : cost.toString(),
                saved == null ? "" : saved.toString(),
                dead == null ? "" : dead.toString(),
                caravanId,
                mbrAmount,
                priceForType,
                messageId);
    }
}
