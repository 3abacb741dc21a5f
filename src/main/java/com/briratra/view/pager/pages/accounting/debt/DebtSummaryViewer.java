/*
 * Builds the one-line debt total by summing amounts separately for borrowed and lent debts. It
 * renders the two sums as labelled values in a given TextView, borrowed in the theme's red and
 * lent in its green.
 */
package com.briratra.view.pager.pages.accounting.debt;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.briratra.R;
import com.briratra.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.model.data.xlsx.sheet.recording.debt.DebtType;
import com.briratra.model.settings.StyledSettings;
import com.briratra.view.pager.pages.accounting.ColoredViewer;

import java.util.List;

public class DebtSummaryViewer extends ColoredViewer {

    StyledSettings styledSettings;

    public DebtSummaryViewer(Context context) {
        super(context);
        styledSettings = new StyledSettings(context);
    }

    /**
     * The text reads as the borrowed label, colon and sum, then a comma, then the lent label,
     * colon and sum. The labels come from string resources and each piece is made by the inherited
     * getSpannableString.
     */
    public SpannableStringBuilder getSpannableDisplayString(float sumOfDebtsIBorrowed, float sumOfDebtsILent){

        SpannableStringBuilder result = new SpannableStringBuilder();

        result.append(getSpannableString(getContext().getString(R.string.debt_type_i_borrowed) + ": "));
        result.append(getSpannableString(sumOfDebtsIBorrowed, styledSettings.getRedColor()));
        result.append(getSpannableString(", "));
        result.append(getSpannableString(getContext().getString(R.string.debt_type_i_lent) + ": "));
        result.append(getSpannableString(sumOfDebtsILent, styledSettings.getGreenColor()));

        return result;
    }

    public void setTotalView(TextView debtSummary, List<Debt> debtList) {
        float sumOfDebtsIBorrowed = 0f;
        float sumOfDebtsILent = 0f;

        // Records of any other type, such as Paid, add to neither sum. Example: IBorrowed 100,
        // ILent 40, IBorrowed 20 and Paid 50 give 120 borrowed and 40 lent. An empty list gives 0
        // for both.
        for (Debt debt : debtList){
            if (debt.getDebtType() == DebtType.IBorrowed){
                sumOfDebtsIBorrowed += debt.getSumValue();
            }
            else if (debt.getDebtType() == DebtType.ILent){
                sumOfDebtsILent += debt.getSumValue();
            }
        }

        debtSummary.setText(getSpannableDisplayString(sumOfDebtsIBorrowed, sumOfDebtsILent));
    }
}
