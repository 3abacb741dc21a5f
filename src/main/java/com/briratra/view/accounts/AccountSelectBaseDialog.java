/*
 * Base for dialogs that pick accounts from a list. onCreateDialog first loads the account names
 * and gets the subclass's adapter, then puts them in a ListView with this dialog as click
 * listener. It builds an AlertDialog with a cancel button. Subclasses hook in twice:
 * additionalInit edits the builder before create, and additionalInitDialog edits the built dialog.
 */
package com.briratra.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.briratra.MofixException;
import com.briratra.model.data.IDataFilePresenter;
import com.briratra.model.data.backup.BackupDialogFactory;
import com.briratra.model.data.backup.IBackupCancelListener;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.settings.StyledSettings;
import com.briratra.model.settings.ThemeType;
import com.briratra.view.cloud.ICloudGatewayActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AccountSelectBaseDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    protected List<String> accounts = new ArrayList<>();
    protected BaseAdapter adapter;
    protected ListView accountsList;

    protected abstract BaseAdapter createAdapter(List<String> accounts);

    protected abstract void additionalInit(AlertDialog.Builder adb);

    protected abstract void additionalInitDialog(Dialog alertDialog);

    /**
     * Must run before the ListView is built, since the adapter it creates is set on the list.
     */
    protected void init() {
        accounts = tryToGetAccounts();
        adapter = createAdapter(accounts);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        init();
        accountsList = new ListView(getActivity());
        ThemeType theme = new StyledSettings(getActivity()).getTheme();
        // Only the light theme gets an explicit white list background.
        if (theme == ThemeType.AppCompatLight) {
            accountsList.setBackgroundColor(Color.WHITE);
        }

        accountsList.setAdapter(adapter);
        accountsList.setOnItemClickListener(this);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setNegativeButton(android.R.string.cancel, null)
                .setView(accountsList);
        additionalInit(adb);
        AlertDialog alertDialog = adb.create();
        additionalInitDialog(alertDialog);
        return alertDialog;
    }

    /**
     * Returns an empty list on any failure. A NullPointerException leads to a restore-from-backup
     * offer and dismisses this dialog, which requires the host activity to implement
     * ICloudGatewayActivity, IDataFilePresenter and IBackupCancelListener; otherwise the casts
     * throw ClassCastException.
     */
    protected List<String> tryToGetAccounts() {
        try {
            return DataFile.getInstance(getActivity()).getAccountNames();
        } catch (NullPointerException e) {
            BackupDialogFactory backupDialogFactory = new BackupDialogFactory(getActivity(),
                    (ICloudGatewayActivity) getActivity());
            backupDialogFactory.showRestoreFromBackupDialog((IDataFilePresenter) getActivity(),
                    (IBackupCancelListener) getActivity());
            dismiss();
        } catch (MofixException | IOException | XlsxException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
