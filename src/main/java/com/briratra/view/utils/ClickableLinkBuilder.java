/*
 * Makes a TextView look and behave like a link, and can undo that. setTextViewAsClickableLink
 * wraps the whole text in a URL span and installs a touch listener. The listener shows a gray
 * background copy while the view is pressed and restores the plain span copy on release or cancel.
 * removeClickableLink resets the text to a normal buffer and replaces that listener.
 */
package com.briratra.view.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableLinkBuilder {

	public static TextView removeClickableLink(final TextView textView) {
		// Setting the text as NORMAL drops the spannable buffer; the new listener returns false,
		// so touches reach the view's default handling.
		textView.setText(textView.getText(), TextView.BufferType.NORMAL);
		textView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
		return textView;
	}

	public static TextView setTextViewAsClickableLink(final TextView textView) {
		CharSequence text = textView.getText();
		final Spannable spanText = new SpannableString(text);
		spanText.setSpan(new URLSpan(""), 0, spanText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanText, TextView.BufferType.SPANNABLE);

		// A second copy carries the gray background, so a press swaps the whole text rather than
		// editing spans in place.
		final Spannable backGroundSpanText = new SpannableString(spanText);
		final BackgroundColorSpan backgroundColorSpan =
				new BackgroundColorSpan(
				Color.GRAY);
		backGroundSpanText.setSpan(
				backgroundColorSpan, 0, spanText.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		textView.setOnTouchListener(
				(v, event) -> {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							textView.setText(backGroundSpanText);
							break;
						case MotionEvent.ACTION_CANCEL:
							textView.setText(spanText,
								TextView.BufferType.SPANNABLE);
							break;
						case MotionEvent.ACTION_UP:
							textView.setText(spanText,
								TextView.BufferType.SPANNABLE);
							v.performClick();
							break;
					}
					// Every event is consumed, so a click is raised only through performClick on
					// ACTION_UP.
					return true;
				});
		return textView;
	}

}
