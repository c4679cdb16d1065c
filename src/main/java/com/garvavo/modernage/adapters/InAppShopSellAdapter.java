/*
 * Shows a fixed list of four in-app sale offers, and each row has its own layout and a view type
 * equal to its position. When a row is created, its layout is chosen and the holder's circle arc
 * is moved down if the available width is less than DisplayMetricsHelper.easyStartWidth. Binding
 * passes each holder and its purchase type to the shared SellOutInfoController.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.SellOutInfoController;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.utils.DisplayMetricsHelper;

public class InAppShopSellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private int parentWidth;

    public InAppShopSellAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        // A width of 0 means no activity width is known, so three quarters of the screen width is
        // used instead. A 1080-pixel screen gives 810.
        parentWidth = DisplayMetricsHelper.getActivityWidth();
        if (parentWidth == 0) {
            parentWidth = (int) (DisplayMetricsHelper.screenWidth * 0.75f);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so onCreateViewHolder can pick
        // the layout and margin from viewType alone.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) { // Easy Start
            view = mInflater.inflate(R.layout.rv_item_in_sell_easy_start, parent, false);
        } else if (viewType == 1) { // Gems Madness
            view = mInflater.inflate(R.layout.rv_item_in_sell_gems_madness, parent, false);
        } else if (viewType == 2) { // Royal Set
            view = mInflater.inflate(R.layout.rv_item_in_sell_royal_set, parent, false);
        } else { // Top 3 Sales
            view = mInflater.inflate(R.layout.rv_item_in_sell_top_sales, parent, false);
        }
        SellOutInfoController.SellOutHolder sellViewHolder = new SellOutInfoController.SellOutHolder(view);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sellViewHolder.circleArc.getLayoutParams();

        // The missing width becomes a top margin for the arc. With easyStartWidth 900 and
        // parentWidth 810, the gap of 90 gives 297 for the Royal Set row and 45 for the others.
        // The params object is changed in place, before RecyclerView attaches the view.
        if (parentWidth < DisplayMetricsHelper.easyStartWidth) {
            if (viewType == 2) {
                params.topMargin = (int) ((DisplayMetricsHelper.easyStartWidth - parentWidth)*3.3);
            } else {
                params.topMargin = (int) ((DisplayMetricsHelper.easyStartWidth - parentWidth)*0.5);
            }
        } else {
            // The Royal Set arc gets its gemsRoyalV flag only when the width is wide enough.
            if (viewType == 2) {
                sellViewHolder.circleArc.gemsRoyalV = true;
            }
        }
        return sellViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder always returns a SellOutHolder. Any position
        // above 2 is bound as the top-sales offer.
        switch (position) {
            case 0: // Easy Start
                SellOutInfoController.getInstance().onBindViewHolder((SellOutInfoController.SellOutHolder) holder, InAppPurchaseType.EASY_START);
                break;
            case 1: // Gems Madness
                SellOutInfoController.getInstance().onBindViewHolder((SellOutInfoController.SellOutHolder) holder, InAppPurchaseType.GEMS_MADNESS);
                break;
            case 2: // Royal Set
                SellOutInfoController.getInstance().onBindViewHolder((SellOutInfoController.SellOutHolder) holder, InAppPurchaseType.ROYAL_SET);
                break;
            default:
                SellOutInfoController.getInstance().onBindViewHolder((SellOutInfoController.SellOutHolder) holder, InAppPurchaseType.TOP_3_SALES);
                break;
        }
    }

    private String getColoredSpanned(String text, String color) {
        return String.format("<font color=%s><b>%s</b></font>", color, text);
    }

    @Override
    public int getItemCount() {
        // Fixed at four, matching the four layouts chosen in onCreateViewHolder.
        return 4;
    }
}
