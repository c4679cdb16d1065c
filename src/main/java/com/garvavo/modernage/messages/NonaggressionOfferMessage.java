/*
 * Presents a country's pact offer as an action card with answers. The constructor keeps the term
 * in days in amount. manageLayout formats that term into the text and hands accept and an
 * always-true decline to MessageViews.addAnswer. accept checks the country and its embassy, stores
 * the term in DiplomacyAssets and saves it. It then posts newspaper news, grants the first-pact
 * achievement and reports mission progress.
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

import java.math.BigDecimal;

/**
 * A country offers the player a non-aggression pact. amount holds the offered term in days.
 * Accepting needs a finished embassy in that country; declining costs nothing.
 */
public class NonaggressionOfferMessage extends Message {

    public NonaggressionOfferMessage() {
    }

    public NonaggressionOfferMessage(Country country, int term) {
        MessageViews.init(this, MessageCategory.ACTION, MessageType.NONAGGRESSION_OFFER, country.getId(), country.getName());
        // The term travels in the shared BigDecimal amount field, and getTerm turns it back into
        // an int. A 180-day offer is stored as 180 and read back as 180.
        amount = BigDecimal.valueOf(term);
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        LinearLayout root = MessageViews.show(container, R.layout.message_nonaggression_offer,
                GameEngineController.getString(R.string.msg_nonaggression_offer, MessageViews.name(countryName), getTerm()));
        // The decline callback returns true without touching any game state.
        MessageViews.addAnswer(root, this, adapter, this::accept, () -> true);
    }

    private int getTerm() {
        // A missing amount counts as a 0-day term, and intValue drops any fraction.
        return amount == null ? 0 : amount.intValue();
    }

    private boolean accept() {
        Country country = MessageViews.country(countryId);
        if (country == null) {
            return false;
        }
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // The embassy must exist and be finished. If hasEmbassy is 0 or any build days remain, a
        // build-embassy-first notice goes out through DIPLOMAT_INFO and accept returns false
        // before anything is stored.
        if (assets.getHasEmbassy() == 0 || assets.getEmbassyBuildDays() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("message", GameEngineController.getString(R.string.map_build_embassy_first));
            GameEngineController.onEvent(EventType.DIPLOMAT_INFO, bundle);
            return false;
        }
        KievanLog.user("NonaggressionOfferMessage -> accepted peace treaty with " + country.getName());
        // The term is set and saved before getPeaceTreatyEndDate is asked for the news date, so
        // that date is requested only after the pact is recorded.
        assets.setPeaceTreatyTerm(getTerm());
        new DiplomacyRepository().update(assets);
        GameEngineController.getInstance().getNewspaperController().addNewspaperNews(1, NewspaperNewsType.DIPLOMACY_NONAGGRESSION,
                PlayerCountry.getInstance().getId(), countryId, DiplomacyController.getInstance().getPeaceTreatyEndDate(countryId));
        AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
        // The achievement is applied only while the local counter reads 0.
        if (achievementController.getLocalAchievements().getNonagression() == 0) {
            achievementController.applyAchievement(AchievementType.NONAGRESSION);
        }
        // Reports one accepted pact toward the STANDARD_NONAGRESSION mission, keyed by the enum's
        // string form.
        MissionsController.getInstance().checkMissionForCompletion(MissionType.STANDARD_NONAGRESSION, MissionType.STANDARD_NONAGRESSION.toString(), 1);
        return true;
    }
}
