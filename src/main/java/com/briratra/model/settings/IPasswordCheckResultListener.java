/*
 * Receives the outcome of a password prompt: cancel, correct or wrong.
 */
package com.briratra.model.settings;

public interface IPasswordCheckResultListener {
    void onCancel();

    void onCorrectPassword();

    void onWrongPassword();
}
