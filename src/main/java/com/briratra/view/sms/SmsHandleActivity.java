/*
 * Lets the user tick SMS in a sender-grouped list and handle the ticked ones with
 * SelectedSmsChecker. A click collects the selection and shows a progress dialog. It then makes
 * sure the data file exists and loads it on the UI thread, and runs the checker in a background
 * AsyncTask. When the task returns the handled positions, the activity closes the dialog and
 * unticks those messages, so only unhandled ones stay selected.
 */
package com.briratra.view.sms;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;

import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.settings.DataFileManager;
import com.briratra.model.sms.Sms;
import com.briratra.model.sms.check.SelectedSmsChecker;
import com.briratra.model.utils.FileLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;

public class SmsHandleActivity extends SmsSelectActivity implements View.OnClickListener {

    /**
     * Typed reference to the adapter made in createAdapter, needed for its selection methods.
     */
    private SelectableSmsAdapter adapter;
    /**
     * Non-null only while a dialog is open; hideProgressDialog resets it, so later calls return
     * early.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected BaseExpandableListAdapter createAdapter() {
        adapter = new SelectableSmsAdapter(this);
        return adapter;
    }

    public void deselectHandled(SparseArray<HashSet<Integer>> handledSms) {
        adapter.deselectSms(handledSms);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_handle;
    }

    public void hideProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        try {
            progressDialog.cancel();
        } catch (IllegalArgumentException e) {
            FileLogger.log(e);
        }
        progressDialog = null;
    }

    @Override
    public void onClick(View v) {
        SparseArray<SparseArray<Sms>> selectedSms = adapter.getSelectedSms();
        // An empty selection stops here, before any dialog or file work.
        if (selectedSms.size() == 0) {
            Toast.makeText(this, R.string.sms_for_handling_not_selected, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        DataFile dataFile;

        try {
            DataFileManager dataFileManager = new DataFileManager(this.getApplicationContext());
            // The data file is created if missing before DataFile.getInstance loads it; a format
            // or IO error closes the dialog and shows a toast instead of starting the task.
            dataFileManager.createDataFileIfNotExists();
            dataFile = DataFile.getInstance(this);
        } catch (XlsxException | IOException e) {
            e.printStackTrace();
            hideProgressDialog();
            Toast.makeText(this, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
            return;
        }

        new CheckTask(this, dataFile, selectedSms).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.buttonHandleSelectedSms).setOnClickListener(this);
    }

    private static class CheckTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<SmsHandleActivity> activityRef;
        private final DataFile dataFile;
        private final SparseArray<SparseArray<Sms>> selectedSms;
        /**
         * Stays null until doInBackground sets it; onPostExecute returns early while it is null.
         */
        private SparseArray<HashSet<Integer>> handledSms = null;

        private CheckTask(SmsHandleActivity activity, DataFile dataFile, SparseArray<SparseArray<Sms>> selectedSms) {
            this.activityRef = new WeakReference<>(activity);
            this.dataFile = dataFile;
            this.selectedSms = selectedSms;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SmsHandleActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            // Check returns a map from group position to handled child positions, the same shape
            // deselectSms takes.
            handledSms = (new SelectedSmsChecker(activity, dataFile)).Check(selectedSms);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            SmsHandleActivity activity = activityRef.get();
            // Without a result or a live activity there is nothing to update.
            if (!success || handledSms == null || activity == null) {
                return;
            }
            activity.hideProgressDialog();
            activity.deselectHandled(handledSms);
        }
    }
}
