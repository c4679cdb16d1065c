/*
 * Renders a disaster message in three lines: the injured count (taken from saved), the deceased
 * count (from dead) and the liquidation cost. Each line has a bold label, a normal-weight number
 * and a trailing icon. The pay button charges cost as gold through the gems purchase flow. The
 * callback passed to that flow raises the player's rating, hides the button, sets decision to
 * AGREED and stores the message through MessagesRepository. Because decision is checked each time
 * the layout is built, a message already marked AGREED shows no pay button when it is rebound.
 */
package com.garvavo.modernage.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.MessagesRepository;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;

public class MessageDisaster extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        super.manageLayout(container, adapter);
        Context context = GameEngineController.getContext();
        // Clears the container before inflating, so rebinding a reused container does not stack a
        // second disaster layout under the first.
        container.removeAllViews();
        LayoutInflater.from(GameEngineController.getContext()).inflate(R.layout.message_disaster, container, true);

        // The zero is stored back into the field, not just used locally, so a later
        // getUpdateString writes "0" instead of an empty string for this message.
        if (dead == null) {
            dead = BigInteger.ZERO;
        }

        if (saved == null) {
            saved = BigInteger.ZERO;
        }

        // saved is shown as the injured count. longValue keeps only the low 64 bits, so counts
        // beyond the long range wrap before they are formatted.
        SpannableStringBuilder injuredText = new SpannableStringBuilder(context.getString(R.string.number_injured, NumberHelp.get(BigDecimal.valueOf(saved.longValue()))));

        SpannableStringBuilder deadText = new SpannableStringBuilder(context.getString(R.string.number_deceased, NumberHelp.get(BigDecimal.valueOf(dead.longValue()))));

        SpannableStringBuilder costText = new SpannableStringBuilder(context.getString(R.string.liquidation_costs, NumberHelp.get(BigDecimal.valueOf(cost.longValue()))));

        // Each image span later replaces the placeholder '$' appended to its line, so the icon is
        // drawn at the very end of the text.
        ImageSpan skullSpan = new ImageSpan(GameEngineController.getContext(), R.drawable.ic_skull, ImageSpan.ALIGN_BASELINE);
        ImageSpan populationSpan = new ImageSpan(GameEngineController.getContext(), R.drawable.ic_small_population, ImageSpan.ALIGN_BASELINE);
        ImageSpan moneySpan = new ImageSpan(GameEngineController.getContext(), R.drawable.ic_money, ImageSpan.ALIGN_BASELINE);
        StyleSpan numberStyle = new StyleSpan(Typeface.NORMAL);
        StyleSpan labelStyle = new StyleSpan(Typeface.BOLD);

        // Finds the formatted number inside the localized sentence so styles can be applied around
        // it. Everything before it is bold, the number itself is normal weight, and any text after
        // it is bold again. For example, if a 5-character number starts at index 9 of a
        // 20-character sentence, 0 to 9 is bold, 9 to 14 is normal and 14 to 20 is bold. The
        // number must occur in the string; otherwise start is -1 and setSpan rejects the range.
        int start = injuredText.toString().indexOf(NumberHelp.get(BigDecimal.valueOf(saved.longValue())));
        injuredText.setSpan(labelStyle, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        injuredText.setSpan(numberStyle, start, start + NumberHelp.get(BigDecimal.valueOf(saved.longValue())).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Adds the trailing bold span only when the number is not the last part of the sentence,
        // which avoids an empty span.
        if (start + NumberHelp.get(BigDecimal.valueOf(saved.longValue())).length() < injuredText.length()) {
            injuredText.setSpan(new StyleSpan(Typeface.BOLD), start + NumberHelp.get(BigDecimal.valueOf(saved.longValue())).length(), injuredText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The space separates the icon from the text, and the '$' is the single character that the
        // image span covers on the next line.
        injuredText.append(" $");
        injuredText.setSpan(populationSpan, injuredText.length()-1, injuredText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((OpenSansTextView) container.findViewById(R.id.disaster_injured)).setText(injuredText, TextView.BufferType.SPANNABLE);

        // Same labelling steps as the injured line, applied to the dead count with the skull icon.
        start = deadText.toString().indexOf(NumberHelp.get(BigDecimal.valueOf(dead.longValue())));
        deadText.setSpan(labelStyle, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        deadText.setSpan(numberStyle, start, start + NumberHelp.get(BigDecimal.valueOf(dead.longValue())).length(), 0);
        if (start + NumberHelp.get(BigDecimal.valueOf(dead.longValue())).length() < deadText.length()) {
            deadText.setSpan(new StyleSpan(Typeface.BOLD), start + NumberHelp.get(BigDecimal.valueOf(dead.longValue())).length(), deadText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        deadText.append(" $");
        deadText.setSpan(skullSpan, deadText.length() - 1, deadText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((OpenSansTextView) container.findViewById(R.id.disaster_dead)).setText(deadText, TextView.BufferType.SPANNABLE);

        // Same steps again for cost with the money icon. Unlike dead and saved, cost gets no null
        // replacement above.
        start = costText.toString().indexOf(NumberHelp.get(BigDecimal.valueOf(cost.longValue())));
        costText.setSpan(labelStyle, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        costText.setSpan(numberStyle, start, start + NumberHelp.get(BigDecimal.valueOf(cost.longValue())).length(), 0);
        if (start + NumberHelp.get(BigDecimal.valueOf(cost.longValue())).length() < costText.length()) {
            costText.setSpan(new StyleSpan(Typeface.BOLD), start + NumberHelp.get(BigDecimal.valueOf(cost.longValue())).length(), costText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        costText.append(" $");
        costText.setSpan(moneySpan, costText.length() - 1, costText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((OpenSansTextView) container.findViewById(R.id.disaster_price)).setText(costText, TextView.BufferType.SPANNABLE);

        final Button disaster_pay_button = container.findViewById(R.id.disaster_pay_button);
        // Once a payment has recorded AGREED, the button stays hidden on every later rebind of
        // this message.
        if (decision == DecisionType.AGREED) {
            disaster_pay_button.setVisibility(View.GONE);
        }

        disaster_pay_button.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ResourceCostAdapter resourceCost = new ResourceCostAdapter(1);
                // The whole liquidation cost is requested as gold and passed to the gems purchase
                // flow as one resource entry.
                resourceCost.addResource(OtherResourceType.GOLD, cost);

                GemsInstantController.getInstance().buyResourceOnGems(resourceCost, () -> {
                    // Rating rises by cost / 5000. For example, a cost of 10000 adds 2.0 to the
                    // current rating.
                    PlayerCountry.getInstance().getMainResources().setRating(PlayerCountry.getInstance().getMainResources().getRating() + (cost.doubleValue() / 5000));
                    disaster_pay_button.setVisibility(View.GONE);
                    // Setting decision before the update means the stored row records AGREED,
                    // which hides the button the next time the layout is built.
                    decision = DecisionType.AGREED;

                    // Writes this message's updated state, including the new decision, through
                    // MessagesRepository.
                    MessagesRepository messagesRepository = new MessagesRepository();
                    messagesRepository.update(MessageDisaster.this);
                });
            }
        });
    }

}
