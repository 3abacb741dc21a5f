/*
 * Screen that edits an existing SMS template or saves a copy of it as a new one. Callers build the
 * launch intent with createIntentForEdition or createIntentForCopy, which carry the mode and the
 * template's row index. onCreate looks the template up in the shared file, fills the base
 * activity's views from it, and closes the screen if the permission check, init or the lookup
 * fails. Saving from the menu runs inside a synchronized task: it builds a new DataSmsTemplate
 * from the views, adds it to the file or edits the file's copy, and returns the source row index
 * so the list can redraw that row.
 */
package com.briratra.view.pager.pages.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.StringHelper;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.view.cloud.SynchronizedTaskExecutor;
import com.briratra.view.sms.template.TemplateBaseActivity;

import java.io.IOException;
import java.util.List;

public class ActivityEditTemplate extends TemplateBaseActivity {
    /**
     * Mode codes stored in the launch intent; getRowIndex and saveTemplate treat any value other
     * than Edit as a copy.
     */
    private static final int Edit = 1;
    private static final int Copy = 2;
    private static final String ActionTypeKey = "action_type";
    private static final String TemplateIdKey = "template_id";

    /**
     * Loaded by getActivityParams in onCreate; the methods that read it later do so without null
     * checks, which relies on onCreate finishing the screen when the lookup fails.
     */
    private DataSmsTemplate dataSmsTemplate;
    private int action;

    private static Intent createEditActivityIntent(Context context, int actionType, int templateId) {
        Intent intent = new Intent(context, ActivityEditTemplate.class);
        intent.putExtra(ActionTypeKey, actionType);
        intent.putExtra(TemplateIdKey, templateId);
        return intent;
    }

    static Intent createIntentForCopy(Context context, int templateId) {
        return createEditActivityIntent(context, Copy, templateId);
    }

    static Intent createIntentForEdition(Context context, int templateId) {
        return createEditActivityIntent(context, Edit, templateId);
    }

    /**
     * Returns false, so that onCreate finishes the screen, when extras are missing, the id key is
     * absent (read as -1), or no template has that row index. A missing action key defaults to
     * Copy.
     */
    private boolean getActivityParams() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }
        int templateId = extras.getInt(TemplateIdKey, -1);
        if (templateId == -1) {
            return false;
        }
        dataSmsTemplate = getTemplateById(templateId);
        if (dataSmsTemplate == null) {
            return false;
        }
        action = extras.getInt(ActionTypeKey, Copy);
        return true;
    }

    /**
     * Edit keeps the source row so the file overwrites that row. A copy passes -1: copying the
     * template at row 7 builds a template with row index -1, which saveTemplate then hands to
     * addTemplate.
     */
    private int getRowIndex() {
        if (action == Edit) {
            return dataSmsTemplate.getRowIndex();
        } else {
            return -1;
        }
    }

    /**
     * Matches the id against each template's row index. A MofixException from reading the
     * templates is printed and reported as null, which makes getActivityParams fail.
     */
    private DataSmsTemplate getTemplateById(int id) {
        try {
            return getTemplateById(id, file.getTemplates());
        } catch (MofixException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static DataSmsTemplate getTemplateById(int id, List<DataSmsTemplate> templates) {
        for (DataSmsTemplate template : templates) {
            if (template.getRowIndex() == id) {
                return template;
            }
        }
        return null;
    }

    /**
     * Reads the row index that saveTemplate puts into the result, or 0 when the extra is absent.
     */
    static int getUpdatedTemplateId(Intent data) {
        return data.getIntExtra(TemplateIdKey, 0);
    }

    /**
     * onCreate calls this only after setContentView and initBaseViews, because it writes into the
     * name, body and account views.
     */
    private void initWithTemplate() {
        name.setText(dataSmsTemplate.getName());
        template.setText(dataSmsTemplate.getTemplateBody());
        selectType(dataSmsTemplate.getType());
        selectAccount(srcAccount, srcAccountsAdapter, dataSmsTemplate.getAccount());
        selectAccount(dstAccount, dstAccountsAdapter, dataSmsTemplate.getDstAccount());
        selectRequiredCategory();
    }

    /**
     * The task always reports itself valid and has no post step, so the only work done through the
     * base class's doTask is saving and closing the screen.
     */
    private void saveAndSyncIfNeeded() {
        SynchronizedTaskExecutor.Task saveTask = new SynchronizedTaskExecutor.Task(this) {
            @Override
            protected void doTask() {
                tryToSave();
            }

            @Override
            protected boolean taskIsValid() {
                return true;
            }

            @Override
            protected void postTask() {
            }
        };
        doTask(saveTask);
    }

    /**
     * A template without a stored category falls back to tryToSelectSmsCategory instead of
     * selecting a null category.
     */
    private void selectRequiredCategory() {
        if (dataSmsTemplate.getCategory() == null) {
            tryToSelectSmsCategory();
            return;
        }
        setSelectedCategory(dataSmsTemplate.getCategory());
    }

    private void tryToSave() {
        if (saveTemplate()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The checks short-circuit, so getActivityParams runs only after permission and init
        // succeed. Any false result closes the screen before a layout is set.
        if (checkStoragePermissionEnabled() && init() && getActivityParams()) {
            setContentView(R.layout.activity_edit_template);
            initBaseViews();
            initWithTemplate();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    protected void updateTemplateField() {

    }

    @Override
    public void onFileUpdated() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            saveAndSyncIfNeeded();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false without saving when no type is selected. The destination account is kept only
     * when the selected type's text matches the transfer tab label, ignoring case; otherwise it is
     * null. A blank or whitespace-only name becomes the noname string, and the sender always comes
     * from the loaded template, not from the views.
     */
    @Override
    protected boolean saveTemplate() {
        String selectedType = getSelectedTypeAsString();
        if (selectedType == null) {
            return false;
        }
        String account = (String) srcAccount.getSelectedItem();
        String dstAccountName = selectedType.equalsIgnoreCase(getResources().getString((R.string.tab_transfer))) ?
                (String) dstAccount.getSelectedItem() : null;
        String name = this.name.getText().toString();
        if (name.trim().length() == 0)
            name = StringHelper.getString(R.string.noname);
        String templateBody = template.getText().toString();
        // Each failure shows a toast and returns false, so tryToSave leaves the screen open for
        // another attempt. The result is set only after the file has been saved.
        try {
            DataSmsTemplate template = new DataSmsTemplate(
                    getSelectedType(),
                    dataSmsTemplate.getSender(),
                    name,
                    templateBody,
                    account,
                    dstAccountName,
                    selectedCategory,
                    getRowIndex()
            );
            if (action == Copy) {
                file.addTemplate(template);
            } else {
                file.editTemplate(template);
            }
            file.saveAndUpdate(this);
        } catch (MofixException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_ioerror, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        } catch (XlsxException e) {
            Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
        // The result carries the loaded template's row index even for a copy, so SmsPage redraws
        // the source row.
        Intent intent = new Intent();
        intent.putExtra(TemplateIdKey, dataSmsTemplate.getRowIndex());
        setResult(RESULT_OK, intent);

        return true;
    }
}
