/*
 * Builds the data-file chooser: a single-choice list of available data file names, with buttons
 * that open the current file in an external app, add a new file, or rename the current one. The
 * list dialog sends all three buttons to this object's onClick, which opens a second dialog where
 * the user types a name. That dialog's OK button is rewired after it is shown, so a rejected name
 * keeps it open. Both name dialogs share the nameInput field and validate through
 * isFileNameCorrect before writing through DataFileSettings and notifying the optional update
 * listener.
 */
package com.briratra.view.pager.pages.filename;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.briratra.R;
import com.briratra.model.settings.DataFileManager;
import com.briratra.model.settings.DataFileSettings;
import com.briratra.view.main.IDataFileUpdateListener;
import com.briratra.view.pager.dialog.MessageDialog;
import com.briratra.view.utils.FileViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataFileSelectDialogBuilder implements DialogInterface.OnClickListener {
    private final IDataFileUpdateListener updateListener;
    private final Context context;
    /**
     * Replaced each time createNameDialog runs; the OK listeners read whatever field it holds when
     * the button is clicked.
     */
    private EditText nameInput;

    public DataFileSelectDialogBuilder(Context context, IDataFileUpdateListener updateListener) {
        this.updateListener = updateListener;
        this.context = context;
    }

    private AlertDialog createAddFileDialog() {
        final AlertDialog dialog =  createNameDialog("");
        // The listener is attached in onShow because getButton only returns the button once the
        // dialog is shown. A View.OnClickListener set this way does not auto-dismiss, so the
        // dialog closes only where the listener calls dismiss.
        dialog.setOnShowListener(dialogInterface -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(createAddNewListener(dialog)));
        return dialog;

    }

    private View.OnClickListener createAddNewListener(AlertDialog dialog) {
        return view -> {
            final String newFileName = nameInput.getText().toString();
            final DataFileSettings settings = new DataFileSettings(context);
            // On a rejected name the dialog stays open with the typed text; isFileNameCorrect has
            // already shown a toast explaining why.
            if (!isFileNameCorrect(newFileName)) return;
            settings.addNewDataFile(newFileName);
            // The update listener may be null, in which case the file is added without any
            // callback.
            if (updateListener != null) updateListener.onFileUpdated();
            dialog.dismiss();
        };
    }

    private AlertDialog createChangeNameDialog() {
        final DataFileSettings dataFileSettings=new DataFileSettings(context);
        String oldFileName = dataFileSettings.getDataFileName();
        final AlertDialog dialog =  createNameDialog(oldFileName);
        dialog.setOnShowListener(dialogInterface -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(createNameEditListener(dialog)));
        return dialog;
    }

    private AlertDialog createNameDialog(String defaultName) {
        nameInput = new EditText(context);
        nameInput.setText(defaultName);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.data_file)
                .setView(nameInput)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

    }

    private View.OnClickListener createNameEditListener(AlertDialog dialog) {
        return view -> {
            final String newFileName = nameInput.getText().toString();
            final DataFileSettings settings = new DataFileSettings(context);
            // Checked before validation, so entering the current name again closes the dialog
            // without a rename or callback; the comparison ignores case, so "Data.xlsx" matches
            // "data.xlsx".
            if (newFileName.equalsIgnoreCase(settings.getDataFileName())){
                dialog.dismiss();
                return;
            }
            if (!isFileNameCorrect(newFileName)) return;
            settings.renameCurrentFile(newFileName);
            if (updateListener != null) updateListener.onFileUpdated();
            dialog.dismiss();
        };
    }

    /**
     * The match ignores case. If the current name is not in the list, including an empty list, it
     * returns 0, which preselects the first row.
     */
    private int getCurrentNameIndex(List<String> names) {
        final String currentFileName = new DataFileSettings(context).getDataFileName();
        for (int i = 0; i < names.size(); i++){
            if (currentFileName.equalsIgnoreCase(names.get(i))) return i;
        }
        return 0;
    }

    /**
     * Keeps only the bare file names, without directories, in the order getAvailableDataFiles
     * returns them.
     */
    private List<String> getFileNames() {
        final DataFileManager fileManager=new DataFileManager(context);
        List<File> files = fileManager.getAvailableDataFiles();
        List<String> names = new ArrayList<>();
        for (File file: files){
            names.add(file.getName());
        }
        return names;
    }

    public AlertDialog createDataFileDialog() {
        final List<String> names = getFileNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names);
        int currentNameIndex = getCurrentNameIndex(names);
        // `which` indexes names directly because the adapter is backed by the same list. Picking a
        // row makes that file current at once and closes the list.
        DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
            new DataFileSettings(context).setDataFileName(names.get(which));
            if (updateListener!=null)  updateListener.onFileUpdated();
            dialogInterface.dismiss();
        };

        // Buttons set through the builder dismiss the list after onClick runs, so only the add or
        // rename dialog stays on screen.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.data_file)
                .setNegativeButton(R.string.open_file, this)
                .setNeutralButton(R.string.add_file, this)
                .setPositiveButton(R.string.change, this)
                .setSingleChoiceItems(adapter, currentNameIndex, listener).create();
    }

    /**
     * Checks run in the order extension, existing name, dangerous name; the first failure shows
     * its toast and returns false, so at most one message appears.
     */
    private boolean isFileNameCorrect(String fileName) {
        final DataFileManager manager = new DataFileManager(context);
        if (!manager.isFileExtensionCorrect(fileName)) {
            Toast.makeText(context, R.string.data_file_wrong_extension, Toast.LENGTH_LONG).show();
            return false;
        }
        if (DataFileSettings.isDataFileExists(fileName)) {
            Toast.makeText(context, R.string.data_file_name_already_exists, Toast.LENGTH_LONG).show();
            return false;
        }
        if (manager.isNameDangerous(fileName)) {
            Toast.makeText(context, R.string.data_file_dangerous_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void openFile() {
        try {
            // If no installed app can handle the file, the resulting ActivityNotFoundException
            // shows a message dialog instead of crashing.
            FileViewer.openDataFileWithExternalProgram(new DataFileSettings(context).getDataFileFullPath(), context);
        } catch (ActivityNotFoundException ex) {
            MessageDialog.createMessageDialog(context, context.getString(R.string.xlsxOpen_fail_message)).show();
        }
    }

    private void showAddFileDialog() {
        createAddFileDialog().show();
    }

    private void showChangeDialog() {
        createChangeNameDialog().show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == AlertDialog.BUTTON_NEGATIVE) {
            openFile();
            return;
        }
        if (which == AlertDialog.BUTTON_NEUTRAL) {
            showAddFileDialog();
            return;
        }
        if (which == AlertDialog.BUTTON_POSITIVE) {
            showChangeDialog();
        }
    }
}
