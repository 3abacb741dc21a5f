/*
 * Shows a message given as a string resource id in a TextView whose link spans respond to taps,
 * with one close button.
 */
package com.briratra.view.pager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import com.briratra.R;

public class ResourceMessageDialog extends MessageBaseDialog {

    public static ResourceMessageDialog createDialog(int resourceId) {
        Bundle bundle = new Bundle();
        // The id is boxed into a Serializable Integer and read back with getInt; a missing
        // argument would give 0.
        bundle.putSerializable(MessageBaseDialog.MessageToShowKey, resourceId);

        ResourceMessageDialog messageDialog = new ResourceMessageDialog();
        messageDialog.setArguments(bundle);

        return messageDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int resourceId = getArguments().getInt(MessageToShowKey);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TextView view = new TextView(getActivity());
        view.setText(getString(resourceId));
        view.setAutoLinkMask(-1);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to keep it
        // from being scaled again.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getBaseContext()
                        .getResources().getDimension(R.dimen.message_text_size));

        builder.setView(view);
        // The button uses the inherited empty onClick, so pressing it just dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_close, this);

        return builder.create();
    }
}
