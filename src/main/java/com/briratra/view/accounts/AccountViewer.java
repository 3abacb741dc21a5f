/*
 * Builds views for an account: a detailed row with its balance, or just the accented name as a new
 * view or in an existing TextView.
 */
package com.briratra.view.accounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.view.ResultTextPresenter;

public class AccountViewer {
    /**
     * Inflated without a parent, so layout params from the XML root are not applied. Each call
     * reads the balance from the data file again.
     */
    View getDetailedView(String account, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_view, null);
        TextView textView = (TextView) view.findViewById(R.id.textItem);
        textView.setText(AccountDisplay.getAccountDisplaySpannedText(account, parent.getContext()));
        return view;
    }

    /**
     * The name is wrapped in a fresh LinearLayout on each call.
     */
    public View getView(String account, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        TextView textView = new TextView(parent.getContext());
        ResultTextPresenter textPresenter = new ResultTextPresenter(parent.getContext());
        textView.setText(textPresenter.getSpannableAccentString(account));
        layout.addView(textView);
        return layout;
    }

    public void initTextView(Context context, TextView textView, String account) {
        ResultTextPresenter textPresenter = new ResultTextPresenter(context);
        textView.setText(textPresenter.getSpannableAccentString(account));
    }
}
