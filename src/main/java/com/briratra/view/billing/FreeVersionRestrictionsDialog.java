/*
 * Base alert dialog whose subclasses supply only the message text. The positive buy button calls
 * offerBuying on the hosting activity, so that activity must implement IBuyingSubject; the
 * negative button takes no action here.
 */
package com.briratra.view.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.briratra.R;

public abstract class FreeVersionRestrictionsDialog extends DialogFragment implements DialogInterface.OnClickListener {

    protected abstract int getMessageId();

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                ((IBuyingSubject) getActivity()).offerBuying();
                return;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getMessageId())
                .setPositiveButton(R.string.buy, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }
}
