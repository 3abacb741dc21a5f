/*
 * Base for the message dialogs: holds the argument key subclasses store their message under, and a
 * button listener that does nothing.
 */
package com.briratra.view.pager.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public abstract class MessageBaseDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String MessageToShowKey = "message_to_show";

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
