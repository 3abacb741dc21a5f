/*
 * Lets the user mark ranges of one SMS body as fixed text, sum, place or balance, shows the
 * template built from those ranges, and saves it to the data file. A caller opens the screen with
 * addSmsTemplate, which starts it for result under CreateSmsRequest. onCreate reads the Sms extra
 * and builds a BlocksTemplate from its body. Each part button goes through processPartButton,
 * addBlock and updateTemplateField. Save validates, builds a DataSmsTemplate, stores it and
 * finishes with RESULT_OK, which the caller detects with templateWasCreated. A separate path sends
 * a template request through SendTemplateRequestDialog, whose background sender reports back via
 * the observer callbacks.
 */
package com.briratra.view.sms.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.sms.Sms;
import com.briratra.model.support.ISupportMessageSendObserver;
import com.briratra.view.main.MainActivity;
import com.briratra.view.pager.dialog.ResourceMessageDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ActivityNewTemplate extends TemplateBaseActivity implements ISupportMessageSendObserver, View.OnClickListener {
    /**
     * Extra key for the Sms, used both in the activity Intent and in the dialog arguments; the
     * value is read back with a cast to Sms.
     */
    public static final String SmsKey = "sms_for_template";
    /**
     * Request code passed to startActivityForResult; templateWasCreated compares against it.
     */
    public static final int CreateSmsRequest = 575;

    /**
     * SMS passed in through the Intent; its body seeds the editor and BlocksTemplate, and its
     * sender becomes the template's phone.
     */
    private Sms smsForTemplate;
    private EditText sms;
    private Button fix;
    private Button place;
    private Button sum;
    private Button balance;
    private Button help;
    private Button sendSms;

    /**
     * Created in getActivityParams from the same SMS body, so selection offsets in the editor
     * index into the text this object holds.
     */
    private BlocksTemplate blocksTemplate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The language is applied before super.onCreate and before any layout is inflated.
        MainActivity.setLanguage(this, MainActivity.getLanguage());
        super.onCreate(savedInstanceState);

        // Without mounted external storage the screen closes at once; the return keeps the rest of
        // onCreate from running after finish.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Short-circuit order: getActivityParams runs only if init succeeded; on failure no layout
        // is set.
        if (!init() || !getActivityParams()) {
            finish();
        } else {
            setContentView(R.layout.activity_new_template);

            sms = (EditText) findViewById(R.id.text_sms);
            // The editor shows the SMS body, and its selection is what the part buttons turn into
            // blocks.
            sms.setText(smsForTemplate.getBody());

            // Every part button and the help and send buttons share this activity as click
            // listener, dispatched in onClick.
            fix = initButton(R.id.button_fix);
            sum = initButton(R.id.button_summ);
            place = initButton(R.id.button_place);
            balance = initButton(R.id.buttonBalance);
            help = initButton(R.id.button_help);
            sendSms = initButton(R.id.buttonSendRequestForSmsTemplate);

            initBaseViews();
            initSaveButton();

            tryToSelectSmsCategory();
        }
    }

    /**
     * Sum, place and balance may each be marked once, so their buttons are disabled while such a
     * block is marked, and enabled again when a new overlapping block removes it; fix blocks can
     * be added any number of times.
     */
    private void addBlock(int start, int end, SmsPartType smsPartType) {
        blocksTemplate.addBlock(start, end, smsPartType);
        place.setEnabled(!blocksTemplate.hasBlock(SmsPartType.Place));
        sum.setEnabled(!blocksTemplate.hasBlock(SmsPartType.Sum));
        balance.setEnabled(!blocksTemplate.hasBlock(SmsPartType.Balance));
    }

    /**
     * Callers should check the result in onActivityResult with templateWasCreated.
     */
    public static void addSmsTemplate(Activity activity, Sms sms) {
        Intent intent = new Intent(activity, ActivityNewTemplate.class);
        intent.putExtra(SmsKey, sms);
        startActivityForTemplateCreation(activity, intent);
    }

    private String createTemplate() {
        return blocksTemplate.createTemplateBody(selectedCategory);
    }

    /**
     * Sets RESULT_OK, the result code templateWasCreated looks for.
     */
    public static void finishTemplateCreation(Activity activity) {
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    /**
     * Returns false when there are no extras or no Sms under SmsKey, which makes onCreate finish.
     */
    private boolean getActivityParams() {
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            return false;

        smsForTemplate = (Sms) extras.getSerializable(SmsKey);
        if (smsForTemplate == null)
            return false;

        blocksTemplate = new BlocksTemplate(smsForTemplate.getBody());
        return true;
    }

    private Button initButton(int id) {
        Button button = (Button) findViewById(id);
        button.setOnClickListener(this);
        return button;
    }

    private void initSaveButton() {
        // The screen closes only when saveTemplate returns true; on failure it stays open with a
        // toast shown.
        findViewById(R.id.button_save).setOnClickListener(v -> {
            if (saveTemplate())
                finishTemplateCreation(this);
        });
    }

    /**
     * Steps run in order: template check, storage check, flow type, accounts, name, build, store;
     * the first failing step returns false, and true comes only after saveAndUpdate succeeds.
     */
    @Override
    protected boolean saveTemplate() {
        try {
            testTemplate();
        } catch (final MofixException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }

        FlowType type = getSelectedType();
        if (type == null) {
            return false;
        }

        // The destination account is read only for transfers and stays null for other types.
        String srcAccount = (String) this.srcAccount.getSelectedItem();
        String dstAccount = null;
        if (type == FlowType.Transfer) {
            dstAccount = (String) this.dstAccount.getSelectedItem();
        }

        String name = this.name.getText().toString();
        // An empty or whitespace-only name is replaced by the localized noname string.
        if (name.trim().length() == 0) {
            name = StringHelper.getString(R.string.noname);
        }

        try {
            // Builds the template from the current blocks, the SMS sender and the chosen category.
            DataSmsTemplate dataSmsTemplate = blocksTemplate.createTemplate(smsForTemplate.getSender(), type, srcAccount,
                    dstAccount, name, selectedCategory);
            if (dataSmsTemplate == null)
                return false;

            // The template is added to the file and then saved; an IOException or XlsxException
            // from either is reported as a toast.
            file.addTemplate(dataSmsTemplate);
            file.saveAndUpdate(this);
            return true;
        } catch (MofixException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (final XlsxException e) {
            Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    protected void updateTemplateField() {
        // Building the body also recomputes the sum, place and balance indices that testTemplate
        // later uses.
        template.setText(createTemplate());
    }

    private void processPartButton(View view) {
        // Selecting backwards gives start greater than end, so both ends are normalized below.
        int start = sms.getSelectionStart();
        int end = sms.getSelectionEnd();

        try {
            testSelectPositions(start, end);

            // Example: start 10 and end 4 give a block from 4 to 10.
            int blockStart = Math.min(start, end);
            int blockEnd = Math.max(start, end);
            SmsPartType type = null;
            if (view == fix)
                type = SmsPartType.Fix;
            else if (view == sum)
                type = SmsPartType.Sum;
            else if (view == place)
                type = SmsPartType.Place;
            else if (view == balance)
                type = SmsPartType.Balance;

            // The block is stored first and then the template text is rebuilt, which keeps the
            // stored indices in step with the sorted block order.
            addBlock(blockStart, blockEnd, type);
            updateTemplateField();
        } catch (final MofixException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Being static, it can be called from NotifySendErrorRunnable with only the weakly held
     * activity.
     */
    private static void sendRequestForTemplate(AppCompatActivity activity, Sms smsForTemplate) {
        SendTemplateRequestDialog dialog = new SendTemplateRequestDialog();
        Bundle args = new Bundle();
        args.putSerializable(SmsKey, smsForTemplate);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "send_template_request");
    }

    private void showMessage(int res) {
        ResourceMessageDialog.createDialog(res).show(getSupportFragmentManager(), "message");
    }

    public static void startActivityForTemplateCreation(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, CreateSmsRequest);
    }

    /**
     * True only for this screen's request code together with RESULT_OK.
     */
    public static boolean templateWasCreated(int requestCode, int resultCode) {
        return requestCode == CreateSmsRequest && resultCode == RESULT_OK;
    }

    /**
     * A bare cursor (start equals end) selects nothing and is rejected with a message.
     */
    private void testSelectPositions(final int start, final int end) throws MofixException {
        if (start == end) {
            throw new MofixException(StringHelper.getString(R.string.error_template_0));
        }
    }

    private void testTemplate() throws MofixException {
        // The destination account is passed whatever the flow type; BlocksTemplate hands it to
        // TemplateChecker.
        blocksTemplate.testTemplate((String) srcAccount.getSelectedItem(), (String) dstAccount.getSelectedItem(),
                getSelectedType(), name.getText().toString());
    }

    @Override
    public void onFileUpdated() {
    }

    @Override
    public void onClick(final View view) {
        if (view == fix || view == sum || view == place || view == balance) {
            processPartButton(view);
        } else if (view == sendSms) {
            sendRequestForTemplate(this, smsForTemplate);
        } else if (view == help) {
            showMessage(R.string.newTemplate_message);
        }
    }

    /**
     * Called from the sender's background thread, so the work is posted to the UI thread.
     */
    @Override
    public void notifySupportMessageSendError(String error) {
        runOnUiThread(new NotifySendErrorRunnable(this, smsForTemplate, error));
    }

    @Override
    public void notifySupportMessageSendSuccess() {
        runOnUiThread(() -> Toast.makeText(ActivityNewTemplate.this, R.string.support_message_was_send, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void notifyOnUiThread(String text) {

    }

    /**
     * Holds the activity and SMS weakly so a pending post does not keep a finished activity alive;
     * if either is gone, nothing is shown. The error text is held strongly.
     */
    private static class NotifySendErrorRunnable implements Runnable {
        private WeakReference<AppCompatActivity> activityRef;
        private WeakReference<Sms> smsRef;
        private final String error;

        NotifySendErrorRunnable(AppCompatActivity activity, Sms sms, String error) {
            this.error = error;
            activityRef = new WeakReference<>(activity);
            smsRef = new WeakReference<>(sms);
        }

        @Override
        public void run() {
            AppCompatActivity activity = activityRef.get();
            Sms sms = smsRef.get();
            if (activity == null || sms == null || error == null)
                return;

            // Reopens the request dialog with the same SMS so the user can try again, then shows
            // the error.
            sendRequestForTemplate(activity, sms);
            Toast.makeText(activity, "2131558879: " + error, Toast.LENGTH_SHORT).show();
        }
    }
}
