/*
 * Dialog asking the user to share the app, with OK, Later and Cancel buttons that all report to
 * onClick. Each button records its outcome in SocialSettingsService: OK marks the dialog as shown
 * and then opens sharing through ShareHelper, Later postpones it, and Cancel cancels it. The
 * settings service is created in onCreateDialog, so the process methods rely on the dialog having
 * been built first.
 */
package com.briratra.view.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.briratra.R;
import com.briratra.model.settings.social.SocialSettingsService;
import com.briratra.view.share.ShareHelper;

public class ShareDialog extends DialogFragment implements DialogInterface.OnClickListener {
	protected SocialSettingsService socialSettingsService;

	/**
	 * Dispatches on the button constant; any other value does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			processPositive();
		}else if (which == DialogInterface.BUTTON_NEGATIVE) {
			processCancel();
		}if (which == DialogInterface.BUTTON_NEUTRAL) {
			processLater();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		socialSettingsService = new SocialSettingsService(getActivity());
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.share_page_message)
				.setPositiveButton(android.R.string.ok, this)
				.setNeutralButton(R.string.dialog_later, this)
				.setNegativeButton(android.R.string.cancel, this)
				.create();
	}

	protected void processCancel() {
		socialSettingsService.cancelShareDialog();
	}

	protected void processLater() {
		socialSettingsService.prolongShareDialog();
	}

	protected void processPositive() {
		socialSettingsService.shareDialogWasShowed();
		share();
	}

	protected void share() {
		ShareHelper.shareWith(getActivity());
	}
}
