/*
 * Narrows a three-slot edit (a first p_2, replacement text, a last p_2) against the original text.
 * It measures how much of the replacement already equals the original at its start and at its end,
 * trims those matched parts off both the p_2 values and the text, and settles characters claimed
 * by both ends according to the mode fixed at construction. It may also split one leading newline
 * into its own p_2 entry, which can produce a four-slot array. The forward-scanning helper also
 * records a position in lastMatchEnd, which apply reads back to shorten the matched start.
 */
package app.text.edit;

import b6.n_2;
import b6.p_2;
import b6.x_2;
import b6.y_2;

public class DiffEditStrategy implements SelectionStrategy {
    /**
     * Decides, in the overlap switch, whether the matched start or the matched end gives up
     * characters when both have counted the same ones.
     */
    private final n_2 mode;
    /**
     * Scratch value written by commonPrefixLength and read back in apply. apply resets it to -1
     * before each scan, so a value left from an earlier call cannot shorten the prefix.
     */
    private int lastMatchEnd;

    public DiffEditStrategy(n_2 mode) {
        this.mode = mode;
    }

    /**
     * Calculate replacement substitute for original text based on original text, selections and replacement
     *
     * @param originalValue    original text
     * @param replacementParam first selection, replacement text and last selection
     * @return selection ranges and replacement text, unchanged if not of that form
     */
    @Override
    public Object[] apply(CharSequence originalValue, Object[] replacementParam) {
        // Any array that is not exactly p_2, CharSequence, p_2 in that order is returned
        // untouched, as the same array object.
        if (replacementParam.length != 3 || !(replacementParam[0] instanceof p_2)
                || !(replacementParam[1] instanceof CharSequence) || !(replacementParam[2] instanceof p_2)) {
            return replacementParam;
        }
        p_2 firstSelection = (p_2) replacementParam[0];
        CharSequence replacement = (CharSequence) replacementParam[1];
        p_2 lastSelection = (p_2) replacementParam[2];
        int replacementLength = replacement.length();

        // Work is done only when the replacement is non-empty and at least one of the two p_2
        // values reports l() false; otherwise the array is returned as given.
        if ((!firstSelection.l() || !lastSelection.l()) && replacementLength != 0) {
            int originalLength = originalValue.length();
            lastMatchEnd = -1;
            // Length of the leading run where the replacement equals the original, starting at
            // firstSelection.f(). The scan ends at lastSelection.h() when lastSelection.k() holds,
            // and at the end of the original otherwise. It is zero when firstSelection.l() is
            // true.
            int commonPrefixLength = firstSelection.l() ? 0 : commonPrefixLength(originalValue, replacement, firstSelection.f(), lastSelection.k() ? lastSelection.h() : originalLength);
            // Despite its name, this holds the index in the replacement where the matched end
            // begins, so replacementLength means nothing matched; that value is also used when
            // lastSelection.l() is true. Example: an original ending in "bc" and the replacement
            // "zbc" give 1.
            int commonSuffixLength = lastSelection.l() ? replacementLength : commonSuffixLength(originalValue, replacement, firstSelection.k() ? firstSelection.f() : 0, lastSelection.h());
            // This is true unless nothing matched at either end. The else-if branch further down
            // still checks for a leading newline in the no-match case.
            if (commonPrefixLength != 0 || commonSuffixLength != replacementLength) {
                // actual edit rather than no-edit
                if (lastMatchEnd != -1 && lastMatchEnd < commonPrefixLength) {
                    // shrink the common prefix to the last recorded match end
                    commonPrefixLength = lastMatchEnd;
                    // Raising the end index to at least lastMatchEnd keeps it at or after the
                    // shortened prefix, so the middle slice taken below never has its start past
                    // its end.
                    commonSuffixLength = commonSuffixLength < lastMatchEnd ? lastMatchEnd : commonSuffixLength;
                }

                // Converts the end index into a length: with replacementLength 5 and index 3, the
                // matched end is 2 characters long.
                int applicableCommonSuffixLength = replacementLength - commonSuffixLength;
                // Measures how far the matched start and end together exceed the shorter of the
                // replacement and the original span they were scanned in; a positive value means
                // some characters were counted by both. Example: prefix 2, suffix 2, replacement
                // length 3 and span 2 give 2 + 2 - 2 = 2.
                int originalOverlap = commonPrefixLength + applicableCommonSuffixLength - Math.min(replacementLength, (lastSelection.k() ? lastSelection.h() : originalLength) - (firstSelection.k() ? firstSelection.f() : 0));

                if (originalOverlap > 0) {
                    // For the overlap of 2 with prefix 2 and suffix 2: PREVIOUS leaves prefix 0
                    // and suffix 2, NEXT leaves prefix 2 and suffix 0, and any other mode leaves 1
                    // and 1.
                    switch (mode) {
                        case PREVIOUS:
                            // The overlap comes off the prefix first; only the part the prefix
                            // cannot cover is taken from the suffix.
                            int adjusted = Math.min(commonPrefixLength, originalOverlap);
                            commonPrefixLength -= adjusted;
                            applicableCommonSuffixLength -= originalOverlap - adjusted;
                            break;
                        case NEXT:
                            // The mirror of PREVIOUS: the suffix gives up characters first, and
                            // the prefix gives up only the remainder.
                            adjusted = Math.min(applicableCommonSuffixLength, originalOverlap);
                            applicableCommonSuffixLength -= adjusted;
                            commonPrefixLength -= originalOverlap - adjusted;
                            break;
                        default:
                            // Every other mode, CURRENT included, takes half the overlap, rounded
                            // down, from the prefix and the rest from the suffix. An overlap of 3
                            // takes 1 from the prefix and 2 from the suffix.
                            adjusted = Math.min(commonPrefixLength, originalOverlap >> 1);
                            commonPrefixLength -= adjusted;
                            applicableCommonSuffixLength -= originalOverlap - adjusted;
                            break;
                    }
                }

                // trim the common prefix and suffix off the selections
                if (commonPrefixLength > 0) firstSelection = firstSelection.c(commonPrefixLength);
                // A zero length skips these calls, so a p_2 stays as received when nothing matched
                // on its side.
                if (applicableCommonSuffixLength > 0) lastSelection = lastSelection.o(applicableCommonSuffixLength);

                // The replacement without its matched start and end: for "abcde" with prefix 1 and
                // suffix 2, this is "bc".
                CharSequence adjustedSub = replacement.subSequence(commonPrefixLength, replacementLength - applicableCommonSuffixLength);
                // This stays p_2.c unless a leading newline is split off below; the branch choice
                // further down tests it with k().
                p_2 extraNewlineSubstitute = p_2.c;
                // Newline splitting is attempted only when firstSelection.k() holds, x_2.l rejects
                // the original text from firstSelection.h() to f(), and x_2.N accepts the trimmed
                // text together with "\n".
                if (firstSelection.k() && !x_2.l(originalValue.subSequence(firstSelection.h(), firstSelection.f())) && x_2.N(adjustedSub, "\n")) {
                    // split off an extra newline substitute after the first selection
                    int nextLine = x_2.i(originalValue, firstSelection.f());
                    // The position returned by x_2.i must lie inside the original and, unless
                    // lastSelection.l() holds, before lastSelection.h(). x_2.B must also accept
                    // the text between firstSelection.f() and that position.
                    if (nextLine < originalLength && (lastSelection.l() || nextLine < lastSelection.h()) && x_2.B(originalValue.subSequence(firstSelection.f(), nextLine))) {
                        // The new entry spans one character at nextLine, matching the single
                        // leading character dropped from adjustedSub on the next line.
                        extraNewlineSubstitute = p_2.n(nextLine, 1);
                        adjustedSub = adjustedSub.subSequence(1, adjustedSub.length());
                    }
                }

                // empty substitute between the two selections
                if (firstSelection.k() && lastSelection.k() && adjustedSub.length() == 0 && firstSelection.i(lastSelection)) {
                    // Here the two p_2 values are merged with e, and slots 1 and 2 become null, so
                    // readers of the returned array must allow null entries.
                    replacementParam[0] = firstSelection.e(lastSelection);
                    replacementParam[1] = null;
                    replacementParam[2] = null;
                } else if (extraNewlineSubstitute.k()) {
                    // A last p_2 for which j() holds and whose h() lies before the split newline
                    // is replaced by p_2.c.
                    if (lastSelection.j() && lastSelection.h() < extraNewlineSubstitute.f()) {
                        lastSelection = p_2.c;
                    }

                    // In this case slot 1 holds a p_2 rather than text, so consumers cannot assume
                    // slot 1 is a CharSequence.
                    if (adjustedSub.length() == 0) {
                        // new line goes into selection substitution text
                        replacementParam[0] = firstSelection;
                        replacementParam[1] = extraNewlineSubstitute;
                        replacementParam[2] = lastSelection;
                    } else if (firstSelection.l()) {
                        // With firstSelection.l() true, the newline entry takes slot 0 in place of
                        // the first p_2.
                        replacementParam[0] = extraNewlineSubstitute;
                        replacementParam[1] = adjustedSub;
                        replacementParam[2] = lastSelection;
                    } else if (lastSelection.l()) {
                        // With lastSelection.l() true, the newline entry goes to slot 1 and the
                        // trimmed text moves to slot 2.
                        replacementParam[0] = firstSelection;
                        replacementParam[1] = extraNewlineSubstitute;
                        replacementParam[2] = adjustedSub;
                    } else {
                        // insert extra newline between selection replacement and adjusted sub
                        Object[] newReplacement = new Object[replacementParam.length + 1];
                        // The array grows from 3 to 4 slots here, so the returned length is 3 or 4
                        // and callers must read it by its length.
                        newReplacement[0] = firstSelection;
                        newReplacement[1] = extraNewlineSubstitute;
                        newReplacement[2] = adjustedSub;
                        newReplacement[3] = lastSelection;
                        replacementParam = newReplacement;
                    }
                } else {
                    // In the common case, the trimmed p_2 values and the middle text overwrite the
                    // caller's array in place.
                    replacementParam[0] = firstSelection;
                    replacementParam[1] = adjustedSub;
                    replacementParam[2] = lastSelection;
                }
            } else if (firstSelection.k() && !x_2.l(originalValue.subSequence(firstSelection.h(), firstSelection.f())) && x_2.N(replacement, "\n")) {
                // no edit: the replacement may still carry an extra newline after the first selection
                int nextLine = x_2.i(originalValue, firstSelection.f());
                // Unlike the edit branch, this branch does not check the position against
                // lastSelection.h().
                if (nextLine < originalLength && x_2.B(originalValue.subSequence(firstSelection.f(), nextLine))) {
                    p_2 extraNewlineSubstitute = p_2.n(nextLine, 1);
                    // Only the first character of the untrimmed replacement is dropped, since
                    // nothing matched at either end.
                    CharSequence adjustedSub = replacement.subSequence(1, replacementLength);

                    if (lastSelection.j() && lastSelection.h() < extraNewlineSubstitute.f()) {
                        lastSelection = p_2.c;
                    }

                    // In this case and in the lastSelection.l() case, slot 0 is left as received,
                    // because firstSelection was not trimmed.
                    if (adjustedSub.length() == 0) {
                        // new line goes into selection substitution text
                        replacementParam[1] = extraNewlineSubstitute;
                        replacementParam[2] = lastSelection;
                    } else if (firstSelection.l()) {
                        replacementParam[0] = extraNewlineSubstitute;
                        replacementParam[1] = adjustedSub;
                        replacementParam[2] = lastSelection;
                    } else if (lastSelection.l()) {
                        replacementParam[1] = extraNewlineSubstitute;
                        replacementParam[2] = adjustedSub;
                    } else {
                        // insert extra newline between selection replacement and adjusted sub
                        Object[] newReplacement = new Object[replacementParam.length + 1];
                        // The same growth from 3 to 4 slots as in the edit branch.
                        newReplacement[0] = firstSelection;
                        newReplacement[1] = extraNewlineSubstitute;
                        newReplacement[2] = adjustedSub;
                        newReplacement[3] = lastSelection;
                        replacementParam = newReplacement;
                    }
                }
            }
        }
        // Returns either the caller's array, possibly changed in place, or a new four-slot array.
        // Callers should use this return value rather than the array they passed in.
        return replacementParam;
    }

    /**
     * Returns the start index in second of the suffix it shares with first,
     * comparing first within [offset, offset2)
     *
     * @param first   first char seq
     * @param second  second char seq
     * @param offset  start offset in first
     * @param offset2 end offset in first
     * @return start index of the common suffix in second
     */
    int commonSuffixLength(CharSequence first, CharSequence second, int offset, int offset2) {
        // A negative offset is treated as 0 and the end is capped at first.length(), so the scan
        // stays within first.
        int offset1 = Math.max(0, offset);
        int start = Math.min(first.length(), offset2);
        // The comparison covers at most as many characters as fit in both the span and second.
        int len = Math.min(start - offset1, second.length());

        // Aligns both sequences at their ends: offset1 and offset3 mark where the compared stretch
        // begins in first and in second.
        offset1 = start - len;
        int offset3 = second.length() - len;

        // Walks backward. For first "xabc" over [0,4) and second "zbc", 'c' and 'b' match, 'a'
        // against 'z' fails, and 1 is returned.
        for (int count = len - 1; count >= 0; count--) {
            char item = first.charAt(offset1 + count);
            if (second.charAt(offset3 + count) != item) {
                return offset3 + count + 1;
            }
        }
        // Every compared character matched, so the result is where the compared stretch starts in
        // second; with an empty span, this is second.length().
        return offset3;
    }

    /**
     * Counts the leading characters of arg2 that equal arg1 from offset on, bounded by offset2,
     * arg1.length() and arg2.length(). Unlike the suffix helper, offset is not clamped. Example:
     * "hello" from 0 against "help" gives 3.
     */
    int commonPrefixLength(CharSequence arg1, CharSequence arg2, int offset, int offset2) {
        int maxLength = arg2.length();
        int start = Math.min(arg1.length(), offset2);
        int min = Math.min(start - offset, maxLength);

        for (int x = 0; x < min; x++) {
            char item2 = arg1.charAt(offset + x);
            char item = arg2.charAt(x);
            // This runs before the mismatch test, so a y_2.Z at the mismatching position also sets
            // lastMatchEnd, to one above the returned length. apply's check lastMatchEnd <
            // commonPrefixLength then ignores that value.
            if (item2 == y_2.Z) lastMatchEnd = x + 1;
            if (item != item2) return x;
        }
        // No mismatch occurred within the bound, so the full compared length is the prefix.
        return min;
    }
}
