/*
 * Drives the page that records a transfer from one account to another, adding a
 * destination-account button to the base page's source account, date, sum and description fields.
 * Each edit is saved into the shared `state` through the save hooks, so the values return when the
 * page is rebuilt. Saving a record writes through `dataFile.addTransfer`. Favorites come from
 * `FavoriteTransferProvider`, are listed by `TransferFavoriteOperationsAdapter` and are copied
 * into the fields by `initFieldsWithFavorite`. Both account buttons open the same selection
 * dialog, and `pressedAccountButtonId` decides which account the chosen position updates.
 */
package com.briratra.view.pager.pages.accounting.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.favorite.FavoriteTransferProvider;
import com.briratra.model.data.favorite.TransferOperationHeader;
import com.briratra.model.data.xlsx.flowtype.FlowType;
import com.briratra.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.model.settings.TabType;
import com.briratra.view.accounts.AccountDisplay;
import com.briratra.view.accounts.AccountSelectHelper;
import com.briratra.view.pager.pages.accounting.PageWithFavoriteOperations;
import com.briratra.view.pager.pages.accounting.PageWithTextLinks;

import java.util.Calendar;
import java.util.List;

public class TransferPage extends PageWithTextLinks<TransferOperationHeader> {
    private Button buttonChangeDstAccount;
    /**
     * Index into the account list for the destination. It starts at 0 and is reloaded from `state`
     * in `updateAccount`.
     */
    private int dstAccountIndex = 0;
    /**
     * Remembers which of the two account buttons opened the shared selection dialog, so
     * `setDialogSelectedAccount` knows which account to change.
     */
    private int pressedAccountButtonId;

    /**
     * Returns true only when the transfer was written. On success the extra fields are cleared, so
     * the next record starts empty.
     */
    private boolean addFlowInternal(Calendar date, String sum, String description) {
        // Source and destination are compared by list index, so a transfer from an account to
        // itself is refused with a toast before anything is written.
        if (selectedAccount == dstAccountIndex) {
            Toast.makeText(getActivity(), R.string.save_warning_3, Toast.LENGTH_LONG).show();
            return false;
        }
        String account = getSelectedAccount();
        String dstAccount = getSelectedDstAccount();
        try {
            dataFile.addTransfer(date, sum, account, dstAccount, description, getAdditionalValues());
            clearAdditionalFields();
            return true;
        } catch (MofixException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private String getSelectedDstAccount() {
        return getAccountByIndex(dstAccountIndex);
    }

    private void setTransferDstAccount(int accountIndex) {
        String account = getAccountByIndex(accountIndex);
        setTransferDstAccount(accountIndex, account);
    }

    /**
     * Updates the field, the persisted state and the button label together, so all three always
     * name the same destination.
     */
    private void setTransferDstAccount(int accountIndex, String account) {
        dstAccountIndex = accountIndex;
        state.setTransferDstAccount(dstAccountIndex);
        buttonChangeDstAccount.setText(AccountDisplay.getAccountDisplaySpannedText(account, getActivity()));
    }

    /**
     * A NullPointerException raised while adding also yields false, with no toast.
     */
    protected boolean addRecord(Calendar date, String sum, String description) {
        try {
            return addFlowInternal(date, sum, description);
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    protected void clearFlow() {
        state.clearTransfer();
    }

    @Override
    protected ArrayAdapter<TransferOperationHeader> createFavoriteOperationsAdapter(List<TransferOperationHeader> favorites, PageWithFavoriteOperations.OperationHeaderSelectListener<TransferOperationHeader> selectListener) {
        return new TransferFavoriteOperationsAdapter(getActivity(), favorites, selectListener);
    }

    protected List<TransferOperationHeader> getFavoriteOperations() {
        FavoriteTransferProvider favoriteTransferProvider = new FavoriteTransferProvider(dataFile);
        return favoriteTransferProvider.getFavoriteOperations();
    }

    protected String getFlowDescription() {
        return state.getTransferDescription();
    }

    protected FlowSheetWithVarFields getFlowSheet() {
        return dataFile.getSheetTransfer();
    }

    @Override
    protected String getFlowStringIdentifier() {
        return "transfer";
    }

    @Override
    protected FlowType getFlowType() {
        return FlowType.Transfer;
    }

    protected int getLayoutId() {
        return R.layout.page_transfer;
    }

    public int getPageId() {
        return TabType.Transfer.ordinal();
    }

    protected int getSavedAccount() {
        return state.getTransferSrcAccount();
    }

    protected Calendar getSavedDate() {
        return state.getTransferDate();
    }

    protected Float getSavedSum() {
        return state.getTransferSum();
    }

    @Override
    protected void initFieldsWithFavorite(TransferOperationHeader transferOperationHeader, String sum) {
        setSelectedAccount(transferOperationHeader.getAccount());
        setDstAccount(transferOperationHeader.getDstAccount());
        setDescription(transferOperationHeader.getDescription());
        if (sum.length() > 0) {
            setSum(sum);
        }
    }

    protected void initOnViewCreated(View view, Bundle savedInstanceState) {
        super.initOnViewCreated(view, savedInstanceState);
        buttonChangeDstAccount = view.findViewById(R.id.buttonChangeDstAccount);
        buttonChangeDstAccount.setOnClickListener(TransferPage.this);
        // Defaults to the source button, so a dialog result that arrives before any button press
        // updates the source account.
        pressedAccountButtonId = R.id.buttonChangeAccount;
    }

    public void notifyMe() {
        super.notifyMe();
        update();
        reInitFieldsView();
    }

    /**
     * Either account button records its id before opening the dialog; any other click goes to the
     * base page.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.buttonChangeAccount || view.getId() == R.id.buttonChangeDstAccount) {
            pressedAccountButtonId = view.getId();
            initiateChangingAccount();
        } else {
            super.onClick(view);
        }
    }

    protected void saveDate(Calendar date) {
        state.setTransferDate(date);
    }

    protected void saveDescription(String description) {
        state.setTransferDescription(description);
    }

    protected void saveSelectedAccount(int account) {
        state.setTransferSrcAccount(account);
    }

    @Override
    protected void saveSum(float sum) {
        state.setTransferSum(sum);
    }

    public void setDialogSelectedAccount(int position) {
        // The listener is dropped first so that one selection is handled only once. The position
        // then goes to the source or destination account, depending on the recorded button.
        unregisterAccountSelectListener();
        if (pressedAccountButtonId == R.id.buttonChangeAccount) {
            setSelectedAccount(position);
        } else {
            setTransferDstAccount(position);
        }
    }

    protected void setDstAccount(String account) {
        // The favorite names its account as text. A result of -1 means the name is not in the
        // current account list, and the destination stays unchanged.
        int dstAccountIndex = AccountSelectHelper.getSelectedAccount(dataFile, account);
        if (dstAccountIndex == (-1)) {
            return;
        }
        setTransferDstAccount(dstAccountIndex, account);
    }

    protected void setFlowSpecificData() {
        state.setTransferDstAccount(dstAccountIndex);
    }

    /**
     * Restores the saved destination index, which can be out of range when the list has shrunk.
     * For example, with 3 accounts a saved index of 5 falls back to 0. With an empty list the
     * index is kept as saved.
     */
    protected void updateAccount() {
        super.updateAccount();
        List<String> accounts = getAccounts();
        dstAccountIndex = state.getTransferDstAccount();
        if (!accounts.isEmpty() && dstAccountIndex >= accounts.size()) {
            dstAccountIndex = 0;
        }
        setTransferDstAccount(dstAccountIndex);
    }
}
