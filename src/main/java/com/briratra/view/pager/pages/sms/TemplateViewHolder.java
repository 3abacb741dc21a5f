/*
 * Holds the views of one template row, looked up once by id from the inflated layout, so that
 * TemplateAdapter.onBindViewHolder can set their text and visibility on each bind without looking
 * them up again.
 */
package com.briratra.view.pager.pages.sms;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briratra.R;

class TemplateViewHolder extends RecyclerView.ViewHolder {
    final TextView type;
    final TextView sender;
    /**
     * The adapter hides this container when a template has neither a sender nor a destination
     * account.
     */
    final LinearLayout layoutAccounts;
    final TextView name;
    final TextView transferAccount;

    TemplateViewHolder(View view) {
        super(view);
        type = view.findViewById(R.id.textViewType);
        sender = view.findViewById(R.id.textViewSender);
        layoutAccounts = view.findViewById(R.id.layoutAccounts);
        name = view.findViewById(R.id.textViewName);
        transferAccount = view.findViewById(R.id.textViewTransferAccount);
    }
}
