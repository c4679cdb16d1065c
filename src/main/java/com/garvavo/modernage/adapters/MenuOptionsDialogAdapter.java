/*
 * Fills a dialog's RecyclerView with sub-menu entries chosen by the option type given at
 * construction. ARMY, DEPARTMENTS and PRODUCTION each get their own list, built once in
 * initializeMenuItems before any bind. Every row uses the main menu item layout and gets a title
 * and an icon resource from two switch-based lookups. A row tap hands that entry's
 * MainMenuItemType to DialogOnClickListener.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.MainMenuItemType;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;

public class MenuOptionsDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Held per instance, unlike in the law adapters, because its contents depend on the
     * constructor argument; nothing changes it after construction.
     */
    private ArrayList<MainMenuItemType> menuItemTypes;
    private LayoutInflater mInflater;
    private DialogOnClickListener mListener;

    public MenuOptionsDialogAdapter(Context context, DialogOnClickListener listener, MainMenuItemType menuOptionsType) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        // Runs in the constructor so the list exists before getItemCount is first called.
        initializeMenuItems(menuOptionsType);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_main_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns this class's ViewHolder, so the casts below hold
        // even though the adapter is typed with the base holder.
        final MainMenuItemType type = menuItemTypes.get(position);
        ((ViewHolder) holder).title.setText(getResourceStringForType(type));
        ((ViewHolder) holder).icon.setImageResource(getResourceIconForType(type));

        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Sends the type captured at bind time, so the listener gets the entry of the row
                // that was tapped.
                mListener.menuItemSelected(type);
                delayedReset();
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    private void initializeMenuItems(MainMenuItemType type) {
        // An option type other than the three cases leaves the list empty, so the dialog shows no
        // rows. PRODUCTION is both an option type and an entry in its own list.
        menuItemTypes = new ArrayList<>();
        switch (type) {
            case ARMY:
                menuItemTypes.add(MainMenuItemType.COMMAND_STUFF);
                menuItemTypes.add(MainMenuItemType.OFFICERS);
                break;
            case DEPARTMENTS:
                menuItemTypes.add(MainMenuItemType.DEFENCE);
                menuItemTypes.add(MainMenuItemType.NATIONAL_GUARD);
                menuItemTypes.add(MainMenuItemType.POLICE);
                menuItemTypes.add(MainMenuItemType.SECURITY);
                break;
            case PRODUCTION:
                menuItemTypes.add(MainMenuItemType.PRODUCTION);
                menuItemTypes.add(MainMenuItemType.SCIENCE);
                menuItemTypes.add(MainMenuItemType.STORAGES);
                break;
        }
    }

    /**
     * Returns a string resource id, which setText resolves; a type with no case falls back to the
     * officers title.
     */
    private int getResourceStringForType(MainMenuItemType type) {
        switch (type) {
            case PRODUCTION:
                return R.string.main_menu_title_production;
            case COMMAND_STUFF:
                return R.string.army_dialog_options_btn_title_staff;
            case OFFICERS:
                return R.string.main_menu_title_officers;
            case DEFENCE:
                return R.string.title_ministry_of_defence;
            case NATIONAL_GUARD:
                return R.string.title_national_guard;
            case POLICE:
                return R.string.title_police;
            case SECURITY:
                return R.string.title_security_service;
            case RESEARCH:
                return R.string.menu_title_research;
            case SCIENCE:
                return R.string.title_science_and_research;
            case STORAGES:
                return R.string.storage_title;
            default:
                return R.string.main_menu_title_officers;
        }
    }

    /**
     * Returns a drawable id for setImageResource; a type with no case falls back to the army icon.
     */
    private int getResourceIconForType(MainMenuItemType type) {
        switch (type) {
            case PRODUCTION:
                return R.drawable.ic_menu_production;
            case COMMAND_STUFF:
                return R.drawable.ic_main_menu_staff;
            case OFFICERS:
                return R.drawable.ic_main_command;
            case DEFENCE:
                return R.drawable.ic_menu_ministry_of_defence;
            case NATIONAL_GUARD:
                return R.drawable.ic_menu_national_guard;
            case POLICE:
                return R.drawable.ic_menu_police;
            case SECURITY:
                return R.drawable.ic_menu_security_service;
            case RESEARCH:
                return R.drawable.ic_menu_research;
            case SCIENCE:
                return R.drawable.ic_menu_science_and_research;
            case STORAGES:
                return R.drawable.ic_main_stores;
            default:
                return R.drawable.ic_main_army;
        }
    }

    public interface DialogOnClickListener {
        void menuItemSelected(MainMenuItemType type);
    }

    /**
     * Looks up the title and icon once per inflated row, so binding only sets their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        OpenSansTextView title;
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);

        }
    }

}
