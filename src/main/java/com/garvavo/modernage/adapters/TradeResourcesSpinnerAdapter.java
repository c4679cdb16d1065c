/*
 * Feeds a dropdown of tradeable goods split into three groups: military, fossil and domestic. Each
 * group starts with a header row and then holds either its items or a single greyed notice row.
 * setItems takes the three lists and works out where the second and third headers fall, and
 * getCount, getItem, setCurrentTopic and both row builders rely on those two positions. The closed
 * spinner always shows the current topic through getHeaderView, while the open list is drawn by
 * getItemView. Under a munitions embargo, unless the adapter serves a gift, the military group
 * shrinks to one notice row showing the embargo end date.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.List;

public class TradeResourcesSpinnerAdapter extends BaseAdapter {

    /**
     * The three groups in their display order; setItems replaces them with the caller's lists, or
     * with an empty military list under an embargo.
     */
    private List<MilitaryBuildingType> militaryTypes = new ArrayList<>();
    private List<FossilBuildingType> fossilTypes = new ArrayList<>();
    private List<DomesticBuildingType> domesticTypes = new ArrayList<>();
    /**
     * When set, positions 0 and 1 (the military header and the row right under it) are drawn with
     * GONE visibility.
     */
    private boolean goneMilitary;
    /**
     * A gift skips the embargo and switches the empty-group text; setItems reads it, so the second
     * constructor assigns it before calling setItems.
     */
    private boolean gift;
    /**
     * Adapter position of the chosen goods row; 0 means nothing is chosen, and the closed header
     * then falls back to the first available item.
     */
    private int currentTopic = 0;
    /**
     * Positions of the fossil and domestic header rows, computed in setItems; the military header
     * is always at 0.
     */
    private int group2pos;
    private int group3pos;

    /**
     * Here gift stays false, so the embargo applies and the plain trade no-goods text is used.
     */
    public TradeResourcesSpinnerAdapter(List<List> items) {
        setItems(items);
    }

    public TradeResourcesSpinnerAdapter(List<List> items, boolean gift) {
        this.gift = gift;
        setItems(items);
    }

    public void setGoneMilitary(boolean goneMilitary) {
        this.goneMilitary = goneMilitary;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Open dropdown rows get the full grouped layout, while getView only ever draws the
        // selected item.
        return getItemView(position, parent);
    }

    @Override
    public int getCount() {
        // Three header rows plus each group's items, with an empty group still taking one row for
        // its notice. For 3 military, 2 fossil and 0 domestic goods this gives 3 + 2 + 1 + 3 = 9.
        // Under an embargo the military list is empty and counts as one row, which matches the
        // positions from setItems.
        return Math.max(militaryTypes.size(), 1) + Math.max(fossilTypes.size(), 1) + Math.max(domesticTypes.size(), 1) + 3;
    }

    @Override
    public Object getItem(int position) {
        // Maps a position back into its group list by subtracting the group's header position plus
        // one; headers and notice rows return null.
        if (position > 0 && position < group2pos && militaryTypes.size() > 0) {
            return militaryTypes.get(position - 1);
        } else if (position > group2pos && position < group3pos && fossilTypes.size() > 0) {
            return fossilTypes.get(position - group2pos - 1);
        } else if (position > group3pos && position <= group3pos + domesticTypes.size() && position != 0) {
            return domesticTypes.get(position - group3pos - 1);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner ignores position and shows currentTopic, or the first available item
        // when none is set.
        return getHeaderView(parent);
    }

    /**
     * Reads indexes 0, 1 and 2 of items as the military, fossil and domestic lists; the raw lists
     * are assigned to the typed fields without checks.
     */
    public void setItems(List<List> items) {
        militaryTypes = items.get(0);
        fossilTypes = items.get(1);
        domesticTypes = items.get(2);
        // Under a munitions embargo the military group shows a single notice row
        int currentPos = 2;
        if (!GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade() || gift) {
            currentPos = Math.max(militaryTypes.size(), 1) + 1;
        } else {
            // the notice row is no good to pick: no munitions under the embargo
            militaryTypes = new ArrayList<>();
        }
        // Worked example without an embargo: 3 military goods give currentPos = 4, so the fossil
        // header sits at 4; stepping past it and adding 2 fossil goods gives 7 for the domestic
        // header, with domestic goods from 8.
        group2pos = currentPos;
        // Step past the fossil header, then past at least one row, because an empty group still
        // holds its notice row.
        currentPos++;
        currentPos += Math.max(fossilTypes.size(), 1);
        group3pos = currentPos;
    }

    public void setCurrentTopic(int count) {
        // Header rows and the notice row of an empty group cannot become the topic; such calls
        // leave currentTopic as it was and skip the refresh. Under an embargo the military list is
        // empty, so position 1 is rejected too.
        if (count == 0 || count == group2pos || count == group3pos
                || count == 1 && militaryTypes.size() == 0
                || count == group2pos + 1 && fossilTypes.size() == 0
                || count == group3pos + 1 && domesticTypes.size() == 0) {
            return;
        }

        currentTopic = count;
        // Posts the refresh through the controller's UI-thread runner so the closed spinner
        // redraws with the new topic.
        GameEngineController.runOnUiThread(this::notifyDataSetChanged);
    }

    public int getCurrentTopic() {
        return currentTopic;
    }

    private View getHeaderView(ViewGroup parent) {
        // Falls back to a bare View when no inflater service is returned.
        final LayoutInflater inflater = (LayoutInflater) GameEngineController.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            return new View(GameEngineController.getContext());
        }

        View view = inflater.inflate(R.layout.spinner_arrow_header, parent, false);

        OpenSansTextView headerTitle = view.findViewById(R.id.headerTitle);
        ImageView imageView = view.findViewById(R.id.headerImage);
        imageView.setVisibility(View.VISIBLE);
        // A non-zero topic below group3pos + domestic count + 1 is shown directly. Otherwise,
        // topic 0 included, the header shows the first item of the first non-empty group, and it
        // keeps the layout's default text if all three groups are empty.
        if (group3pos + domesticTypes.size() + 1 > currentTopic && currentTopic != 0) {

            // The index arithmetic mirrors getItem: with the fossil header at 4, topic 6 shows
            // fossilTypes[1].
            if (currentTopic > 0 && currentTopic < group2pos) {
                headerTitle.setText(StringsFactory.getProduction(militaryTypes.get(currentTopic - 1).name()));
                imageView.setImageResource(IconFactory.getResourceTrade(String.valueOf(militaryTypes.get(currentTopic - 1))));
            } else if (currentTopic > group2pos && currentTopic < group3pos) {
                headerTitle.setText(StringsFactory.getProduction(fossilTypes.get(currentTopic - group2pos - 1).name()));
                imageView.setImageResource(IconFactory.getResourceTrade(String.valueOf(fossilTypes.get(currentTopic - group2pos - 1))));
            } else {
                // Any in-range topic not in the first two groups is read from the domestic list.
                headerTitle.setText(StringsFactory.getProduction(domesticTypes.get(currentTopic - group3pos - 1).name()));
                imageView.setImageResource(IconFactory.getResourceTrade(String.valueOf(domesticTypes.get(currentTopic - group3pos - 1))));
            }

        } else {
            if (militaryTypes.size() > 0) {
                headerTitle.setText(StringsFactory.getProduction(militaryTypes.get(0).name()));
                imageView.setImageResource(IconFactory.getResourceTrade(String.valueOf(militaryTypes.get(0))));
            } else if (fossilTypes.size() > 0) {
                headerTitle.setText(StringsFactory.getProduction(fossilTypes.get(0).name()));
                imageView.setImageResource(IconFactory.getResourceTrade(String.valueOf(fossilTypes.get(0))));
            } else if (domesticTypes.size() > 0) {
                headerTitle.setText(StringsFactory.getProduction(domesticTypes.get(0).name()));
                imageView.setImageResource(IconFactory.getResourceTrade(String.valueOf(domesticTypes.get(0))));
            }

        }

        // Logs the header text on every draw of the closed spinner.
        KievanLog.log("Trade dialog - header text = " + headerTitle.getText().toString());

        return view;
    }

    @NonNull
    private View getItemView(int position, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) GameEngineController.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            return new View(GameEngineController.getContext());
        }

        View view;

        Enum type = null;

        // Position 0 and the two computed header positions get the group header layout; every
        // other position is a goods row of the group whose range it falls in.
        if (position == 0) {
            view = inflater.inflate(R.layout.spinner_resources_group, parent, false);
            ImageView imageTitle = view.findViewById(R.id.imageTitle);
            imageTitle.setImageResource(R.drawable.ic_trade_equipment);
            OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);
            itemTitle.setText(R.string.production_type_military);
        } else if (position == group2pos) {
            view = inflater.inflate(R.layout.spinner_resources_group, parent, false);
            ImageView imageTitle = view.findViewById(R.id.imageTitle);
            imageTitle.setImageResource(R.drawable.ic_trade_resources);
            OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);
            itemTitle.setText(R.string.production_type_fossil);
        } else if (position == group3pos) {
            view = inflater.inflate(R.layout.spinner_resources_group, parent, false);
            ImageView imageTitle = view.findViewById(R.id.imageTitle);
            imageTitle.setImageResource(R.drawable.ic_trade_food);
            OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);
            itemTitle.setText(R.string.research_title_food);
        } else {
            if (position > 0 && position < group2pos) {
                view = inflater.inflate(R.layout.spinner_resource_item, parent, false);
                OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);
                // Under an embargo, and outside a gift, position 1 is the only military row. It
                // shows the embargo text with its end date in half-transparent italics, with the
                // icon, count and dividers hidden.
                if (GameEngineController.getInstance().getMeetingsController().getEmbargoMunitionTrade() && !gift) {
                    itemTitle.setText(GameEngineController.getString(R.string.trade_military_embargo) + " (" + GameEngineController.getInstance().getMeetingsController().getEmbargoFinishDate() + ")");
                    view.findViewById(R.id.itemImage).setVisibility(View.GONE);
                    itemTitle.setTypeface(itemTitle.getTypeface(), Typeface.ITALIC);
                    itemTitle.setAlpha(0.5f);
                    view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.itemCount).setVisibility(View.GONE);
                    view.findViewById(R.id.horizontalDivider).setVisibility(View.GONE);
                } else if (militaryTypes.size() != 0) {

                    // type is kept so the player's stock amount can be filled in after the
                    // branches.
                    itemTitle.setText(StringsFactory.getProduction(militaryTypes.get(position - 1).name()));
                    ((ImageView) view.findViewById(R.id.itemImage)).setImageResource(IconFactory.getResourceTrade(String.valueOf(militaryTypes.get(position - 1))));
                    type = militaryTypes.get(position - 1);

                } else {

                    // With no embargo and an empty group, the single row becomes a greyed
                    // placeholder whose text depends on gift.
                    itemTitle.setText(getNoGoodsText());
                    view.findViewById(R.id.itemImage).setVisibility(View.GONE);
                    itemTitle.setTypeface(itemTitle.getTypeface(), Typeface.ITALIC);
                    itemTitle.setAlpha(0.5f);
                    view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.horizontalDivider).setVisibility(View.GONE);
                    view.findViewById(R.id.itemCount).setVisibility(View.GONE);
                }
                // The last military row sits at the position equal to the group size, so with 3
                // military goods position 3 drops its bottom divider.
                if (position == militaryTypes.size()) {
                    view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                }
            } else if (position > group2pos && position < group3pos) {
                view = inflater.inflate(R.layout.spinner_resource_item, parent, false);
                OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);
                if (fossilTypes.size() != 0) {

                    itemTitle.setText(StringsFactory.getProduction(fossilTypes.get(position - group2pos - 1).name()));
                    ((ImageView) view.findViewById(R.id.itemImage)).setImageResource(IconFactory.getResourceTrade(String.valueOf(fossilTypes.get(position - group2pos - 1))));
                    type = fossilTypes.get(position - group2pos - 1);

                } else {

                    itemTitle.setText(getNoGoodsText());
                    view.findViewById(R.id.itemImage).setVisibility(View.GONE);
                    itemTitle.setTypeface(itemTitle.getTypeface(), Typeface.ITALIC);
                    itemTitle.setAlpha(0.5f);
                    view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.horizontalDivider).setVisibility(View.GONE);
                    view.findViewById(R.id.itemCount).setVisibility(View.GONE);
                }
                // Last fossil row: with the fossil header at 4 and 2 goods, that is position 6.
                if (position == group2pos + fossilTypes.size()) {
                    view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                }
            } else {
                view = inflater.inflate(R.layout.spinner_resource_item, parent, false);
                OpenSansTextView itemTitle = view.findViewById(R.id.itemTitle);
                if (domesticTypes.size() != 0) {

                    itemTitle.setText(StringsFactory.getProduction(domesticTypes.get(position - group3pos - 1).name()));
                    ((ImageView) view.findViewById(R.id.itemImage)).setImageResource(IconFactory.getResourceTrade(String.valueOf(domesticTypes.get(position - group3pos - 1))));
                    type = domesticTypes.get(position - group3pos - 1);

                } else {

                    itemTitle.setText(getNoGoodsText());
                    // In right-to-left layouts a leading space is added to the placeholder text.
                    if (GameEngineController.isRtl()) {
                        itemTitle.setText(" " + itemTitle.getText().toString());
                    }
                    view.findViewById(R.id.itemImage).setVisibility(View.GONE);
                    itemTitle.setTypeface(itemTitle.getTypeface(), Typeface.ITALIC);
                    itemTitle.setAlpha(0.5f);
                    view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.horizontalDivider).setVisibility(View.GONE);
                }
                if (position == group3pos + domesticTypes.size()) {
                    view.findViewById(R.id.itemDivider).setVisibility(View.INVISIBLE);
                }

            }
        }
        // Only real goods rows get a count, read from the player's current resources for that
        // type.
        if (type != null) {
            OpenSansTextView value = view.findViewById(R.id.itemCount);
            NumberHelp.set(value, PlayerCountry.getInstance().getResourcesByType(type));
        }
        // With goneMilitary only positions 0 and 1 are hidden; every other row is set visible.
        if (goneMilitary && position < 2) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Returns a string resource id: the diplomacy wording for gifts, the trade wording otherwise.
     */
    private int getNoGoodsText() {
        if (gift) {
            return R.string.diplomacy_you_have_no_goods_to_ship;
        } else return R.string.trade_no_goods;

    }
}
