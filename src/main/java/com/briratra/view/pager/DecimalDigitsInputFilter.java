package com.briratra.view.pager;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit that would leave more than the given number of digits after the decimal point
 * or comma. Any other text, such as a leading minus, is let through.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int digitsAfterSeparator;

    public DecimalDigitsInputFilter(int digitsAfterSeparator) {
        this.digitsAfterSeparator = digitsAfterSeparator;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int separator = Math.max(result.indexOf('.'), result.indexOf(','));
        if (separator < 0) return null;

        int digits = 0;
        for (int i = separator + 1; i < result.length() && Character.isDigit(result.charAt(i)); i++)
            digits++;
        return digits > digitsAfterSeparator ? "" : null;
    }
}
