package com.garvavo.modernage.messages;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Country;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Separatists backed by the country rose up in the player's provinces (InvasionController).
 * amount is the tension reached and lostFossilResources the deposits lost with the provinces.
 * The deposits are kept in resType as comma-separated names, written when the message is saved and
 * read back from there after a load.
 */
public class SeparatismMessage extends MessageWithLosses {

    public List<FossilBuildingType> lostFossilResources;

    public SeparatismMessage() {
    }

    public SeparatismMessage(Country invader, HashMap<ArmyUnitType, BigInteger> playerCasualties,
                             HashMap<ArmyUnitType, BigInteger> countryCasualties) {
        super(MessageType.SEPARATISM, invader.getId(), invader.getName(), playerCasualties, countryCasualties);
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        LinearLayout root = MessageViews.show(container, R.layout.message_war_lose,
                GameEngineController.getString(R.string.msg_separatism, MessageViews.name(countryName), MessageViews.number(amount)));
        List<String> lost = new ArrayList<>();
        for (FossilBuildingType fossil : lostResources()) {
            lost.add(GameEngineController.getString(StringsFactory.getProduction(fossil.name())));
        }
        if (!lost.isEmpty()) {
            MessageViews.addLine(root, GameEngineController.getString(R.string.msg_separatism_lost, TextUtils.join(", ", lost)));
        }
        addLosses(root);
    }

    /**
     * Writes the lost deposits into resType, the column they are stored in; MessagesRepository
     * calls it before the message is saved.
     */
    public void storeLostResources() {
        if (lostFossilResources != null) {
            List<String> names = new ArrayList<>();
            for (FossilBuildingType fossil : lostFossilResources) {
                names.add(fossil.name());
            }
            resType = TextUtils.join(",", names);
        }
    }

    private List<FossilBuildingType> lostResources() {
        if (lostFossilResources == null) {
            lostFossilResources = new ArrayList<>();
            if (resType != null) {
                for (String name : resType.split(",")) {
                    for (FossilBuildingType fossil : FossilBuildingType.values()) {
                        if (fossil.name().equals(name)) {
                            lostFossilResources.add(fossil);
                        }
                    }
                }
            }
        }
        return lostFossilResources;
    }
}
