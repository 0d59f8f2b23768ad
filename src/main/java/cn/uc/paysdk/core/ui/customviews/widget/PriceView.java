/*
 * Renders a currency symbol and an amount as one spanned text. setPrice() splits the amount at its
 * first dot and gives the symbol, the integer part and the decimal part each an AbsoluteSizeSpan
 * from the current PriceStyle, then sets the style's colour. setStyle() re-renders the stored
 * parts.
 */
package cn.uc.paysdk.core.ui.customviews.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A price such as "¥12.50": the symbol, the integer part and the decimal part each in its own
 * size (sp), all in one colour.
 */
public class PriceView extends TextView {
	/**
	 * Initialised before the constructor body runs, so the setPrice() call there already has a
	 * style.
	 */
	private PriceStyle style = new PriceStyle(14, 20, 14, 0xff333333);
	private String symbol;
	private String amount;

	public static class PriceStyle {
		public int symbolSize;
		public int integerSize;
		public int decimalSize;
		public int color;

		public PriceStyle(int symbolSize, int integerSize, int decimalSize, int color) {
			this.symbolSize = symbolSize;
			this.integerSize = integerSize;
			this.decimalSize = decimalSize;
			this.color = color;
		}
	}

	public PriceView(Context context, String symbol, String amount) {
		super(context);
		setSingleLine();
		setGravity(Gravity.CENTER_VERTICAL);
		setPrice(symbol, amount);
	}

	public void setStyle(PriceStyle style) {
		this.style = style;
		setPrice(symbol, amount);
	}

	public void setPrice(String symbol, String amount) {
		this.symbol = symbol == null ? "" : symbol;
		this.amount = amount == null ? "" : amount;
		int dot = this.amount.indexOf('.');
		String integer = dot < 0 ? this.amount : this.amount.substring(0, dot);
		// The decimal part keeps the dot: "12.50" gives "12" and ".50", while "12" gives "12" and
		// an empty decimal part.
		String decimal = dot < 0 ? "" : this.amount.substring(dot);

		SpannableStringBuilder text = new SpannableStringBuilder();
		append(text, this.symbol, style.symbolSize);
		append(text, integer, style.integerSize);
		append(text, decimal, style.decimalSize);
		setTextColor(style.color);
		setText(text);
	}

	private static void append(SpannableStringBuilder text, String part, int sizeSp) {
		int start = text.length();
		text.append(part);
		// The dip flag makes the size device-independent. An empty part gets a zero-length span.
		text.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
