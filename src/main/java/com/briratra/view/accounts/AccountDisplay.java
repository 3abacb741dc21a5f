/*
 * Builds the text for an account row as the account name beside its balance. The balance is
 * corrected, formatted and coloured from the theme settings, and a fixed-colour variant is used
 * for widgets.
 */
package com.briratra.view.accounts;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;

import com.briratra.MofixException;
import com.briratra.model.data.xlsx.DataFile;
import com.briratra.model.data.xlsx.XlsxException;
import com.briratra.model.settings.StyledSettings;
import com.briratra.model.utils.NumberCorrector;
import com.briratra.model.utils.NumberPresenter;
import com.briratra.view.ResultTextPresenter;

import java.io.IOException;
import java.math.BigDecimal;

public class AccountDisplay {
    /**
     * A null account yields empty text without touching the data file.
     */
    public static Spanned getAccountDisplaySpannedText(String account, Context context) {
        if (account == null) {
            return Html.fromHtml("");
        }

        String leftPart = account;
        // The account name is both the label and the key for the balance lookup.
        BigDecimal balance = getBalance(context, leftPart);

        balance = NumberCorrector.correct(balance);

        String rightPart = NumberPresenter.getString(balance);
        int color = getBalanceColor(balance, context);
        ResultTextPresenter textPresenter = new ResultTextPresenter(context);

        return textPresenter.
                getDisplayStringWithDifferentSize(leftPart, rightPart, color);
    }

    /**
     * Any load or lookup failure yields zero, so the row then shows 0 in the red colour.
     */
    private static BigDecimal getBalance(Context context, String account) {
        DataFile dataFile = null;
        BigDecimal result = BigDecimal.ZERO;
        try {
            dataFile = DataFile.getInstance(context);
            result = dataFile.getAccountBal(account, true);
        } catch (MofixException | IOException | XlsxException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getBalanceColor(BigDecimal balance, Context context) {
        int color;
        StyledSettings styledSettings = new StyledSettings(context);
        // Zero counts as non-positive, so a zero balance is shown red; the check uses floatValue,
        // not a BigDecimal comparison.
        if (balance.floatValue() <= 0)
            color = styledSettings.getRedColor();
        else
            color = styledSettings.getGreenColor();
        return color;
    }

    /**
     * Uses fixed colours rather than theme settings: red for balance <= 0, a light green
     * otherwise.
     */
    public static int getBalanceColorForWidget(float balance) {
        int result;
        if (balance <= 0) result = Color.RED;
        else result = Color.rgb(153, 255, 153);

        return result;

    }
}
