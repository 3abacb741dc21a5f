/*
 * Limits gestures on tab rows to vertical dragging and turns off swiping for them, while other
 * holder types keep the base class's flags. Long-press drag is enabled, so holding a row starts
 * reordering it.
 */
package com.briratra.view.settings;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.view.recyclerview.helper.ItemTouchHelperAdapter;
import com.briratra.view.recyclerview.helper.SimpleItemTouchHelperCallback;

public class TabsItemTouchCallback extends SimpleItemTouchHelperCallback{
    public TabsItemTouchCallback(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof TabItemViewHolder)){
            return super.getMovementFlags(recyclerView, viewHolder);
        }

        // Swipe flags of 0 mean a tab row cannot be swiped away.
        return super.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
}
