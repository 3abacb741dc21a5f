/*
 * Builds the macros info dialog from an inflated layout with an OK button. Its second text line is
 * styled as a link; clicking it opens a data file selection dialog, which receives the update
 * listener.
 */
package com.briratra.view.main;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.view.pager.pages.filename.DataFileSelectDialogBuilder;
import com.briratra.view.utils.ClickableLinkBuilder;

public class MacrosInfoDialogBuilder {

    public static AlertDialog createMacrosInfoDialog(final Context context,
                                                     final IDataFileUpdateListener updateListener) {
        // With a null listener the OK button simply dismisses the dialog.
        android.content.DialogInterface.OnClickListener onClickOkListener = null;
        final View view = getDialogView(context, updateListener);
        return new AlertDialog.Builder(context)
            .setTitle(R.string.macros)
            .setView(view)
            .setPositiveButton(android.R.string.ok, onClickOkListener).create();
    }

    private static View getDialogView(final Context context,
                              final IDataFileUpdateListener updateListener) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; setView on the dialog builder attaches it to the dialog.
        final View view = inflater.inflate(R.layout.macros_info_dialog, null);
        final TextView textViewMacros2 = (TextView) view.findViewById(R.id.textViewMacros2);
        ClickableLinkBuilder.setTextViewAsClickableLink(textViewMacros2);
        textViewMacros2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each click builds and shows a new selection dialog; the listener is passed on so
                // that dialog reports file changes, since this dialog never calls it.
                final AlertDialog dialog = new DataFileSelectDialogBuilder(context, updateListener)
                        .createDataFileDialog();
                dialog.show();
            }
        });
        return view;
    }
}
