package app.formatting;

import androidx.annotation.NonNull;

import h6.a_2;

public class MathTextFormatter extends a_2 {

	public static MathTextFormatter create() {
		return new MathTextFormatter();
	}

	@NonNull
	@Override
	public String c(@NonNull String markdownText) {
		// Symbols are converted first, so super.c receives the Unicode text.
		String converted = UnicodeMathConverter.convert(markdownText);
		return super.c(converted);
	}
}
