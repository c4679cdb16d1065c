/*
 * Feeds an expandable list from a fixed table of string resource pairs. Each table row is one
 * group, with its first id as the title and its second as the single child's text. A view the list
 * passes back is reused, and only its text is rebound.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.garvavo.modernage.R;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Help topics of HelpActivity: each group is a topic title that expands into its one text.
 */
public class HelpListViewAdapter extends BaseExpandableListAdapter {

    /** Title and text string of every topic, in list order. */
    private static final int[][] topics = {
            {R.string.main_menu_title_trade, R.string.trade_info},
            {R.string.storage_title, R.string.info_storage},
            {R.string.main_menu_title_draft, R.string.info_draft},
            {R.string.main_menu_title_army, R.string.info_army},
            {R.string.help_title_army_building, R.string.info_army_building},
            {R.string.main_menu_title_officers, R.string.info_officers},
            {R.string.title_ministry_of_foreign_affairs, R.string.info_diplomacy},
            {R.string.help_title_relations, R.string.diplomacy_help_info_message},
            {R.string.main_menu_title_meetings, R.string.info_international_meetings},
            {R.string.environment, R.string.info_message_environment},
            {R.string.help_title_party, R.string.party_info},
            {R.string.main_menu_title_statistics, R.string.statistics_info},
            {R.string.help_title_messages, R.string.messages_info}
    };

    private LayoutInflater mInflater;

    public HelpListViewAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        // One group per table row, so adding a topic only needs a new pair.
        return topics.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every topic has exactly one child, its text.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the title's string resource id, not the text.
        return topics[groupPosition][0];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return topics[groupPosition][1];
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal their positions, which stay stable because the table is fixed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position is always 0, so ids are unique only within a group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused with only its title rebound; otherwise the group layout is
        // inflated without attaching it to the parent.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.rv_item_help_group, parent, false);
        ((OpenSansTextView) view.findViewById(R.id.title)).setText(topics[groupPosition][0]);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same reuse as the group view, using the child layout's text field.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.rv_item_help_child, parent, false);
        ((OpenSansTextView) view.findViewById(R.id.text)).setText(topics[groupPosition][1]);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are plain text and do not react to selection.
        return false;
    }
}
