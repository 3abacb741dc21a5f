/*
 * Normalizes typed number text and rounds values to two decimals, half-up. Text correction turns
 * commas into dots and strips apostrophe and backtick group separators, then parses through
 * BigDecimal. Text that cannot be parsed becomes 0 in getDouble or null in
 * correctWithoutConversion. findDecimalItem locates a digit run with at most one separator next to
 * a position, searching forward or backward.
 */
package com.briratra.model.utils;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberCorrector {

    private static final String DecimalSeparators = ",.";

    public static double correct(double value) {
        // BigDecimal.valueOf(double) uses the shortest decimal form of the value, so 2.675 stays
        // 2.675 and becomes 2.68.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static double correct(String text) {
        // For example "1'234,567" becomes "1234.567" and then 1234.57.
        return getDouble(correctGroupsSeparator(correctDecimalSeparator(text)));
    }

    public static BigDecimal correct(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    @NonNull
    public static String correctDecimalSeparator(String text) {
        // Every comma becomes a dot, so text holding both, like "1,234.5", turns into "1.234.5"
        // and later fails to parse.
        return text.replace(",", ".");
    }

    @NonNull
    private static String correctGroupsSeparator(String text) {
        return text.replace("'", "").replace("`", "");
    }

    public static String correctString(String text) {
        return NumberPresenter.getString(correct(text));
    }

    @Nullable
    public static String correctWithoutConversion(String text) {
        String res = correctGroupsSeparator(correctDecimalSeparator(text));
        try {
            // Parsing only validates; the returned text keeps every digit unrounded, so "3,14159"
            // returns "3.14159".
            Double.parseDouble(res);
            return res;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Finds the digit run that holds at most one separator. Forward starts at start-1, so start
     * must be at least 1. Backward starts at the last character of the text. The result
     * pair is (min, max) with an exclusive end; if no digit is found, it is (-1, stop index).
     */
    public static Pair<Integer, Integer> findDecimalItem(@NonNull String text, int start,
                                                         SearchDirection searchDirection) {
        Pair<Integer, Integer> segment = getSearchSegment(text, start, searchDirection);
        int startPos = -1;
        int incrementBy = searchDirection == SearchDirection.Forward ? 1 : -1;

        int i = segment.first;
        boolean delimiterFound = false;
        // Trace for "ab12.5c", Forward, start 1: digits begin at 2, the dot at 4 is the one
        // allowed separator, and 'c' at 6 breaks, giving (2, 6), which is "12.5". A second
        // separator, as in "1.2.3", also stops the run.
        for (; i != segment.second; i += incrementBy) {
            char ch = text.charAt(i);
            if (Character.isDigit(ch)) {
                if (startPos == -1)
                    startPos = i;
            } else if (startPos != -1) {
                if (!isDecimalSeparator(ch))
                    break;
                else if (delimiterFound)
                    break;
                else
                    delimiterFound = true;
            }
        }

        if (startPos != -1 && searchDirection == SearchDirection.Backward)
            return new Pair<>(i + 1, startPos + 1);
        return new Pair<>(Math.min(startPos, i), Math.max(startPos, i));
    }

    public static double getDouble(String text) {
        double result;
        try {
            // "2.675" gives 2.68 and "abc" gives 0; a null text throws NullPointerException, which
            // this catch does not cover.
            result = new BigDecimal(text).setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (NumberFormatException ex) {
            result = 0;
        }

        return result;
    }

    @NonNull
    private static Pair<Integer, Integer> getSearchSegment(@NonNull String text, int start,
                                                           SearchDirection searchDirection) {

        // Forward scans from start-1 through the end; Backward scans from the last index down to
        // start, excluding start-1. For "12345" with start 3 that is indices 2 to 4 forward and 4
        // to 3 backward.
        int startIndex = searchDirection == SearchDirection.Forward ? start - 1 : text.length() - 1;
        int endIndex = searchDirection == SearchDirection.Forward ? text.length() : start - 1;
        return new Pair<>(startIndex, endIndex);
    }

    private static boolean isDecimalSeparator(char ch) {
        return DecimalSeparators.indexOf(ch) >= 0;
    }

    public enum SearchDirection {
        Forward,
        Backward
    }
}
