/*
 * Builds a dialog offering three ways to work toward a trial: share buttons, a form that mails a
 * link together with an email address, and an activation-code field. Clicks from all four buttons
 * go to one `onClick`, which dispatches by view id. The code path checks the text with
 * `TrialActivator`, and on success refreshes `TabsActivity` observers and closes the dialog. The
 * send path requires the host activity to implement `ISupportMessageSendObserver`.
 */
package com.briratra.view.pager.pages.accounting.trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.briratra.R;
import com.briratra.model.support.ISupportMessageSendObserver;
import com.briratra.model.support.SupportMessageSender;
import com.briratra.view.pager.TabsActivity;
import com.briratra.view.share.ShareHelper;

public class ActivateTrialDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Sent as the subject of every link message this dialog sends.
     */
    private static final String requestSubject = "get free code";
    private EditText linkToSend;
    private EditText emailEditText;
    private EditText activationCode;

    /**
     * Inflates the layout and stores the three text fields. The click handlers read these fields,
     * so this must run before any button can be pressed, which `onCreateDialog` ensures.
     */
    private View createDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.activate_pro_for_free_dialog, null);
        initButton(view, R.id.buttonShareVk);
        initButton(view, R.id.buttonShareFacebook);
        initButton(view, R.id.buttonSend);
        initButton(view, R.id.buttonActivate);
        linkToSend = view.findViewById(R.id.editTextLinkToSend);
        emailEditText = view.findViewById(R.id.editTextEmail);
        activationCode = view.findViewById(R.id.editTextActivationCode);
        return view;
    }

    private void initButton(View view, int id) {
        View button = view.findViewById(id);
        button.setOnClickListener(this);
    }

    /**
     * Validation runs in order: a blank link, then a malformed email, each stopping with its own
     * toast before any message is built.
     */
    private void sendLink() {
        String linkToSendText = linkToSend.getText().toString();
        String email = emailEditText.getText().toString();
        if (linkToSendText.equals("")) {
            Toast.makeText(getActivity(), R.string.activate_trial_error_empty_link, Toast.LENGTH_LONG).show();
            return;
        }
        if(!SupportMessageSender.isEmailCorrect(email)) {
            Toast.makeText(getActivity(), R.string.support_request_email_error, Toast.LENGTH_LONG).show();
            return;
        }
        // A host activity that cannot receive the send result makes this throw instead of sending.
        if (!(getActivity() instanceof ISupportMessageSendObserver)) {
            throw new RuntimeException("ActivateProForFreeDialog must be created only in activity with implementation of ISupportMessageSendObserver");
        }
        ISupportMessageSendObserver observer = (ISupportMessageSendObserver) getActivity();
        SupportMessageSender messageSender = new SupportMessageSender(observer, email, requestSubject, linkToSendText);
        // The sender runs on its own thread, so this method returns without waiting for the
        // message to go out.
        new Thread(messageSender).start();
    }

    /**
     * A blank code and a code failing `isCodeValid` each get a toast.
     */
    private void tryToActivate() {
        String activationCodeText = activationCode.getText().toString();
        if (activationCodeText.equals("")) {
            Toast.makeText(getActivity(), R.string.activate_trial_error_empty_code, Toast.LENGTH_LONG).show();
            return;
        }
        TrialActivator activator = new TrialActivator();
        if (!activator.isCodeValid(activationCodeText)) {
            Toast.makeText(getActivity(), R.string.activate_trial_error_wrong_code, Toast.LENGTH_LONG).show();
        } else {
            // If activation is refused after the code passed the check, no toast appears and the
            // dialog stays open.
            if (activator.tryToActivate(getActivity(), activationCodeText)) {
                // Observers are refreshed only when the host is a `TabsActivity`. The dialog is
                // dismissed in either case.
                if(getActivity() instanceof TabsActivity) {
                    TabsActivity activity = (TabsActivity) getActivity();
                    activity.notifyObserversForUpdate();
                }
                dismiss();
            }
        }
    }

    /**
     * Empty hook, called before the dialog view is built, for subclasses to override.
     */
    protected void init() {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonShareVk:
                ShareHelper.share(getContext(), ShareHelper.ShareType.Vk);
                break;
            case R.id.buttonShareFacebook:
                ShareHelper.share(getContext(), ShareHelper.ShareType.Facebook);
                break;
            case R.id.buttonSend:
                sendLink();
                break;
            case R.id.buttonActivate:
                tryToActivate();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Cancel button has no listener, so it only closes the dialog.
        init();
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(createDialogView())
                .setNegativeButton(android.R.string.cancel, null)
                .setTitle(R.string.activate_trial_title)
                .create();
        return dialog;
    }
}
