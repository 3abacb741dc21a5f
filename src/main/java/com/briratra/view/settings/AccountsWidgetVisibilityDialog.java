/*
 * Dialog for choosing which accounts are enabled in AccountsDisplayState, with each account shown
 * as a checkbox card in a RecyclerView. createDialog builds everything statically from a Context:
 * it loads accounts from DataFile and asks AccountsDisplayState for one state object per account.
 * Checkbox changes edit those state objects directly. Only OK writes them back with
 * setAccountsState and then calls DataFile.updateWidgets, while Cancel drops them. When the data
 * file cannot be read, the error is printed and the list is empty instead of failing.
 */
package com.briratra.view.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briratra.MofixException;
import com.briratra.R;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.data.xlsx.sheet.account.Account;
import com.briratra.view.accounts.AccountsAdapter;
import com.briratra.view.widget.AccountsDisplayState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountsWidgetVisibilityDialog extends DialogFragment {

    /**
     * Usable without a fragment instance; onCreateDialog delegates here with the fragment's
     * context.
     */
    public static AlertDialog createDialog(final Context context) {
        final AccountsDisplayState state = new AccountsDisplayState(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.accounts_widget_visibility_dialog, null);
        final RecyclerView recyclerView = initList(view, context);
        final AccountsSelectAdapter adapter = initAdapter(context, recyclerView, state);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The adapter's list holds the very state objects the checkboxes edited,
                        // so saving it captures every toggle made while the dialog was open.
                        saveResult(state, adapter, context);
                    }
                });
        return builder.create();
    }

    private static List<Account> getAccounts(final Context context) {
        List<Account> accounts = new ArrayList<>();
        // Starts from an empty list so a read failure gives zero rows instead of a null list.
        try {
            accounts = DataFile.getInstance(context).getAccounts();
        } catch (IOException | MofixException | XlsxException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Returns a list adapter over account names only; a read failure gives an empty adapter.
     */
    protected static BaseAdapter init(final Context context) {
        List<String> accounts = tryToGetAccounts(context);
        return new AccountsAdapter(accounts);
    }

    private static AccountsSelectAdapter initAdapter(final Context context, final RecyclerView recyclerView, final AccountsDisplayState state) {
        List<Account> accounts = getAccounts(context);
        // getAccountsStates pairs each loaded account with its saved visibility; the adapter keeps
        // that list itself, and the checkboxes change its elements in place.
        final AccountsSelectAdapter adapter = new AccountsSelectAdapter(state.getAccountsStates(accounts));
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    private static RecyclerView initList(final View view, final Context context) {
        RecyclerView recyclerView = view.findViewById(R.id.accountsList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        final DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        return recyclerView;
    }

    /**
     * The state is stored before widgets are refreshed, so they render the new selection.
     */
    private static void saveResult(AccountsDisplayState state, final AccountsSelectAdapter adapter, final Context context) {
        state.setAccountsState(adapter.getAccounts());
        DataFile.updateWidgets(context);
    }

    /**
     * Same pattern as getAccounts but for names; it also catches NullPointerException from the
     * DataFile lookup and returns an empty list then.
     */
    protected static List<String> tryToGetAccounts(final Context context) {
        List<String> accounts = new ArrayList<>();
        try {
            accounts = DataFile.getInstance(context).getAccountNames();
        } catch (NullPointerException | MofixException | IOException | XlsxException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes the fragment's context so the static builder needs no fragment state.
        final Context context = this.getContext();
        return createDialog(context);
    }

    /**
     * Binds each AccountState to a card holding a name and a checkbox; toggles write straight into
     * the shared list.
     */
    private static class AccountsSelectAdapter extends RecyclerView.Adapter<AccountItemViewHolder> {

        private List<AccountsDisplayState.AccountState> accounts;

        AccountsSelectAdapter(List<AccountsDisplayState.AccountState> accounts) {
            this.accounts = accounts;
        }

        private void bindAccountView(final AccountItemViewHolder viewHolder, int position) {
            final AccountsDisplayState.AccountState accountState = accounts.get(position);
            viewHolder.accountName.setText(accountState.getName());
            viewHolder.isEnabled.setChecked(accountState.isEnabled());
            // The listener looks up the row by the holder's current adapter position rather than
            // the bound position, so it follows the row if items move.
            viewHolder.isEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    accounts.get(viewHolder.getAdapterPosition()).setEnabled(isChecked);
                }
            });
        }

        List<AccountsDisplayState.AccountState> getAccounts() {
            return accounts;
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        /**
         * Item ids are just the positions.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public void onBindViewHolder(AccountItemViewHolder holder, int position) {
            bindAccountView(holder, position);
        }

        @Override
        public AccountItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.card, parent, false);
            return new AccountItemViewHolder(view);
        }
    }

    /**
     * Holds a card's container, name text and checkbox, each found by id in R.layout.card.
     */
    private static class AccountItemViewHolder extends RecyclerView.ViewHolder {
        final CardView container;
        final TextView accountName;
        final CheckBox isEnabled;

        AccountItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cv);
            accountName = itemView.findViewById(R.id.text1);
            isEnabled = itemView.findViewById(R.id.checkBoxIsEnabled);
        }
    }
}
