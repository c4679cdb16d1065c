/*
 * Presents a country's trade agreement offer as an action card. manageLayout shows the offer text
 * and hands accept and an always-true decline to MessageViews.addAnswer. accept checks that the
 * country still exists and that a finished embassy stands there. It then sets hasTradeAgreement,
 * saves the assets and posts newspaper news. Finally it grants the merchant achievement on the
 * first agreement and reports mission progress.
 */
package com.garvavo.modernage.messages;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.AchievementController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.NewspaperNewsType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.utils.KievanLog;

/**
 * A country offers the player a trade agreement (DiplomacyController.makeTradeAgreementOffer).
 * Accepting needs a finished embassy in that country; declining costs nothing.
 */
public class TradeAgreementMessage extends Message {

    public TradeAgreementMessage() {
    }

    /**
     * country must be non-null. ACTION is the category passed for this offer, while the approve
     * and deny outcomes use COMMON.
     */
    public TradeAgreementMessage(Country country) {
        MessageViews.init(this, MessageCategory.ACTION, MessageType.TRADE_AGREEMENT, country.getId(), country.getName());
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        LinearLayout root = MessageViews.show(container, R.layout.message_trade_agreement,
                GameEngineController.getString(R.string.msg_trade_agreement_offer, MessageViews.name(countryName)));
        // Declining returns true at once and changes nothing.
        MessageViews.addAnswer(root, this, adapter, this::accept, () -> true);
    }

    private boolean accept() {
        Country country = MessageViews.country(countryId);
        if (country == null) {
            // If the offering country can no longer be found, the offer cannot be accepted, and
            // false is returned before any asset is read.
            return false;
        }
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // Acceptance needs an embassy that is both present and finished. A missing embassy, or one
        // with build days left, triggers a DIPLOMAT_INFO notice and returns false with nothing
        // saved.
        if (assets.getHasEmbassy() == 0 || assets.getEmbassyBuildDays() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("message", GameEngineController.getString(R.string.map_build_embassy_first));
            GameEngineController.onEvent(EventType.DIPLOMAT_INFO, bundle);
            return false;
        }
        KievanLog.user("TradeAgreementMessage -> accepted trade agreement with " + country.getName());
        // The agreement is recorded as the flag value 1 on the assets and persisted with a new
        // DiplomacyRepository before any side effects follow.
        assets.setHasTradeAgreement(1);
        new DiplomacyRepository().update(assets);
        // The newspaper item gets an empty string as its last argument, where the pact offer
        // passes the treaty end date.
        GameEngineController.getInstance().getNewspaperController().addNewspaperNews(1, NewspaperNewsType.DIPLOMACY_TRADE_AGREEMENT,
                PlayerCountry.getInstance().getId(), countryId, "");
        AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
        // MERCHANT is applied only while the local merchant counter reads 0.
        if (achievementController.getLocalAchievements().getMerchant() == 0) {
            achievementController.applyAchievement(AchievementType.MERCHANT);
        }
        // Counts one agreement toward the STANDARD_TRADE_AGREEMENT mission, using the enum's
        // string form as key.
        MissionsController.getInstance().checkMissionForCompletion(MissionType.STANDARD_TRADE_AGREEMENT, MissionType.STANDARD_TRADE_AGREEMENT.toString(), 1);
        return true;
    }
}
