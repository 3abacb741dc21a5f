/*
 * Hooks a row holder gets when a drag or swipe on it begins and ends.
 */
package com.briratra.view.recyclerview.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
