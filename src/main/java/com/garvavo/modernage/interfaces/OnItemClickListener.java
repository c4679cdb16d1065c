/*
 * Callback that receives the position of a clicked list item.
 */
package com.garvavo.modernage.interfaces;

public interface OnItemClickListener {
    void onItemClicked(int itemPosition);
}
