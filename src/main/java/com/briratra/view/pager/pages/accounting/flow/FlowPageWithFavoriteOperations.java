/*
 * Gives money-flow pages a list of favorite operations: it builds the adapter for the list, loads
 * the operations of this page's flow type from the data file, and fills the page fields from a
 * chosen operation.
 */
package com.briratra.view.pager.pages.accounting.flow;

import android.widget.ArrayAdapter;

import com.briratra.model.data.favorite.FavoriteFlowOperationsProvider;
import com.briratra.model.data.favorite.FlowOperationHeader;
import com.briratra.view.pager.pages.accounting.PageWithFavoriteOperations;

import java.util.List;

abstract class FlowPageWithFavoriteOperations extends MoneyFlowPage {

    @Override
    protected ArrayAdapter<FlowOperationHeader> createFavoriteOperationsAdapter(List<FlowOperationHeader> headers, PageWithFavoriteOperations.OperationHeaderSelectListener<FlowOperationHeader> listener) {
        return new FlowFavoriteOperationsAdapter(getActivity(), headers, listener);
    }

    @Override
    protected List<FlowOperationHeader> getFavoriteOperations() {
        return new FavoriteFlowOperationsProvider(dataFile).getFavoriteOperations(getFlowType());
    }

    @Override
    protected void initFieldsWithFavorite(FlowOperationHeader header, String sum) {
        setSelectedAccount(header.getAccount());
        setCategory(header.getCategory());
        setDescription(header.getDescription());
        // An empty sum keeps the sum already entered, so picking a favorite changes only the
        // account, category and description.
        if (sum.length() > 0) {
            setSum(sum);
        }
    }
}
