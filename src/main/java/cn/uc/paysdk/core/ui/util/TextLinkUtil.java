/*
 * Rebuilds the TextView's text so that each URLSpan becomes a span with the same URL that draws
 * without an underline. Span positions and the click handling URLSpan already provides are kept.
 */
package cn.uc.paysdk.core.ui.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * Styles the Html links of a text: link colour, no underline. Clicks stay with the view.
 */
public class TextLinkUtil {

	public static void applyLinkStyle(TextView textView) {
		CharSequence text = textView.getText();
		if (text == null) {
			return;
		}
		Spannable spannable = new SpannableString(text);
		URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			// The old span is removed before the new one is set over the same start and end, so
			// each link ends up with exactly one span.
			spannable.removeSpan(span);
			spannable.setSpan(new URLSpan(span.getURL()) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
	}
}
