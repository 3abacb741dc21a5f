/*
 * Sends two kinds of support message through the app's dialogs while a LocalServerProcess runs on
 * a temporary folder, then reads the single message file it stores under mail. Each test first
 * triggers a validation error, checked as a toast before anything is sent, then corrects the input
 * and waits for the success toast. The free-code request comes from ActivateTrialDialog. The SMS
 * template request starts from ActivityNewTemplate, opened with an Sms extra.
 */
package com.briratra.model.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.briratra.AppStart;
import com.briratra.R;
import com.briratra.model.sms.Sms;
import com.briratra.stubs.LocalServerProcess;
import com.briratra.view.pager.pages.accounting.trial.ActivateTrialDialog;
import com.briratra.view.sms.template.ActivityNewTemplate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/** Messages to support through the mail relay: the free-code request and the SMS template request. */
@RunWith(RobolectricTestRunner.class)
public class SupportMessageTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private static String sentToast() {
        return AppStart.app().getString(R.string.support_message_was_send);
    }

    /** Waits for the sender's success toast, then reads the one message the relay kept. */
    private static String awaitMail(File serverDir) throws Exception {
        for (int i = 0; i < 200 && !sentToast().equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        File[] mails = new File(serverDir, "mail").listFiles();
        assertEquals(1, mails.length);
        return new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Shows the fragment and runs queued work, because getDialog returns the dialog only once the
     * fragment has created it.
     */
    private static Dialog show(AppCompatActivity activity, DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        return dialog.getDialog();
    }

    @Test
    public void freeCodeRequestReachesTheMailRelay() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        Dialog dialog = show(AppStart.start().get(), new ActivateTrialDialog());
        File serverDir = storage.newFolder("server");
        try (LocalServerProcess server = new LocalServerProcess(serverDir)) {
            ((EditText) dialog.findViewById(R.id.editTextLinkToSend)).setText("https://example.org/post/1");
            ((EditText) dialog.findViewById(R.id.editTextEmail)).setText("user.example.org");
            dialog.findViewById(R.id.buttonSend).performClick();
            // The error toast is present right after the click, without idling the looper or any
            // server involved.
            assertEquals(AppStart.app().getString(R.string.support_request_email_error),
                    ShadowToast.getTextOfLatestToast());

            ((EditText) dialog.findViewById(R.id.editTextEmail)).setText("user@example.org");
            dialog.findViewById(R.id.buttonSend).performClick();
            // The stored mail is a Subject line naming the request and the address, a blank line,
            // then the link as the body.
            assertEquals("Subject: get free code user@example.org\n\nhttps://example.org/post/1",
                    awaitMail(serverDir));
        }
    }

    @Test
    public void smsTemplateRequestReachesTheMailRelay() throws Exception {
        AppStart.mountStorage(storage.getRoot());
        AppStart.start();
        // The Sms extra carries the sender, body and time of the message to build a template for.
        Intent intent = new Intent(AppStart.app(), ActivityNewTemplate.class).putExtra(ActivityNewTemplate.SmsKey,
                new Sms("BANK", "Card *1234: purchase 12.50 USD", Calendar.getInstance()));
        ActivityNewTemplate activity = Robolectric.buildActivity(ActivityNewTemplate.class, intent).setup().get();
        // Opens the request dialog fragment under the send_template_request tag.
        activity.findViewById(R.id.buttonSendRequestForSmsTemplate).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment request = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("send_template_request");
        AlertDialog dialog = (AlertDialog) request.getDialog();
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText("user@example.org");
        // With the type spinner still at its first position, the positive button must refuse with
        // the type error toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.sms_template_request_type_error),
                ShadowToast.getTextOfLatestToast());

        File serverDir = storage.newFolder("server");
        try (LocalServerProcess server = new LocalServerProcess(serverDir)) {
            ((Spinner) dialog.findViewById(R.id.spinnerOperationType)).setSelection(1);
            ShadowLooper.idleMainLooper();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String mail = awaitMail(serverDir);
            // The body must hold the sender, the quoted SMS text and the localized expense type
            // name.
            assertTrue(mail, mail.startsWith("Subject: SMS from user@example.org\n\n"));
            assertTrue(mail, mail.contains("BANK") && mail.contains("\"Card *1234: purchase 12.50 USD\"")
                    && mail.contains(activity.getString(R.string.new_templ_types_expense)));
        }
    }
}
