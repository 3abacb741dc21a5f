/*
 * Restricts touch gestures on the product rows of a sale receipt: those rows can be swiped left or
 * right but not dragged, while every other view holder keeps the movement flags of
 * SimpleItemTouchHelperCallback.
 */
package com.briratra.view.pager.pages.accounting.salereceipt;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.view.recyclerview.helper.ItemTouchHelperAdapter;
import com.briratra.view.recyclerview.helper.SimpleItemTouchHelperCallback;

public class SaleReceiptItemTouchCallback extends SimpleItemTouchHelperCallback {
    SaleReceiptItemTouchCallback(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof SaleReceiptItemViewHolder)) {
            return super.getMovementFlags(recyclerView, viewHolder);
        }

        // позиции товара можно только смахивать влево и вправо, без перетаскивания
        final int dragFlags = 0;
        final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press dragging stays on for holders whose flags allow it; product rows are never
        // moved by it because their drag flags are zero.
        return true;
    }
}
