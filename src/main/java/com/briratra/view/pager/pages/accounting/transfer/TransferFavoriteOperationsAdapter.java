/*
 * Adapts the shared favorite-operations list to transfer favorites, which carry two accounts
 * instead of one. The base adapter builds each row, and this subclass only chooses which account
 * values the row's info fields show.
 */
package com.briratra.view.pager.pages.accounting.transfer;

import android.content.Context;

import com.briratra.model.data.favorite.TransferOperationHeader;
import com.briratra.view.pager.pages.accounting.FavoriteOperationsAdapter;
import com.briratra.view.pager.pages.accounting.PageWithFavoriteOperations;

import java.util.List;

class TransferFavoriteOperationsAdapter extends FavoriteOperationsAdapter<TransferOperationHeader> {
    TransferFavoriteOperationsAdapter(Context context, List<TransferOperationHeader> favorites, PageWithFavoriteOperations.OperationHeaderSelectListener<TransferOperationHeader> selectListener) {
        super(context, favorites, selectListener);
    }

    /**
     * Passes the source account first and the destination second, so each row shows both ends of
     * the saved transfer.
     */
    protected void initInfoFields(FavoriteOpViewHolder holder, TransferOperationHeader favoriteOperation) {
        initInfoFields(holder, favoriteOperation.getAccount(), favoriteOperation.getDstAccount());
    }
}
