/*
 * Shows account names in a selectable list row: ArrayAdapter builds each row and fills text1 with
 * the name, then AccountViewer styles that text view for the account.
 */
package com.briratra.view.pager.pages.accounting.history.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.view.accounts.AccountViewer;

import java.util.List;

public class HistoryAccountsAdapter extends ArrayAdapter<String>{

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates the row or reuses convertView and sets text1 before the viewer
        // styles it.
        View view = super.getView(position, convertView, parent);

        String accountName = getItem(position);
        TextView accountTextView = view.findViewById(android.R.id.text1);

        viewer.initTextView(getContext(), accountTextView, accountName);

        return view;
    }

    /**
     * Created with the adapter instance, so it exists before any getView call.
     */
    private final AccountViewer viewer = new AccountViewer();

    public HistoryAccountsAdapter(List<String> objects, Context context) {
        super(context, R.layout.list_item_selectable_view, android.R.id.text1, objects);
    }
}
