/*
 * Shows a fixed, static list of main-menu entries. Each item gets its icon from IconFactory and
 * its title from getTitle, and a tap passes its type to MainMenuOnClickListener. getItemViewType
 * marks a last item that sits alone in its row. onCreateViewHolder then inflates the wide layout
 * for that item and the normal one for all others.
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
import com.garvavo.modernage.enums.MainMenuItemType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The ministry grid of MainActivity: one item per screen the main menu opens, three to a row.
 * An item left alone in the last row is of view type 2 and spans the whole row.
 */
public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.ViewHolder> {

    private static final int TYPE_CELL = 1;
    private static final int TYPE_FULL_WIDTH = 2;
    /**
     * Used only in the lone-last-item test, so it has to match the grid's column count for that
     * test to pick the right item.
     */
    private static final int COLUMNS = 3;

    /**
     * Row order of the grid; every type here has a case in MainActivity.menuItemSelected. The
     * tutorials point at rows by position (InteractiveController): trade 1, production 2, tribute
     * 3, laws 4, army 11, recruitment 12, meetings 18, foreign affairs 19, culture 23, sport 24.
     */
    private static final List<MainMenuItemType> menuItemTypes = new ArrayList<>();

    static {
        // Position in this list is the row position: adding or moving an entry shifts every later
        // one, and with it the tutorial positions listed above. A type left out here never
        // appears.
        menuItemTypes.add(MainMenuItemType.STORAGES);
        menuItemTypes.add(MainMenuItemType.TRADE);
        menuItemTypes.add(MainMenuItemType.PRODUCTION);
        menuItemTypes.add(MainMenuItemType.TRIBUTE);
        menuItemTypes.add(MainMenuItemType.LAWS);
        menuItemTypes.add(MainMenuItemType.POPULATION);
        menuItemTypes.add(MainMenuItemType.IDEOLOGY);
        menuItemTypes.add(MainMenuItemType.RELIGION);
        menuItemTypes.add(MainMenuItemType.STATISTICS);
        menuItemTypes.add(MainMenuItemType.DEFENCE);
        menuItemTypes.add(MainMenuItemType.NATIONAL_GUARD);
        menuItemTypes.add(MainMenuItemType.ARMY);
        menuItemTypes.add(MainMenuItemType.DRAFT);
        menuItemTypes.add(MainMenuItemType.POLICE);
        menuItemTypes.add(MainMenuItemType.SECURITY);
        menuItemTypes.add(MainMenuItemType.SCIENCE);
        menuItemTypes.add(MainMenuItemType.HEALTH);
        menuItemTypes.add(MainMenuItemType.EDUCATION);
        menuItemTypes.add(MainMenuItemType.FOREIGN);
        menuItemTypes.add(MainMenuItemType.FOREIGN_AFFAIRS);
        menuItemTypes.add(MainMenuItemType.ENVIRONMENT);
        menuItemTypes.add(MainMenuItemType.INFRASTRUCTURE);
        menuItemTypes.add(MainMenuItemType.HOUSE_COMMUNAL);
        menuItemTypes.add(MainMenuItemType.CULTURE);
        // 25 entries, and 25 % 3 == 1, so SPORT is the one wide item.
        menuItemTypes.add(MainMenuItemType.SPORT);
    }

    private LayoutInflater mInflater;
    private MainMenuOnClickListener mListener;

    public MainMenuAdapter(Context context, MainMenuOnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    public interface MainMenuOnClickListener {
        void menuItemSelected(MainMenuItemType menuItemType);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 25 items, position 24 (SPORT) gets TYPE_FULL_WIDTH. With 26 items (26 % 3
        // == 2), both items of the last row stay cells.
        boolean lastRowAlone = menuItemTypes.size() % COLUMNS == 1 && position == menuItemTypes.size() - 1;
        return lastRowAlone ? TYPE_FULL_WIDTH : TYPE_CELL;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView reuses holders only within their view type, so a wide holder is never bound
        // at a cell position.
        int layout = viewType == TYPE_FULL_WIDTH ? R.layout.rv_item_main_menu_wide : R.layout.rv_item_main_menu;
        return new ViewHolder(mInflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The list is static and shared by every instance, and nothing shown changes it after the
        // static block.
        final MainMenuItemType type = menuItemTypes.get(position);
        holder.icon.setImageResource(IconFactory.getResourceIconForType(type));
        holder.title.setText(getTitle(type));
        // Set on the whole item view and again on each bind, so a reused holder reports its
        // current type.
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.menuItemSelected(type);
                delayedReset();
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * Maps a type to a string resource. STATISTICS, and any type without its own case, falls
     * through to the statistics title, so a new enum value without a case shows that title.
     */
    private static int getTitle(MainMenuItemType type) {
        switch (type) {
            case PRODUCTION:
                return R.string.main_menu_title_production;
            case TRADE:
                return R.string.main_menu_title_trade;
            case STORAGES:
                return R.string.storage_title;
            case POPULATION:
                return R.string.main_menu_title_population;
            case DRAFT:
                return R.string.main_menu_title_draft;
            case ARMY:
                return R.string.main_menu_title_army;
            case TRIBUTE:
                return R.string.main_menu_title_tribute;
            case LAWS:
                return R.string.main_menu_title_laws;
            case FOREIGN:
                // FOREIGN takes the meetings title, matching the meetings row in the tutorial
                // positions.
                return R.string.main_menu_title_meetings;
            case FOREIGN_AFFAIRS:
                return R.string.title_ministry_of_foreign_affairs;
            case DEFENCE:
                return R.string.title_ministry_of_defence;
            case NATIONAL_GUARD:
                return R.string.title_national_guard;
            case POLICE:
                return R.string.title_police;
            case SECURITY:
                return R.string.title_security_service;
            case SCIENCE:
                return R.string.title_science_and_research;
            case HEALTH:
                return R.string.title_ministry_of_health;
            case EDUCATION:
                return R.string.title_ministry_of_education;
            case CULTURE:
                return R.string.title_ministry_of_culture;
            case SPORT:
                return R.string.ministry_of_sport;
            case ENVIRONMENT:
                return R.string.title_environmental_safety;
            case INFRASTRUCTURE:
                return R.string.title_ministry_of_infrastructure;
            case HOUSE_COMMUNAL:
                return R.string.housing_utilities_infrastructure;
            case IDEOLOGY:
                return R.string.main_menu_title_ideology;
            case RELIGION:
                return R.string.main_menu_title_religion;
            case STATISTICS:
            default:
                return R.string.main_menu_title_statistics;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
