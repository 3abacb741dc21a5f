/*
 * Callback a row can use to ask that dragging start for its holder.
 */
package com.briratra.view.recyclerview.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
