/*
 * Renders an espionage report as a text line followed by a table of unit rows. manageLayout clears
 * the container and delegates to getLayout, which other screens call with their own container.
 * getLayout adds a header and then one inflated row per SpyReportItem, turning each item's type
 * string into a unit icon.
 */
package com.garvavo.modernage.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.models.SpyReportItem;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An espionage report on the country of the message: one item per army unit type found, with
 * its power and amount. The items are stored in MESSAGES_SPIES_SUCCEED.
 */
public class SpiesSucceedMessage extends Message {

    /**
     * Starts empty, so a fresh message renders only the text line. A null list assigned later is
     * handled the same way.
     */
    public List<SpyReportItem> report = new ArrayList<>();

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // Clearing first stops repeated renders into a reused container from stacking up old rows.
        // getLayout does not clear, so its other callers control what is already in the container.
        container.removeAllViews();
        getLayout(container, adapter);
    }

    /**
     * Adds the report to the given layout and returns it; also used by the military campaigns
     * screen.
     */
    public View getLayout(LinearLayout container, MessagesAdapter adapter) {
        container.setOrientation(LinearLayout.VERTICAL);
        MessageViews.addLine(container, GameEngineController.getString(R.string.msg_spies_succeed, MessageViews.name(countryName)));
        // An empty or null report skips the header as well, leaving only the text line.
        if (report == null || report.isEmpty()) {
            return container;
        }
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Rows and header are inflated with attachToRoot false and then added explicitly, so the
        // container's layout params apply while addView sets their order.
        container.addView(inflater.inflate(R.layout.message_spies_succeed_army_header, container, false));
        for (SpyReportItem item : report) {
            // fromString can give null for an unrecognised type string. Such a row keeps the
            // layout's default icon but still shows its amount and power.
            ArmyUnitType unitType = ArmyUnitType.fromString(item.type);
            LinearLayout unit = (LinearLayout) inflater.inflate(R.layout.message_spies_succeed_army_item, container, false);
            if (unitType != null) {
                ((ImageView) unit.findViewById(R.id.icon)).setImageResource(IconFactory.getResourceAttack(unitType));
            }
            ((OpenSansTextView) unit.findViewById(R.id.amount)).setText(MessageViews.number(item.amount));
            ((OpenSansTextView) unit.findViewById(R.id.power)).setText(NumberHelp.get(Long.valueOf(item.power)));
            container.addView(unit);
        }
        // The returned view is the same container that was passed in, now holding the report.
        return container;
    }
}
