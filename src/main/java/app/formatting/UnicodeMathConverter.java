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

			// :alias: sequences take priority over HTML-encoded ones at the same position. endIndex
			// is the inclusive end index of the match, so scanning resumes just after it.
			EmojiParser.AliasCandidate alias = getAliasAt(text, i);
			if (alias != null) {
				result.append(alias.emoji.getUnicode());
				if (alias.fitzpatrick != null) {
					result.append(alias.fitzpatrick.unicode);
				}
				i = alias.endIndex + 1;
				continue;
			}

			EmojiParser.AliasCandidate htmlEncoded = getHtmlEncodedEmojiAt(text, i);
			if (htmlEncoded != null) {
				result.append(htmlEncoded.emoji.getUnicode());
				if (htmlEncoded.fitzpatrick != null) {
					result.append(htmlEncoded.fitzpatrick.unicode);
				}
				i = htmlEncoded.endIndex + 1;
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
