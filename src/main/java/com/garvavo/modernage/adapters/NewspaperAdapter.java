/*
 * Binds a list of newspaper items to rows, each holding an image and a text line. Every bind takes
 * the item at the position, shows the bitmap EmblemFactory returns for the item's first country
 * id, and fills the text with a sentence picked by the item's type. The context kept from the
 * constructor both inflates the rows and resolves the string templates.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.factories.EmblemFactory;
import com.garvavo.modernage.models.NewspaperNews;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.NewsTextView;

import java.util.List;

/**
 * Articles of the newspaper: the emblem of the country the article is about and its headline,
 * written from the article type and the countries involved.
 */
public class NewspaperAdapter extends RecyclerView.Adapter<NewspaperAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so it
     * must not be null once the adapter is attached.
     */
    private List<NewspaperNews> newspaperNews;

    public NewspaperAdapter(Context context, List<NewspaperNews> newspaperNews) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.newspaperNews = newspaperNews;
    }

    /** The caller redraws the list afterwards. */
    public void updateNewspaperNewsList(List<NewspaperNews> newspaperNews) {
        // Only the reference is swapped, with nothing copied or merged, so later changes the
        // caller makes to that list show up on the next bind.
        this.newspaperNews = newspaperNews;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_newspaper, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewspaperNews news = newspaperNews.get(position);
        // The image always comes from the first country, even for news that involves two.
        holder.emblem.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(news.getCountryOneId()));
        holder.text.setText(getHeadline(news));
    }

    private String getHeadline(NewspaperNews news) {
        String one = ResByName.stringById(news.getCountryOneId());
        // A negative second id means there is no second country; an empty string is passed
        // instead, and only the two-country templates use it.
        String two = news.getCountryTwoId() >= 0 ? ResByName.stringById(news.getCountryTwoId()) : "";
        // Each type picks a template and how many values it fills: war start, plunder win,
        // non-aggression, trade agreement and alliance take both names (non-aggression also the
        // treaty date), and the rest take only the first.
        switch (news.getType()) {
            case MILITARY_WAR_START:
                return context.getString(R.string.news_countries_war, one, two);
            case MILITARY_WAR_ANNEX:
                return context.getString(R.string.news_annexation, one);
            case MILITARY_WAR_WIN_PLUNDER:
                return context.getString(R.string.news_war_plunder, one, two);
            case DIPLOMACY_NONAGGRESSION:
                return context.getString(R.string.news_nonaggression, one, two, news.getPeaceTreatyDate());
            case DIPLOMACY_TRADE_AGREEMENT:
                return context.getString(R.string.news_trade_agreement, one, two);
            case DIPLOMACY_DEFENSIVE_ALLIANCE:
                return context.getString(R.string.news_defensive_alliance, one, two);
            case DIPLOMACY_MEETING_ADOPTED:
                return context.getString(R.string.news_meeting_adopted, one);
            case DIPLOMACY_MEETING_REJECTED:
                return context.getString(R.string.news_meeting_rejected, one);
            case PARTY_CELEBRATION:
                return context.getString(R.string.news_celebration, one);
            // Plunder loss shares the default branch, so any type not listed above also gets this
            // one-country text.
            case MILITARY_WAR_LOOSE_PLUNDER:
            default:
                return context.getString(R.string.news_war_plundered, one);
        }
    }

    @Override
    public int getItemCount() {
        return newspaperNews.size();
    }

    /**
     * Finds the two views once per inflated row, so later binds don't search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView emblem;
        NewsTextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            emblem = itemView.findViewById(R.id.countryEmblem);
            text = itemView.findViewById(R.id.newsView);
        }
    }
}
