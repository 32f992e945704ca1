/*
 * Holds an optional set of text style overrides and applies them to a TextPaint each time the span
 * is drawn. Every style field is nullable except allCaps. A null field leaves that paint attribute
 * as the surrounding text or earlier spans set it, so spans can stack. The chained setters build a
 * span, and copy makes a separate span with the same values.
 */
package sf;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import androidx.annotation.ColorInt;

import java.util.regex.Matcher;

public class CustomTextStyleSpan extends CharacterStyle implements UpdateAppearance {

	public Boolean fakeBold = null;
	public Boolean italic = null;
	public Boolean underline = null;
	public Boolean strikeThrough = null;
	public Float relativeSize = null;
	@ColorInt
	public Integer textColor = null;
	@ColorInt
	public Integer backgroundColor = null;
	public boolean allCaps = false;

	/**
	 * Builds a fresh span through the chained setters with every field carried over. Changing the
	 * copy later does not touch this span, and changing this span does not touch the copy.
	 */
	public CustomTextStyleSpan copy(Matcher match) {
		return new CustomTextStyleSpan()
				.setTextColor(textColor)
				.setBackgroundColor(backgroundColor)
				.setFakeBold(fakeBold)
				.setItalic(italic)
				.setUnderline(underline)
				.setStrikeThrough(strikeThrough)
				.setRelativeSize(relativeSize)
				.setAllCaps(allCaps);

	}

	public CustomTextStyleSpan setBackgroundColor(@ColorInt Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public CustomTextStyleSpan setFakeBold(Boolean fakeBold) {
		this.fakeBold = fakeBold;
		return this;
	}

	public CustomTextStyleSpan setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
		return this;
	}

	public CustomTextStyleSpan setTextColor(@ColorInt Integer textColor) {
		this.textColor = textColor;
		return this;
	}

	public CustomTextStyleSpan setItalic(Boolean italic) {
		this.italic = italic;
		return this;
	}

	public CustomTextStyleSpan setStrikeThrough(Boolean strikeThrough) {
		this.strikeThrough = strikeThrough;
		return this;
	}

	public CustomTextStyleSpan setRelativeSize(Float relativeSize) {
		this.relativeSize = relativeSize;
		return this;
	}

	public CustomTextStyleSpan setUnderline(Boolean underline) {
		this.underline = underline;
		return this;
	}

	/**
	 * Only non-null fields change the paint. Italic is faked with a horizontal skew of -0.25, and
	 * only when italic is true. False leaves any skew already on the paint as it is.
	 */
	@Override
	public void updateDrawState(TextPaint p) {
		if (fakeBold != null) {
			p.setFakeBoldText(fakeBold);
		}
		if (strikeThrough != null) {
			p.setStrikeThruText(strikeThrough);
		}
		if (underline != null) {
			p.setUnderlineText(underline);
		}
		if (italic != null && italic)
			p.setTextSkewX(-0.25f);

		if (textColor != null)
			p.setColor(textColor);

		// bgColor is a public field of TextPaint with no setter, so it is assigned directly.
		if (backgroundColor != null)
			p.bgColor = backgroundColor;

		// Scales the size already on the paint, so 1.5 on 16px text gives 24px, and nested spans
		// multiply their factors.
		if (relativeSize != null) {
			p.setTextSize(p.getTextSize() * relativeSize);
		}
	}
}
