/*
 * Shows a plain text message with one close button, either as a DialogFragment built from
 * arguments or directly through createMessageDialog.
 */
package com.briratra.view.pager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.briratra.R;

public class MessageDialog extends MessageBaseDialog {

    public static MessageDialog createDialog(String message) {
        Bundle bundle = new Bundle();
        // The String is stored as a Serializable under the shared key, and onCreateDialog reads it
        // back with getString.
        bundle.putSerializable(MessageBaseDialog.MessageToShowKey, message);

        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setArguments(bundle);

        return messageDialog;
    }

    public static AlertDialog createMessageDialog(
            Context context, String messageToShow) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageToShow);
        // With a null listener the close button only dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_close, null);

        return builder.create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(MessageToShowKey);

        return createMessageDialog(getActivity(), message);
    }
}
