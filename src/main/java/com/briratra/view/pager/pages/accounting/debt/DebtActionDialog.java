/*
 * Dialog fragment that shows one debt, read from its arguments, and lets the user repay it, move
 * its payment date, delete it or cancel. onCreateDialog first loads the shared data file, the debt
 * and the account names, and only then does createDialogView build the form, because the form
 * needs all three. Each action writes through the data file, saves with saveAndUpdate and then
 * calls update, which asks a TabsActivity host to refresh and closes the dialog, even when the
 * failure was only shown as a toast. Repaying first writes a changed spinner account into the debt
 * record.
 */
package com.briratra.view.pager.pages.accounting.debt;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.view.pager.TabsActivity;

import java.io.IOException;
import java.util.Calendar;

public class DebtActionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Bundle key under which createArguments stores the debt and onCreateDialog reads it back.
     */
    private static final String DebtKey = "debt_to_edit";

    private EditText sumToRepay;
    private Debt debtToEdit;
    private IDataFile dataFile;
    private Spinner accountSpinner;
    private ArrayAdapter<String> accountAdapter;

    /**
     * The dialog must receive these arguments before it is shown, since onCreateDialog casts the
     * stored Serializable straight back to Debt.
     */
    static public Bundle createArguments(Debt debt) {
        Bundle args = new Bundle();
        args.putSerializable(DebtKey, debt);
        return args;
    }

    /**
     * Requires debtToEdit and accountAdapter to be set already; it is called only after
     * onCreateDialog has loaded both.
     */
    private View createDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.debt_action_dialog, null);

        setText(dialogView, R.id.textViewSubject, debtToEdit.getSubject());

        sumToRepay = (EditText)dialogView.findViewById(R.id.editTextSum);
        sumToRepay.setText(debtToEdit.getSum());
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner = (Spinner)dialogView.findViewById(R.id.spinnerAccount);
        accountSpinner.setAdapter(accountAdapter);
        // Must follow setAdapter, because selectAccount looks up the account's position in the
        // adapter that the spinner now shows.
        selectAccount();
        setText(dialogView, R.id.textViewDescription, debtToEdit.getDescription());
        initButton(dialogView, R.id.buttonOk);
        initButton(dialogView, R.id.buttonPostpone);
        initButton(dialogView, R.id.buttonDelete);
        initButton(dialogView, R.id.buttonCancel);

        return dialogView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If loading fails here, a dialog with the error message is shown instead of the debt.
        try {
            dataFile = DataFile.getInstance(getActivity());
            debtToEdit = (Debt)getArguments().getSerializable(DebtKey);
            accountAdapter =
                    new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                            dataFile.getAccountNames());
        } catch (IOException | XlsxException | MofixException e) {
            e.printStackTrace();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        return new AlertDialog.Builder(getActivity())
                .setView(createDialogView())
                .create();
    }

    /**
     * Leaves the spinner on its default first item when the debt has no account (null or empty).
     */
    private void selectAccount() {
        if (debtToEdit.getAccount() == null || debtToEdit.getAccount().length() == 0)
            return;

        int accountIndex = accountAdapter.getPosition(debtToEdit.getAccount());
        accountSpinner.setSelection(accountIndex);
    }

    private void setText(View view, int id, String text) {
        ((TextView)view.findViewById(id)).setText(text);
    }

    private void initButton(View view, int id) {
        view.findViewById(id).setOnClickListener(this);
    }

    /**
     * Runs after every action, including those that failed, so the host reloads its data and the
     * dialog always closes.
     */
    private void update() {
        FragmentActivity activity = getActivity();
        if (activity instanceof TabsActivity)
            ((TabsActivity)activity).notifyObserversForUpdate();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonOk) {
            repay();
        } else if (v.getId() == R.id.buttonPostpone) {
            postpone();
        } else if (v.getId() == R.id.buttonDelete) {
            delete();
        } else {
            // cancel
            dismiss();
        }
    }

    /**
     * A failed delete or save is reported in a toast, and the dialog still closes through update.
     */
    private void delete() {
        try {
            dataFile.getDebtSheet().deleteRecord(debtToEdit);
            dataFile.saveAndUpdate(getActivity());
        } catch (XlsxException | IOException e) {
            String message = getActivity().getString(R.string.debt_delete_error) + e.getMessage();
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        update();
    }

    /**
     * The picker starts at the stored payment date, or at tomorrow when that date is already past.
     * For example, a debt that was due last week opens the picker one day after today.
     */
    private void postpone() {
        Calendar paymentDate = debtToEdit.getPaymentDate();
        if (paymentDate.before(Calendar.getInstance())) {
            paymentDate = Calendar.getInstance();
            paymentDate.add(Calendar.DAY_OF_YEAR, 1);
        }

        DatePickerDialog picker = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Starts from the current moment, so only year, month and day come from
                        // the picker and the time of day is the current time; month is zero-based
                        // in both DatePicker and Calendar.
                        Calendar date = Calendar.getInstance();
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.MONTH, month);
                        date.set(Calendar.DAY_OF_MONTH, day);
                        updateDebtDate(date);
                    }
                }, paymentDate.get(Calendar.YEAR), paymentDate.get(Calendar.MONTH),
                paymentDate.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    /**
     * Rewrites the debt record at its record index with every field unchanged except the payment
     * date, then saves and refreshes.
     */
    private void updateDebtDate(Calendar paymentDate) {
        try {
            dataFile.editDebt(debtToEdit.getDebtType(), debtToEdit.getSum(),
                    debtToEdit.getDate(), paymentDate,
                    debtToEdit.getSubject(), debtToEdit.getAccount(),
                    debtToEdit.getDescription(), debtToEdit.getRecordIndex());
            dataFile.saveAndUpdate(getActivity());
        } catch (MofixException | XlsxException | IOException e) {
            String message = getActivity().getString(R.string.debt_postpone_error) + e.getMessage();
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        update();
    }

    /**
     * If updateAccountIfNeeded fails, the return skips update, so the dialog stays open for
     * another try; otherwise any failure is shown as a toast and the dialog closes.
     */
    private void repay() {
        try {
            if (!updateAccountIfNeeded())
                return;
            // The amount is the raw text of the sum field, which starts as the debt's full sum but
            // may have been edited by the user.
            dataFile.repayDebt(debtToEdit, sumToRepay.getText().toString());
            dataFile.saveAndUpdate(getActivity());
        } catch (MofixException | XlsxException | IOException e) {
            String message = getActivity().getString(R.string.debt_repay_error) + e.getMessage();
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        update();
    }

    /**
     * Persists a different spinner account into the debt record and reloads the debt, so later
     * steps see the new account. False when the account could not be changed; the user has then
     * been told.
     */
    private boolean updateAccountIfNeeded() {
        String selectedAccountName = getSelectedAccount();
        // getSelectedAccount turns no selection into "", so a debt with a null account counts as
        // changed even when nothing is selected.
        boolean isAccountChanged = !selectedAccountName.equals(debtToEdit.getAccount());
        if (!isAccountChanged)
            return true;

        try {
            dataFile.editDebt(debtToEdit.getDebtType(), debtToEdit.getSum(),
                    debtToEdit.getDate(), debtToEdit.getPaymentDate(),
                    debtToEdit.getSubject(), selectedAccountName,
                    debtToEdit.getDescription(), debtToEdit.getRecordIndex());

            // Reloads the debt from its sheet index so that repayDebt works with the record
            // holding the new account. Nothing is saved here; repay's saveAndUpdate stores the
            // account change together with the repayment.
            debtToEdit = dataFile.getDebtSheet().getDebtByIndex(debtToEdit.getRecordIndex());
            return true;
        } catch (MofixException e) {
            String message = getActivity().getString(R.string.debt_repay_error) + e.getMessage();
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty spinner yields null here, which is mapped to "" so that callers can call equals
     * without a null check.
     */
    private String getSelectedAccount() {
        String accountName = (String)accountSpinner.getSelectedItem();
        return accountName == null ? "" : accountName;
    }
}
