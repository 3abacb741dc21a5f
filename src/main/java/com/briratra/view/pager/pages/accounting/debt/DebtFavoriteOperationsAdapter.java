/*
 * Favorite-operations list adapter for debts: the base adapter handles the rows and selection
 * callbacks, and this subclass fills each row's info fields with the header's subject and account.
 */
package com.briratra.view.pager.pages.accounting.debt;

import android.content.Context;

import com.briratra.model.data.favorite.DebtOperationHeader;
import com.briratra.view.pager.pages.accounting.FavoriteOperationsAdapter;
import com.briratra.view.pager.pages.accounting.PageWithFavoriteOperations;

import java.util.List;

public class DebtFavoriteOperationsAdapter extends FavoriteOperationsAdapter<DebtOperationHeader> {
	/**
	 * Package-private, so only classes in this package, such as DebtAddFragment, can create it.
	 */
	DebtFavoriteOperationsAdapter(Context context, List<DebtOperationHeader> operations,
			PageWithFavoriteOperations.OperationHeaderSelectListener<DebtOperationHeader> listener) {
		super(context, operations, listener);
	}

	@Override
	protected void initInfoFields(FavoriteOpViewHolder holder, DebtOperationHeader operationHeader) {
		initInfoFields(holder, operationHeader.getSubject(), operationHeader.getAccount());
	}
}
