package app.formatting;

import android.util.Range;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import app.files.TextPatterns;

import com.vdurmont.emoji.EmojiParser;

public class UnicodeMathConverter extends EmojiParser {

	/**
	 * Replaces the symbol sequences recognized by the base parser with their Unicode form.
	 * Skips positions that fall inside code spans or code blocks.
	 */
	@NonNull
	public static String convert(@NonNull String text) {
		StringBuilder result = new StringBuilder(text.length());
		List<Range<Integer>> codeRanges = new ArrayList<>();
		// Ranges are computed on the original text; since indexes only advance, they stay valid
		// while scanning.
		collectCodeRanges(text, codeRanges);

		int i = 0;
		while (i < text.length()) {
			if (isInCodeRange(i, codeRanges)) {
				result.append(text.charAt(i));
				i++;
				continue;
			}

			// Greek sequences take priority over LaTeX ones at the same position. d is the
			// inclusive end index of the match, so scanning resumes just after it.
			EmojiParser.AliasCandidate greek = getAliasAt(text, i);
			if (greek != null) {
				result.append(greek.emoji.getUnicode());
				if (greek.fitzpatrick != null) {
					result.append(greek.fitzpatrick.unicode);
				}
				i = greek.endIndex + 1;
				continue;
			}

			EmojiParser.AliasCandidate latex = getHtmlEncodedEmojiAt(text, i);
			if (latex != null) {
				result.append(latex.emoji.getUnicode());
				if (latex.fitzpatrick != null) {
					result.append(latex.fitzpatrick.unicode);
				}
				i = latex.endIndex + 1;
				continue;
			}
			result.append(text.charAt(i));
			i++;
		}
		return result.toString();
	}

	/**
	 * Collects code spans and multiline code blocks in the text as Ranges.
	 */
	private static void collectCodeRanges(@NonNull String text, @NonNull List<Range<Integer>> codeRanges) {
		Matcher spanMatcher = TextPatterns.MarkdownPattern.CODE.pattern.matcher(text);
		while (spanMatcher.find()) {
			// Range.contains is inclusive at both ends and end() is exclusive, so the range ends at
			// end() - 1 and the character right after a span is converted as usual.
			codeRanges.add(new Range<>(spanMatcher.start(), spanMatcher.end() - 1));
		}

		Matcher blockMatcher = TextPatterns.MarkdownPattern.CODE_MULTILINE.pattern.matcher(text);
		while (blockMatcher.find()) {
			codeRanges.add(new Range<>(blockMatcher.start(), blockMatcher.end() - 1));
		}
	}

	/**
	 * Checks if the given index falls within any of the provided code ranges.
	 */
	private static boolean isInCodeRange(int index, @NonNull List<Range<Integer>> codeRanges) {
		// A linear scan for every character, so cost grows with text length times the number of
		// code ranges.
		for (Range<Integer> range : codeRanges) {
			if (range.contains(index)) {
				return true;
			}
		}
		return false;
	}

}
