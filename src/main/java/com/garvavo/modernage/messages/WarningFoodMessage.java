/*
 * One class covers two warnings, chosen by whether a food type is given. With a product the
 * message is WARNING_FOOD and resType keeps the product; without one it is WARNING_TAXES and
 * resType stays null. manageLayout reads resType again to choose between a plain tax text and a
 * food text followed by a one-icon horizontal list.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.adapters.WariningFoodAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;

import java.util.ArrayList;

/**
 * Warns that a food product is running out (resType names it) or, without a product, that the
 * tax income has fallen below zero (PopulationController).
 */
public class WarningFoodMessage extends Message {

    public WarningFoodMessage() {
    }

    public WarningFoodMessage(String foodType) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // A null foodType selects WARNING_TAXES. resType then stays null, which is the value
        // manageLayout checks to show the tax text.
        MessageViews.init(this, MessageCategory.COMMON, foodType == null ? MessageType.WARNING_TAXES : MessageType.WARNING_FOOD,
                playerCountry.getId(), playerCountry.getName());
        resType = foodType;
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // Returning here keeps a null resType away from the product string and icon lookups below.
        if (resType == null) {
            MessageViews.show(container, R.layout.message_empty_textview,
                    GameEngineController.getString(R.string.msg_warning_taxes));
            return;
        }
        LinearLayout root = MessageViews.show(container, R.layout.message_empty_textview,
                GameEngineController.getString(R.string.msg_warning_food,
                        GameEngineController.getString(StringsFactory.getProduction(resType))));
        // The list holds a single icon id, the trade icon of resType. WariningFoodAdapter shows it
        // in a horizontal RecyclerView placed under the text.
        ArrayList<Integer> food = new ArrayList<>();
        food.add(IconFactory.getResourceTrade(resType));
        RecyclerView foodView = new RecyclerView(root.getContext());
        foodView.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false));
        foodView.setAdapter(new WariningFoodAdapter(root.getContext(), food));
        root.addView(foodView);
    }
}
