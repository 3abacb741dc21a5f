/*
 * Contract a list adapter implements so drag moves and swipe dismissals reach its data.
 */
package com.briratra.view.recyclerview.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, SwipeDirection swipeDirection);

    int getItemCount();

    enum SwipeDirection {

        Left,
        Right
    }
}
