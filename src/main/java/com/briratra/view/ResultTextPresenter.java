/*
 * Builds styled text for a label followed by an amount, using Android spans to make the amount
 * bold, coloured or resized. The instance methods need the context for resources, while
 * getSumBoldStr is static and needs none.
 */
package com.briratra.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.briratra.R;

public class ResultTextPresenter {
  private final Context context;

  public ResultTextPresenter(Context context) {
    this.context = context;
  }

  /**
   * Example: ("Total", "120") gives "Total 120" with only "120" bold.
   */
  public static SpannableStringBuilder getSumBoldStr(String label, String sum) {
    SpannableStringBuilder result = new SpannableStringBuilder();
    SpannableString spannableString = new SpannableString(label + " ");
    result.append(spannableString);

    final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    spannableString = new SpannableString(sum);
    spannableString.setSpan(boldSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    result.append(spannableString);
    return result;
  }

  /**
   * Converts a dimension resource from pixels back to dp by dividing by the screen density and
   * truncating. For example, 36 px at density 2.0 gives 18.
   */
  public int getDimensionInDp(int id) {
    float result = context.getResources().getDimension(id);
    float density = context.getResources().getDisplayMetrics().density;
    return (int) (result / density);
  }

  public SpannableString getSpannableAccentString(String text) {
    SpannableString spannableString = new SpannableString(text);
    int size = getDimensionInDp(R.dimen.accent_text_size);
    // The true flag makes AbsoluteSizeSpan read the size as dp, so the text matches the resource's
    // dimension.
    spannableString.setSpan(new AbsoluteSizeSpan(size, true), 0, spannableString.length(), 0);
    return spannableString;
  }

  /**
   * The label plus ": " uses the accent size, and the amount is fixed at 15 dp in the given
   * colour.
   */
  public SpannableStringBuilder getDisplayStringWithDifferentSize(String label, String sum, int color) {
    SpannableStringBuilder result = new SpannableStringBuilder();
    result.append(getSpannableAccentString(label + ": "));

    SpannableString spannableString = new SpannableString(sum);
    spannableString.setSpan(new AbsoluteSizeSpan(15, true), 0, spannableString.length(), 0);
    spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    result.append(spannableString);
    return result;
  }

  /**
   * The same layout with no size changes: "label: " stays plain and only the amount is coloured.
   */
  public SpannableStringBuilder getDisplayString(String label, String sum, int color) {
    SpannableStringBuilder result = new SpannableStringBuilder();
    SpannableString spannableString = new SpannableString(label + ": ");
    result.append(spannableString);
    spannableString = new SpannableString(sum);
    spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    result.append(spannableString);
    return result;
  }

}
