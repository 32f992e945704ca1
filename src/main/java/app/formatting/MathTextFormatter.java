package app.formatting;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;

public class MathTextFormatter extends AbstractMarkwonPlugin {

	public static MathTextFormatter create() {
		return new MathTextFormatter();
	}

	@NonNull
	@Override
	public String processMarkdown(@NonNull String markdownText) {
		// Symbols are converted first, so super.processMarkdown receives the Unicode text.
		String converted = UnicodeMathConverter.convert(markdownText);
		return super.processMarkdown(converted);
	}
}
