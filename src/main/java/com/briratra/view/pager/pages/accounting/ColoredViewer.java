/*
 * Builds SpannableStrings at a fixed text size of 15 dp, with an optional foreground color, for
 * showing plain text and formatted numbers; subclasses can reach the context through getContext.
 */
package com.briratra.view.pager.pages.accounting;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.briratra.model.utils.NumberPresenter;

public class ColoredViewer {

    private static final int FontSize = 15;
    private final Context context;

    public ColoredViewer(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected SpannableString getSpannableString(double sum, int color){
        return getSpannableString(toString(sum), color);
    }

    protected SpannableString getSpannableString(String string){
        SpannableString spannableString = new SpannableString(string);
        // The true flag makes the size count in density-independent pixels; the span covers the
        // whole text.
        spannableString.setSpan(new AbsoluteSizeSpan(FontSize, true), 0, spannableString.length(), 0);
        return spannableString;
    }

    public SpannableString getSpannableString(String string, int color){
        SpannableString spannableString = getSpannableString(string);
        // The color span is layered over the size span, and both cover the same full range.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    protected String toString(double number){
        // Boxes the number and formats it with NumberPresenter.
        return NumberPresenter.getString(Double.valueOf(number));
    }

}
