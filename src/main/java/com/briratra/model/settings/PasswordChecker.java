package com.briratra.model.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.briratra.R;

/**
 * Asks for the password set in the settings. A wrong password asks again, so the only ways past
 * the dialog are the right password and cancel.
 */
public class PasswordChecker {

    private final Activity activity;
    private final IPasswordCheckResultListener listener;

    public PasswordChecker(Activity activity, IPasswordCheckResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Without a stored password nothing is shown and nothing is reported.
     */
    public void demandPasswordIfNeeded() {
        String password = new SettingsService(activity).getPassword();
        if (password.isEmpty()) return;

        showPasswordDialog(password);
    }

    /**
     * Back counts as cancel; a touch outside the dialog does nothing.
     */
    private void showPasswordDialog(final String password) {
        final EditText passwordInput = new EditText(activity);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.enter_password_dialog)
                .setView(passwordInput)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                    if (password.equals(passwordInput.getText().toString())) {
                        listener.onCorrectPassword();
                    } else {
                        listener.onWrongPassword();
                        showPasswordDialog(password);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> listener.onCancel())
                .setOnCancelListener(dialogInterface -> listener.onCancel())
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
