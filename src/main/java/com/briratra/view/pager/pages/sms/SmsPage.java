/*
 * Pager page that lists the SMS templates from the shared data file and offers actions on them.
 * initOnViewCreated builds the RecyclerView and a TemplateAdapter; notifyMe and update reload the
 * list and create the adapter if the first attempt failed. The adapter's item-menu callbacks
 * either delete the template through a save-and-sync task or open ActivityEditTemplate for a
 * result, and onActivityResult then redraws the returned row. The new-template and handle-SMS
 * buttons first require SMS permissions.
 */
package com.briratra.view.pager.pages.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.model.settings.TabType;
import com.briratra.model.utils.FileLogger;
import com.briratra.view.main.PermissionsChecker;
import com.briratra.view.notification.NotificationsHistoryActivity;
import com.briratra.view.pager.pages.accounting.SyncPage;
import com.briratra.view.sms.ActivitySmsList;
import com.briratra.view.sms.SmsHandleActivity;

import java.util.ArrayList;

public class SmsPage extends SyncPage implements View.OnClickListener, TemplateAdapter.OnItemMenuSelectedListener {
    /**
     * Identifies results from the edit and copy screens in onActivityResult.
     */
    private static final int EditTemplateRequestCode = 555;
    private TemplateAdapter templateAdapter;
    private RecyclerView smsList;
    private Button addNewTemplate;
    private Button handleSms;
    private PermissionsChecker permissionsChecker;

    /**
     * Choice 0 opens the SMS list; any other choice opens the push notification history in
     * template mode.
     */
    private void addNewTemplate() {
        String[] variants = new String[] {getString(R.string.tab_sms), getString(R.string.sms_push_notifications)};
        new AlertDialog.Builder(getContext()).setItems(variants, (dialog, which) -> {
            if (which == 0) selectSms();
            else NotificationsHistoryActivity.goToPushNotificationsHistoryForTemplate(getContext());
            
        }).create().show();
    }


    private void handleSms() {
        startActivity(new Intent(getActivity(), SmsHandleActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_sms;
    }

    @Override
    public int getPageId() {
        return TabType.Sms.ordinal();
    }

    @Override
    protected void initOnViewCreated(View v, Bundle savedInstanceState) {
        smsList = v.findViewById(R.id.smsList);
        initRecyclerView();

        addNewTemplate = v.findViewById(R.id.sms_button_new_template);
        addNewTemplate.setOnClickListener(this);
        handleSms = v.findViewById(R.id.buttonHandleSms);
        handleSms.setOnClickListener(this);
        // This button has its own listener, so it does not go through the SMS permission check in
        // onClick.
        v.findViewById(R.id.buttonPushNotifications).setOnClickListener(v1 -> NotificationsHistoryActivity.goToPushNotificationsHistory(getContext()));
    }
    
    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        DefaultItemAnimator mItemAnimator = new DefaultItemAnimator();

        smsList.setLayoutManager(mLayoutManager);
        smsList.setItemAnimator(mItemAnimator);
        initTemplates();

    }

    @Override
    public void notifyMe() {
        updateTemplates();
    }

    /**
     * On MofixException the adapter stays null and a toast is shown; updateTemplates retries
     * creating it later.
     */
    private void initTemplates() {
        try {
            templateAdapter = new TemplateAdapter(getContext(), dataFile.getTemplates(), this);
            smsList.setAdapter(templateAdapter);
        } catch (MofixException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void selectSms() {
        startActivity(new Intent(getActivity(), ActivitySmsList.class));
    }

    @Override
    public void doPostTask() {}

    /**
     * Creates the adapter if it is still missing, otherwise hands it the fresh list; the adapter
     * skips the redraw when the list is unchanged element by element.
     */
    private void updateTemplates() {
        try {
            if (templateAdapter == null) {
                initTemplates();
                return;
            }
            templateAdapter.updateTemplates(dataFile.getTemplates());
        } catch (MofixException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The delete runs inside a save-and-sync task. The position is the adapter position at the
     * moment the item menu was opened.
     */
    @Override
    public void deleteTemplate(DataSmsTemplate template, int position) {
        doTaskAndSave(new TaskWithSaveAndSync(this) {
            @Override
            protected void doTask() {
                tryToDeleteTemplate(template, position);
            }
        });
    }

    @Override
    public void editTemplate(DataSmsTemplate template, int position) {
        startEditIntent(ActivityEditTemplate.createIntentForEdition(
                getContext(),
                template.getRowIndex()
        ));
    }

    @Override
    public void copyTemplate(DataSmsTemplate template) {
        startEditIntent(ActivityEditTemplate.createIntentForCopy(
                getContext(),
                template.getRowIndex()
        ));
    }

    private void startEditIntent(Intent intent) {
        startActivityForResult(intent, EditTemplateRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EditTemplateRequestCode && resultCode == Activity.RESULT_OK) {
            int templateId = ActivityEditTemplate.getUpdatedTemplateId(data);
            // getTemplatePosition returns 0 for an unknown id, so in that case the first row is
            // redrawn.
            int position = templateAdapter.getTemplatePosition(templateId);
            templateAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Adapter updates and toasts are posted with runOnUiThread. If the page is detached,
     * getActivity returns null and the list update is dropped, although the template has already
     * been deleted from the file.
     */
    private void tryToDeleteTemplate(DataSmsTemplate selectedTemplate, int position) {
        try {
            dataFile.deleteTemplate(selectedTemplate);
            ArrayList<DataSmsTemplate> templates = dataFile.getTemplates();
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> templateAdapter.onItemDeleted(templates, position));
        } catch (MofixException e) {
            FileLogger.log(e);
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach so onClick can use it, and bound to the page's updating activity.
        permissionsChecker = new PermissionsChecker(getUpdatingActivity());
    }

    @Override
    public void onClick(View v) {
        // Without SMS permissions neither button does anything further.
        if (!permissionsChecker.checkSmsPermissions()) return;
        if (v == addNewTemplate) {
            addNewTemplate();
        } else if (v == handleSms) {
            handleSms();
        }
    }

    @Override
    protected void update() {
        updateTemplates();
    }

    @Override
    protected void updateAfterTask() {}
}
