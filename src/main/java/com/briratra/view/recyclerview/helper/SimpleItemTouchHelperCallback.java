/*
 * Turns ItemTouchHelper gestures on a RecyclerView into calls on an ItemTouchHelperAdapter:
 * long-press drags become onItemMove calls, and swipes become onItemDismiss calls tagged Left or
 * Right. Holders that implement ItemTouchHelperViewHolder are told when a drag or swipe starts
 * (onSelectedChanged) and when their view is released (clearView). Releasing a view also restores
 * the full opacity that onChildDraw lowers during a swipe.
 */
package com.briratra.view.recyclerview.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0F;

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        // A swipe fades the view, so a holder that snaps back or is reused must be reset to opaque
        // here.
        holder.itemView.setAlpha(ALPHA_FULL);
        if (holder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) holder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;
        final int dragUpDown = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int dragLeftRight = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a grid, horizontal motion drags items between columns, so swiping is off; other
        // layouts drag only vertically and swipe sideways.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = dragUpDown | dragLeftRight;
            swipeFlags = 0;
        } else {
            dragFlags = dragUpDown;
            // START and END are relative to layout direction, so the swipe sides flip in
            // right-to-left layouts.
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls with swipe distance: for a 400px-wide row and dX of -100, alpha is 1 -
            // 100/400 = 0.75, and a full-width swipe reaches 0.
            float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {

        // Rows of different view types never swap; returning false leaves the dragged item where
        // it is.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // The helper is told the move succeeded whatever onItemMove returns.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // Only the start of a drag or swipe notifies the holder; its end is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        ItemTouchHelperAdapter.SwipeDirection swipeDirection;
        // Relative swipe flags make the helper report END instead of RIGHT
        if (direction == ItemTouchHelper.RIGHT || direction == ItemTouchHelper.END) {
            swipeDirection = ItemTouchHelperAdapter.SwipeDirection.Right;
        } else {
            swipeDirection = ItemTouchHelperAdapter.SwipeDirection.Left;
        }
        // Any direction other than RIGHT or END, that is LEFT or START, is reported as Left.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition(), swipeDirection);
    }
}
