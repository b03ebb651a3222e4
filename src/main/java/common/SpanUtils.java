/*
 * Wraps a text in a SpannableString with one ForegroundColorSpan over a character range. highlight
 * forwards to getColorText.
 */
package common;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text with the characters from start to end in a colour.
 */
public class SpanUtils {

	public CharSequence getColorText(Context context, String text, int start, int end, int color) {
		SpannableString span = new SpannableString(text);
		// start is inclusive and end exclusive, so "abcdef" with 1 and 3 colours "bc". Indices
		// outside the text make setSpan throw. EXCLUSIVE_EXCLUSIVE keeps text inserted at either
		// edge out of the colour.
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public CharSequence highlight(Context context, String text, int start, int end, int color) {
		return getColorText(context, text, start, end, color);
	}
}
