/*
 * Decides which social dialog to show for an activity and displays it with that activity's
 * fragment manager. showNeededSocialDialog shows the install-from-Google-Play message only when
 * isProAndInstalledNotFromGooglePlay returns true. It catches any RuntimeException so that a
 * failure while checking or showing does not reach the caller.
 */
package com.briratra.view.social;

import androidx.appcompat.app.AppCompatActivity;

import com.briratra.R;
import com.briratra.model.settings.social.SocialSettingsService;
import com.briratra.view.MessageViewer;

public class SocialDialogsManager {

	private AppCompatActivity activity;
	private SocialSettingsService settings;

	public SocialDialogsManager(AppCompatActivity activity) {
		this.activity = activity;
		settings = new SocialSettingsService(activity);
	}

	private boolean isProAndInstalledNotFromGooglePlay() {
		return false;
	}

	private void offerInstallFromGooglePlay() {
		MessageViewer messageViewer = new MessageViewer(activity.getSupportFragmentManager());
		messageViewer.showMessage(R.string.install_from_google_play_message);
	}

	private void showShareDialog() {
		ShareDialog dialog = new ShareDialog();
		dialog.show(activity.getSupportFragmentManager(), "share_dialog");
	}

	public void showNeededSocialDialog() {
		try {
			if (isProAndInstalledNotFromGooglePlay()) {
				offerInstallFromGooglePlay();
				return;
			}
		} catch (RuntimeException e) {
		}
	}

}
