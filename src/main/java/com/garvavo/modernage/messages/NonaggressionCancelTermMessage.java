/*
 * Shows the expiring-pact notice followed by the live treaty state, read when the card is drawn.
 * manageLayout always shows the header text. It then checks that the message is still current and
 * the country still exists. After that it reads DiplomacyAssets and adds either the end-date line
 * or a renew button, which raises a DIPLOMACY_TREATY event.
 */
package com.garvavo.modernage.messages;

import android.view.View;
import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansButton;

/**
 * The non-aggression pact with the country is expiring. The card shows the current treaty state:
 * a pact in force shows its end date, otherwise the player may request a new one. DiplomacyController
 * redraws these messages when a treaty request is decided.
 */
public class NonaggressionCancelTermMessage extends Message {

    public NonaggressionCancelTermMessage() {
    }

    public NonaggressionCancelTermMessage(Country country) {
        MessageViews.init(this, MessageCategory.COMMON, MessageType.NONAGGRESSION_CANCEL_TERM, country.getId(), country.getName());
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        String name = MessageViews.name(countryName);
        LinearLayout root = MessageViews.show(container, R.layout.message_nonaggression_cancel_term,
                GameEngineController.getString(R.string.msg_nonaggression_cancel_term, name));
        // The header is shown in every case. An obsolete message, or one whose country is gone,
        // stops here so that no treaty line or button is added.
        if (obsolete || MessageViews.country(countryId) == null) {
            return;
        }
        // The assets are read on each render rather than stored in the message, so a redraw shows
        // whatever treaty state holds at that moment.
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // A positive term means a pact is in force, so its end date is shown. Otherwise, a
        // request-days count of 0 means no request is pending and the renew button appears. While
        // a request is pending, nothing is added below the header.
        if (assets.getPeaceTreatyTerm() > 0) {
            MessageViews.addLine(root, GameEngineController.getString(R.string.msg_nonaggression_in_force,
                    name, DiplomacyController.getInstance().getPeaceTreatyEndDate(countryId)));
        } else if (assets.getPeaceTreatyRequestDays() == 0) {
            OpenSansButton renew = new OpenSansButton(root.getContext());
            renew.setText(R.string.msg_nonaggression_renew);
            renew.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    // The click only raises DIPLOMACY_TREATY with the country id in a bundle. The
                    // request itself is handled by whoever consumes that event.
                    GameEngineController.onEvent(EventType.DIPLOMACY_TREATY, new BundleUtil().id(countryId).get());
                }
            });
            root.addView(renew);
        }
    }
}
