package com.garvavo.modernage.interfaces;

import com.garvavo.modernage.models.TradeDeal;

/**
 * Receives the adapter position and the deal of a clicked trade row.
 */
public interface OnTradeClickListener {
    void onItemClicked(int position, TradeDeal deal);
}
