package com.briratra.view.sms.template;

import com.briratra.model.utils.NumberCorrector;

public class SmsSumConverter {
    private static final char DecimalSeparator = '.';

    /**
     * Example: "1.234,56" has one comma within the last three characters, so it becomes "1234@56"
     * and then "1234.56".
     */
    private static String normalizeCommas(String sum) {
        if (needToChangeComma(sum))
            return sum.replace(",", "@").replace(".", "").replace("@", String.valueOf(DecimalSeparator));
        else
            return sum;
    }

    /**
     * True only for a single comma sitting at one of the last three positions; "1,234.50" has its
     * comma at 1 of 8, so it returns false.
     */
    private static boolean needToChangeComma(String sum) {
        int commaPos = sum.lastIndexOf(",");
        if (commaPos == -1)
            return false;

        return sum.indexOf(",") == commaPos && commaPos >= sum.length() - 3;
    }

    /**
     * A dash after the first character becomes a dot, while a leading minus is kept: "100-50"
     * gives "100.50", "-100-50" gives "-100.50", and "-5" is unchanged.
     */
    private static String removeDashDecimalSeparator(String sum) {
        if (sum.length() == 1)
            return sum;

        int dashPos = sum.lastIndexOf('-');
        if (dashPos == -1 || dashPos == 0)
            return sum;

        return sum.charAt(0) + sum.substring(1).replace('-', '.');
    }

    /**
     * Removes plain spaces, the left-to-right mark, narrow and ordinary no-break spaces, and
     * apostrophes, so "1 234,56" reaches normalizeCommas as "1234,56".
     */
    private static String normalize(String sum) {
        return removeDashDecimalSeparator(
                normalizeCommas(
                        sum.replace(" ", "")
                                .replace("\u200e", "")
                                .replace("\u202F", "")
                                .replace("\u00A0", "")
                                .replace("'", ""))
        );
    }

    private static double toDoubleInternal(String sum) throws NumberFormatException {
        sum = normalize(sum);
        // With a dot present, remaining commas are treated as grouping and dropped ("1,234.50"
        // gives 1234.5); otherwise commas become dots.
        return Double.parseDouble(sum.indexOf(DecimalSeparator) != -1 ? sum.replace(",", "") : sum.replace(',', DecimalSeparator));
    }

    public static double toDouble(String sum) {
        return NumberCorrector.correct(toDoubleInternal(sum));
    }
}
