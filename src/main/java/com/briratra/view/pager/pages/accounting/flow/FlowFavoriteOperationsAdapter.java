/*
 * Favorite operations list for flow operations, reusing the shared adapter and its selection
 * listener. Each row shows the operation's category display name and its account.
 */
package com.briratra.view.pager.pages.accounting.flow;

import android.content.Context;

import com.briratra.model.data.favorite.FlowOperationHeader;
import com.briratra.view.pager.pages.accounting.FavoriteOperationsAdapter;
import com.briratra.view.pager.pages.accounting.PageWithFavoriteOperations;

import java.util.List;

class FlowFavoriteOperationsAdapter extends FavoriteOperationsAdapter<FlowOperationHeader> {

    FlowFavoriteOperationsAdapter(Context context, List<FlowOperationHeader> operations, PageWithFavoriteOperations.OperationHeaderSelectListener<FlowOperationHeader> listener)
    {
        super(context, operations, listener);
    }

    /**
     * Passes the two flow-specific values to the base row setup. The category is dereferenced
     * directly, so every FlowOperationHeader given to this adapter needs one.
     */
    @Override
    protected void initInfoFields(FavoriteOpViewHolder holder, FlowOperationHeader flowOp) {
        initInfoFields(holder, flowOp.getCategory().getDisplayName(), flowOp.getAccount());
    }
}
