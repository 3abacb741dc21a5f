/*
 * Writes the history totals line as colored text: profit in green, expense in red, then the total
 * balance label and amount. Net transfers for the given accounts are folded in before the total is
 * computed: a positive sum is added to profit, and a negative one is added to expense as its
 * absolute value. For example, profit 100, expense 40 and transfers -30 give expense 70 and total
 * 30.
 */
package com.briratra.view.pager.pages.accounting.history;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.history.AccountingRecords;
import com.briratra.model.settings.StyledSettings;
import com.briratra.view.pager.pages.accounting.ColoredViewer;

import java.util.List;

public class HistoryStringViewer extends ColoredViewer {
    private StyledSettings styledSettings;

    public HistoryStringViewer(Context context) {
        super(context);
        styledSettings = new StyledSettings(context);
    }

    /**
     * Only the profit and expense parts carry a color; the separator and the total part use
     * getSpannableString without a color.
     */
    public SpannableStringBuilder getSpannableDisplayString(double profitSum, double expenseSum, double totalSum) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(getSpannableString(profitSum, styledSettings.getGreenColor()));
        stringBuilder.append(getSpannableString(", "));
        stringBuilder.append(getSpannableString(expenseSum, styledSettings.getRedColor()));
        stringBuilder.append(getSpannableString(", " + getContext().getString(R.string.total_balance) + " " + toString(totalSum)));
        return stringBuilder;
    }

    void setTotalView(TextView textView, AccountingRecords displayItems, List<String> accounts) {
        double sumProfit = displayItems.getProfitSum();
        double sumExpense = displayItems.getExpenseSum();
        // The transfer sum depends on which accounts are passed, so the same records can give
        // different totals for different account selections.
        double transferSum = displayItems.getTransferSum(accounts);
        double sumTotal;
        if (transferSum > 0)
            sumProfit += transferSum;
        else if (transferSum < 0)
            sumExpense -= transferSum;
        // A transfer sum of exactly 0 changes neither side.
        sumTotal = sumProfit - sumExpense;
        textView.setText(getSpannableDisplayString(sumProfit, sumExpense, sumTotal));
    }
}
