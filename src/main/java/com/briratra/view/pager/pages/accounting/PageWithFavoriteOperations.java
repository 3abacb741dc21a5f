/*
 * Adds a clickable favorites link that opens a dialog listing favorite operations supplied by the
 * subclass. The subclass builds the list adapter and receives a listener with it. Choosing an
 * entry passes its header and amount to initFieldsWithFavorite and closes the dialog. The link is
 * bound in initOnViewCreated after the parent's own setup.
 */
package com.briratra.view.pager.pages.accounting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.data.favorite.OperationHeader;
import com.briratra.view.utils.ClickableLinkBuilder;

import java.util.List;

public abstract class PageWithFavoriteOperations<HeaderType extends OperationHeader> extends AccountPage {

    /**
     * The subclass's adapter calls this when the user picks an entry, with the amount given as
     * text.
     */
    public interface OperationHeaderSelectListener<T extends OperationHeader> {
        void onOperationsSelected(T operationHeader, String amount);
    }


    private TextView favoriteOperations;


    /**
     * Takes the dialog that already exists, so the selection callback can dismiss it. The
     * favorites list is fetched again each time the dialog opens.
     */
    private View getDialogView(AlertDialog dialog) {
        final ArrayAdapter<HeaderType> operationsAdapter =
                createFavoriteOperationsAdapter(getFavoriteOperations(),
                        new OperationHeaderSelectListener<HeaderType>() {
                    @Override
                    public void onOperationsSelected(HeaderType operationHeader,
                                                     String amount) {
                        initFieldsWithFavorite(operationHeader, amount);
                        dialog.dismiss();
                    }
                });
        View dialogListView = getActivity().getLayoutInflater()
                .inflate(R.layout.favorite_operations_dialog, null);
        ListView list = dialogListView.findViewById(R.id.listViewFavoriteOperations);
        list.setAdapter(operationsAdapter);
        return dialogListView;
    }

    private void initFavoriteOperations() {
        ClickableLinkBuilder.setTextViewAsClickableLink(favoriteOperations);
        favoriteOperations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecentOperationsDialog();
            }
        });
    }

    /**
     * The dialog is created before its content because the list's listener needs a reference to
     * it. The OK button has no listener and only closes the dialog.
     */
    private void showRecentOperationsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.favorite)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        View dialogList = getDialogView(dialog);
        dialog.setView(dialogList);
        dialog.show();
    }


    protected abstract ArrayAdapter<HeaderType> createFavoriteOperationsAdapter(List<HeaderType> favoriteOperations,
                                                                                OperationHeaderSelectListener<HeaderType> listener);

    protected abstract List<HeaderType> getFavoriteOperations();


    protected abstract void initFieldsWithFavorite(HeaderType operationHeader, String amount);


    @Override
    protected void initOnViewCreated(View view, Bundle savedInstanceState) {
        super.initOnViewCreated(view, savedInstanceState);
        favoriteOperations = view.findViewById(R.id.textViewFavoriteOperations);
        initFavoriteOperations();
    }
}
