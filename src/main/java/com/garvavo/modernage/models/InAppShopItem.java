/*
 * Holds the six views that make up one in-app shop entry: amount text, money icon, price text,
 * price background, item background and header. It is a plain holder whose getters and setters do
 * no checks, so callers look up the views once and reach them through it.
 */
package com.garvavo.modernage.models;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InAppShopItem {
    /**
     * The fields are package-private, so classes in this package can read them directly without
     * the accessors.
     */
    TextView countMoney;
    ImageView imageMoney;
    TextView price;
    ImageView backgroundPrice;
    LinearLayout backgroundItem;
    TextView headerText;

    /**
     * Leaves all six view fields null, so each setter must run before its getter returns a usable
     * view.
     */
    public InAppShopItem() {
    }

    /**
     * Several arguments share a type, so swapping two TextViews or two ImageViews still compiles.
     * Pass them in exactly this order.
     */
    public InAppShopItem(TextView countMoney, ImageView imageMoney, TextView price,
                         ImageView backgroundPrice, LinearLayout backgroundItem, TextView headerText) {
        this.countMoney = countMoney;
        this.imageMoney = imageMoney;
        this.price = price;
        this.backgroundPrice = backgroundPrice;
        this.backgroundItem = backgroundItem;
        this.headerText = headerText;
    }

    public void setBackgroundItem(LinearLayout backgroundItem) {
        this.backgroundItem = backgroundItem;
    }

    public ImageView getBackgroundPrice() {
        return backgroundPrice;
    }

    public void setHeaderText(TextView headerText) {
        this.headerText = headerText;
    }

    public void setPrice(TextView price) {
        this.price = price;
    }

    public void setImageMoney(ImageView imageMoney) {
        this.imageMoney = imageMoney;
    }

    public ImageView getImageMoney() {
        return imageMoney;
    }

    public LinearLayout getBackgroundItem() {
        return backgroundItem;
    }

    public TextView getCountMoney() {
        return countMoney;
    }

    public TextView getHeaderText() {
        return headerText;
    }

    public TextView getPrice() {
        return price;
    }

    public void setBackgroundPrice(ImageView backgroundPrice) {
        this.backgroundPrice = backgroundPrice;
    }

    public void setCountMoney(TextView countMoney) {
        this.countMoney = countMoney;
    }
}
