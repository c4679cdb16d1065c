/*
 * Backs a spinner of trade partner countries, with a parallel price list whose entries line up
 * with the countries by index. The closed spinner shows a header with the chosen country's emblem
 * and name. Each drop-down row shows name, price and emblem, plus delivery days outside the sell
 * dialog. Names are dark green for countries with an active trade agreement and dark grey
 * otherwise. setCurrentTopic accepts only such countries; for the rest it posts a
 * TRADE_INFO_WITH_OPTIONS event with a no-agreement message and keeps the previous topic.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.BigResearchController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.EmblemFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TradeCountriesSpinnerAdapter extends BaseAdapter {

    /**
     * Index into countries of the accepted selection. It starts at 0 and changes only when
     * setCurrentTopic accepts a position.
     */
    private int currentTopic = 0;
    private List<Country> countries = new ArrayList<>();
    private List<BigDecimal> prices = new ArrayList<>();
    /**
     * Picks the drop-down layout: false uses the buy layout with delivery time and timer icon, and
     * true uses the plain layout without them.
     */
    private boolean inSellDialog;

    public TradeCountriesSpinnerAdapter(List<Country> countries, List<BigDecimal> prices, boolean inSellDialog) {
        this.inSellDialog = inSellDialog;
        setItems(countries, prices);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, parent, convertView);
    }

    @Override
    public int getCount() {
        return getItemsCount();
    }

    @Override
    public Object getItem(int position) {
        // Position n returns countries.get(n), the country shown in that row.
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The collapsed spinner uses the header layout, which has no price or divider, while open
        // rows go through getItemView.
        return getHeaderView(position, parent, convertView);
    }

    public int getItemsCount() {
        return countries.size();
    }

    public int getCurrentTopic() {
        return currentTopic;
    }

    /**
     * Both lists are stored as given. prices must have an entry at every index countries has,
     * since getItemView reads prices.get(position) for each row counted by getCount.
     */
    public void setItems(List<Country> countries, List<BigDecimal> prices) {
        this.countries = countries;
        this.prices = prices;
    }

    /**
     * The return value tells the caller whether the selection was taken. The refusal bundle
     * carries the country id, false and the formatted message.
     */
    public boolean setCurrentTopic(int pos) {
        if (DiplomacyController.getInstance().countryHasActiveTradeAgreement(countries.get(pos).getId())) {
            this.currentTopic = pos;
            return true;
        } else {
            GameEngineController.onEvent(EventType.TRADE_INFO_WITH_OPTIONS,
                    new BundleUtil()
                            .id(countries.get(pos).getId())
                            .bool(false)
                            .mes(GameEngineController.getString(R.string.dialog_no_trade_agreement_message,
                                    ResByName.stringById(countries.get(pos).getId())))
                            .get());
            return false;
        }
    }

    /**
     * Recycles convertView when given. Unlike getItemView, it keeps no tag and looks up both views
     * on each call.
     */
    private View getHeaderView(int position, ViewGroup parent, View convertView) {
        View holder = convertView;

        if (holder == null) {
            LayoutInflater inflater = (LayoutInflater) GameEngineController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = inflater.inflate(R.layout.spinner_arrow_header, parent, false);
        }

        ImageView imageView = holder.findViewById(R.id.headerImage);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(ResByName.countryEmblemById(countries.get(position).getId()));

        OpenSansTextView textView = holder.findViewById(R.id.headerTitle);
        // Country names and emblems are indexed by country id, not by position in the list.
        textView.setText(CountryConstants.namesId[countries.get(position).getId()]);

        return holder;
    }

    private View getItemView(int position, ViewGroup parent, View convertView) {
        View holder = convertView;

        if (holder == null) {
            LayoutInflater inflater = (LayoutInflater)
                    GameEngineController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The holder is stored as the view's tag, so a recycled view skips the findViewById
            // calls. A view inflated in sell mode keeps deliveryTime and timeIcon null.
            ViewHolder vh = new ViewHolder();

            if (!inSellDialog) {
                holder = inflater.inflate(R.layout.spinner_trade_country_buy, parent, false);
                vh.deliveryTime = holder.findViewById(R.id.deliveryTime);
                vh.timeIcon = holder.findViewById(R.id.timeIcon);
            } else {
                holder = inflater.inflate(R.layout.spinner_trade_country, parent, false);
            }

            vh.imageView = holder.findViewById(R.id.itemImage);
            vh.itemPrice = holder.findViewById(R.id.itemPrice);
            vh.itemTitle = holder.findViewById(R.id.itemTitle);
            vh.devider = holder.findViewById(R.id.itemDivider);
            vh.coinIcon = holder.findViewById(R.id.coin);
            holder.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) holder.getTag();

        vh.coinIcon.setImageResource(R.drawable.ic_toolbar_money);
        vh.itemTitle.setText(CountryConstants.namesId[countries.get(position).getId()]);

        if (DiplomacyController.getInstance().countryHasActiveTradeAgreement(countries.get(position).getId())) {
            vh.itemTitle.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGreen));
        } else {
            vh.itemTitle.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
        }

        vh.itemPrice.setText(String.format(Locale.ENGLISH, "%s", NumberHelp.get(prices.get(position))));

        Glide.with(GameEngineController.getContext())
                .load(EmblemFactory.ourInstance().getEmblemById(countries.get(position).getId()))
                .into(vh.imageView);

        // Guarded by the same flag that chose the layout, since deliveryTime and timeIcon exist
        // only in the buy layout.
        if (!inSellDialog) {
            vh.deliveryTime.setText(NumberHelp.get(getDeliveryDays(countries.get(position).getId())));
            vh.timeIcon.setImageResource(R.drawable.ic_timer);
        }

        // Hides the divider under the final row: with 5 countries, only position 4 is invisible.
        // It is reset to visible otherwise because rows are recycled.
        if (position == countries.size() - 1) {
            vh.devider.setVisibility(View.INVISIBLE);
        } else {
            vh.devider.setVisibility(View.VISIBLE);
        }

        return holder;
    }

    /**
     * Days a trade caravan takes between the player and the country, shown in the buy rows.
     */
    public static int getDeliveryDays(int countryId) {
        // A modifier of 1 passes 1/3, about 0.333, to getDistancePlayer. After the
        // ECONOMY_THREE_TRADE_ROUTES research it becomes 0.8/3, about 0.267, a fifth less.
        double modifier = 1;

        if (BigResearchController.getInstance().isFinish(
                BigResearchType.ECONOMY_THREE_TRADE_ROUTES)) {
            modifier = 0.8;
        }

        return CountryDistances.getDistancePlayer(countryId, modifier / 3);
    }

    private class ViewHolder {
        ImageView imageView;
        OpenSansTextView itemTitle;
        OpenSansTextView itemPrice;
        OpenSansTextView deliveryTime;
        ImageView timeIcon;
        ImageView coinIcon;
        View devider;
    }
}
