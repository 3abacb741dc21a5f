/*
 * Formats numbers with at least one integer digit, exactly two decimals and no grouping, and
 * forces a dot as separator whatever the locale. DecimalFormat rounds half-even, so 1234.5 gives
 * "1234.50" and 0.125 gives "0.12".
 */
package com.briratra.model.utils;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberPresenter {

    /**
     * The instance reuses one formatter, while the static methods build a new one per call,
     * because DecimalFormat is not thread-safe.
     */
    private DecimalFormat decimalFormatter = new DecimalFormat("#0.00");

    public NumberPresenter() {
        decimalFormatter.setGroupingUsed(false);
    }

    @NonNull
    private static DecimalFormat createFormat() {
        DecimalFormat df = new DecimalFormat("#0.00");
        df.setGroupingUsed(false);
        return df;
    }

    public static String getString(@NonNull Double value) {
        return createFormat().format(value).replace(",", ".");
    }

    public static String getString(BigDecimal value) {
        return createFormat().format(value).replace(",", ".");
    }

    public String getNumberString(Double value) {
        return decimalFormatter.format(value).replace(",", ".");
    }
}
