package com.garvavo.modernage.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.repository.MessagesRepository;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * Shared helpers of the message types: filling a new message, building its view inside the
 * message card, and answering offers.
 */
final class MessageViews {

    /**
     * The action of an answer. Returns false when it could not be carried out (for example not
     * enough gold), so the message stays undecided.
     */
    interface Answer {
        boolean run();
    }

    private MessageViews() {
    }

    /**
     * Fills the fields every new message needs. The date is today's game date and the message is
     * undecided.
     */
    static void init(Message message, MessageCategory category, MessageType type, int countryId, String countryName) {
        message.category = category;
        message.type = type;
        message.countryId = countryId;
        message.countryName = countryName;
        message.date = CalendarController.getInstance().getCurrentDate().getTime();
        message.decision = DecisionType.NONE;
    }

    /**
     * Country names are stored as resource names; a name without a resource is shown as it is.
     */
    static String name(String countryName) {
        return countryName == null ? "" : ResByName.stringByName(countryName);
    }

    static String number(BigDecimal value) {
        return NumberHelp.get(value == null ? BigDecimal.ZERO : value);
    }

    static String number(BigInteger value) {
        return NumberHelp.get(value == null ? BigDecimal.ZERO : new BigDecimal(value));
    }

    /**
     * The live country with the given id, or null when it no longer exists.
     */
    static Country country(int countryId) {
        return CountriesController.getInstance().getCountryById(countryId);
    }

    /**
     * The text naming a meeting's resolution; empty for a meeting without a type.
     */
    static String meeting(MeetingsType type) {
        if (type == null) {
            return "";
        }
        int textId;
        switch (type) {
            case EMBARGO_ARMY_BUILD:
                textId = R.string.msg_meeting_embargo_army_build;
                break;
            case EMBARGO_MUNITION_TRADE:
                textId = R.string.msg_meeting_embargo_munition_trade;
                break;
            case INVASION_RESOLUTION:
                textId = R.string.msg_meeting_invasion_resolution;
                break;
            case NO_ANNEXATIONS:
                textId = R.string.msg_meeting_no_annexations;
                break;
            case NO_WARS:
                textId = R.string.msg_meeting_no_wars;
                break;
            default:
                textId = R.string.msg_meeting_production_restricted;
                break;
        }
        return GameEngineController.getString(textId);
    }

    /**
     * Changes the relationship with the country and queues it for the database.
     */
    static void changeRelation(Country country, double delta) {
        country.setRelationship(country.getRelationship() + delta);
        DatabaseHelper.update(country.getUpdateRelationshipString());
    }

    /**
     * Replaces the card content with the given layout and returns the layout's root, with the
     * text shown in its first line.
     */
    static LinearLayout show(LinearLayout container, int layoutId, CharSequence text) {
        container.removeAllViews();
        View view = LayoutInflater.from(GameEngineController.getContext()).inflate(layoutId, container, false);
        LinearLayout root;
        if (view instanceof LinearLayout) {
            root = (LinearLayout) view;
        } else {
            root = new LinearLayout(container.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(view);
        }
        container.addView(root);
        OpenSansTextView info = root.findViewById(R.id.infoMessage);
        if (info != null) {
            info.setText(text);
        } else {
            addLine(root, text);
        }
        return root;
    }

    /**
     * Shows a short information dialog with the given text.
     */
    static void info(int textId) {
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(textId).get());
    }

    static OpenSansTextView addLine(LinearLayout root, CharSequence text) {
        OpenSansTextView line = new OpenSansTextView(root.getContext());
        line.setText(text);
        root.addView(line);
        return line;
    }

    /**
     * One line per unit type: the unit icon and the amount. Nothing is added for an empty map.
     */
    static void addLosses(LinearLayout root, int titleId, Map<ArmyUnitType, BigInteger> losses) {
        if (losses == null || losses.isEmpty()) {
            return;
        }
        Context context = root.getContext();
        addLine(root, context.getString(titleId));
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        for (Map.Entry<ArmyUnitType, BigInteger> entry : losses.entrySet()) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            ImageView icon = new ImageView(context);
            icon.setImageResource(IconFactory.getResourceAttack(entry.getKey()));
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
            OpenSansTextView amount = new OpenSansTextView(context);
            amount.setText(number(entry.getValue()));
            row.addView(amount);
            root.addView(row);
        }
    }

    /**
     * While the message is undecided and still relevant, shows the accept and decline buttons.
     * A successful answer stores the decision, marks the message read and saves it, and the card
     * is redrawn. Once decided, the answer is shown instead of the buttons.
     */
    static void addAnswer(LinearLayout root, final Message message, final MessagesAdapter adapter,
                          final Answer accept, final Answer decline) {
        Context context = root.getContext();
        if (message.decision == DecisionType.AGREED) {
            addLine(root, context.getString(R.string.msg_accepted));
            return;
        }
        if (message.decision == DecisionType.DISAGREED) {
            addLine(root, context.getString(R.string.msg_declined));
            return;
        }
        if (message.obsolete) {
            return;
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        OpenSansButton yes = new OpenSansButton(context);
        yes.setText(R.string.msg_accept);
        OpenSansButton no = new OpenSansButton(context);
        no.setText(R.string.msg_decline);
        yes.setOnClickListener(answerListener(message, adapter, accept, DecisionType.AGREED));
        no.setOnClickListener(answerListener(message, adapter, decline, DecisionType.DISAGREED));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(yes, params);
        buttons.addView(no, new LinearLayout.LayoutParams(params));
        root.addView(buttons);
    }

    private static OnOneClickListener answerListener(final Message message, final MessagesAdapter adapter,
                                                     final Answer answer, final DecisionType decision) {
        return new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (message.decision != DecisionType.NONE && message.decision != null) {
                    return;
                }
                if (!answer.run()) {
                    return;
                }
                message.decision = decision;
                message.read = true;
                new MessagesRepository().update(message);
                if (adapter != null) {
                    adapter.notifyMessageUpdated(message);
                }
            }
        };
    }
}
