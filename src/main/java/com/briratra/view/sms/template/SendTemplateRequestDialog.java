/*
 * Dialog that collects an email address and an operation type for one SMS and sends them as a
 * template request. createView reads the Sms from the arguments and fills the editable body, the
 * email field and an operation spinner. onStart replaces the positive button's handler with
 * tryToSendRequest, which validates and then starts SmsTemplateRequestSender on a new thread, with
 * the host activity as observer, before dismissing.
 */
package com.briratra.view.sms.template;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.briratra.R;
import com.briratra.model.sms.Sms;
import com.briratra.model.support.ISupportMessageSendObserver;
import com.briratra.model.support.SupportMessageSender;

public class SendTemplateRequestDialog extends DialogFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemSelectedListener {
    private EditText email;
    private EditText smsBody;
    /**
     * Stays null until the spinner reports a selection; the spinner's first item is an empty
     * string, which validation rejects.
     */
    private String selectedOperation;
    private String smsSender;

    private View createView() {
        // Requires arguments holding the Sms under ActivityNewTemplate.SmsKey, as
        // ActivityNewTemplate.sendRequestForTemplate sets them.
        Sms sms = (Sms) getArguments().getSerializable(ActivityNewTemplate.SmsKey);
        smsSender = sms.getSender();
        // Inflated without a parent because the AlertDialog hosts the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.template_send_dialog, null);
        smsBody = (EditText) view.findViewById(R.id.editTextSmsBody);
        smsBody.setText(sms.getBody());
        email = (EditText) view.findViewById(R.id.editTextEmail);

        Spinner type = (Spinner) view.findViewById(R.id.spinnerOperationType);
        type.setAdapter(new SmsTemplateOperationAdapter(getActivity()));
        type.setOnItemSelectedListener(this);
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectedOperation = (String) adapterView.getAdapter().getItem(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private String getEmail() {
        return email.getText().toString();
    }

    private String getSmsBody() {
        return smsBody.getText().toString();
    }

    private boolean isParametersCorrect(String type, String email, String smsBody) {
        // The type must not be null or empty, so the leading blank spinner item counts as not
        // chosen.
        if (type == null || type.equals("")) {
            Toast.makeText(getActivity(), R.string.sms_template_request_type_error, Toast.LENGTH_LONG).show();
            return false;
        }

        // Format checking is left to SupportMessageSender.isEmailCorrect.
        if (!SupportMessageSender.isEmailCorrect(email)) {
            Toast.makeText(getActivity(), R.string.support_request_email_error, Toast.LENGTH_LONG).show();
            return false;
        }

        // The body is taken from the editable field, so the user may have cleared it.
        if (smsBody == null || smsBody.equals("")) {
            Toast.makeText(getActivity(), "sms body must be not empty", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void sendRequest(String type, String email, String smsBody) {
        SmsTemplateRequestSender messageSender = new SmsTemplateRequestSender(getActivity(),
                (ISupportMessageSendObserver) getActivity(), email, smsSender, smsBody, type);
        // The send runs off the UI thread, so the observer callbacks arrive on that thread too.
        new Thread(messageSender).start();
        // The dialog closes only after the send has started.
        dismiss();
    }

    private void tryToSendRequest() {
        String email = getEmail();
        String smsBody = getSmsBody();

        if (!isParametersCorrect(selectedOperation, email, smsBody))
            return;

        sendRequest(selectedOperation, email, smsBody);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons get this listener, whose onClick does nothing; the positive button is
        // rewired in onStart.
        return new AlertDialog.Builder(getActivity())
                .setView(createView())
                .setPositiveButton(R.string.sms_send_request_for_template, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    /**
     * Left empty: the negative button closes the dialog through AlertDialog's own dismissal.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // Setting the View listener on the shown button replaces AlertDialog's handler, which
            // would dismiss on any click, so invalid input keeps the dialog open.
            button.setOnClickListener(view -> tryToSendRequest());
        }
    }
}
